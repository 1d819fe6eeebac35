/*
 * Shows a user profile: the signed-in user's own, or the user given by the "User_Id" extra, and
 * lets the user pick a profile background from the gallery or the camera. For another user, any
 * copy already in the local database is bound right away. Then loadUserInfo fetches fresh data,
 * rebinds it, and writes it to the friend store and user database, while the Friend table decides
 * whether the bottom button offers chat or adding a friend. Background images come back through
 * onActivityResult. Gallery picks store the picked file's URL; camera shots pass through a crop
 * and a compression first. Either way the URL is kept in preferences under the account key and
 * shown by refreshBackground.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenlatra.base.BaseApplication;
import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.media.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.db.sqlite.Selector;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.models.JsonNewUserInfo;
import com.dorbelor.pm.models.NewUserInfo;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ContactStore;
import com.dorbelor.pm.util.FileUtils;
import com.dorbelor.pm.util.ImageCompressor;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.util.NetworkUtils;
import com.dorbelor.pm.widget.ActionSheetDialog;

import java.io.File;

public class MyBasicInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bgImageView; // 背景图片
    private TextView changeBgText; // 更换背景
    private ImageView headIcon; // 用户头像
    private ImageView genderIcon; // 用户性别图标
    private TextView usernameText; // 用户名
    private LinearLayout signatureLayout; // 个性签名区域，用于点击时进入编辑签名界面使用
    private TextView signatureText; // 个性签名
    /**
     * Hidden for other users, whose signature row opens nothing.
     */
    private ImageView nextArrow;
    /**
     * Hidden when the "Hide_Name" extra is true.
     */
    private LinearLayout nameLayout;
    private TextView nameText; // 用户姓名
    private TextView collegeText; // 用户大学
    private TextView professionText; // 用户专业
    private Button sendMsgButton; // 发消息按钮
    private NewUserInfo userInfo; // 记录用户数据的对象
    /**
     * Built only in loadUserInfo's success path and passed to UserInfoDetailsActivity by the
     * add-friend button; it is null until that request succeeds.
     */
    private Friend friendInfo;

    /**
     * Stays true when the activity has no intent; otherwise onCreate sets it by comparing userId
     * with the current user id.
     */
    private boolean isSelf = true; // 是否是自己，默认展示的为自己的信息
    private boolean isFriend = false; // 是否是好友

    /**
     * Comes from the "User_Id" extra; it is 0 when the extra is absent.
     */
    private long userId; // 用户ID
    private boolean hideName = false; // 是否不显示用户姓名

    /**
     * Written when the camera result (request 5) arrives and read when the crop result (request 7)
     * arrives. Because a separate activity sits between the two, the path is also kept in the
     * saved instance state.
     */
    private String cameraImagePath; // 相机拍照后得到的图片本地路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before anything else, because the activity may be recreated while the
            // camera or crop screen is in front.
            cameraImagePath = savedInstanceState.getString("camera_image_path");
        }
        setContentView(R.layout.activity_my_basic_info);

        findViewById(R.id.leftButton).setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title)).setText("资料");

        Button rightButton = (Button) findViewById(R.id.rightButton);
        rightButton.setVisibility(View.VISIBLE);
        // Clears the default background; only the self case sets a drawable back, so for other
        // users the button shows text alone.
        rightButton.setBackgroundDrawable(null);
        rightButton.setOnClickListener(this);

        bgImageView = (ImageView) findViewById(R.id.iv_change_bg);
        changeBgText = (TextView) findViewById(R.id.tv_change_bg);
        headIcon = (ImageView) findViewById(R.id.iv_head_icon);
        genderIcon = (ImageView) findViewById(R.id.iv_gender);
        usernameText = (TextView) findViewById(R.id.tv_username);
        signatureLayout = (LinearLayout) findViewById(R.id.llyt_signature);
        signatureText = (TextView) findViewById(R.id.tv_signature);
        nextArrow = (ImageView) findViewById(R.id.iv_next);
        nameLayout = (LinearLayout) findViewById(R.id.ll_name);
        nameText = (TextView) findViewById(R.id.tv_name);
        collegeText = (TextView) findViewById(R.id.tv_college);
        professionText = (TextView) findViewById(R.id.tv_profession);
        sendMsgButton = (Button) findViewById(R.id.btn_send_msg);

        headIcon.setOnClickListener(this);
        changeBgText.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        sendMsgButton.setOnClickListener(this);

        if (getIntent() != null) {
            userId = getIntent().getLongExtra("User_Id", 0);
            hideName = getIntent().getBooleanExtra("Hide_Name", false);
            if (userId == MCRPStudentApplication.getInstance().getCurrentUserId()) { // 本人
                isSelf = true;
                userInfo = MCRPStudentApplication.getInstance().getUserInfo();
            } else {
                isSelf = false;
                try {
                    // findFirst gives the first row whose ownerid matches, or null. The
                    // DbException case also leaves userInfo null, and bindUserInfo then does
                    // nothing.
                    userInfo = (NewUserInfo) MCRPStudentApplication.getUserDb().findFirst(
                            Selector.from(NewUserInfo.class).where("ownerid", "=", userId));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Cached data is bound before the request starts, so the screen is not blank while
                // it runs; the loading dialog appears only when nothing was cached.
                bindUserInfo();
                loadUserInfo(userId);// 获取好友信息
            }
        }

        // 根据不同情况显示不同界面
        if (isSelf) {
            rightButton.setBackgroundResource(R.drawable.ic_curriculum_setting);
            rightButton.setText("资料");
            sendMsgButton.setVisibility(View.INVISIBLE);
            bindUserInfo();// 绑定数据
        } else {
            // 判断是否是好友
            try {
                Friend mDBUpdateFriend = (Friend) MCRPStudentApplication.getUserDb()
                        .findFirst(Selector.from(Friend.class).where("ownerid", "=", userId));
                if(mDBUpdateFriend != null){
                    // Only getIsFriend() == 1 counts as a friend. A missing row gives false, and a
                    // DbException leaves the field at its default, false.
                    isFriend = mDBUpdateFriend.getIsFriend()==1?true:false;// 是否是好友
                }
                else{
                    isFriend = false;
                }

            } catch (DbException e) {
                e.printStackTrace();
            }
            rightButton.setText("举报");
            nextArrow.setVisibility(View.INVISIBLE);
            sendMsgButton.setVisibility(View.VISIBLE);

            // The label chosen here decides which branch the btn_send_msg case in onClick takes.
            if (isFriend) {
                sendMsgButton.setText("发消息");
            } else {
                sendMsgButton.setText("添加好友");
            }
        }
    }

    /**
     * Fills the views from userInfo and does nothing when it is null. The nickname is preferred
     * over the real name. Sex 0 shows the female icon and 1 the male icon; any other value keeps
     * the layout's icon.
     */
    private void bindUserInfo() {
        if (userInfo != null) {
            if (hideName) {
                nameLayout.setVisibility(View.GONE);// 隐藏姓名
            }

            ImageLoader.getInstance().displayImage(
                    userInfo.getIcon(),
                    headIcon,
                    MCRPStudentApplication.getInstance().getHeadFilletOptions());

            // Relies on a non-null nickname; a nickname of only spaces counts as unset, and the
            // real name is shown instead.
            if (!TextUtils.isEmpty(userInfo.getNickname().trim())) { // 当昵称设置后优先显示昵称
                usernameText.setText(userInfo.getNickname());
            } else {
                usernameText.setText(userInfo.getName());
            }

            if (userInfo.getSex() == 0) {
                genderIcon.setImageResource(R.drawable.ic_member_female);
            } else if (userInfo.getSex() == 1) {
                genderIcon.setImageResource(R.drawable.ic_member_male);
            }

            if (!TextUtils.isEmpty(userInfo.getInfo())) {
                signatureText.setText(userInfo.getInfo());
            } else {
                signatureText.setText("");
            }

            // An empty name leaves the layout's default text in nameText.
            if (!TextUtils.isEmpty(userInfo.getName())) {
                nameText.setText(userInfo.getName());
            }
            collegeText.setText(userInfo.getSchoolName());
            professionText.setText(userInfo.getSubjectName());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded from the application every time the screen becomes visible, so changes made to
        // the stored user info while another screen was on top show on return. Only the icon, the
        // displayed name and the signature are refreshed here.
        if (isSelf) {// 当为本人时重新绑定
            userInfo = MCRPStudentApplication.getInstance().getUserInfo();
            // The head icon is redrawn only when its URL is not blank; a blank URL keeps whatever
            // image was there.
            if (!TextUtils.isEmpty(userInfo.getIcon().trim())) {
                ImageLoader.getInstance().displayImage(
                        userInfo.getIcon(),
                        headIcon,
                        MCRPStudentApplication.getInstance().getHeadFilletOptions());
            }

            if (!TextUtils.isEmpty(userInfo.getNickname().trim())) {
                usernameText.setText(userInfo.getNickname());
            } else {
                usernameText.setText(userInfo.getName());
            }

            if (!TextUtils.isEmpty(userInfo.getInfo().trim())) {
                signatureText.setText(userInfo.getInfo());
            } else {
                signatureText.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftButton:
            finish();
            MCRPStudentApplication.getInstance().applyRightTransition(this);
            break;
        case R.id.btn_send_msg:
            // Branches on the label set in onCreate, so label text and behaviour must stay in
            // step.
            if (sendMsgButton.getText().toString().equals("发消息")) {
                Intent intent = new Intent(this, Chat.class);
                intent.putExtra("userName", userInfo.getName());
                intent.putExtra("groupId", 0);
                // The chat screen receives the KID's string form, built from the student app id,
                // the viewed userId and (short) 0.
                KID kid = new KID(MCRPStudentApplication.getInstance().getStudentAppId(), userId,
                        (short) 0);
                intent.putExtra("kid", kid.toString());
                startActivity(intent);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
            } else if (sendMsgButton.getText().toString().equals("添加好友")) {
                Intent addFriendIntent = new Intent(this, UserInfoDetailsActivity.class);
                // friendInfo is null when the profile fetch has not succeeded yet.
                addFriendIntent.putExtra("friendinfo_key", friendInfo);
                // UserInfoDetailsActivity reads the "userinfo_index" extra; it gets 15 here and 4
                // from the signature row.
                addFriendIntent.putExtra("userinfo_index", 15);
                startActivity(addFriendIntent);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
            }
            break;
        case R.id.tv_change_bg: // 更换背景: 相册(1), 或拍照(5)后经系统裁剪(7)
            ActionSheetDialog.showActionSheet(this, "提示", new String[] {"本地图片", "拍照上传"},
                    new ActionSheetDialog.ActionSheetListener() {
                        @Override
                        public void onItemClick(String item, int position) {
                            if (position == 0) {
                                // 从相册选取背景图片
                                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                                pickIntent.setType("image/*");
                                startActivityForResult(pickIntent, 1);
                            } else {
                                // 拍照作为背景图片
                                File cameraFile = new File(Environment.getExternalStorageDirectory()
                                        + "/KMsg/cache/", "image.jpg");
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                                startActivityForResult(cameraIntent, 5);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            break;
        case R.id.llyt_signature: // 点击个性签名区域
            // Taps on the signature row are ignored for other users.
            if (isSelf) {// 当为本人时跳转到编辑界面
                Intent signatureIntent = new Intent(this, UserInfoDetailsActivity.class);
                signatureIntent.putExtra("userinfo_index", 4);
                startActivity(signatureIntent);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
            }
            break;
        case R.id.rightButton:
            // For others, the report screen gets type 2 and the ownerid of userInfo, which must be
            // non-null by the time of this tap.
            if (isSelf) {
                Intent myOtherInfoIntent = new Intent(this, MyOtherInfoActivity.class);
                startActivity(myOtherInfoIntent);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            } else {
                Intent reportIntent = new Intent(this, ReportActivity.class);
                reportIntent.putExtra("Report_Type", 2);
                reportIntent.putExtra("User_Id", userInfo.getOwnerid());
                startActivity(reportIntent);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_image_path", cameraImagePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from any of the three requests are ignored.
        if (resultCode != RESULT_OK)
            return;
        // The account name forms the preference key account + "_center_bg" that refreshBackground
        // reads back; it falls back to an empty account when unset.
        String account = MCRPStudentApplication.getInstance().getPreferences().getString(
                "userinfo_account", "");
        String myCenterBgUrl = "";
        switch (requestCode) {
        case 1:
            // 从相册选取背景图片
            Uri originalPhotoUri = data.getData();
            String photoPath = originalPhotoUri.getEncodedPath();
            File originalPhotoFile = new File(photoPath);
            // A content URI's encoded path is not a file path, so the MediaStore DATA column is
            // queried for the real path. If that file is also missing, the case stops and stores
            // nothing.
            if (!originalPhotoFile.exists()) {// 返回的Uri不是文件路径时，通过查询获取实际路径
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor actualimagecursor = managedQuery(originalPhotoUri, proj, null, null, null);
                int actual_image_column_index = actualimagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                actualimagecursor.moveToFirst();
                photoPath = actualimagecursor.getString(actual_image_column_index);
                originalPhotoFile = new File(photoPath);
                if (!originalPhotoFile.exists()) {
                    break;
                }
            }
            String filePathString = FileUtils.getUserDir(MCRPStudentApplication.getInstance()
                    .getCurrentUserId())
                    + "/"
                    + FileUtils.generateFileName();
            // Writes a compressed copy into the user's directory with limit 200, passed to
            // ImageCompressor.
            ImageCompressor.compressToSize(photoPath, filePathString, 200);

            myCenterBgUrl = "file://" + photoPath;

            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(myCenterBgUrl)) {
                MCRPStudentApplication.getInstance().getPreferences().edit()
                        .putString(account + "_center_bg", myCenterBgUrl).commit();
                refreshBackground();
            } else {
                ToastUtil.createDefaultToast(this, "账户不存在或文件路径出错", Toast.LENGTH_LONG).show();
            }
            break;
        case 5:
            // 拍照完毕，裁剪缓存中的照片
            String path = Environment.getExternalStorageDirectory() + "/KMsg/cache/";
            // A fresh file name in the user's directory receives the 320×320 crop; it is saved in
            // cameraImagePath because the crop result comes back later under request 7.
            cameraImagePath = FileUtils.getUserDir(MCRPStudentApplication.getInstance()
                    .getCurrentUserId())
                    + "/" + FileUtils.generateFileName();
            cropImage(
                    Uri.fromFile(new File(path, "image.jpg")),
                    Uri.fromFile(new File(cameraImagePath)), 320, 320);
            break;
        case 7:
            if (data == null)
                return;
            File file = new File(cameraImagePath);
            // A missing output file means the crop screen did not write the image.
            if (!file.exists()) {
                ToastUtil.createDefaultToast(this, "拍照图片过大", Toast.LENGTH_LONG).show();
                return;
            }
            String newFilePath = FileUtils.getUserDir(MCRPStudentApplication.getInstance()
                    .getCurrentUserId())
                    + "/"
                    + FileUtils.generateFileName();
            // compressToSize must report success before the copy is even considered. For example,
            // a 500 KB crop that compresses to 180 KB is replaced by the copy, while a copy of 600
            // KB leaves the original crop in use.
            if(ImageCompressor.compressToSize(cameraImagePath, newFilePath, 200)){
                File newfile = new File(newFilePath);
                if(newfile.length()<file.length()){// 如果压缩后大就默认使用原图
                    file = newfile;
                }
            }
            // 图片需小于4M
            if (file.length() < 4194304L) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    myCenterBgUrl = "file://" + newFilePath;
                    if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(myCenterBgUrl)) {
                        BaseApplication.getInstance().getPreferences().edit()
                                .putString(account + "_center_bg", myCenterBgUrl).commit();
                        refreshBackground();
                    }
                }
            }else{
                ToastUtil.createDefaultToast(this, "网络连接中断", Toast.LENGTH_LONG).show();
            }

            break;
        }
    }

    /**
     * Reads the URL back under the same account + "_center_bg" key that onActivityResult writes,
     * and has ImageLoader show it in the background view.
     */
    public void refreshBackground() {
        String account = MCRPStudentApplication.getInstance().getPreferences()
                .getString("userinfo_account", "");
        String userinfo_center_bg = MCRPStudentApplication.getInstance().getPreferences()
                .getString(account + "_center_bg", "");
        ImageLoader.getInstance().displayImage(userinfo_center_bg, bgImageView,
                ImageOptions.defaultOptions());
    }

    /**
     * Starts the crop intent with a 1:1 aspect, scaled to outputX × outputY, and has it write to
     * saveUri instead of returning bitmap data. The result comes back as request 7; a null uri is
     * only logged.
     */
    public void cropImage(Uri uri, Uri saveUri, int outputX, int outputY) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        } else {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("return-data", false);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
            startActivityForResult(intent, 7);
        }
    }

    private void loadUserInfo(long user_id) {
        // Sends the current user id and session key with the target user_id; every callback path
        // below dismisses the loading dialog.
        ApiClient.getInstance().getUserSimpleInfo(
                MCRPStudentApplication.getInstance().getCurrentUserId(), 
                MCRPStudentApplication.getInstance().getSessionKey(),
                user_id, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (MyBasicInfoActivity.this != null
                                && !MyBasicInfoActivity.this.isFinishing()) {
                        	// The dialog appears only when no cached profile was bound and the
                        	// activity is not finishing.
                        	if(userInfo==null){
                        		LoadingDialog.show(MyBasicInfoActivity.this, "正在加载数据...");
                        	}
                        }
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        // Dismissed on cancel and on failure too, so the dialog never stays after
                        // the request ends.
                        LoadingDialog.dismissDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        LoadingDialog.dismissDialog();
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                        com.lidroid.xutils.util.LogUtils.i("getSimpleInfo : " + responseinfo.result);
                        if (responseinfo != null) {
                            if (!TextUtils.isEmpty(responseinfo.result)) {
                                JsonNewUserInfo jsonUserInfo = JSON.parseObject(
                                        responseinfo.result, JsonNewUserInfo.class);
                                // Status "1" replaces userInfo with the server data; status "0"
                                // only shows the server message, and other statuses change
                                // nothing.
                                if (jsonUserInfo != null
                                        && jsonUserInfo.getStatus().equals("1")) {
                                    userInfo = jsonUserInfo.getData();
                                    // 更新本地好友及用户数据
                                    try {
                                        // The new Friend takes the _id of any existing Friend row
                                        // with the same ownerid, and the listed profile fields are
                                        // copied onto it.
                                        friendInfo = new Friend();
                                        Friend mDBUpdateFriend = (Friend) MCRPStudentApplication
                                                .getUserDb().findFirst(
                                                        Selector.from(Friend.class).where("ownerid", "=",
                                                                userInfo.getOwnerid()));
                                        if(mDBUpdateFriend!=null){
                                        	friendInfo.set_id(mDBUpdateFriend.get_id());
                                        }
                                        friendInfo.setIcon(userInfo.getIcon());// 用户头像
                                        friendInfo.setAddress(userInfo.getAddress());// 地址
                                        friendInfo.setBirth(userInfo.getBirth());// 生日
                                        friendInfo.setDeptname(userInfo.getDeptname());// 部门名称
                                        friendInfo.setFlagatten(userInfo.getFlagatten());
                                        friendInfo.setName(userInfo.getName());// 姓名
                                        friendInfo.setNhvaid(userInfo.getNhvaid());
                                        friendInfo.setOwnerid(userInfo.getOwnerid());// 用户ID
                                        friendInfo.setSheflagatten(userInfo.getSheflagatten());
                                        friendInfo.setSortLetter(userInfo.getSortLetter());// 字母

                                        // This rebind sits inside the try after the Friend lookup,
                                        // so a DbException from that lookup skips it; an exception
                                        // from the later saves comes after the views are already
                                        // updated.
                                        bindUserInfo();

                                        ContactStore.updateFriend(friendInfo);
                                        ContactStore.saveFriend(friendInfo);
                                        ContactStore.cacheFriend(friendInfo);

                                        // Saving userInfo lets the next visit's findFirst by
                                        // ownerid bind this data before the request finishes.
                                        MCRPStudentApplication.getUserDb().saveOrUpdate(userInfo);
                                    } catch (DbException e) {
                                         e.printStackTrace();
                                    }

                                } else if (jsonUserInfo.getStatus().equals("0")) {
                                    // 提示返回的消息
                                    ToastUtil.showDefaultToast(MyBasicInfoActivity.this,
                                            jsonUserInfo.getMessage(), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                        // Also runs when the response result is empty or its status is not "1".
                        LoadingDialog.dismissDialog();
                    }
                });
    }
}
