/*
 * A fragment for posting a recorded short video with an optional caption of up to 140 characters.
 * When its activity is created it launches RecordVideoActivity with request code 9, and
 * onActivityResult adds the returned file to the grid through showMedia. Tapping the grid's null
 * item records again; tapping a file opens it in a video viewer. submitPost uploads each video
 * with a JPEG thumbnail through ApiClient.uploadFiles, then sends the returned string and the
 * caption to the module or circle endpoint. The submitting flag, the adapter's file list and
 * mediaFiles are the shared state, and a server status of "1" finishes the host activity with
 * RESULT_OK.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.RecordVideoActivity;
import com.dorbelor.pm.adapter.MediaGridAdapter2;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.models.Team;
import com.dorbelor.pm.util.AppConstants;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ImageCompressor;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.widget.ActionSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostEditVideoFragment extends Fragment {

    // 媒体文件网格
    private GridView mediaGrid;
    /**
     * Holds the recorded file paths; submitPost reads them back through getMediaFiles.
     */
    private MediaGridAdapter2 mediaAdapter;
    private EditText messageInput;
    private TextView sizeCounter;

    /**
     * Read from the host activity's extras under "Team_Key"; stays null when the intent has no
     * extras.
     */
    private Team team;


    // 最大字数
    private int maxLength = 140;

    /**
     * Sent as given to the module or circle call after the upload succeeds.
     */
    private String postId="";//id
    /**
     * A value of 2 sends to the module endpoint; any other value goes to the circle endpoint as
     * the status.
     */
    private int postStatus=2;//模块
    /**
     * Raised before the upload starts, and lowered when the upload fails or the follow-up request
     * returns.
     */
    private boolean submitting=false;
    /**
     * Captured in onAttach; toasts, dialogs, the recorder intent and finish all depend on it.
     */
    private Activity activity;


    public static PostEditVideoFragment newInstance(String PostId,
                                                    int PostStatus) { // 用于获取实例.
        PostEditVideoFragment pf = new PostEditVideoFragment();
        Bundle args = new Bundle();
        args.putString("postId", PostId);
        args.putInt("postStatus", PostStatus);
        pf.setArguments(args);
        return pf;
    }




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_edit_post_album_layout, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageInput = (EditText) view.findViewById(R.id.post_message);
        sizeCounter = (TextView) view.findViewById(R.id.post_message_size);

        // Only looked up here; its adapter and click handling are set in onActivityCreated.
        mediaGrid = (GridView) view.findViewById(R.id.gridview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Unlike the text fragment, the arguments are read here with defaults, so a missing postId
        // keeps the empty string.
        Bundle args = getArguments();
        if (args != null) {
            postId = args.getString("postId", postId);
            postStatus = args.getInt("postStatus", postStatus);
        }
        // Reads extras from the host activity's intent, not from this fragment's arguments.
        Intent intent = activity.getIntent();

        Bundle bundle = intent.getExtras();
        if (bundle != null){
            team=(Team) bundle.getSerializable("Team_Key");
        }

        // Before any caption is typed the counter shows the full 140.
        sizeCounter.setText(String.valueOf(maxLength));

        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Editable editable = messageInput.getText();
                int len = editable.length();
                // Example: a caption of 150 characters is cut to its first 140, the cursor is
                // clamped to 140, and the setText re-entry then shows 0 remaining; shorter text
                // only updates the counter.
                if (len > maxLength) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    // 截取新字符串
                    String newStr = str.substring(0, maxLength);
                    messageInput.setText(newStr);
                    // Fetched again because setText installs a new Editable behind the field.
                    editable = messageInput.getText();

                    // 新字符串的长度
                    int newLen = editable.length();
                    // 旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        // A cursor past the shortened end would be out of range for setSelection.
                        selEndIndex = editable.length();
                    }
                    // 设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                } else {
                    // Example: a 25-character caption shows 115.
                    sizeCounter
                            .setText(String.valueOf(maxLength - len));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // 初始化媒体浏览
        mediaAdapter = new MediaGridAdapter2(activity, true);
        // The adapter starts with no files; showMedia appends to this same instance.
        mediaGrid.setAdapter(mediaAdapter);
        mediaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MediaGridAdapter2 adapter = (MediaGridAdapter2) parent
                        .getAdapter();
                // A null item marks the slot that offers a new recording; any other item is a file
                // path string.
                if (adapter.getItem(position) == null) {
                    // The sheet has a single option, so position 0 is its only meaningful choice.
                    ActionSheetDialog.showActionSheet(activity, "提示", new String[]{"拍摄短片"}, new ActionSheetDialog.ActionSheetListener() {

                        @Override
                        public void onItemClick(String str, int position) {
                            com.lidroid.xutils.util.LogUtils.e(position + " : " + str);
                            switch (position) {
                                // 拍摄短片
                                case 0: {
                                    Intent recordVideoIntent = new Intent(activity, RecordVideoActivity.class);
                                    // Request code 9 must match the case in onActivityResult, or
                                    // the recording is ignored.
                                    startActivityForResult(recordVideoIntent, 9);
                                    break;
                                }
                                default:
                                    break;
                            }

                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                } else {
                    File file = new File((String) adapter.getItem(position));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "video/*");// 打开视频
                    startActivity(intent);
                }
            }
        });

        // Recording starts at once without a tap, and the result arrives in onActivityResult.
        Intent recordVideoIntent = new Intent(activity, RecordVideoActivity.class);
        startActivityForResult(recordVideoIntent, 9);


    }



    /**
     * Creates the adapter with the list if none exists; otherwise appends the paths and refreshes
     * the grid, so recordings accumulate.
     */
    private void showMedia(List<String> filePathList) {
        if (mediaAdapter == null) {
            mediaAdapter = new MediaGridAdapter2(activity,
                    filePathList, true);
            mediaGrid.setAdapter(mediaAdapter);
        } else {
            mediaAdapter.addMediaFiles(filePathList);
            mediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the keyboard, rejects the call if a request is running or no video is present, builds
     * the upload list, then uploads and chains into sendToModule or sendToCircle.
     */
    public void submitPost() {

        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focus check avoids dereferencing null when no view has focus.
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (submitting) {
            return;
        }

        // Only a video is required; the caption may be empty.
        List<String> MediaFilePathList = mediaAdapter.getMediaFiles();
        if (MediaFilePathList == null || MediaFilePathList.size() == 0) {
            ToastUtil.showDefaultToast(activity, "请填写内容,再提交！",
                    Toast.LENGTH_SHORT);

            return;
        }
        // mediaFiles is reused across attempts and cleared, so a retry does not upload the same
        // files twice.
        if (mediaFiles == null) {
            mediaFiles = new ArrayList<File>();
        } else {
            mediaFiles.clear();
        }
        // Example: one path /x/a.mp4 that exists yields [a.mp4, /x/thumbnail.jpg], as long as the
        // thumbnail is written; each entry adds its video first, then its thumbnail.
        for (int i = 0; i < MediaFilePathList.size(); i++) {
            File file = new File(MediaFilePathList.get(i));
            if (file.exists()) {
                mediaFiles.add(file);
            }

            // A full-screen thumbnail is taken from the video's frames and compressed into the
            // video's own folder under the name thumbnail.jpg.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(MediaFilePathList.get(i),
                    MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            String thumbnailPath = ImageCompressor.compressBitmap(bitmap, file.getParentFile(), "thumbnail.jpg");
            // An empty path means no thumbnail file was produced, and then only the video is sent.
            if (!TextUtils.isEmpty(thumbnailPath)) {
                File thumbnailFile = new File(thumbnailPath);
                if (thumbnailFile.exists()) {
                    mediaFiles.add(thumbnailFile);
                }
            }


        }

        // Raised before the upload, so taps during the upload return early at the check above.
        submitting = true;
        ApiClient.getInstance().uploadFiles(activity, mediaFiles, new ApiClient.UploadListener() {
            @Override
            public void onUploadSuccess(String content) {
                if (postStatus==2)
                {
                    // Video posts use type 3 and carry the upload result as content; the module
                    // route fixes the status at 2.
                    sendToModule(postId, 3, 2, content, messageInput.getText().toString());
                }
                else
                {
                    sendToCircle(postId, 3, postStatus, content, messageInput.getText().toString());
                }
            }

            @Override
            public void onUploadFailed() {
                // Only the flag is reset; no loading dialog has been shown at this stage.
                submitting = false;
                ToastUtil.showDefaultToast(activity, "发布帖子失败，请重新操作！", Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * 模块发状态、图片
     */
    private void sendToModule(Object moduleid, int type, int status, String content, String explain) {
        // Same request and callback flow as the text fragment's module sender, with the upload
        // result as content.
        ApiClient.getInstance().createSocialNotice(MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getInstance().getDcode(),
                moduleid, type, status, content, explain, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        submitting = true;
                        LoadingDialog.show(activity, "正在提交...");
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        submitting = false;
                        LoadingDialog.dismissDialog();
                        ToastUtil.showDefaultToast(activity, "发布帖子失败，请重新操作！", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
                        submitting = false;
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
                                // setResult and the EventBus post come before finish, so both the
                                // caller and any subscribers learn of the new post.
                                ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                //返回刷新信号
                                activity.setResult(Activity.RESULT_OK, null);
                                //刷新首页的EventBus
                                de.greenrobot.event.EventBus.getDefault().post(AppConstants.EVENT_POST_PUBLISHED);
                                activity.finish();
                                MCRPStudentApplication.getInstance().applyRightTransition(activity);
                            }
                            else {
                                ToastUtil.showDefaultToast(activity, "发布帖子失败，请重新操作！", Toast.LENGTH_SHORT);
                            }
                        }
                        // Runs on every success path, including an empty body and after finish.
                        LoadingDialog.dismissDialog();
                    }
                });

    }

    /**
     * 圈子发状态、图片
     */
    private void sendToCircle(Object circleid, int type, int status, String content, String explain) {
        // Same flow as sendToModule without Dcode, and a success posts no EventBus event.
        ApiClient.getInstance().createCircleNotice(MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                circleid, type, status, content, explain, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        submitting = true;
                        LoadingDialog.show(activity, "正在提交...");
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        submitting = false;
                        LoadingDialog.dismissDialog();
                        ToastUtil.showDefaultToast(activity, "发布帖子失败，请重新操作！", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
                        submitting = false;
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
                                ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                // The result is set without a data Intent, the same as passing
                                // null.
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                                MCRPStudentApplication.getInstance().applyRightTransition(activity);
                            }
                            else {
                                ToastUtil.showToast(activity, 0, "发布帖子失败，请重新操作！", Toast.LENGTH_SHORT);
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                });

    }


    /**
     * Acts only on RESULT_OK for request 9 when the action is "Recording_Finish" and the file
     * exists, adding that one path to the grid; cancelled or other results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    // 拍摄短片
                    case 9: {

                        String action = result.getAction();
                        String path = result.getStringExtra("filePath");

                        // The recorder reports completion through the intent action, and the file
                        // path comes in the "filePath" extra.
                        if (action.equals("Recording_Finish")) {
                            File file = new File(path);
                            if (file.exists()) {
                                ArrayList<String> videoUriList = new ArrayList<String>();
                                videoUriList.add(file.getPath());

                                // showMedia appends, so each finished recording adds another tile.
                                showMedia(videoUriList);
                            }

                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;


        }

    }

    /**
     * Built by submitPost from the adapter's paths; stays null until the first submission that
     * gets past the checks.
     */
    private ArrayList<File> mediaFiles;

}
