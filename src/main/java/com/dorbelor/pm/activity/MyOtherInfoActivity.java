/*
 * Shows the signed-in user's profile (avatar, name, nickname, gender and mobile) and opens a
 * separate edit screen for each row, but handles avatar changes itself. The profile is read again
 * from the application singleton in every onStart, so edits saved on other screens appear when the
 * user returns. An avatar change is a chain of steps: the action sheet starts a gallery pick or a
 * camera capture, onActivityResult sends the chosen image to cropping, and the crop result is
 * turned into a File and uploaded. On upload success the returned value becomes the icon and is
 * sent to the profile update API. A successful update then writes a Friend record to the local
 * store and replaces the cached user info.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenlatra.media.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.models.NewUserInfo;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.CameraHelper;
import com.dorbelor.pm.util.ContactStore;
import com.dorbelor.pm.util.FileUtils;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.widget.ActionSheetDialog;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyOtherInfoActivity extends BaseActivity implements View.OnClickListener {

    private Button leftButton;
    private LinearLayout headIconLayout, nameLayout, nicknameLayout, genderLayout, bindMobileLayout, changePwdLayout;
    private ImageView headIconView;
    private TextView nameText, nicknameText, ellipsisText, genderText, bindMobileLabel, mobileText;
    private NewUserInfo userInfo;
    /**
     * cameraImageUri is set just before the camera starts and read when its result arrives, so it
     * is saved and restored across recreation. cropImageUri holds the crop output and is shown in
     * the avatar view once the upload succeeds.
     */
    private Uri cameraImageUri, cropImageUri;
    /**
     * Reused on each crop and cleared first, so it never holds more than one file.
     */
    private ArrayList<File> selectedFiles;

    /**
     * Read from the "fromtype" preference; when it is 0, onStart leaves the password row at its
     * layout visibility.
     */
    private int fromType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_other_info);
        leftButton = (Button) findViewById(R.id.leftButton);
        ((TextView) findViewById(R.id.topbar_title)).setText("资料");
        findViewById(R.id.rightButton).setVisibility(View.INVISIBLE);
        leftButton.setOnClickListener(this);

        headIconLayout = (LinearLayout) findViewById(R.id.llyt_head_icon);
        nameLayout = (LinearLayout) findViewById(R.id.llyt_name);
        nicknameLayout = (LinearLayout) findViewById(R.id.llyt_nickname);
        genderLayout = (LinearLayout) findViewById(R.id.llyt_gender);
        bindMobileLayout = (LinearLayout) findViewById(R.id.llyt_bind_mobile);
        changePwdLayout = (LinearLayout) findViewById(R.id.llyt_change_pwd);

        headIconView = (ImageView) findViewById(R.id.iv_head_icon);
        nameText = (TextView) findViewById(R.id.tv_name);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        ellipsisText = (TextView) findViewById(R.id.tv_ellipsis);
        genderText = (TextView) findViewById(R.id.tv_gender);
        bindMobileLabel = (TextView) findViewById(R.id.tv_bind_mobile_label);
        mobileText = (TextView) findViewById(R.id.tv_mobile);

        headIconLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        bindMobileLayout.setOnClickListener(this);
        changePwdLayout.setOnClickListener(this);

        // Read once here, so a preference change while this activity is alive is only seen after
        // it is recreated.
        fromType = MCRPStudentApplication.getInstance().getPreferences().getInt("fromtype", 0);
        // Without this restore, the photo branch in onActivityResult would have no file path to
        // crop once the activity has been recreated behind the camera.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no photo has been requested yet, which the restore in onCreate reads
        // back as null.
        outState.putParcelable("camera_image_uri", cameraImageUri);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // If no user info is cached, every view keeps its layout text or the values from an
        // earlier onStart.
        userInfo = MCRPStudentApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            // 显示不同的UI
            if (fromType != 0) {
                // With a nonzero fromType, the change-password row and its divider are shown only
                // when the mobile number is non-blank after trimming.
                if (userInfo.getMobile() == null || TextUtils.isEmpty(userInfo.getMobile().trim())) {
                    changePwdLayout.setVisibility(View.GONE);
                    findViewById(R.id.line_change_pwd).setVisibility(View.GONE);
                } else {
                    changePwdLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.line_change_pwd).setVisibility(View.VISIBLE);
                }
            }

            String imgURL = userInfo.getIcon();
            // An empty icon leaves whatever image the view already shows.
            if (!TextUtils.isEmpty(imgURL))
                ImageLoader.getInstance().displayImage(imgURL, headIconView, MCRPStudentApplication.getInstance().getHeadBgOptions());
            // A blank nickname falls back to showing the real name. The ellipsis marker is toggled
            // only in the nickname branch: an 11-character trimmed nickname shows it, a
            // 10-character one hides it.
            if (!TextUtils.isEmpty(userInfo.getNickname().trim())) {
                nicknameText.setText(userInfo.getNickname());
                if (userInfo.getNickname().trim().length() > 10) {
                    ellipsisText.setVisibility(View.VISIBLE);
                } else {
                    ellipsisText.setVisibility(View.GONE);
                }
            } else {
                nicknameText.setText(userInfo.getName());
            }
            if (!TextUtils.isEmpty(userInfo.getName())) {
                nameText.setText(userInfo.getName());
            }
            // Sex 0 maps to female, 1 to male, and any other value to "undisclosed".
            if (userInfo.getSex() == 0) {
                genderText.setText("女");
            } else if (userInfo.getSex() == 1) {
                genderText.setText("男");
            } else {
                genderText.setText("保密");
            }
            // A non-blank number relabels the row as "update phone" and shows the number.
            // Otherwise the value reads "bind" and the label keeps its layout text.
            if (userInfo.getMobile() != null && userInfo.getMobile().trim().length() > 0) {
                bindMobileLabel.setText("更新手机");
                mobileText.setText(userInfo.getMobile());
            } else {
                mobileText.setText("绑定");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back key through the same finish-and-transition path as the top-bar
        // button.
        leftButton.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                break;
            case R.id.llyt_head_icon:
                // 修改头像
                showAvatarDialog();
                break;
            // 修改姓名
            case R.id.llyt_name:
                Intent setNameIntent = new Intent(this, UserInfoDetailsActivity.class);
                // The name, nickname, gender and password rows all open UserInfoDetailsActivity
                // and differ only in the userinfo_index extra: 16, 1, 12 and 5.
                setNameIntent.putExtra("userinfo_index", 16);
                startActivity(setNameIntent);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            // 修改昵称
            case R.id.llyt_nickname:
                Intent setNickNameIntent = new Intent(this, UserInfoDetailsActivity.class);
                setNickNameIntent.putExtra("userinfo_index", 1);
                startActivity(setNickNameIntent);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            // 修改性别
            case R.id.llyt_gender:
                Intent setGenderIntent = new Intent(this, UserInfoDetailsActivity.class);
                setGenderIntent.putExtra("userinfo_index", 12);
                startActivity(setGenderIntent);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            // 绑定手机
            case R.id.llyt_bind_mobile:
                // The mobile row uses SettingDetailActivity with a setting_index extra instead.
                Intent changeMobileIntent = new Intent(this, SettingDetailActivity.class);
                changeMobileIntent.putExtra("setting_index", 5);
                startActivity(changeMobileIntent);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            // 修改密码
            case R.id.llyt_change_pwd:
                Intent changePasswordIntent = new Intent(this, UserInfoDetailsActivity.class);
                changePasswordIntent.putExtra("userinfo_index", 5);
                startActivity(changePasswordIntent);
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
        }
    }

    /**
     * 设置更换头像
     */
    public void showAvatarDialog() {
        // Item 0 picks from the gallery and item 1 takes a photo. Cancelling does nothing.
        ActionSheetDialog.showActionSheet(this, "提示", new String[] {"本地图片", "拍照上传"}, new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(String itemString, int ItemPostion) {
                com.lidroid.xutils.util.LogUtils.e(ItemPostion + " : " + itemString);
                switch (ItemPostion) {
                    case 0:
                        /* 从本地相册取图片作为头像 */
                        CameraHelper.pickImageFromGallery(MyOtherInfoActivity.this);

                        break;
                    case 1:
                        // The target URI is stored in the field before the camera starts, so the
                        // capture result can locate the photo file.
                        cameraImageUri = Uri.fromFile(new File(FileUtils.getCameraFilePath()));
                        CameraHelper.takePhoto(MyOtherInfoActivity.this, cameraImageUri);
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are dropped here, so handleImageResult is reached from this
        // method only with RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                /* 裁剪返回后上传图片 */
                /* 修改头像 */
                case 6709:
                    // The crop result is not read from data; handleImageResult takes the output
                    // location from CameraHelper.
                    handleImageResult(resultCode, data);
                    break;
                // 相册选图后裁剪
                case 9162:
                    // The picked image's content URI is resolved to a file path before it is
                    // passed to the cropper.
                    cropImage(CameraHelper.getImagePath(this, data.getData()));
                    break;
                // 拍照后裁剪
                case 9163:
                    // The camera wrote into the file behind cameraImageUri, so its path is cropped
                    // directly.
                    cropImage(cameraImageUri.getPath());
                    break;
                default:
                    break;
            }
        }
    }

    private void cropImage(String filePath) {
        // The crop writes to FileUtils.getTempImagePath(); handleImageResult later reads that
        // output back through CameraHelper.getTempImageUri().
        CameraHelper.startCropImage(this, filePath, FileUtils.getTempImagePath());
    }

    /**
     * 上传头像
     */
    private void handleImageResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 剪切图片返回
            cropImageUri = CameraHelper.getTempImageUri();
            com.lidroid.xutils.util.LogUtils.e(cropImageUri.toString());
            /* 从URI转换成File */
            try {
                // java.net.URI plus File only accepts a file URI. On URISyntaxException the trace
                // is printed and nothing is uploaded.
                File fromFile = new File(new URI(cropImageUri.toString()));
                // The list is created lazily and cleared on reuse, so only the latest crop is
                // uploaded.
                if (selectedFiles == null) {
                    selectedFiles = new ArrayList<File>();
                } else {
                    selectedFiles.clear();
                }
                selectedFiles.add(fromFile);
                uploadAvatar();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (resultCode == 404) {
            Toast.makeText(this, CameraHelper.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 执行上传头像到服务器
     */
    private void uploadAvatar() {
        // Guards against an empty list; the method returns without a request or any message.
        if (selectedFiles == null || selectedFiles.size() == 0) {
            return;
        }
        // On success the listener receives the server's attachment id string, which is stored
        // directly as the user's icon.
        ApiClient.getInstance().uploadFiles(this, selectedFiles, new ApiClient.UploadListener() {

            @Override
            public void onUploadSuccess(String attachmentIdlist) {
                Toast.makeText(MyOtherInfoActivity.this, "上传头像成功", Toast.LENGTH_SHORT).show();
                // Reloads the cached profile in case onStart found none.
                if (userInfo == null) {
                    userInfo = MCRPStudentApplication.getInstance().getUserInfo();
                }
                // The icon must be set before saveIconInfo runs, because that method reads it back
                // from userInfo.
                userInfo.setIcon(attachmentIdlist);
                saveIconInfo();
                // Clearing the drawable first resets the view's remembered URI, so setImageURI
                // reloads even when the crop output has the same URI as last time.
                headIconView.setImageDrawable(null);
                headIconView.setImageURI(cropImageUri);
            }

            // A failed upload shows nothing and leaves the profile unchanged.
            @Override
            public void onUploadFailed() {

            }
        });
    }

    /**
     * 保存图片的URL字符串
     */
    private void saveIconInfo() {
        // Only the "icon" key is sent, so the server update touches just the avatar field.
        Map<String, String> updateParamsMap = new HashMap<String, String>();
        updateParamsMap.put("icon", userInfo.getIcon());
        submitUserInfo(updateParamsMap);
    }

    private void submitUserInfo(Map<String, String> updateParamsMap) {
        // Sends the user id, session key and changed fields. The callback shows a loading dialog
        // on start and dismisses it on cancel, failure or after success handling.
        ApiClient.getInstance().updateMyInfo(MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(), updateParamsMap,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog is skipped if the activity is already finishing.
                        if (MyOtherInfoActivity.this != null && !MyOtherInfoActivity.this.isFinishing()) {
                            LoadingDialog.show(MyOtherInfoActivity.this, "正在更新用户个人资料...");
                        }
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        LoadingDialog.dismissDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failures are only logged, and the user sees no message.
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        LoadingDialog.dismissDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i("updateMyInfo : " + responseInfo.result);
                        // An empty body skips parsing but still reaches the dismiss at the end.
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus status = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            // Status "1" is success. Status "0" only toasts the server message,
                            // and any other status does nothing.
                            if (status != null && status.getStatus().equals("1")) {
                                // After the toast, the preference key made of the user id plus
                                // "_dep" is set to -1 and committed at once (for user 42,
                                // "42_dep").
                                ToastUtil.showDefaultToast(MyOtherInfoActivity.this, status.getMessage(), Toast.LENGTH_SHORT);
                                // 更新用户信息到数据库
                                MCRPStudentApplication.getInstance().getPreferences().edit()
                                        .putLong(MCRPStudentApplication.getCurrentUserId() + "_dep", -1L)
                                        .commit();
                                try {
                                    // A fresh Friend is filled from userInfo. If a stored row has
                                    // the same ownerid, its _id is copied so the store calls
                                    // target that row.
                                    Friend updateFriend = new Friend();
                                    Friend dbFriend = MCRPStudentApplication.getUserDb().findFirst(
                                            Selector.from(Friend.class).where("ownerid", "=", userInfo.getOwnerid()));
                                    if (dbFriend != null) {
                                        updateFriend.set_id(dbFriend.get_id());
                                    }
                                    updateFriend.setIcon(userInfo.getIcon());
                                    updateFriend.setAddress(userInfo.getAddress());
                                    updateFriend.setBirth(userInfo.getBirth());
                                    updateFriend.setDeptname(userInfo.getDeptname());
                                    updateFriend.setFlagatten(userInfo.getFlagatten());
                                    updateFriend.setName(userInfo.getName());
                                    updateFriend.setNhvaid(userInfo.getNhvaid());
                                    updateFriend.setOwnerid(userInfo.getOwnerid());
                                    updateFriend.setSheflagatten(userInfo.getSheflagatten());
                                    updateFriend.setSortLetter(userInfo.getSortLetter());
                                    ContactStore.updateFriend(updateFriend);
                                    ContactStore.saveFriend(updateFriend);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // This runs even when the database step threw, so the cached
                                // profile is replaced in either case.
                                MCRPStudentApplication.getInstance().setUserInfo(userInfo);
                            } else if (status.getStatus().equals("0")) {
                                ToastUtil.showDefaultToast(MyOtherInfoActivity.this, status.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                        // Dismissed once, after every success-path outcome.
                        LoadingDialog.dismissDialog();
                    }
                });
    }

}
