/*
 * Lets the user create a new circle, or edit one when a Circle arrives in the launching intent's
 * extras under "Circle_Key". onCreate wires the form, caps the name at 12 characters and the
 * notice at 140 with text watchers, and fills the fields from any passed circle. refreshUi pushes
 * the shared fields circleName, typeName and localCity back into the views. Choosing an icon goes
 * from an action sheet to the gallery or camera, then through onActivityResult to a crop step
 * whose output lands in imageFiles. submit checks the name, uploads a cropped icon first if there
 * is one, then calls createCircle or updateCircle, which post through ApiClient and close the
 * screen when the server status is "1".
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.dorbelor.pm.util.CameraHelper;
import com.dorbelor.pm.util.ApiClient;
import cn.zenlatra.media.ToastUtil;
import cn.zenlatra.config.ChatConfig;
import com.dorbelor.pm.util.FileUtils;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Circle;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.widget.ActionSheetDialog;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class CreateCircleActivity extends BaseActivity implements View.OnClickListener {
    private final int photoRequestCode = 100;
    /**
     * Matched in onActivityResult to read the type or location extras returned by another screen.
     */
    private final int typeRequestCode = 101;
    private final int localRequestCode = 102;
    /**
     * Set just before takePhoto and read back when the 9163 result arrives, because that branch
     * does not use the result intent's data; it must be a field to live between the two calls.
     */
    private Uri cameraUri;

    private EditText nameEdit;
    private ImageView iconView;
    private TextView typeText, positionText;
    private EditText noticeEdit;
    private TextView noticeCountText;
    /**
     * Remote icon address sent to the server: empty for a new circle, taken from the circle in
     * edit mode, and replaced by the upload result when a new icon is sent.
     */
    private String iconUrl = "";

    private Uri pickedImageUri;
    /**
     * Holds at most one cropped file, since handleImageResult clears it before adding; a non-empty
     * list makes submit upload before saving.
     */
    private ArrayList<File> imageFiles;

    private String circleName = "";
    /**
     * Default label and code for a new circle until the user picks a type; edit mode overwrites
     * both.
     */
    private String typeName = "义工天地";
    private int typeId = 101;
    private String localCity = "";

    /**
     * Both the notice cap and the starting value of the remaining-characters counter.
     */
    private int noticeMaxLength = 140;

    /**
     * A non-null circle means edit mode; editing starts true with it but is cleared once a new
     * icon is cropped, so submit then takes the upload path.
     */
    private Circle circle;
    private boolean editing = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle_layout);

        TextView topbar_title = (TextView) findViewById(R.id.topbar_title);
        Button rightButton = (Button) findViewById(R.id.rightButton);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(android.R.color.transparent);
        rightButton.setText(R.string.submit);
        topbar_title.setText("创建社团");

        LinearLayout circle_type_layout = (LinearLayout) findViewById(R.id.circle_type_layout);
        LinearLayout circle_position_layout = (LinearLayout) findViewById(R.id.circle_position_layout);

        iconView = (ImageView) findViewById(R.id.circle_icon);
        nameEdit = (EditText) findViewById(R.id.circle_name);
        typeText = (TextView) findViewById(R.id.circle_type);
        positionText = (TextView) findViewById(R.id.circle_position);

        findViewById(R.id.leftButton).setOnClickListener(this);
        iconView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        circle_type_layout.setOnClickListener(this);
        circle_position_layout.setOnClickListener(this);

        // Cuts the name back to maxNameLength and keeps circleName in step with the field.
        nameEdit.addTextChangedListener(new TextWatcher() {
            private int maxNameLength = 12;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = nameEdit.getText();
                int len = editable.length();
                // Example: pasting to reach 15 characters with the caret at 15 keeps the first 12
                // and moves the caret to 12.
                if (len > maxNameLength) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    // 截取新字符串
                    circleName = str.substring(0, maxNameLength);
                    // setText fires this watcher again; the second pass sees exactly 12 characters
                    // and takes the else branch, so there is no loop.
                    nameEdit.setText(circleName);
                    editable = nameEdit.getText();

                    // 新字符串的长度
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    // 设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                } else {
                    // Keeps circleName current for refreshUi, which writes it back into this
                    // field.
                    circleName = editable.toString();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        noticeEdit = (EditText) findViewById(R.id.circle_announcement);
        noticeCountText = (TextView) findViewById(R.id.circle_announcement_size);
        // Starts at the full 140 because the field is empty at this point.
        noticeCountText.setText(String.valueOf(noticeMaxLength));
        noticeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = noticeEdit.getText();
                int len = editable.length();
                // Same truncation as the name field; the re-entrant call caused by setText sees
                // 140 characters and sets the counter to 0.
                if (len > noticeMaxLength) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, noticeMaxLength);
                    noticeEdit.setText(newStr);
                    editable = noticeEdit.getText();
                    // 新字符串的长度
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    // 设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                } else {
                    // Shows the characters left, e.g. 100 typed gives 40.
                    noticeCountText.setText(String.valueOf(noticeMaxLength - len));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Present only when the screen is opened to edit an existing circle.
            circle = (Circle) bundle.getSerializable("Circle_Key");
        }

        if (circle != null) {
            editing = true;
            topbar_title.setText("修改圈子信息");
            // Clears the old drawable so it does not show while ImageLoader fetches the icon.
            iconView.setImageDrawable(null);

            iconUrl = circle.getIcon();
            ImageLoader.getInstance().displayImage(circle.getIcon(), iconView, ImageOptions.layoutOptions(R.drawable.btn_plus_sign_normal));
            circleName = circle.getName();
            typeId = circle.getType();

            // typeCodes and interestTags are parallel arrays, so the index of the matching code
            // gives the label; if no code matches, the default label stays while typeId takes the
            // circle's code.
            for (int i = 0; i < ChatConfig.typeCodes.length; i++) {
                if (circle.getType() == ChatConfig.typeCodes[i]) {
                    typeName = ChatConfig.interestTags[i];
                    break;
                }
            }
            localCity = circle.getLocal();
            // Setting the notice fires its watcher, which updates the remaining count.
            noticeEdit.setText(circle.getNotice());
        }

        // Falls back to the saved "location_city" preference in create mode or when the circle has
        // no location.
        if (TextUtils.isEmpty(localCity)) {
            localCity = MCRPStudentApplication.getInstance().getPreferences()
                    .getString("location_city", "");
        }

        refreshUi();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                break;
            case R.id.circle_icon:
                // Option index 0 opens the gallery and 1 the camera.
                ActionSheetDialog.showActionSheet(this, "提示",
                        new String[]{"本地图片", "拍照上传"},
                        new ActionSheetDialog.ActionSheetListener() {
                            @Override
                            public void onCancel() { }

                            @Override
                            public void onItemClick(String result, int which) {
                                LogUtils.e(which + " : " + result);
                                switch (which) {
                                    case 0:
                                        CameraHelper.pickImageFromGallery(CreateCircleActivity.this);
                                        break;

                                    case 1:
                                        // A fresh camera file path is built each time and kept in
                                        // cameraUri for the result handler.
                                        cameraUri = Uri.fromFile(new File(FileUtils.getCameraFilePath()));
                                        CameraHelper.takePhoto(CreateCircleActivity.this, cameraUri);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                break;
            case R.id.circle_type_layout:
                // The tapped index selects both the code and the label from the same parallel
                // arrays.
                new AlertDialog.Builder(this).setTitle("社团类型").setItems(ChatConfig.interestTags,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                typeId = ChatConfig.typeCodes[which];
                                typeName = ChatConfig.interestTags[which];
                                refreshUi();
                            }
                        }).show();
                break;
            case R.id.rightButton:
                submit();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back event (repeat count 0) and returns true so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            MCRPStudentApplication.getInstance().applyRightTransition(this);
            return true;
        }
        return false;
    }

    private void refreshUi() {
        nameEdit.clearFocus();
        // Setting the text fires the name watcher, which assigns the same value to circleName
        // again.
        if (circleName != null) {
            nameEdit.setText(circleName);
        }

        typeText.setText(typeName);
        // In edit mode the name and type are copied into the circle so the object returned after
        // updating carries them.
        if (circle != null) {
            circle.setName(circleName);
            circle.setType(typeId);
        }

        positionText.setText(localCity);
    }


    private void submit() {
        // Re-reads the field instead of relying only on the watcher's copy.
        circleName = nameEdit.getText().toString();
        // Order matters: an empty name stops here; editing goes straight to updateCircle with the
        // current iconUrl; otherwise a cropped file forces an upload first.
        if (TextUtils.isEmpty(circleName)) {
            ToastUtil.showDefaultToast(this, "还有必填选项没有填上喔！", Toast.LENGTH_SHORT);
        } else if (editing) {
            updateCircle();
        } else if (imageFiles == null || imageFiles.size() <= 0) {
            createCircle();
        } else {
            ApiClient.getInstance().uploadFiles(this, imageFiles, new ApiClient.UploadListener() {
                @Override
                public void onUploadSuccess(String picvalue) {
                    // The upload result becomes the icon address, the local files are deleted, and
                    // circle presence picks update or create because editing was cleared when the
                    // icon was cropped.
                    iconUrl = picvalue;
                    FileUtils.deleteFiles(imageFiles);
                    if (circle != null) {
                        updateCircle();
                    } else {
                        createCircle();
                    }
                }

                @Override
                public void onUploadFailed() {
                    ToastUtil.showDefaultToast(CreateCircleActivity.this, "创建圈子失败，请重新提交...", Toast.LENGTH_SHORT);
                }
            });
        }
    }


    private void updateCircle() {
        // Writes the form values into circle before the request so the same object can be returned
        // to the caller on success.
        String notice = noticeEdit.getText().toString();

        circle.setName(circleName);
        circle.setLocal(localCity);
        circle.setIcon(iconUrl);
        circle.setNotice(notice);

        // Join status and coordinates are passed through unchanged from the circle being edited.
        ApiClient.getInstance().updateCircle(MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                circle.getId(),
                circleName,
                typeId,
                iconUrl,
                notice,
                circle.getJoinstatus(),
                circle.getLng(),
                circle.getLat(), new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Skips showing the loading dialog if the activity is already finishing.
                        if (CreateCircleActivity.this != null && !CreateCircleActivity.this.isFinishing()) {
                            LoadingDialog.show(CreateCircleActivity.this, "正在提交数据...");
                        }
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
                        ToastUtil.showDefaultToast(CreateCircleActivity.this, "修改圈子失败，请重新提交...", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        LogUtils.e(responseInfo.result);
                        LoadingDialog.dismissDialog();

                        // Succeeds only when the body is non-empty and its status equals "1"
                        // ignoring case; the caller then gets RESULT_OK with the updated circle
                        // under "Circle_Key".
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1")) {
                                ToastUtil.showDefaultToast(CreateCircleActivity.this, "修改圈子成功", Toast.LENGTH_SHORT);
                                Intent intent = new Intent();
                                intent.putExtra("Circle_Key", circle);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                MCRPStudentApplication.getInstance().applyRightTransition(CreateCircleActivity.this);
                            } else {
                                ToastUtil.showDefaultToast(CreateCircleActivity.this, "修改圈子失败，请重新提交...", Toast.LENGTH_SHORT);
                            }
                        } else {
                            ToastUtil.showDefaultToast(CreateCircleActivity.this, "修改圈子失败，请重新提交...", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }


    private void createCircle() {
        // Location for a new circle comes from the saved preferences, not from localCity, and the
        // coordinates are parsed from their stored strings.
        String notice = noticeEdit.getText().toString();

        String local = MCRPStudentApplication.getInstance()
                .getPreferences().getString("location_city", "");
        String lngStr = MCRPStudentApplication.getInstance()
                .getPreferences().getString("location_lng", "");
        String latStr = MCRPStudentApplication.getInstance()
                .getPreferences().getString("location_lat", "");

        float lng = Float.parseFloat(lngStr);
        float lat = Float.parseFloat(latStr);

        ApiClient.getInstance().createCircle(MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                circleName,
                typeId,
                iconUrl,
                notice,
                local,
                lng,
                lat, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingDialog.show(CreateCircleActivity.this, "正在提交...");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e(msg);
                        LoadingDialog.dismissDialog();
                        ToastUtil.showDefaultToast(CreateCircleActivity.this, "创建圈子失败，请重新提交...", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        LogUtils.e(responseInfo.result);

                        // Status "1" closes the screen; any other parsed status shows the server's
                        // message; an empty body or failed parse shows the generic failure text.
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1")) {
                                ToastUtil.showDefaultToast(CreateCircleActivity.this, "创建圈子成功", Toast.LENGTH_SHORT);
                                finish();
                                MCRPStudentApplication.getInstance().applyRightTransition(CreateCircleActivity.this);
                            } else if (jsonStatus != null) {
                                ToastUtil.showDefaultToast(CreateCircleActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            } else {
                                ToastUtil.showDefaultToast(CreateCircleActivity.this, "创建圈子失败，请重新提交...", Toast.LENGTH_SHORT);
                            }
                        } else {
                            ToastUtil.showDefaultToast(CreateCircleActivity.this, "创建圈子失败，请重新提交...", Toast.LENGTH_SHORT);
                        }

                        // Dismissed after every branch, so the dialog closes whether or not the
                        // save worked.
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only OK results are handled; cancelled pickers or crops leave the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 6709 carries the cropped image, 9162 supplies a URI in the returned intent, and
                // 9163 reuses cameraUri saved before takePhoto.
                case 6709:
                    handleImageResult(resultCode, result);
                    break;

                case 9162:
                    handleImageUri(result.getData());
                    break;

                case 9163:
                    handleImageUri(cameraUri);
                    break;


                case typeRequestCode:
                    if (result != null) {
                        // Reads the chosen type code and label, then redraws.
                        typeId = result.getExtras().getInt("Circle_TypeId");
                        typeName = result.getExtras().getString("Circle_TypeName");
                        refreshUi();
                    }
                    break;

                case localRequestCode:
                    if (result != null) {
                        // Reads the chosen city, then redraws the position text.
                        localCity = result.getExtras().getString("Circle_Local");
                        refreshUi();
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Takes the cropped image from CameraHelper's temporary URI, shows it, and keeps it as the
     * only file to upload.
     */
    private void handleImageResult(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // Clearing editing makes submit go through the upload branch, whose callback still
            // updates rather than creates because circle is set.
            editing = false;
            pickedImageUri = CameraHelper.getTempImageUri();
            LogUtils.e(pickedImageUri.toString());
            iconView.setImageDrawable(null);
            iconView.setImageURI(pickedImageUri);
            try {
                // Converts the file URI through java.net.URI; if it cannot be parsed, nothing is
                // added and submit keeps the previous iconUrl.
                File file = new File(new URI(pickedImageUri.toString()));
                if (imageFiles == null) {
                    imageFiles = new ArrayList<File>();
                } else {
                    imageFiles.clear();
                }
                imageFiles.add(file);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (resultCode == 404) {
            Toast.makeText(this, CameraHelper.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    private void handleImageUri(Uri source) {
        // File-scheme URIs give their path directly, others are resolved by CameraHelper; the crop
        // then writes to FileUtils' temporary image path.
        String path = "file".equals(source.getScheme()) ? source.getPath() : CameraHelper.getImagePath(this, source);
        CameraHelper.startCropImage(this, path, FileUtils.getTempImagePath());
    }
}
