/*
 * A fragment where the user writes up to 140 characters and sends them to one of four server
 * endpoints as a post or a comment. newInstance stores the target id and a status code in the
 * arguments, and onCreateView reads them back. onViewCreated finds the input and counter views,
 * and onActivityCreated then focuses the input, opens the keyboard and installs the
 * length-limiting watcher. submitPost picks an endpoint from postStatus and hands ApiClient a
 * callback. The callbacks share the submitting flag and the attached activity, and on a server
 * status of "1" they set RESULT_OK and finish that activity.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.util.AppConstants;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.KeyboardUtils;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;

public class PostEditTextFragment extends Fragment {

    /**
     * Read by the length watcher and by submitPost, so it must be bound in onViewCreated before
     * either runs.
     */
    private EditText messageInput;
    /**
     * Shows how many characters are still free, counting down from maxLength.
     */
    private TextView sizeCounter;

    // 最大字数
    private int maxLength = 140;

    /**
     * Kept only when no arguments are supplied; for statuses 3 and 4 it is parsed as a long,
     * otherwise it is sent as it stands.
     */
    private String postId="1";//id
    /**
     * Chooses the endpoint in submitPost: 3 is a notice comment, 4 a vote comment, 2 a module
     * post, and any other value a circle post that carries this value as its status.
     */
    private int postStatus=2;//模块
    /**
     * Raised in each request's onStart and lowered on failure or on any response, so submitPost
     * ignores calls while a request is in flight.
     */
    private boolean submitting=false;
    /**
     * Captured in onAttach; toasts, the loading dialog, setResult and finish all go through it, so
     * a submission needs the fragment to be attached.
     */
    private Activity activity;

    /**
     * Puts the id and status in the arguments Bundle rather than in fields, so the framework can
     * restore them if it recreates the fragment.
     */
    public static PostEditTextFragment newInstance(String PostId,
                                                   int PostStatus) { // 用于获取实例.
        PostEditTextFragment pf = new PostEditTextFragment();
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
        // Arguments are read before inflating; postStatus keeps 2 when its key is absent.
        Bundle args = getArguments();
        if (args != null) {
            postId = args.getString("postId");
            postStatus = args.getInt("postStatus", postStatus);
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_edit_post_text_layout, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both ids must exist in the inflated layout, since onActivityCreated dereferences these
        // views without checks.
        messageInput = (EditText) view.findViewById(R.id.post_message);
        sizeCounter = (TextView) view.findViewById(R.id.post_message_size);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Before any text is typed the counter shows the full 140.
        sizeCounter.setText(String.valueOf(maxLength));
        // Focus is requested first so the keyboard that is shown next targets this field.
        messageInput.requestFocus();
        KeyboardUtils.showKeyboard(messageInput);

        // The watcher is added after the counter is set, so the counter starts at 140 and is
        // recomputed on each edit.
        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the field's live text rather than the callback's snapshot, because the
                // same text is truncated in place.
                Editable editable = messageInput.getText();
                int len = editable.length();
                // Example: pasting 10 characters into 135 makes 145. The text is cut to its first
                // 140 characters, the cursor (at 145) is clamped to 140, and setText fires this
                // watcher again with length 140, which takes the else branch and shows 0. Because
                // the first 140 characters are kept, anything past that limit is dropped, even
                // when the paste went into the middle.
                if (len > maxLength) {
                    // The cursor is captured before setText, which replaces the text and moves the
                    // selection.
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    // 截取新字符串
                    String newStr = str.substring(0, maxLength);
                    messageInput.setText(newStr);
                    // Fetched again because setText installs a new Editable; the old reference no
                    // longer backs the field.
                    editable = messageInput.getText();

                    // 新字符串的长度
                    int newLen = editable.length();
                    // 旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        // A cursor past the end of the shortened text would be out of range for
                        // setSelection.
                        selEndIndex = editable.length();
                    }
                    // 设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                } else {
                    // Example: with 40 characters the counter shows 100.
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

    }

    /**
     * Hides the keyboard first, then drops the call if a request is running or the text is empty,
     * and otherwise dispatches on postStatus to one of the four senders.
     */
    public void submitPost() {

        // The keyboard is hidden even when the submission is rejected below.
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        if (submitting) {
            return;
        }

        // TextUtils.isEmpty only rejects null or zero length, so text made only of spaces is still
        // sent.
        final String postContent = messageInput.getText().toString();

        if (TextUtils.isEmpty(postContent)) {
            ToastUtil.showDefaultToast(activity, "请填写内容,再提交！",
                    Toast.LENGTH_SHORT);

            return;
        }
        // For statuses 3 and 4, postId must be a decimal long, since Long.parseLong throws
        // NumberFormatException otherwise.
        if (postStatus==3)
        {
            sendNoticeComment(Long.parseLong(postId),postContent);
        }
        else if (postStatus==4)
        {
            sendVoteComment(Long.parseLong(postId),postContent);
        }
        else if (postStatus==2)
        {
            // A text post uses type 1 with an empty content argument, and the typed text goes in
            // the explain argument; the status is fixed at 2 here.
            sendToModule(postId,1, 2, "", postContent);
        }
        else
        {
            // Circle posts pass postStatus through unchanged as the status.
            sendToCircle(postId,1, postStatus, "", postContent);
        }
    }


    /**
     * 社区发状态、图片
     */
    private void sendToModule(Object moduleid, int type, int status, String content, String explain) {
        // Sends the user id, session key and Dcode with the post fields; the callback drives the
        // dialog, the submitting flag and the activity result.
        ApiClient.getInstance().createSocialNotice(MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(),
                MCRPStudentApplication.getInstance().getDcode(),
                moduleid, type, status, content, explain, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The flag is raised only once the request starts, which blocks repeat
                        // taps until a result arrives.
                        submitting = true;
                        LoadingDialog.show(activity, "正在提交...");
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        // On failure the activity stays open with the text intact, so the user can
                        // submit again.
                        submitting = false;
                        LoadingDialog.dismissDialog();
                        ToastUtil.showDefaultToast(activity, "发布帖子失败，请重新操作！", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
                        // Cleared before the body is checked, so a rejected or empty response also
                        // allows another attempt.
                        submitting = false;
                        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                            JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            // Only status "1" counts as success; any other status shows the
                            // failure toast and leaves the screen open.
                            if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
                                ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                                //返回刷新信号
                                activity.setResult(Activity.RESULT_OK, null);
                                //刷新首页的EventBus
                                de.greenrobot.event.EventBus.getDefault().post(AppConstants.EVENT_POST_PUBLISHED);
                                // setResult and the EventBus post come before finish, so both the
                                // caller and any subscribers learn of the new post.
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
        // Same flow as sendToModule, but without Dcode, and a success posts no EventBus event.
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
                                activity.setResult(Activity.RESULT_OK, null);
                                activity.finish();
                                MCRPStudentApplication.getInstance().applyRightTransition(activity);
                            }
                            else {
                                ToastUtil.showDefaultToast(activity, "发布帖子失败，请重新操作！", Toast.LENGTH_SHORT);
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                });

    }

    /**
     * 投票评论
     */
    private void sendVoteComment(long voteid, String content) {
        // Posts a comment on the vote with the given id; the flow matches the other senders, with
        // comment-specific failure messages.
        ApiClient.getInstance().createVoteComment(MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(), voteid, content, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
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
                        ToastUtil.showDefaultToast(activity, "发布评论失败，请重新操作！", Toast.LENGTH_SHORT);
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
                                MCRPStudentApplication.getInstance().applyRightTransition(activity);
                            } else {
                                ToastUtil.showDefaultToast(activity, "发布评论失败，请重新操作！", Toast.LENGTH_SHORT);
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                });

    }

    /**
     * 公告评论
     */
    private void sendNoticeComment(long noticeid, String content) {
        // Posts a comment on the notice with the given id, using the same callback flow as
        // sendVoteComment.
        ApiClient.getInstance().commentCircleNotice(MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(), noticeid, content, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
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
                        ToastUtil.showDefaultToast(activity, "发布评论失败，请重新操作！", Toast.LENGTH_SHORT);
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
                                MCRPStudentApplication.getInstance().applyRightTransition(activity);

                            } else {
                                ToastUtil.showDefaultToast(activity, "发布评论失败，请重新操作！", Toast.LENGTH_SHORT);
                            }
                        }
                        LoadingDialog.dismissDialog();
                    }
                });
    }
}
