/*
 * Lets the user attach up to six images and a short text of at most 140 characters, then publishes
 * them as one post. Images come in two ways: the media chooser, whose picks arrive as a local
 * broadcast, and the camera, whose results arrive through onActivityResult. Both paths end in
 * updateImageList, which fills the grid adapter. submit() starts ImageCompressTask, which
 * compresses every listed image and hands the files to ImageUploader. The uploader's handler
 * receives the URL string and sends either a module post or a circle post, chosen by postStatus.
 * The shared submitting flag blocks a second submit while compression or a request is in progress.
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.adapter.MediaGridAdapter2;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.AppConstants;
import com.dorbelor.pm.util.CameraHelper;
import com.dorbelor.pm.util.FileUtils;
import com.dorbelor.pm.util.ImageCompressor;
import com.dorbelor.pm.util.ImageUploader;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;
import cn.zenlatra.util.ActivityStackManager;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.models.Team;
import com.dorbelor.pm.widget.ActionSheetDialog;
import com.dorbelor.pm.widget.mediachooser.MediaChooserActivity;
import com.dorbelor.pm.widget.mediachooser.MediaChooserConfig;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 模块发布帖子功能
 */
public class EditPostAlbumFragment2 extends Fragment {
    /**
     * Sent as the module or circle id. It stays empty unless the "postId" argument is given.
     */
    private String postId = "";
    /**
     * The value 2 routes the post to the module endpoint. Any other value goes to the circle
     * endpoint and is also sent there as the status.
     */
    private int postStatus = 2;
    /**
     * Set in onAttach. It serves as the context for dialogs, toasts and receiver registration, and
     * it is the activity finished after a successful post.
     */
    private Activity activity;
    private EditText messageInput;
    private TextView sizeCounter;
    private MediaGridAdapter2 imageAdapter;
    private Team team;
    private Uri cameraUri;
    private GridView imageGrid;
    /**
     * Reused by every submit. It is cleared at the start of each compression run, so it holds only
     * the files from the latest run.
     */
    private ArrayList<File> compressedFiles;
    /**
     * The character limit enforced by the text watcher. The counter shows how many characters
     * remain below it.
     */
    private int maxLength = 140;
    /**
     * Set true in ImageCompressTask.onPreExecute and in each request's onStart, and reset when
     * those finish. While it is true, submit() returns without doing anything.
     */
    private boolean submitting = false;

