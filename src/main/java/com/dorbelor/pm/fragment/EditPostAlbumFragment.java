/*
 * Lets the user write a message of up to 140 characters and attach images, then publishes them as
 * a post for the post id and status passed in. Images arrive two ways: the picker activity answers
 * with a local broadcast carrying a path list, and camera or gallery results arrive through
 * onActivityResult. Both paths go through showSelectedImages, which appends to the grid adapter.
 * submitPost starts CompressUploadTask, which recompresses each image off the main thread; if
 * files result they are uploaded and uploadHandler publishes with the returned URLs, otherwise the
 * text is published at once. The shared submitting flag makes submitPost return early while that
 * work is running.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.adapter.MediaGridAdapter2;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.models.Team;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.AppConstants;
import com.dorbelor.pm.util.CameraHelper;
import com.dorbelor.pm.util.FileUtils;
import com.dorbelor.pm.util.ImageCompressor;
import com.dorbelor.pm.util.ImageUploader;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.widget.ActionSheetDialog;
import com.dorbelor.pm.widget.mediachooser.MediaChooserActivity;
import com.dorbelor.pm.widget.mediachooser.MediaChooserConfig;
import cn.zenlatra.media.ToastUtil;
import cn.zenlatra.util.ActivityStackManager;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The host activity must call submitPost; nothing in this class calls it, so the fragment only
 * gathers input until then.
 */
public class EditPostAlbumFragment extends Fragment{
    /**
     * Sent to the server as the circle or module id. It stays empty only when no arguments bundle
     * was set; with a bundle it takes whatever newInstance stored, which may be null.
     */
    private String postId= "";
    /**
     * Chooses the endpoint: 2 goes to the module publish call, any other value to the circle
     * publish call, which also receives this value as its status.
     */
    private int postStatus = 2;

    private Activity activity;
    private EditText messageInput;
    private TextView  sizeCounter;
    private com.dorbelor.pm.adapter.MediaGridAdapter2 imageAdapter;
    private GridView imageGrid;
    private Uri cameraImageUri;
    /**
     * The character limit, enforced by the TextWatcher and shown as remaining characters in
     * sizeCounter.
     */
    private int maxLength = 140;
    /**
     * Set true when compression starts and again when a publish request starts; reset when
     * compression finishes and when a request fails or gets any non-empty reply. submitPost
     * ignores calls while it is true.
     */
    private boolean submitting = false;

    private Team team;

    /**
     * Holds the recompressed copies from the last run. It is reused across runs and cleared at the
     * start of each one, and the upload handler deletes these files once the upload reports URLs.
     */
    private ArrayList<File> compressedFiles;

