/*
 * Lets the user write a text of up to 1000 characters, attach up to six images from a gallery
 * chooser or the camera, and submit it as a new question, an answer to the question in questionId,
 * or an edit of an existing Question. imagePaths is the one list behind the image grid. Gallery
 * picks arrive through a local broadcast, and camera shots arrive through onActivityResult using
 * cameraUri. On submit, local images are compressed to temporary files and handed to ImageUploader
 * together with uploadHandler. Message 10 on that handler carries the uploaded paths, which feed
 * postNewQuestion, postAnswer or onEditSaved.
 */
package com.dorbelor.pm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.adapter.MediaGridAdapter;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.CameraHelper;
import com.dorbelor.pm.util.FileUtils;
import com.dorbelor.pm.util.ImageCompressor;
import com.dorbelor.pm.util.ImagePaths;
import com.dorbelor.pm.util.ImageUploader;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.models.Question;
import com.dorbelor.pm.widget.ActionSheetDialog;
import com.dorbelor.pm.widget.linearlistview.LinearListView;
import com.dorbelor.pm.widget.mediachooser.MediaChooserActivity;
import com.dorbelor.pm.widget.mediachooser.MediaChooserConfig;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PostQuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * File URI the camera writes to; it is saved in onSaveInstanceState and restored in onCreate
     * so onActivityResult can still read it if the activity is recreated while the camera is open.
     */
    private Uri cameraUri;
    private TextView wordCountView;
    private EditText descriptionEdit;
    private LinearListView imageListView;
    private LinearLayout assignTeacherLayout;
    private MediaGridAdapter imageAdapter;
    /**
     * Same list object handed to MediaGridAdapter, so every add or remove here must be followed by
     * notifyDataSetChanged; in edit mode it also holds the question's existing remote paths.
     */
    private List<String> imagePaths = new ArrayList<String>();
    /**
     * Edit mode only: existing "http" images kept on submit, later followed by newly uploaded
     * paths; cleared at the start of each submit.
     */
    private List<String> remoteImagePaths = new ArrayList<String>();
    private Question question;
    /**
     * Compressed copies made in the new-post upload path; index i always matches imagePaths index
     * i because each loop pass adds exactly one entry.
     */
    private List<String> tempFilePaths = new ArrayList<String>();
    /**
     * Compressed files actually sent to ImageUploader; deleted once message 10 reports the upload.
     */
    private ArrayList<File> imageFiles = new ArrayList<File>();
    /**
     * 0 means a new question is posted; any other value makes submit call postAnswer for that
     * question.
     */
    private long questionId;
    /**
     * String from message 10 passed as the image argument of addQuestion and addAnswer; it is not
     * set when no images are attached.
     */
    private String uploadedImages;
    private boolean editMode = false;
    private int maxContentLength = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so a camera result delivered after recreation finds its
        // target URI.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("camera_uri");
        }
        setContentView(R.layout.activity_post_qa_notice);
        if (getIntent() != null) {
            questionId = getIntent().getLongExtra("Question_Id", 0);
            editMode = getIntent().getBooleanExtra("Edit_Question", false);
            if (editMode) {
                // Edit mode requires a Serializable Question under "Question_Key"; question is
                // then used without null checks in the text restore and the submit path.
                question = (Question) getIntent().getExtras().getSerializable("Question_Key");
                imagePaths = (ArrayList<String>) ImagePaths.collectNonEmptyPaths(question.getImgPath1(), question.getImgPath2(), question.getImgPath3(),
                        question.getImgPath4(), question.getImgPath5(), question.getImgPath6());
            }
        }
        findViewById(R.id.leftButton).setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title)).setText(R.string.post);

        // The top bar's right button is reused as the submit button and routed through onClick.
        Button rightButton = (Button) findViewById(R.id.rightButton);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundDrawable(null);
        rightButton.setText(R.string.complete);
        rightButton.setOnClickListener(this);
        assignTeacherLayout = (LinearLayout) findViewById(R.id.ll_assign_teacher);
        descriptionEdit = (EditText) findViewById(R.id.edtTxt_description);
        wordCountView = (TextView) findViewById(R.id.tv_word_count);
        assignTeacherLayout.setOnClickListener(this);
        // The adapter receives imagePaths itself rather than a copy, which is why the listeners
        // below mutate that list and then only notify.
        imageAdapter = new MediaGridAdapter(this, imagePaths);
        imageListView = (LinearListView) findViewById(R.id.llistview_add_pic);
        imageListView.setAdapter(imageAdapter);
        imageListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView listView, View view, final int position, long id) {
                // A position at or beyond the number of paths is the extra trailing cell, so it
                // offers gallery or camera instead of view or delete.
                if (position >= imageAdapter.getFilePaths().size()) {
                    ActionSheetDialog.showActionSheet(PostQuestionActivity.this, "提示", new String[]{"从相册选择", "拍照"}, new ActionSheetDialog.ActionSheetListener() {
                        @Override
                        public void onItemClick(String title, int which) {
                            switch (which) {
                                case 0:
                                    // Treats getCount() minus one as the number of images already
                                    // attached: with two images the count is 3, so the chooser may
                                    // pick 6 - 2 = 4 more.
                                    MediaChooserConfig.setSelectionLimit(6 - (imageAdapter.getCount() - 1));
                                    MediaChooserConfig.setSelectedCount(0);
                                    Intent intent = new Intent(PostQuestionActivity.this, MediaChooserActivity.class);
                                    // Started without a result request; the chosen paths come back
                                    // through imageChooserReceiver, registered at the end of
                                    // onCreate.
                                    startActivity(intent);
                                    MCRPStudentApplication.getInstance().applyLeftTransition(PostQuestionActivity.this);
                                    break;
                                case 1:
                                    // Millisecond timestamp file name, set into cameraUri before
                                    // launching the camera so the result handler adds this exact
                                    // file.
                                    Date date = new Date();
                                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                                    String fileName = format.format(date);
                                    cameraUri = Uri.fromFile(new File(FileUtils.getImageFilePath(fileName)));
                                    CameraHelper.takePhoto(PostQuestionActivity.this, cameraUri);
                                    break;
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    ActionSheetDialog.showActionSheet(PostQuestionActivity.this, "提示", new String[]{"查看", "删除"}, new ActionSheetDialog.ActionSheetListener() {
                        @Override
                        public void onItemClick(String title, int which) {
                            switch (which) {
                                case 0:
                                    Intent intent = new Intent(PostQuestionActivity.this, ImagePagerActivity.class);
                                    // Passes the whole list and the tapped index so the pager
                                    // opens on the tapped image.
                                    intent.putStringArrayListExtra("friendinfo_listImage", (ArrayList<String>) imagePaths);
                                    intent.putExtra("friendinfo_listImage_Position", position);
                                    intent.putExtra("Show_Note_Big_Image", true);
                                    startActivity(intent);
                                    break;
                                case 1:
                                    ActionSheetDialog.showConfirmDialog(PostQuestionActivity.this, null, "删除此图片文件", null, null, new ActionSheetDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            // position is the index captured when the cell was
                                            // tapped and is removed only after the user confirms.
                                            imagePaths.remove(position);
                                            imageAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                    break;
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's current text rather than s, then enforces maxContentLength by
                // truncating.
                Editable editable = descriptionEdit.getText();
                int length = editable.length();
                // setText inside the watcher triggers it again; the second pass sees exactly 1000
                // characters and falls to the else branch, so the counter shows 0. Example: a
                // paste that makes 1005 characters with the cursor at 1005 is cut to 1000, and the
                // cursor is clamped to 1000.
                if (length > maxContentLength) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, maxContentLength);
                    descriptionEdit.setText(newStr);
                    editable = descriptionEdit.getText();

                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);

                } else {
                    // Remaining characters, e.g. 940 typed shows 60.
                    wordCountView.setText(String.valueOf(maxContentLength - length));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        descriptionEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops a scrolling parent from taking the gesture while the text box is touched,
                // and lets it intercept again on ACTION_UP; returning false keeps the EditText's
                // own touch handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // The mask strips the pointer index bits so multi-touch events still match
                // ACTION_UP.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        if (editMode) { // 编辑，显示问题原有的内容
            // Set after the watcher is attached, so the counter reflects the restored question's
            // length at once.
            descriptionEdit.setText(question.getContent());
        }
        // The action string must match the one the media chooser broadcasts; the receiver is
        // unregistered in onDestroy.
        IntentFilter imageIntentFilter = new IntentFilter("kmsg_imageSelectedAction");
        LocalBroadcastManager.getInstance(this).registerReceiver(imageChooserReceiver, imageIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(imageChooserReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_uri", cameraUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled camera leaves the image list
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The only request code handled; it adds the file at cameraUri.
                case 9163:
                    addImageFromUri(cameraUri);
                    break;
            }
        }
    }

    private void addImageFromUri(Uri mUri) {
        com.lidroid.xutils.util.LogUtils.e(mUri.toString());
        try {
            // Converts the file URI into a java.io.File. The image is added only if the camera
            // actually wrote the file, and any conversion error is printed and swallowed.
            File file = new File(new URI(mUri.toString()));
            if (file.exists()) {
                imagePaths.add(file.getPath());
                imageAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any non-empty text, even only spaces, counts as content; otherwise a toast asks for content
     * and false blocks the submit.
     */
    public boolean hasContent() {
        boolean result = false;
        if (!TextUtils.isEmpty(descriptionEdit.getText().toString())) {
            result = true;
        } else {
            Toast.makeText(this, "还有内容没填哦！", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Callers must have filled the six image fields before this. It copies the current text into
     * question and sends it to updateQuestion. Status "1" returns RESULT_OK and closes the screen,
     * any other status shows the server message, and a network failure leaves the screen open for
     * resubmitting.
     */
    public void onEditSaved() {
        question.setContent(descriptionEdit.getText().toString());
        ApiClient.getInstance().updateQuestion(MCRPStudentApplication.getInstance().getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getInstance().getPendingCount(), question, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingDialog.show(PostQuestionActivity.this, "正在提交数据...");
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException e, String msg) {
                        com.lidroid.xutils.util.LogUtils.e(msg);
                        LoadingDialog.dismissDialog();
                        ToastUtil.showDefaultToast(PostQuestionActivity.this, "修改失败，请重新提交...", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        LoadingDialog.dismissDialog();
                        JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
                        // Status compared as a string, case-insensitively, against "1".
                        if (jsonStatus.getStatus().equalsIgnoreCase("1")) {
                            setResult(RESULT_OK, null);
                            finish();
                            MCRPStudentApplication.getInstance().applyRightTransition(PostQuestionActivity.this);
                        } else {
                            ToastUtil.showDefaultToast(PostQuestionActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Appends the "list" paths sent by the media chooser to the shared image list.
     */
    BroadcastReceiver imageChooserReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            imagePaths.addAll(intent.getStringArrayListExtra("list"));
            imageAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Runs two steps of the image flow: 0 compresses and uploads for a new question or answer, and
     * 10 receives the upload result as a String in obj.
     */
    public Handler uploadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Both lists are reset so files from an earlier attempt are not uploaded
                    // again.
                    imageFiles.clear();
                    tempFilePaths.clear();
                    for (int i = 0; i < imagePaths.size(); i++) {
                        Date date = new Date();
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                        String fileName = format.format(date);
                        tempFilePaths.add(FileUtils.getImageFilePath(fileName));
                        // Quality 80 copy written to the timestamped temp path; the original image
                        // is left untouched.
                        ImageCompressor.compressWithQuality(80, imagePaths.get(i), tempFilePaths.get(i));
                        File file = new File(tempFilePaths.get(i));
                        // Images whose compression produced no file are skipped, so fewer files
                        // than images may be uploaded.
                        if (file.exists()) {
                            imageFiles.add(file);
                        }
                    }
                    // The "preparing" dialog shown by onClick is closed before the upload starts;
                    // the 100 ms delay there lets it appear before this compression runs.
                    LoadingDialog.dismissDialog();
                    ImageUploader.uploadFiles(PostQuestionActivity.this, imageFiles, uploadHandler);
                    break;
                case 10:
                    if (editMode) { // 编辑：新上传的图片接在原有网络图片之后
                        // Kept remote images come first and new uploads after them, then six empty
                        // strings pad the list so get(0) to get(5) never go out of range. Example:
                        // two kept plus "a,b" gives four paths, so slots 5 and 6 become "".
                        remoteImagePaths.addAll(Arrays.asList(((String) msg.obj).split(",")));
                        remoteImagePaths.addAll(Arrays.asList("", "", "", "", "", ""));
                        question.setImgPath1(remoteImagePaths.get(0));
                        question.setImgPath2(remoteImagePaths.get(1));
                        question.setImgPath3(remoteImagePaths.get(2));
                        question.setImgPath4(remoteImagePaths.get(3));
                        question.setImgPath5(remoteImagePaths.get(4));
                        question.setImgPath6(remoteImagePaths.get(5));
                        FileUtils.deleteFiles(imageFiles);
                        onEditSaved();
                        // This break skips the new-post branch below; edits always end in
                        // onEditSaved.
                        break;
                    }
                    // Temporary compressed files are removed once the server has the images,
                    // before posting.
                    FileUtils.deleteFiles(imageFiles);
                    uploadedImages = (String) msg.obj;
                    // Same choice as in onClick: 0 posts a new question, otherwise an answer.
                    if (questionId == 0) {
                        postNewQuestion();
                    } else {
                        postAnswer();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftButton:
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                break;
            case R.id.ll_assign_teacher:
                // Only shows a toast; no teacher is assigned here.
                Toast.makeText(this, "指定老师回答", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rightButton:
                if (hasContent()) {
                    // Cleared so repeated submit attempts do not pile up kept remote paths.
                    remoteImagePaths.clear();
                    // The adapter's list becomes the source for the submit.
                    imagePaths = (ArrayList<String>) imageAdapter.getFilePaths();
                    if (editMode) {
                        if (imagePaths != null && imagePaths.size() != 0) {
                            imageFiles = new ArrayList<File>();
                            for (int i = 0; i < imagePaths.size(); i++) {
                                // A trimmed, case-insensitive "http" prefix marks an image that is
                                // already on the server and is kept as is. Other images are
                                // compressed to a target of 200, and the index i is appended to
                                // the timestamp so names made within one millisecond still differ.
                                if (!imagePaths.get(i).trim().toLowerCase().startsWith("http")) {
                                    String tempPath = FileUtils.getImageFilePath(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + i);
                                    ImageCompressor.compressToSize(imagePaths.get(i), tempPath, 200);
                                    File file = new File(tempPath);
                                    if (file.exists()) {
                                        imageFiles.add(file);
                                    }
                                } else {
                                    remoteImagePaths.add(imagePaths.get(i));
                                }
                            }
                            // New local files go through uploadImages, and message 10 then merges
                            // them after the kept remote paths. Otherwise the six slots are
                            // blanked and refilled in order; e.g. three kept paths fill slots 1 to
                            // 3 and leave 4 to 6 empty.
                            if (imageFiles != null && imageFiles.size() > 0) {
                                uploadImages(imageFiles);
                            } else {
                                question.setImgPath1("");
                                question.setImgPath2("");
                                question.setImgPath3("");
                                question.setImgPath4("");
                                question.setImgPath5("");
                                question.setImgPath6("");
                                if (remoteImagePaths.size() > 0) {
                                    question.setImgPath1(remoteImagePaths.get(0));
                                }
                                if (remoteImagePaths.size() > 1) {
                                    question.setImgPath2(remoteImagePaths.get(1));
                                }
                                if (remoteImagePaths.size() > 2) {
                                    question.setImgPath3(remoteImagePaths.get(2));
                                }
                                if (remoteImagePaths.size() > 3) {
                                    question.setImgPath4(remoteImagePaths.get(3));
                                }
                                if (remoteImagePaths.size() > 4) {
                                    question.setImgPath5(remoteImagePaths.get(4));
                                }
                                if (remoteImagePaths.size() > 5) {
                                    question.setImgPath6(remoteImagePaths.get(5));
                                }
                                onEditSaved();
                            }
                        } else {
                            // Every image was removed, so all six slots are blanked before saving.
                            question.setImgPath1("");
                            question.setImgPath2("");
                            question.setImgPath3("");
                            question.setImgPath4("");
                            question.setImgPath5("");
                            question.setImgPath6("");
                            onEditSaved();
                        }
                    } else {
                        // Compression is deferred to uploadHandler message 0 after the loading
                        // dialog is shown; with no images the post goes straight out.
                        if (imagePaths != null && imagePaths.size() > 0) {
                            LoadingDialog.show(this, "准备上传...");
                            uploadHandler.sendEmptyMessageDelayed(0, 100);
                        } else {
                            if (questionId == 0) {
                                postNewQuestion();
                            } else {
                                postAnswer();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Uploads the given files; the result returns to uploadHandler as message 10.
     */
    public void uploadImages(ArrayList<File> bitmapFiles) {
        ImageUploader.uploadFiles(this, bitmapFiles, uploadHandler);
    }

    /**
     * Posts the text and uploadedImages with the current user, session, pending count and school
     * id. A non-empty response with status "1" returns RESULT_OK and closes the screen. An empty
     * response or failure shows a toast and keeps the text for resubmitting.
     */
    public void postNewQuestion() {
        ApiClient.getInstance().addQuestion(MCRPStudentApplication.getInstance().getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getInstance().getPendingCount(), 2, MCRPStudentApplication.getInstance().getSchoolId(),
                descriptionEdit.getText().toString(), 0, uploadedImages, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException e, String msg) {
                        com.lidroid.xutils.util.LogUtils.e(msg);
                        LoadingDialog.dismissDialog();
                        ToastUtil.showDefaultToast(PostQuestionActivity.this, "发布帖子失败，请重新提交...", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.e(responseInfo.result);
                        LoadingDialog.dismissDialog();
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1")) {
                                setResult(RESULT_OK, null);
                                finish();
                                MCRPStudentApplication.getInstance().applyRightTransition(PostQuestionActivity.this);
                            } else {
                                ToastUtil.showDefaultToast(PostQuestionActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            }
                        } else {
                            ToastUtil.showDefaultToast(PostQuestionActivity.this, "发布帖子失败，请重新提交...", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog is shown only while the activity is not finishing.
                        if (PostQuestionActivity.this != null && !PostQuestionActivity.this.isFinishing()) {
                            LoadingDialog.show(PostQuestionActivity.this, "正在提交数据...");
                        }
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * Same flow as postNewQuestion, but sends the text and uploadedImages as an answer to
     * questionId through addAnswer.
     */
    public void postAnswer() {
        ApiClient.getInstance().addAnswer(MCRPStudentApplication.getInstance().getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getInstance().getPendingCount(), 3, questionId, descriptionEdit.getText().toString(), uploadedImages, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException e, String msg) {
                        com.lidroid.xutils.util.LogUtils.e(msg);
                        LoadingDialog.dismissDialog();
                        ToastUtil.showDefaultToast(PostQuestionActivity.this, "回答问题失败，请重新提交...", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.e(responseInfo.result);
                        LoadingDialog.dismissDialog();
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1")) {
                                setResult(RESULT_OK, null);
                                finish();
                                MCRPStudentApplication.getInstance().applyRightTransition(PostQuestionActivity.this);
                            } else {
                                ToastUtil.showDefaultToast(PostQuestionActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                            }
                        } else {
                            ToastUtil.showDefaultToast(PostQuestionActivity.this, "发布帖子失败，请重新提交...", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog is skipped when the activity is already finishing.
                        if (PostQuestionActivity.this != null && !PostQuestionActivity.this.isFinishing()) {
                            LoadingDialog.show(PostQuestionActivity.this, "正在提交数据...");
                        }
                    }

                    @Override
                    public void onCancelled() {
                        // Cancelling the request closes the loading dialog.
                        super.onCancelled();
                        LoadingDialog.dismissDialog();
                    }
                });
    }
}
