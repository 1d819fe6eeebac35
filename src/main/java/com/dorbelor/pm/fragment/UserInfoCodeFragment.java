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

import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Group;
import com.dorbelor.pm.models.NewUserInfo;
import com.dorbelor.pm.util.QrCodeUtils;
import com.dorbelor.pm.util.StringUtils2;
import cn.zenlatra.media.ImageConfigs;

/**
 * 二维码所在界面
 *
 */
public class UserInfoCodeFragment extends Fragment {
    private static int groupChatId; // 群组ID，用来区分这个界面是群组还是个人
    private ImageView headIcon;
    private TextView nickname;
    private LinearLayout msgNumLayout;
    private TextView accountNum;
    private ImageView qrImage;
    private TextView labelView;

    private Bitmap qrBitmap;
    private c_2 displayOptions;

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

                group = (Group) MCRPStudentApplication.getUserDb().a(com.lidroid.xutils.db.b.f.a(Group.class).a("id", "=", groupChatId));
                if (group != null) {
                    name = group.getName();
                    nhvaId = String.valueOf(group.getId());
                    iconUrl = group.getIcon();
                }
            } catch (com.lidroid.xutils.b.b_2 e) {
                e.printStackTrace();
            }
        } else { // 个人名片
            displayOptions = MCRPStudentApplication.getInstance2().getHeadBgOptions();

            labelView.setText(R.string.userinfo_code_label);
            msgNumLayout.setVisibility(View.VISIBLE);

            NewUserInfo userInfo = MCRPStudentApplication.getInstance2().getUserInfo();
            if (userInfo != null) {
                name = userInfo.getName();
                nhvaId = userInfo.getNhvaid();
                iconUrl = userInfo.getIcon();
            }
        }

        nickname.setText(name);
        accountNum.setText(nhvaId);

        String imgURL = iconUrl;
        if (!StringUtils2.isAbsoluteUrl(imgURL))
            imgURL = MCRPStudentApplication.getInstance2().getHttpServerApi() + imgURL;
        d_2.a().a(imgURL, headIcon, displayOptions);


        if (MCRPStudentApplication.getInstance2().getUserId() > 0L) {
            generateQrCode();
        }
    }


    private void generateQrCode () {
        try {
            com.alibaba.fastjson.e jsonObject = new com.alibaba.fastjson.e();
            jsonObject.a("t", groupChatId != 0 ? 4 : 1); // 1类型是个人（好友），4类型是群组
            jsonObject.a("v", groupChatId != 0 ? (Object) groupChatId : (Object) nhvaId);
            String text = "nhva#" + jsonObject.a();
            qrBitmap = QrCodeUtils.createQrCode(text);
            qrImage.setImageBitmap(qrBitmap); // 展示二维码
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