    /**
     * The id and status go into the arguments bundle rather than fields, so onCreate can read them
     * back when the system recreates the fragment.
     */
    public static EditPostAlbumFragment newInstance(String PostId, int PostStatus) {
        EditPostAlbumFragment editNewTextPostFragment = new EditPostAlbumFragment();
        Bundle args = new Bundle();
        args.putString("postId", PostId);
        args.putInt("postStatus", PostStatus);
        editNewTextPostFragment.setArguments(args);
        return editNewTextPostFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for toasts, dialogs, the broadcast manager and finishing the screen. All later
        // callbacks use this reference instead of getActivity().
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            postId = args.getString("postId");
            // A bundle without the key falls back to status 2, so the module endpoint is used.
            postStatus = args.getInt("postStatus", 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_post_album_layout, container, false);
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
        messageInput = (EditText)view.findViewById(R.id.post_message);
        sizeCounter = (TextView) view.findViewById(R.id.post_message_size);
        imageGrid = (GridView) view.findViewById(R.id.gridview);

        //注册页面的消息传递动作
        IntentFilter imageIntentFilter  = new IntentFilter("kmsg_imageSelectedAction");
        // The receiver is registered here for each view creation and unregistered only in
        // onDestroy.
        LocalBroadcastManager.getInstance(activity).registerReceiver(imageSelectedReceiver, imageIntentFilter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
        	// The team is read from the hosting activity's intent, not from the fragment
        	// arguments, and only when that intent has extras.
        	team = (Team) bundle.getSerializable("Team_Key");
        }

        // Starts the counter at the full limit, 140, before any text is typed.
        sizeCounter.setText(String.valueOf(maxLength));
        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Editable editable = messageInput.getText();
                int len = editable.length();
                // Text over the limit is cut back to the first 140 characters and the cursor is
                // kept in range. For example, pasting up to 150 characters with the cursor at 150
                // leaves 140 characters with the cursor at 140.
                if (len > maxLength) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, maxLength);
                    // setText fires this watcher again with exactly 140 characters, and that
                    // second pass takes the else branch, so the counter reads 0 without being set
                    // in this branch.
                    messageInput.setText(newStr);
                    editable = messageInput.getText();
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }else{
                    // Shows the characters left, e.g. 100 typed gives 40.
                    sizeCounter.setText(String.valueOf(maxLength - len));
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

        imageAdapter = new MediaGridAdapter2(activity);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MediaGridAdapter2 adapter = (MediaGridAdapter2) parent.getAdapter();
                // Only a cell whose item is null opens the source sheet; taps on cells holding an
                // image do nothing here.
                if (adapter.getItem(position) == null) {

                    ActionSheetDialog.showActionSheet(activity, "提示", new String[]{"本地图片", "拍照上传"}, new ActionSheetDialog.ActionSheetListener() {
                        @Override
                        public void onItemClick(String title, int id) {
                            Intent intent;
                            com.lidroid.xutils.util.LogUtils.e(id+" : "+ title);
                            switch (id) {
                                case 0://本地图片
                                    // Limits the picker so the grid holds at most six images. The
                                    // tapped cell holds null, so one is taken off the adapter
                                    // count; with a count of 4 the limit is 6 - 3 = 3.
                                    MediaChooserConfig.setSelectionLimit(6 - (adapter.getCount() - 1));
                                    MediaChooserConfig.setSelectedCount(0);
                                    intent = new Intent(activity, MediaChooserActivity.class);
                                    startActivity(intent);
                                    // The picker's chosen paths come back through the
                                    // kmsg_imageSelectedAction broadcast that
                                    // imageSelectedReceiver handles, not through onActivityResult.
                                    ActivityStackManager.getInstance().addActivity(activity);
                                    break;
                                case 1://拍照上传
                                    // The target file is named here and kept in cameraImageUri,
                                    // because the camera result comes back through
                                    // onActivityResult with its own request code.
                                    cameraImageUri = Uri.fromFile(new File(FileUtils.getImageDir(MCRPStudentApplication.getCurrentUserId()) + "/" + FileUtils.generateFileName()));
                                    CameraHelper.takePhotoFromFragment(EditPostAlbumFragment.this, cameraImageUri);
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

    }

    /**
     * Both the broadcast receiver and the activity-result handlers send their paths here. New
     * paths are added to the existing adapter's list, so repeated picks add to the images already
     * shown.
     */
    private void showSelectedImages(final List<String> filePathList) {

        if (imageAdapter == null) {
            imageAdapter = new MediaGridAdapter2(activity, filePathList, false);
            imageGrid.setAdapter(imageAdapter);
        } else {
            imageAdapter.addMediaFiles(filePathList);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the path list from the "list" extra of the picker's broadcast.
     */
    BroadcastReceiver imageSelectedReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSelectedImages(intent.getStringArrayListExtra("list"));
        }
    };

    /**
     * The keyboard is hidden before the checks so it does not cover the toast or the loading
     * dialog. A post needs at least text or one image; if both are empty, a toast is shown and
     * nothing is sent.
     */
    public void submitPost() {
        if (submitting) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        String postContent = messageInput.getText().toString();

        List<String> MediaFilePathList = imageAdapter.getMediaFiles();

        if ((MediaFilePathList != null && MediaFilePathList.size() != 0) || !TextUtils.isEmpty(postContent)) {
            new CompressUploadTask().execute();
        } else {
            ToastUtil.showDefaultToast(activity, "请填写内容或上传图片再提交！", Toast.LENGTH_SHORT);
        }
    }

    /**
     * An inner class, so it reads imageAdapter and writes compressedFiles and submitting of the
     * enclosing fragment. The background step only builds files; onPostExecute, back on the main
     * thread, decides between upload and direct publish.
     */
    public class CompressUploadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set here, on the main thread before the background work, so a second submitPost call
            // while compressing returns early.
            submitting = true;
            LoadingDialog.show(activity,"准备上传……");
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<String> MediaFilePathList = imageAdapter.getMediaFiles();
            if (compressedFiles == null) {
                compressedFiles = new ArrayList<File>();
            } else {
                compressedFiles.clear();
            }
            if (MediaFilePathList != null) {
                for (int i = 0; i < MediaFilePathList.size(); i++) {
                    Date date = new Date();
                    // Each copy is named from the current time down to milliseconds, plus .jpg,
                    // inside the current user's image folder.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");  
                    String dString = formatter.format(date);
                    String tempPath = FileUtils.getImageDir(MCRPStudentApplication.getCurrentUserId())+File.separator+dString+".jpg";
                    // Recompresses at quality 80 into the temporary path. The original picked file
                    // is left as it is, and only the copy is uploaded.
                    ImageCompressor.compressWithQuality(80, MediaFilePathList.get(i), tempPath);
                    File file = new File(tempPath);
                    // A copy that was not written is skipped, so compressedFiles can be shorter
                    // than the path list, and empty when no image was written.
                    if (file.exists()) {
                        compressedFiles.add(file);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            submitting = false;
            LoadingDialog.dismissDialog();
            // Any compressed file sends the flow to the upload; the publish then happens in
            // uploadHandler once the URLs arrive.
            if (compressedFiles != null && compressedFiles.size() > 0) {
                ImageUploader.uploadFiles(activity, compressedFiles, uploadHandler);
            } else {
                // 状态为 2 时走模块发布接口，其余走圈子发布接口
                if (postStatus == 2) {
                    // Text-only post: type 1 with empty content, and the message text sent as the
                    // explain argument.
                    publishModuleFeed(postId, 1, 2, "", messageInput.getText().toString());
                } else {
                    publishCircleFeed(postId, 1, postStatus, "", messageInput.getText().toString());
                }
            }
        }
    }

    /**
     * Called back by ImageUploader. Only message code 10 is handled, and its obj carries the
     * uploaded URLs as one string; every other code is ignored.
     */
    public Handler uploadHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 10: {
                    String urls = (String) message.obj;
                    // The temporary copies are removed once URLs exist, before the publish request
                    // is sent.
                    FileUtils.deleteFiles(compressedFiles);
                    if (postStatus == 2) {
                        // Image post: type 2 with the URL string as content and the message text
                        // as explain.
                        publishModuleFeed(postId, 2, 2, urls, messageInput.getText().toString());
                    } else {
                        publishCircleFeed(postId, 2, postStatus, urls, messageInput.getText().toString());
                    }

                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends the post to the circle endpoint with the current user id and session key. The
     * callbacks drive the loading dialog and the submitting flag, and close the screen when the
     * server reports success.
     */
    private void publishCircleFeed(Object circleid, int type, int status, String content, String explain) {
        ApiClient.getInstance().createCircleNotice(
                MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                circleid, type, status, content, explain,
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

                    public void onStart() {
                        super.onStart();
                        // The request is marked busy again here, because CompressUploadTask reset
                        // the flag before this call.
                        submitting = true;
                        LoadingDialog.show(activity,"正在提交...");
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
                        // A null or empty reply body skips the parse and the toasts, but still
                        // reaches the lines that reset the flag and the dialog.
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus status = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            // Only status "1" counts as success. It then shows the server message,
                            // returns RESULT_OK to the caller, posts the published event on the
                            // EventBus, and finishes the activity.
                            if (status != null && status.getStatus().equals("1")) {
                                ToastUtil.showDefaultToast(activity, status.getMessage(), Toast.LENGTH_SHORT);
                                activity.setResult(Activity.RESULT_OK, null);
                                de.greenrobot.event.EventBus.getDefault().post(AppConstants.EVENT_POST_PUBLISHED);
                                activity.finish();
                                ActivityStackManager.getInstance().removeActivity(activity);
                            } else {
                                ToastUtil.showDefaultToast(activity, status.getMessage(), Toast.LENGTH_SHORT);
                            }
                        } 

                        // Runs after both success and server-side refusal, so a refused post can
                        // be submitted again.
                        submitting = false;
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * Same flow as publishCircleFeed, but it uses the module endpoint and also sends the
     * application's dcode.
     */
    private void publishModuleFeed(Object moduleid, int type, int status, String content, String explain) {

        ApiClient.getInstance().createSocialNotice(
                MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getInstance().getDcode(),
                moduleid, type, status, content, explain,
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

                    public void onStart() {
                        super.onStart();
                        submitting = true;
                        LoadingDialog.show(activity,"正在提交...");
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        submitting = false;
                        // Unlike the circle version, a failed request here only logs and closes
                        // the dialog, with no toast.
                        LoadingDialog.dismissDialog();
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus status = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if (status != null && status.getStatus().equals("1")) {
                                ToastUtil.showDefaultToast(activity, status.getMessage(), Toast.LENGTH_SHORT);
                                activity.setResult(Activity.RESULT_OK, null);
                                de.greenrobot.event.EventBus.getDefault().post(AppConstants.EVENT_POST_PUBLISHED);
                                activity.finish();
                                ActivityStackManager.getInstance().removeActivity(activity);
                            }  else {
                                ToastUtil.showDefaultToast(activity, status.getMessage(), Toast.LENGTH_SHORT);
                            }
                        } 
                        // Reset on every non-empty reply, whether it reports success or not.
                        submitting = false;
                        LoadingDialog.dismissDialog();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Results other than RESULT_OK fall through to the default case, so cancelled picks and
        // cancelled photos add nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 9162://图库选择
                        // Uses the URI returned by the gallery request.
                        Uri cameraUri = result.getData();
                        handleImageUri(cameraUri);
                        break;
                    case 9163://拍照
                        // The camera result has no data URI to read, so the URI stored before
                        // launching the camera is used.
                        handleImageUri(cameraImageUri);
                        break;
                    case 6709:
                        handleCameraResult(resultCode, result);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 拍照返回
     *
     * @param resultCode
     * @param result
     */
    private void handleCameraResult(int resultCode, Intent result) {
        // Reads the image from CameraHelper's temporary URI, not from the intent. A file that is
        // not on disk is skipped without any message.
        if (Activity.RESULT_OK == resultCode) {
            Uri imageUri = CameraHelper.getTempImageUri();
            com.lidroid.xutils.util.LogUtils.e(imageUri.toString());
            File file;
            try {
                // new File(URI) only accepts file: URIs; any other scheme throws, and the
                // exception is caught and only printed.
                file = new File(new URI(imageUri.toString()));
                if (file.exists()) {
                    ArrayList<String> imageUriList = new ArrayList<String>();
                    imageUriList.add(file.getPath());
                    showSelectedImages(imageUriList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (404 == resultCode) {
            Toast.makeText(activity, "读取图片失败,请重试...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns an Android Uri into a local path and adds it to the grid only when the file exists.
     * URIs that are not file: URIs throw inside the try, and the exception is printed.
     */
    private void handleImageUri(Uri uri) {
        com.lidroid.xutils.util.LogUtils.e(uri.toString());
        File file;
        try {
            file = new File(new URI(uri.toString()));
            if (file.exists()) {
                ArrayList<String> imageUriList = new ArrayList<String>();
                imageUriList.add(file.getPath());
                showSelectedImages(imageUriList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated, using the same Activity-scoped broadcast
        // manager.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(imageSelectedReceiver);
    }
}
