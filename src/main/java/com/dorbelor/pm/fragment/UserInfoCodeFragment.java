/*
 * Shows a card with an avatar, a name, a number and a QR code, either for a group or for the
 * current user. newInstance stores the group ID in a static field. A non-zero ID selects the group
 * card, loaded from the local database by ID, while zero selects the personal card from the cached
 * user info. onActivityCreated fills the views, prefixes a relative icon path with the server base
 * address before loading it, and calls generateQrCode only when the current user ID is above 0.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Group;
import com.dorbelor.pm.models.NewUserInfo;
import com.dorbelor.pm.util.QrCodeUtils;
import com.dorbelor.pm.util.UrlUtils;
import cn.zenlatra.media.ImageConfigs;

/**
 * 二维码所在界面
 *
 */
public class UserInfoCodeFragment extends Fragment {
    /**
     * Static, so it is shared by all instances and the most recent newInstance call sets it.
     */
    private static int groupChatId; // 群组ID，用来区分这个界面是群组还是个人
    private ImageView headIcon;
    private TextView nickname;
    private LinearLayout msgNumLayout;
    private TextView accountNum;
    private ImageView qrImage;
    private TextView labelView;

    private Bitmap qrBitmap;
    private DisplayImageOptions displayOptions;

    private Group group;
    private String name = "";
    private String nhvaId = "";
    private String iconUrl = "";

    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public static UserInfoCodeFragment newInstance(int groupId) {
        UserInfoCodeFragment f = new UserInfoCodeFragment();
        groupChatId = groupId;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_userinfocode_layout,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        headIcon = (ImageView) getView().findViewById(
                R.id.userinfo_code_headIcon);
        nickname = (TextView) getView().findViewById(R.id.userinfo_code_nickname);
        msgNumLayout = (LinearLayout)getView().findViewById(R.id.userinfo_kmsgnum_layout);


        accountNum = (TextView) getView().findViewById(R.id.userinfo_code_num);
        qrImage = (ImageView) getView().findViewById(R.id.userinfo_qr_image);
        labelView = (TextView) getView().findViewById(R.id.userinfo_code_label);
        if (groupChatId != 0) { // 群组名片
            try {
                displayOptions = ImageConfigs.getDisplayOptions(R.drawable.ic_group_chat);

                labelView.setText(R.string.groupchat_code_label);
                msgNumLayout.setVisibility(View.GONE);

                // Looks up the group by ID. If no row matches, name, nhvaId and iconUrl stay empty
                // and the card shows blank text.
                group = (Group) MCRPStudentApplication.getUserDb().findFirst(com.lidroid.xutils.db.sqlite.Selector.from(Group.class).where("id", "=", groupChatId));
                if (group != null) {
                    name = group.getName();
                    nhvaId = String.valueOf(group.getId());
                    iconUrl = group.getIcon();
                }
            } catch (com.lidroid.xutils.exception.DbException e) {
                // On a database error the fields keep their empty defaults and the card still
                // renders.
                e.printStackTrace();
            }
        } else { // 个人名片
            displayOptions = MCRPStudentApplication.getInstance().getHeadBgOptions();

            labelView.setText(R.string.userinfo_code_label);
            msgNumLayout.setVisibility(View.VISIBLE);

            NewUserInfo userInfo = MCRPStudentApplication.getInstance().getUserInfo();
            if (userInfo != null) {
                name = userInfo.getName();
                nhvaId = userInfo.getNhvaid();
                iconUrl = userInfo.getIcon();
            }
        }

        nickname.setText(name);
        accountNum.setText(nhvaId);

        String imgURL = iconUrl;
        // A relative icon path is appended to the server API base so the image loader gets a full
        // URL.
        if (!UrlUtils.isAbsoluteUrl(imgURL))
            imgURL = MCRPStudentApplication.getInstance().getHttpServerApi() + imgURL;
        ImageLoader.getInstance().displayImage(imgURL, headIcon, displayOptions);


        // Without a logged-in user (ID 0 or below) the QR image is left empty.
        if (MCRPStudentApplication.getInstance().getCurrentUserId() > 0L) {
            generateQrCode();
        }
    }


    /**
     * Builds the QR payload as "nhva#" followed by a JSON object with keys t and v. For a group
     * with ID 25 the JSON holds t=4 and v=25. Any exception is printed and leaves the QR image
     * blank.
     */
    private void generateQrCode () {
        try {
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.fluentPut("t", groupChatId != 0 ? 4 : 1); // 1类型是个人（好友），4类型是群组
            // Casting both branches to Object keeps each value's own type, so a group ID is
            // written as a JSON number and nhvaId as a JSON string.
            jsonObject.fluentPut("v", groupChatId != 0 ? (Object) groupChatId : (Object) nhvaId);
            String text = "nhva#" + jsonObject.toJSONString();
            qrBitmap = QrCodeUtils.createQrBitmap(text);
            // The bitmap is also kept in qrBitmap.
            qrImage.setImageBitmap(qrBitmap); // 展示二维码
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
