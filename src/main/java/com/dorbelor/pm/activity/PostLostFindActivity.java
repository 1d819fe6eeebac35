/*
 * Lets the user write a lost-item or found-item notice with a title, a description and pictures,
 * or edit an existing notice passed in the starting intent. Pictures come from a gallery chooser,
 * which reports back through a local broadcast, or from the camera, whose target URI is kept
 * across recreation. Every picture path lives in imagePaths, the list the grid adapter was built
 * on. On submit, a new notice has its pictures compressed and uploaded through uploadHandler, and
 * the upload result is sent with the post. An edit keeps existing http URLs, uploads only local
 * pictures, rewrites the record's six image slots and then sends the update.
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
import android.widget.TextView;
import android.widget.Toast;
import android.support.v4.content.LocalBroadcastManager;

import cn.zenlatra.media.ToastUtil;

import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.util.LogUtils;
import com.dorbelor.pm.adapter.MediaGridAdapter;
import com.dorbelor.pm.util.CameraHelper;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ImageCompressor;
import com.dorbelor.pm.util.ImagePaths;
import com.dorbelor.pm.util.ImageUploader;
import com.dorbelor.pm.util.FileUtils;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.common.AppCache;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.models.LostFind;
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

/*
 * 发布失物招领消息
 */
public class PostLostFindActivity extends BaseActivity implements
        View.OnClickListener
{
    private EditText titleEdit;
    private EditText descriptionEdit;
    private TextView wordCountView;
    /**
     * Backs the picture grid; while editing it starts from the record's image slots, so it can
     * hold http URLs and local file paths side by side.
     */
    private List<String> imagePaths = new ArrayList<String>(); // 选择的图片信息
    /**
     * Refilled on each submit with the http entries kept during an edit; the upload result is
     * appended after them before the six slots are written.
     */
    private List<String> remoteImagePaths = new ArrayList<String>(); // 网络图片地址
    /**
     * Output paths of the quality-80 compression for a new notice, matching imagePaths by index
     * inside that loop.
     */
    private List<String> localPaths = new ArrayList<String>();
    /**
     * Compressed files handed to the uploader; deleted once the upload-finished message arrives.
     */
    private ArrayList<File> imageFiles = new ArrayList<File>();
    private MediaGridAdapter picAdapter;
    /**
     * Chooses update versus create, both at submit and when the upload finishes.
     */
    private boolean isEditing = false;
    /**
     * 0 shows the loss title and hint, 1 the found-item ones, and any other value keeps the layout
     * defaults; it is also sent with a new post.
     */
    private int lostFindType;
    /**
     * Character cap for the description and the counter's starting value; the title cap below has
     * no counter.
     */
    private int maxDescriptionLength = 200;
    private int maxTitleLength = 50;
    private LinearListView picListView;
    /**
     * Target file of the current camera capture; saved in onSaveInstanceState and restored in
     * onCreate so the result can still find its file if the activity is recreated while the camera
     * is open.
     */
    private Uri cameraImageUri;
    private boolean isUploading = false;
    /**
     * Upload result for a new notice; stays null when a notice is posted without pictures.
     */
    private String uploadId;
    
    private LostFind lostFind;

    /**
     * Receives gallery picks as a local broadcast with action kmsg_imageSelectedAction; registered
     * at the end of onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver imageSelectedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Appends to the list the adapter holds and refreshes the grid; addAll throws if the
            // "list" extra is missing.
            imagePaths.addAll(intent.getStringArrayListExtra("list"));
            picAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Brings back the pending camera target before any result is delivered.
        if (savedInstanceState != null)
        {
            cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
        }

        setContentView(R.layout.activity_post_lostandfound_notice);

        if (getIntent() != null)
        {
            // A missing extra gives 0, the loss report.
            lostFindType = getIntent().getIntExtra("Post_LostFind_Type", 0);
            if (lostFindType == 0)
            {
                ((TextView) findViewById(R.id.topbar_title))
                        .setText(R.string.report_loss);
            } else if (1 == lostFindType)
            {
                ((TextView) findViewById(R.id.topbar_title))
                        .setText(R.string.lost_property);
            }

            isEditing = getIntent().getBooleanExtra("Edit_Lost_Find", false);
            if (isEditing) // 编辑，则传递进来当前记录
            {
                // The record arrives as a Serializable extra and must be present whenever
                // Edit_Lost_Find is true, since later code reads it without a null check.
                lostFind = (LostFind) getIntent().getExtras()
                        .getSerializable("Lost_Find_Key");

                // Replaces the empty list before the adapter is created below, so the grid opens
                // showing the record's existing pictures from its six slots.
                imagePaths = (ArrayList<String>) ImagePaths.collectNonEmptyPaths(
                        lostFind.getImgPath1(), lostFind.getImgPath2(),
                        lostFind.getImgPath3(), lostFind.getImgPath4(),
                        lostFind.getImgPath5(), lostFind.getImgPath6());
            }
        }

        findViewById(R.id.leftButton).setOnClickListener(this);
        Button rightButton = (Button) findViewById(R.id.rightButton);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundDrawable(null);
        rightButton.setText(R.string.complete);
        rightButton.setOnClickListener(this);

        titleEdit = ((EditText) findViewById(R.id.edtTxt_title));
        descriptionEdit = ((EditText) findViewById(R.id.edtTxt_description));
        wordCountView = (TextView) findViewById(R.id.tv_word_count);
        // Starts at the full 200; the description watcher then keeps it equal to the characters
        // left.
        wordCountView.setText("" + maxDescriptionLength);

        if (lostFindType == 0)
        {
            titleEdit.setHint(R.string.input_lost_name);
        } else if (lostFindType == 1)
        {
            titleEdit.setHint(R.string.input_pickup_name);
        }

        // The adapter is given imagePaths itself, so changing that list and calling
        // notifyDataSetChanged is how the grid is updated.
        picAdapter = new MediaGridAdapter(this, imagePaths);

        picListView = (LinearListView) findViewById(R.id.llistview_add_pic);
        picListView.setAdapter(picAdapter);

        picListView.setOnItemClickListener(new LinearListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(LinearListView parent,
                    final View view, final int position, long id)
            {

                // A position at or past the number of file paths is the cell after the pictures
                // and offers adding one; a lower position is an existing picture and offers view
                // or delete.
                if (position >= picAdapter.getFilePaths().size()) {
                    ActionSheetDialog
                    .showActionSheet(PostLostFindActivity.this, "提示",
                            new String[] {"从相册选择", "拍照"},
                            new ActionSheetDialog.ActionSheetListener() {
                                @Override
                                public void onItemClick(String tag, int which) {
                                    switch (which) {
                                    case 0: // 本地图片
                                        // The remaining room out of six is 6 minus (getCount() -
                                        // 1), so a count of 3 lets the chooser pick 4 more.
                                        MediaChooserConfig.setSelectionLimit(
                                                (6 - (picAdapter.getCount() - 1)));
                                        // Resets the chooser's running count for this new session.
                                        MediaChooserConfig.setSelectedCount(0);

                                        Intent intent = new Intent(
                                                PostLostFindActivity.this,
                                                MediaChooserActivity.class);
                                        startActivity(intent);
                                        MCRPStudentApplication
                                        .getInstance()
                                        .applyLeftTransition(
                                                PostLostFindActivity.this);

                                        break;
                                    case 1:// 拍照
                                        // The capture file is named by a year-to-millisecond time
                                        // stamp inside the image folder from FileUtils.
                                        Date date = new Date();
                                        SimpleDateFormat format = new SimpleDateFormat(
                                                "yyyyMMddHHmmssSSS");
                                        String localPath = format.format(date);
                                        localPath = FileUtils.getImageFilePath(localPath);
                                        File out = new File(localPath);
                                        // Kept in the field, not a local, because onActivityResult
                                        // reads it later when the camera returns.
                                        cameraImageUri = Uri.fromFile(out);
                                        CameraHelper.takePhoto(
                                                PostLostFindActivity.this,
                                                cameraImageUri);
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
                else {
                    ActionSheetDialog
                    .showActionSheet(PostLostFindActivity.this, "提示",
                            new String[] {"查看", "删除"},
                            new ActionSheetDialog.ActionSheetListener() {
                                @Override
                                public void onItemClick(String tag, int which) {
                                    switch (which) {
                                    case 0:
                                        // Opens the full-size viewer on the whole list, starting
                                        // at the tapped picture.
                                        Intent intent = new Intent(
                                                PostLostFindActivity.this,
                                                ImagePagerActivity.class);
                                        intent.putStringArrayListExtra(
                                                "friendinfo_listImage",
                                                ((ArrayList<String>) imagePaths));
                                        intent.putExtra(
                                                "friendinfo_listImage_Position",
                                                position);

                                        intent.putExtra("Show_Note_Big_Image",
                                                true);
                                        startActivity(intent);
                                        break;

                                    case 1:
                                        ActionSheetDialog
                                        .showConfirmDialog(PostLostFindActivity.this, null,
                                                "删除此图片文件", null, null,
                                                new ActionSheetDialog.ConfirmListener() {
                                                    @Override
                                                    public void onConfirm() {
                                                        // Removes by the tapped index and refreshes the
                                                        // grid; no file on disk is deleted here.
                                                        imagePaths
                                                        .remove(position);
                                                        picAdapter
                                                        .notifyDataSetChanged();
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

        titleEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // Reads the field's whole current text rather than the changed range.
                Editable editable = titleEdit.getText();
                int len = editable.length();

                // Cuts any over-long entry, typed or pasted, to its first 50 characters. setText
                // re-enters this watcher with exactly 50 characters, which fails the check, so the
                // nesting stops after one level.
                if (len > maxTitleLength)
                {
                    // The caret is read before setText replaces the content, then clamped to the
                    // new length: a caret at 55 in a 55-character paste ends at 50, while one at
                    // 10 stays at 10.
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    // 截取新字符串
                    String newStr = str.substring(0, maxTitleLength);
                    titleEdit.setText(newStr);
                    editable = titleEdit.getText();

                    // 新字符串的长度
                    int newLen = editable.length();

                    if (selEndIndex > newLen)
                    {
                        selEndIndex = editable.length();
                    }
                    // 设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        descriptionEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                Editable editable = descriptionEdit.getText();
                int len = editable.length();
                // Same cutting as the title, with a limit of 200. For a 230-character paste the
                // text becomes 200 characters; the nested call from setText sees 200, takes the
                // else branch and shows 0 left.
                if (len > maxDescriptionLength)
                {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    // 截取新字符串
                    String newStr = str.substring(0, maxDescriptionLength);
                    descriptionEdit.setText(newStr);
                    editable = descriptionEdit.getText();

                    // 新字符串的长度
                    int newLen = editable.length();
                    if (selEndIndex > newLen)
                    {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);

                }
                else
                {
                    // Characters left, for example 35 typed shows 165.
                    wordCountView
                            .setText(""
                                    + (maxDescriptionLength - len));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // Stops the parent from taking over drags that start in the description, so the multi-line
        // field scrolls its own text; the hold is released on ACTION_UP.
        descriptionEdit.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent m)
            {
                v.getParent().requestDisallowInterceptTouchEvent(true);

                switch (m.getAction() & MotionEvent.ACTION_MASK)
                {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                }
                // Returning false leaves the event to the EditText's normal handling of cursor,
                // selection and scrolling.
                return false;
            }
        });

        // Done after the watchers are attached, so loaded text over the limits is cut and the
        // counter reflects the existing description.
        if (isEditing) // 编辑，显示当前记录的名称和描述
        {
            titleEdit.setText(lostFind.getTitle());
            descriptionEdit.setText(lostFind.getContent());
        }

        IntentFilter imageIntentFilter = new IntentFilter(
                "kmsg_imageSelectedAction");
        // Registered after the adapter exists, since the receiver calls picAdapter.
        LocalBroadcastManager.getInstance(this).registerReceiver(imageSelectedReceiver, imageIntentFilter);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistered so no later broadcast reaches the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(imageSelectedReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // May store null when no photo has been started.
        outState.putParcelable("camera_image_uri", cameraImageUri);
    }

    /***
     * 拍照后返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Non-OK results, such as a cancelled camera, leave the grid unchanged.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            // Request code 9163 is the only one handled; the picture is taken from cameraImageUri,
            // not from data.
            case 9163:
                addImageFromUri(cameraImageUri);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Adds a captured picture by parsing the Uri string as a java.net.URI and turning it into a
     * File, which needs a file-scheme URI such as the one from Uri.fromFile. A malformed or
     * non-file URI throws and is caught and printed; a file that does not exist is skipped without
     * a message.
     */
    private void addImageFromUri(Uri uri)
    {
        LogUtils.e(uri.toString());

        try
        {
            File tempFile = new File(new URI(uri.toString()));
            if (tempFile.exists())
            {
                imagePaths.add(tempFile.getPath());
                picAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view)
    {

        switch (view.getId())
        {
        case R.id.leftButton:
            finish();
            MCRPStudentApplication.getInstance().applyRightTransition(this);
            break;

        case R.id.rightButton:
            // Invalid input only shows a toast and changes nothing.
            if (isInputValid() == true)
            {
                // Cleared so a repeated submit does not carry URLs from an earlier attempt.
                remoteImagePaths.clear();
                // The adapter's list is taken as what gets submitted.
                imagePaths = ((ArrayList<String>) (picAdapter.getFilePaths()));

                if (isEditing) // 为编辑状态
                {
                    // With no pictures left, all six slots are blanked and the update is sent with
                    // no upload.
                    if (imagePaths == null || imagePaths.size() == 0)
                    {
                        // 删除图片
                        lostFind.setImgPath1("");
                        lostFind.setImgPath2("");
                        lostFind.setImgPath3("");
                        lostFind.setImgPath4("");
                        lostFind.setImgPath5("");
                        lostFind.setImgPath6("");

                        onEditComplete();
                    }
                    else
                    {
                        int i;
                        imageFiles = new ArrayList<File>();

                        for (i = 0; i < imagePaths.size(); i++)
                        {
                            // Entries starting with http, ignoring case and surrounding spaces,
                            // are already on the server and kept as they are; any other entry is a
                            // local file to compress and upload.
                            if (!imagePaths.get(i).trim().toLowerCase()
                                    .startsWith("http"))
                            {
                                // The loop index is appended to the time stamp, so two files made
                                // in the same millisecond still get distinct names, such as stamp0
                                // and stamp1.
                                String localPath = FileUtils.getImageFilePath(
                                        new SimpleDateFormat("yyyyMMddHHmmssSSS")
                                                .format(new Date()) + i);
                                // Only outputs that exist after compression are uploaded, so a
                                // picture whose compression produced no file is dropped.
                                ImageCompressor.compressToSize(
                                        imagePaths.get(i),
                                        localPath, 200
                                        );
                                File file = new File(localPath);
                                if (file.exists())
                                    imageFiles.add(file);
                            }
                            else
                            {
                                remoteImagePaths.add(imagePaths.get(i));
                            }
                        }

                        // If a local file was produced, the slots are filled later when
                        // uploadHandler gets the upload-finished message. Otherwise they are
                        // rebuilt here from the kept URLs alone.
                        if (imageFiles != null && imageFiles.size() > 0)
                        {
                             uploadImageFiles(imageFiles);
                        }
                        else
                        // 更新他们的位置，并按照之前的顺序
                        {
                            // Blanking all six first leaves unused slots empty; two kept URLs fill
                            // slots 1 and 2 and leave 3 to 6 blank, and URLs past the sixth are
                            // not stored.
                            lostFind.setImgPath1("");
                            lostFind.setImgPath2("");
                            lostFind.setImgPath3("");
                            lostFind.setImgPath4("");
                            lostFind.setImgPath5("");
                            lostFind.setImgPath6("");

                            if (remoteImagePaths.size() > 0)
                            {
                                lostFind.setImgPath1(remoteImagePaths.get(0));
                            }

                            if (remoteImagePaths.size() > 1)
                            {
                                lostFind.setImgPath2(remoteImagePaths.get(1));
                            }

                            if (remoteImagePaths.size() > 2)
                            {
                                lostFind.setImgPath3(remoteImagePaths.get(2));
                            }

                            if (remoteImagePaths.size() > 3)
                            {
                                lostFind.setImgPath4(remoteImagePaths.get(3));
                            }

                            if (remoteImagePaths.size() > 4)
                            {
                                lostFind.setImgPath5(remoteImagePaths.get(4));
                            }
                            if (remoteImagePaths.size() > 5)
                            {
                                lostFind.setImgPath6(remoteImagePaths.get(5));
                            }

                            onEditComplete();
                        }
                    }
                }
                else
                // 非编辑数据
                {
                    if (imagePaths != null && imagePaths.size() > 0)
                    {
                        // The 100 ms delay lets the dialog appear before message 0 runs
                        // compression on the handler's thread.
                        LoadingDialog.show(this,
                                "准备上传...");
                        uploadHandler.sendEmptyMessageDelayed(0, 100);
                    }
                    else
                    {
                        // Without pictures the post goes out at once with uploadId still null.
                        submitPost();
                    }
                }
            }
            else
            {
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this,
                        "请输入物品的名称和物品的描述!", 0)
                        .show();
            }

            break;
        }
    }

    /**
     * Sends a new notice with the current user, session, school, the typed title and description,
     * lostFindType and uploadId. The callbacks show and dismiss the loading dialog. A response
     * whose status is "1" sets RESULT_OK and closes the screen, any other status shows the
     * server's message, and an empty body or a network failure shows a retry toast.
     */
    public void submitPost()
    {
        ApiClient.getInstance().addLostFind(
                MCRPStudentApplication.getInstance().getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getInstance().getPendingCount(), 1,
                MCRPStudentApplication.getInstance().getSchoolId(),
                titleEdit.getText().toString(),
                descriptionEdit.getText().toString(), 0, lostFindType,
                uploadId, new com.lidroid.xutils.http.callback.RequestCallBack<String>()
                {
                    @Override
                    public void onStart()
                    {
                        super.onStart();
                        
                        // The dialog is shown only while the activity is not finishing.
                        if (PostLostFindActivity.this != null
                                && ! PostLostFindActivity.this.isFinishing())
                            LoadingDialog.show(PostLostFindActivity.this,
                                "正在提交数据...");
                    }

                    @Override
                    public void onCancelled()
                    {
                        super.onCancelled();
                        LoadingDialog.dismissDialog();
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error,
                            String msg)
                    {
                        LogUtils.e(msg);
                        LoadingDialog.dismissDialog();

                        ToastUtil.showDefaultToast(PostLostFindActivity.this,
                                "发布帖子失败，请重新提交...", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo)
                    {
                        LogUtils.e(responseInfo.result);
                        LoadingDialog.dismissDialog();

                        if (responseInfo != null
                                && !TextUtils.isEmpty(responseInfo.result))
                        {
                            // The body is parsed with fastjson; the status is compared with "1"
                            // ignoring case.
                            JsonStatus status = com.alibaba.fastjson.JSON
                                    .parseObject(responseInfo.result,
                                            JsonStatus.class);
                            if (status != null
                                    && status.getStatus().equalsIgnoreCase("1"))
                            {
                                setResult(RESULT_OK, null);
                                finish();
                                MCRPStudentApplication.getInstance()
                                        .applyRightTransition(
                                                PostLostFindActivity.this);
                            }
                            else
                            {
                                // Any other status shows the server's message text.
                                ToastUtil.showDefaultToast(
                                        PostLostFindActivity.this,
                                        status.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                        else
                        {
                            ToastUtil.showDefaultToast(
                                    PostLostFindActivity.this,
                                    "发布帖子失败，请重新提交...", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /***
     * 输入有效性判断
     */
    public boolean isInputValid()
    {
        String title = titleEdit.getText().toString();
        String description = descriptionEdit.getText().toString();

        // isEmpty tests only for zero length, so a title or description of spaces passes.
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(description);
    }

    /**
     * Copies the current title and text into the record and sends the update, so callers must set
     * the six image slots before calling it. On status "1" the record and its id are put in
     * AppCache before finishing with RESULT_OK; otherwise the server's message is shown.
     */
    public void onEditComplete()
    {
        lostFind.setTitle(titleEdit.getText().toString());
        lostFind.setContent(descriptionEdit.getText().toString());
        ApiClient.getInstance().updateLostFind(
                MCRPStudentApplication.getInstance().getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getInstance().getPendingCount(), lostFind,
                new com.lidroid.xutils.http.callback.RequestCallBack<String>()
                {
                    @Override
                    public void onStart()
                    {
                        super.onStart();
                        LoadingDialog.show(PostLostFindActivity.this,
                                "正在提交数据...");
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error,
                            String msg)
                    {
                        LogUtils.e(msg);
                        LoadingDialog.dismissDialog();
                        ToastUtil.showDefaultToast(PostLostFindActivity.this,
                                "修改失败，请重新提交...", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo)
                    {
                        LoadingDialog.dismissDialog();
                        JsonStatus status = com.alibaba.fastjson.JSON
                                .parseObject(responseInfo.result, JsonStatus.class);
                        // Unlike submitPost, the body is parsed without an emptiness check.
                        if (status.getStatus().equalsIgnoreCase("1"))
                        {
                            // 列表页取走修改后的记录
                            AppCache.updatedLostFindId = lostFind.getId();
                            AppCache.updatedLostFind = lostFind;
                            setResult(RESULT_OK, null);
                            finish();
                            MCRPStudentApplication.getInstance()
                                    .applyRightTransition(PostLostFindActivity.this);
                        }
                        else
                        {
                            ToastUtil.showDefaultToast(PostLostFindActivity.this,
                                    status.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Created without a Looper, it runs on the thread that builds the activity, so compression and
     * the follow-up requests run there. Message 0 compresses the pictures for a new notice and
     * starts the upload. Message 10 handles a finished upload for both new and edited notices.
     * Other codes are ignored.
     */
    public Handler uploadHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 10:
                if (isEditing) // 编辑：新上传的图片接在原有网络图片之后
                {
                    // obj is split on commas; with two kept URLs and obj "a,b" the list becomes
                    // r1, r2, a, b, so kept pictures come before new ones.
                    remoteImagePaths.addAll(Arrays.asList(((String) msg.obj).split(",")));
                    // Six blanks are appended so get(0) to get(5) stay in range; the example above
                    // fills the slots with r1, r2, a, b and two blanks, and entries past the sixth
                    // are dropped.
                    remoteImagePaths.addAll(Arrays.asList("", "", "", "", "", ""));
                    lostFind.setImgPath1(remoteImagePaths.get(0));
                    lostFind.setImgPath2(remoteImagePaths.get(1));
                    lostFind.setImgPath3(remoteImagePaths.get(2));
                    lostFind.setImgPath4(remoteImagePaths.get(3));
                    lostFind.setImgPath5(remoteImagePaths.get(4));
                    lostFind.setImgPath6(remoteImagePaths.get(5));
                    // Compressed copies are removed only after the upload reported back.
                    FileUtils.deleteFiles(imageFiles);
                    onEditComplete();
                    // Breaking inside the if keeps the new-notice steps below from running during
                    // an edit.
                    break;
                }
                FileUtils.deleteFiles(imageFiles);

                // For a new notice the whole obj string is sent as uploadId without splitting.
                uploadId = (String) msg.obj;
                submitPost();

                break;

            case 0:
                // Cleared so a repeated submit does not upload files from an earlier attempt.
                imageFiles.clear();
                localPaths.clear();

                for (int i = 0; i < imagePaths.size(); i++)
                {
                    Date date = new Date();
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyyMMddHHmmssSSS");
                    String localPath = format.format(date);
                    // The name is the time stamp alone, without the loop index used in the edit
                    // path.
                    localPaths.add(FileUtils.getImageFilePath(localPath));

                    // Compresses the i-th selected path at quality 80 into the i-th output path; a
                    // file missing afterwards is skipped.
                    ImageCompressor.compressWithQuality(
                            80, imagePaths.get(i), localPaths.get(i)
                            );
                    File file = new File(localPaths.get(i));
                    if (file.exists())
                        imageFiles.add(file);
                }
                
                // Closed before uploading starts; submitPost shows its own dialog when the upload
                // finishes.
                LoadingDialog.dismissDialog();

                // The handler is passed along so the finished upload can be reported back as
                // message 10.
                ImageUploader.uploadFiles(PostLostFindActivity.this,
                        imageFiles, uploadHandler);
                break;
            }
        }
    };

    /**
     * Used by the edit path; since it shares uploadHandler, the finished upload arrives as message
     * 10 with isEditing true and ends in onEditComplete.
     */
    public void uploadImageFiles(ArrayList<File> packages)
    {
        ImageUploader.uploadFiles(this, packages, uploadHandler);
    }
}