    /**
     * The arguments are read back in onActivityCreated. If a key is absent, the default ("" for
     * postId, 2 for postStatus) is kept.
     */
    public static EditPostAlbumFragment2 newInstance(String PostId, int PostStatus) {
        EditPostAlbumFragment2 fragment = new EditPostAlbumFragment2();
        Bundle args = new Bundle();
        args.putString("postId", PostId);
        args.putInt("postStatus", PostStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_post_album_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageInput = (EditText) view.findViewById(R.id.post_message);
        sizeCounter = (TextView) view.findViewById(R.id.post_message_size);
        imageGrid = (GridView) view.findViewById(R.id.gridview);
        // The receiver listens for the "kmsg_imageSelectedAction" action and expects a string list
        // extra named "list". It stays registered until onDestroy.
        IntentFilter imageIntentFilter = new IntentFilter("kmsg_imageSelectedAction");
        LocalBroadcastManager.getInstance(activity).registerReceiver(imageSelectedReceiver, imageIntentFilter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            postId = args.getString("postId", "");
            postStatus = args.getInt("postStatus", 2);
        }
        // The Team comes from the host activity's intent extras, not from the fragment arguments.
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            team = (Team) bundle.getSerializable("Team_Key");
        }
        // Shows the full allowance of 140 before anything is typed.
        sizeCounter.setText(String.valueOf(maxLength));
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = messageInput.getText();
                int len = editable.length();
                if (len > maxLength) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, maxLength);
                    messageInput.setText(newStr);
                    editable = messageInput.getText();
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                } else {
                    // Shows the remaining allowance. With 100 characters typed, the counter reads
                    // 40.
                    sizeCounter.setText(String.valueOf(maxLength - len));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The adapter starts empty. updateImageList creates one only if a broadcast arrives before
        // this line has run.
        imageAdapter = new MediaGridAdapter2(activity);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MediaGridAdapter2 adapter = (MediaGridAdapter2) parent.getAdapter();
                // Only a cell for which the adapter returns null opens the source picker. Clicks
                // on other cells do nothing here.
                if (adapter.getItem(position) == null) {
                    ActionSheetDialog.showActionSheet(activity, "提示",
                            new String[]{"本地图片", "拍照上传"}, new ActionSheetDialog.ActionSheetListener() {
                                @Override
                                public void onItemClick(String strItem, int position) {
                                    com.lidroid.xutils.util.LogUtils.e(position + " : " + strItem);
                                    Intent intent = null;
                                    int imageLimit = 0;
                                    switch (position) {
                                        case 0:
                                            // Six images are allowed in total, and one is
                                            // subtracted from the count for the add cell. With
                                            // three images shown the count is 4, so 6 - 3 = 3 more
                                            // may be chosen.
                                            imageLimit = 6 - (adapter.getCount() - 1);
                                            MediaChooserConfig.setSelectionLimit(imageLimit);
                                            // Resets the chooser's selection count so every visit
                                            // starts at zero.
                                            MediaChooserConfig.setSelectedCount(0);
                                            intent = new Intent(activity, MediaChooserActivity.class);
                                            startActivity(intent);
                                            // The activity is added to the stack manager here and
                                            // removed again after a successful post.
                                            ActivityStackManager.getInstance().addActivity(activity);
                                            break;
                                        case 1:
                                            // cameraUri is stored in a field so that result code
                                            // 9163 can read back the file the camera wrote.
                                            cameraUri = Uri.fromFile(new File(FileUtils.getImageDir(MCRPStudentApplication.getCurrentUserId()) + "/" + FileUtils.generateFileName()));
                                            CameraHelper.takePhotoFromFragment(EditPostAlbumFragment2.this, cameraUri);
                                            break;
                                        default:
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
        // Opens the camera as soon as the activity is created, before the user has tapped
        // anything.
        cameraUri = Uri.fromFile(new File(FileUtils.getImageDir(MCRPStudentApplication.getCurrentUserId()) + "/" + FileUtils.generateFileName()));
        CameraHelper.takePhotoFromFragment(this, cameraUri);
    }

    /**
     * Passes the broadcast's path list to updateImageList, so chooser picks join images already in
     * the grid.
     */
    BroadcastReceiver imageSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> filePathList = intent.getStringArrayListExtra("list");
            updateImageList(filePathList);
        }
    };

    /**
     * update the selected image List
     */
    private void updateImageList(List<String> filePathList) {
        if (imageAdapter == null) {
            imageAdapter = new MediaGridAdapter2(activity, filePathList, false);
            imageGrid.setAdapter(imageAdapter);
        } else {
            imageAdapter.addMediaFiles(filePathList);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the soft keyboard first. A post needs at least one image, while the text may be empty;
     * with no images only a toast is shown.
     */
    public void submit() {
        if (submitting) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // imageAdapter is not null here because onActivityCreated creates it.
        List<String> MediaFilePathList = imageAdapter.getMediaFiles();
        if (MediaFilePathList == null || MediaFilePathList.size() == 0) {
            ToastUtil.showDefaultToast(activity, "请填写内容,再提交！", Toast.LENGTH_SHORT);
        } else {
            new ImageCompressTask().execute();
        }
    }

    /**
     * Creates a module post. The user id, session key and dcode come from the application object.
     * A reply counts as success only if its status is "1": the server's message is shown,
     * RESULT_OK is set, EVENT_POST_PUBLISHED is posted on the EventBus, and the activity is
     * finished. An empty reply shows no toast, and the dialog is dismissed in every case.
     */
    private void sendModulePost(final Object moduleid, final int type, int status, String content, String explain) {
        ApiClient.getInstance().createSocialNotice(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getInstance().getDcode(),
                moduleid, type, status, content, explain, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        submitting = true;
                        LoadingDialog.show(activity, "正在提交...");
                    }

                    @Override
                    public void onFailure(HttpException e, String info) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + e.getExceptionCode() + "; msg : " + info);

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
                                activity.setResult(Activity.RESULT_OK, null);
                                // Only the module path posts this event. The circle path does not.
                                de.greenrobot.event.EventBus.getDefault().post(AppConstants.EVENT_POST_PUBLISHED);
                                activity.finish();
                                ActivityStackManager.getInstance().removeActivity(activity);
                            } else {
                                ToastUtil.showDefaultToast(activity, "发布帖子失败，请重新操作！", Toast.LENGTH_SHORT);
                            }
                        }

                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * Works like sendModulePost, with three differences: the dcode is not sent, no EventBus event
     * is posted, and a failure toast uses ToastUtil.showToast.
     */
    private void sendCirclePost(final Object circleid, final int type, int status, String content, String explain) {
        ApiClient.getInstance().createCircleNotice(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
                circleid, type, status, content, explain, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        submitting = true;
                        LoadingDialog.show(activity, "正在提交...");
                    }

                    @Override
                    public void onFailure(HttpException e, String info) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + e.getExceptionCode() + "; msg : " + info);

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
                                activity.setResult(Activity.RESULT_OK, null);
                                activity.finish();
                                ActivityStackManager.getInstance().removeActivity(activity);
                            } else {
                                ToastUtil.showToast(activity, 0,
                                        "发布帖子失败，请重新操作！", Toast.LENGTH_SHORT);
                            }
                        }

                        LoadingDialog.dismissDialog();
                    }
                });
    }

    /**
     * Only RESULT_OK results are handled. Code 6709 reads the image from CameraHelper's temp URI,
     * 9162 reads the URI in the returned intent, and 9163 reads the cameraUri saved earlier.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 6709:
                    handleCameraResult(resultCode, result);
                    break;
                case 9162:
                    handlePickedUri(result.getData());
                    break;
                case 9163:
                    handlePickedUri(cameraUri);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The Uri is turned into a java.net.URI and then a File. new File(URI) throws for any URI that
     * is not a file URI; the exception is caught and printed, and that image is dropped. The image
     * is added only if the file exists.
     */
    private void handleCameraResult(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = CameraHelper.getTempImageUri();
            com.lidroid.xutils.util.LogUtils.e(imageUri.toString());
            try {
                URI uri = new URI(imageUri.toString());
                File file = new File(uri);
                if (file.exists()) {
                    ArrayList<String> imageUriList = new ArrayList<String>();
                    imageUriList.add(file.getPath());
                    updateImageList(imageUriList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == 404) {
            Toast.makeText(activity, "读取图片失败,请重试...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same conversion as handleCameraResult, so a content URI fails in the File
     * constructor and nothing is added to the grid.
     */
    private void handlePickedUri(Uri data) {
        Uri imageUri = data;
        com.lidroid.xutils.util.LogUtils.e(imageUri.toString());
        try {
            URI uri = new URI(imageUri.toString());
            File file = new File(uri);
            if (file.exists()) {
                ArrayList<String> imageUriList = new ArrayList<String>();
                imageUriList.add(file.getPath());
                updateImageList(imageUriList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated, so the receiver stops getting broadcasts
        // once the fragment is destroyed.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(imageSelectedReceiver);
    }

    /**
     * Compresses images off the UI thread and then starts the upload. The loading dialog and the
     * submitting flag cover only the compression step.
     */
    public class ImageCompressTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            submitting = true;
            LoadingDialog.show(activity, "准备上传……");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reads the adapter's list from the background thread. The list must not change while
            // this loop runs.
            List<String> MediaFilePathList = imageAdapter.getMediaFiles();

            if (compressedFiles == null) {
                compressedFiles = new ArrayList<File>();
            } else {
                compressedFiles.clear();
            }

            for (int i = 0; i < MediaFilePathList.size(); i++) {
                String imagePath = MediaFilePathList.get(i);
                //压缩后存放的文件路径
                Date date = new Date();
                // The output file name is a timestamp with millisecond precision plus ".jpg". It
                // is written into the current user's image directory.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                String compressTime = format.format(date);
                String compressPath = FileUtils.getImageDir(MCRPStudentApplication.getCurrentUserId())
                        + File.separator + compressTime + ".jpg";
                // Each image is compressed with 200 passed as the size argument. A file that does
                // not exist afterwards is silently left out of the upload.
                ImageCompressor.compressToSize(imagePath, compressPath, 200);
                File file = new File(compressPath);
                if (file.exists()) {
                    compressedFiles.add(file);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            submitting = false;
            LoadingDialog.dismissDialog();
            // The uploader reports back through uploadHandler, which is where the post request is
            // finally sent.
            ImageUploader.uploadFiles(activity, compressedFiles, uploadHandler);
        }
    }

    /**
     * Message code 10 carries the uploaded URL string in obj. The post is sent with type 2, and
     * the typed text goes as the explain argument. Every other message code is ignored, so this
     * handler gives no feedback on any other outcome.
     */
    public Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    String urls = (String) msg.obj;
                    if (postStatus == 2) {
                        sendModulePost(postId, 2, 2, urls, messageInput.getText().toString());
                    } else {
                        sendCirclePost(postId, 2, postStatus, urls, messageInput.getText().toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
