/*
 * Lets a user view and edit a club ("circle") passed in the "circle" intent extra, then save the
 * changes to the server. onCreate reads the circle and uses its belong value to decide which
 * fields and buttons are editable, and showCircleInfo fills the views. A new poster comes from the
 * gallery or the camera, is cropped, and is queued in imageFiles. Saving either calls
 * updateClubInfo directly (edit mode) or first uploads the cropped image and then updates. On
 * success the edited circle is returned to the caller with RESULT_OK.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.CameraHelper;
import com.dorbelor.pm.util.FileUtils;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Circle;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.widget.ActionSheetDialog;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class SchoolClubSettingActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.topbar_title)
    TextView topbarTitle;
    @Bind(R.id.leftButton)
    Button leftButton;
    @Bind(R.id.rightButton)
    Button rightButton;
    @Bind(R.id.tv_club_status)
    TextView tv_club_status;
    @Bind(R.id.iv_club_status)
    ImageView iv_club_status;

    @Bind(R.id.club_notice)
    EditText club_notice;
    @Bind(R.id.ll_club_pic)
    LinearLayout ll_club_pic;

    @Bind(R.id.club_name)
    TextView club_name;
    @Bind(R.id.club_teacher)
    TextView club_teacher;
    @Bind(R.id.ll_club_barcode)
    LinearLayout ll_club_barcode;
    @Bind(R.id.ll_club_status)
    LinearLayout ll_club_status;


    @Bind(R.id.club_icon)
    ImageView clubIcon;
    @Bind(R.id.club_owner)
    TextView club_owner;
    /**
     * Comes from the "circle" extra and is changed in place by the status toggles and
     * updateClubInfo. The same object is sent back to the caller under "Circle_Key".
     */
    Circle currentCircle;

    /**
     * Kept in the saved-instance bundle because the camera result can arrive after this activity
     * was recreated. The camera branch of onActivityResult needs it to find the photo.
     */
    private Uri cameraImageUri;
    private Uri cropImageUri;
    /**
     * Holds at most one file, because handleImageResult clears the list before adding the new
     * crop.
     */
    private ArrayList<File> imageFiles;
    /**
     * Stays empty until an upload succeeds. While it is empty, updateClubInfo leaves the circle's
     * icon alone, but it still passes the empty value to updateCircle.
     */
    private String uploadedIconUrl = "";
    private String clubName = "";
    private String tempImagePath = "";

    /**
     * Chooses the save path. It is true when a circle arrived in the intent, and handleImageResult
     * sets it to false so the next save uploads the new image first.
     */
    private boolean isEditMode = false;

    /**
     * Mirrors joinstatus (1 means true) so the iv_club_status toggle knows which icon and value to
     * switch to.
     */
    boolean isRecruiting = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
        }
        setContentView(R.layout.activity_club_setting);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent != null) {
            currentCircle = (Circle) intent.getSerializableExtra("circle");
            if (currentCircle != null) {
                isEditMode = true;
            }
        }
        leftButton.setOnClickListener(this);
        // Belong values 1 and 2 get the save button. Value 1 also locks the teacher field, and
        // value 2 instead makes the poster row and the status icon clickable. Any other value
        // leaves notice and teacher read-only and shows no save button.
        if (currentCircle.getBelong() == 1 || currentCircle.getBelong() == 2) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
            rightButton.setBackgroundColor(Color.alpha(0));
            rightButton.setText("保存");
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);

            if (currentCircle.getBelong() == 1) {
                club_teacher.setEnabled(false);
            } else {
                ll_club_pic.setOnClickListener(this);
                iv_club_status.setOnClickListener(this);
            }
        } else {
            club_notice.setEnabled(false);
            club_teacher.setEnabled(false);
        }

        ll_club_barcode.setOnClickListener(this);

        topbarTitle.setText("社团设置");
        // While a finger is on the notice field, the parent view is asked not to intercept the
        // touch, so dragging scrolls the field's own text. The request is released on ACTION_UP.
        club_notice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (view.getId()) {
                    case R.id.club_notice:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                        break;
                }
                // Returning false lets the EditText still handle the event normally, such as
                // cursor placement and its own scrolling.
                return false;
            }
        });
        showCircleInfo();
    }

    private void showCircleInfo() {
        // A joinstatus of 1 means recruiting; any other value shows the closed icon.
        if ( currentCircle.getJoinstatus()==1) {
            iv_club_status.setImageResource(R.drawable.btn_open);
            isRecruiting = true;
        } else {
            isRecruiting = false;
            iv_club_status.setImageResource(R.drawable.btn_close);
        }

        club_name.setText(currentCircle.getName());

        ImageLoader.getInstance().displayImage(currentCircle.getIcon(), clubIcon,
                ImageOptions.layoutOptions(R.drawable.image_club_clubdefault));


        club_owner.setText(currentCircle.getUsername());

        club_notice.setText(currentCircle.getNotice());
        // The teacher field is filled from the circle's coords value, and the save path never
        // reads it back.
        club_teacher.setText(currentCircle.getCoords());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftButton:
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                break;
            case R.id.ll_club_pic:
                // Index 0 opens the gallery and index 1 the camera. Both results come back through
                // onActivityResult and go on to cropping.
                ActionSheetDialog.showActionSheet(SchoolClubSettingActivity.this, "修改海报", new String[]{"本地图片", "拍照上传"}, new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onItemClick(String text, int index) {
                        LogUtils.e(index + " : " + text);
                        switch (index) {
                            case 0:
                                CameraHelper.pickImageFromGallery(SchoolClubSettingActivity.this);
                                break;
                            case 1:
                                // The target Uri is stored in the field before launching the
                                // camera, because the camera result intent is not used to locate
                                // the photo.
                                cameraImageUri = Uri.fromFile(new File(FileUtils.getCameraFilePath()));
                                CameraHelper.takePhoto(SchoolClubSettingActivity.this, cameraImageUri);
                                break;
                        }
                    }
                });
                break;
            case R.id.ll_club_barcode:
                JSONObject qrcodeJson = new JSONObject();
                // The id is turned into a string by concatenation, so all three values in the QR
                // payload are JSON strings, e.g. "circleid":"12".
                qrcodeJson.put("circleid", currentCircle.getId() + "");
                qrcodeJson.put("dcode", MCRPStudentApplication.getInstance().getDcode());
                qrcodeJson.put("type", "1");
                String qrCode = qrcodeJson.toJSONString();

                Intent intent = new Intent(this, QRCodeActivity.class);
                intent.putExtra("qrcode", qrCode);
                startActivity(intent);
                break;
            case R.id.ll_club_status:
                // This sheet updates the status text and joinstatus but leaves isRecruiting and
                // the status icon unchanged.
                ActionSheetDialog.showActionSheet(SchoolClubSettingActivity.this, "选择社团状态", new String[]{"正在招新", "结束招新"}, new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onItemClick(String text, int index) {
                        LogUtils.e(index + " : " + text);
                        switch (index) {
                            case 0:
                                tv_club_status.setText("正在招新");
                                currentCircle.setJoinstatus( 1);

                                break;
                            case 1:
                                tv_club_status.setText("结束招新");
                                currentCircle.setJoinstatus( 0);
                                break;
                        }
                    }

                });
                break;
            case R.id.iv_club_status:
                // Flips the flag and writes 1 or 0 into the circle, so the next save sends the
                // state currently shown by the icon.
                isRecruiting = !isRecruiting;
                if (isRecruiting) {
                    iv_club_status.setImageResource(R.drawable.btn_open);
                    currentCircle.setJoinstatus( 1);
                } else {
                    iv_club_status.setImageResource(R.drawable.btn_close);
                    currentCircle.setJoinstatus( 0);
                }
                break;
            case R.id.rightButton:
                submitClubChanges();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the camera Uri survives recreation.
        outState.putParcelable("camera_image_uri", cameraImageUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so backing out of the gallery, camera or
        // cropper changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // picked from gallery
                case 9162:
                    // The gallery returns a content Uri, which CameraHelper turns into a file path
                    // for the cropper.
                    cropImage(CameraHelper.getImagePath(this, data.getData()));
                    break;
                // taken with the camera
                case 9163:
                    // Uses the Uri chosen in onClick, or the one restored in onCreate if the
                    // activity was recreated.
                    cropImage(cameraImageUri.getPath());
                    break;
                // cropped
                case 6709:
                    handleImageResult(resultCode, data);
                    break;
            }
        }
    }

    private void cropImage(String path) {
        // The crop is written to FileUtils' temp image path, and handleImageResult later reads it
        // back through CameraHelper.getTempImageUri.
        CameraHelper.startCropImage(this, path, FileUtils.getTempImagePath());
    }

    private void handleImageResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Clearing edit mode forces submitClubChanges to upload this image before updating the
            // circle.
            isEditMode = false;
            cropImageUri = CameraHelper.getTempImageUri();
            LogUtils.e(cropImageUri.toString());
            // Clearing the drawable first makes ImageView reload even when the crop Uri is the
            // same as last time; otherwise setImageURI skips an unchanged Uri.
            clubIcon.setImageDrawable(null);
            clubIcon.setImageURI(cropImageUri);
            try {
                File file = new File(new URI(cropImageUri.toString()));
                if (imageFiles == null) {
                    imageFiles = new ArrayList<>();
                } else {
                    imageFiles.clear();
                }
                imageFiles.add(file);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (resultCode == 404) {
            Toast.makeText(SchoolClubSettingActivity.this, CameraHelper.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Requires a non-empty name. In edit mode it updates at once; otherwise it uploads the queued
     * image and updates on success. With no queued image outside edit mode, nothing is sent.
     */
    private void submitClubChanges() {
        clubName = club_name.getText().toString();
        if (TextUtils.isEmpty(clubName)) {
            ToastUtil.showDefaultToast(SchoolClubSettingActivity.this, "还有必填选项没有填上喔！", Toast.LENGTH_SHORT);
            return;
        }

        if (isEditMode) {
            updateClubInfo();
        } else {
            if (imageFiles != null && imageFiles.size() > 0) {
                ApiClient.getInstance().uploadFiles(this, imageFiles, new ApiClient.UploadListener() {
                    @Override
                    public void onUploadFailed() {

                    }

                    @Override
                    public void onUploadSuccess(String result) {
                        uploadedIconUrl = result;
                        // The local crop is deleted once uploaded. imageFiles still refers to it
                        // until the next crop clears the list.
                        FileUtils.deleteFiles(imageFiles);
                        if (currentCircle != null) {
                            updateClubInfo();
                        }
                    }
                });
            }
        }
    }

    private void updateClubInfo() {

        final String clubNotice = club_notice.getText().toString();
        currentCircle.setName(clubName);//社团名称
        // Keeps the circle's existing icon unless this save uploaded a new one.
        if (!TextUtils.isEmpty(uploadedIconUrl)) {
            currentCircle.setIcon(uploadedIconUrl);//社团图标
        }
        currentCircle.setNotice(clubNotice);//公告信息

        ApiClient.getInstance().updateCircle(MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                currentCircle.getId(),//圈子编号
                clubName,//圈子名称
                currentCircle.getType(),//圈子类型
                uploadedIconUrl,//头像
                clubNotice,//公告信息
                currentCircle.getJoinstatus(),//报名状态
                currentCircle.getLng(),//经度
                currentCircle.getLat(),//纬度
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

            // The loading dialog opened here is dismissed on cancel, on failure and on success
            // before any result is shown.
            @Override
            public void onStart() {
                super.onStart();
                LoadingDialog.show(SchoolClubSettingActivity.this, "正在提交数据...");
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                LoadingDialog.dismissDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(msg);
                LoadingDialog.dismissDialog();
                ToastUtil.showDefaultToast(SchoolClubSettingActivity.this, "修改社团失败，请重新提交...", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                LogUtils.e(responseInfo.result);
                LoadingDialog.dismissDialog();
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                    JsonStatus status = JSON.parseObject(responseInfo.result, JsonStatus.class);
                    // Only a status of "1", compared ignoring case, counts as success. A missing
                    // body, an unparsable body or any other status shows the same failure toast
                    // and keeps the screen open.
                    if (status != null && status.getStatus().equalsIgnoreCase("1")) {
                        ToastUtil.showDefaultToast(SchoolClubSettingActivity.this, "修改社团成功", Toast.LENGTH_SHORT);
                        Intent intent = new Intent();
                        intent.putExtra("Circle_Key", currentCircle);
                        setResult(RESULT_OK, intent);
                        finish();
                        MCRPStudentApplication.getInstance().applyRightTransition(SchoolClubSettingActivity.this);
                    } else {
                        ToastUtil.showDefaultToast(SchoolClubSettingActivity.this, "修改社团失败，请重新提交...", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showDefaultToast(SchoolClubSettingActivity.this, "修改社团失败，请重新提交...", Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
