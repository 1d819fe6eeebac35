/*
 * Static helpers that open a sheet for choosing a post type, start the post screen and publish a
 * vote. showPostDialog shows a bottom sheet whose four post buttons each dismiss it and call
 * startPostActivity with an index from 1 to 4, while cancel only dismisses it. startPostActivity
 * passes the id, index and status as extras and starts PostActivity for a result with request code
 * 10. publishVote sends the theme with the current user id and session key, and opens
 * VoteDetailActivity when the reply's status is "1".
 */
package com.dorbelor.pm.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.zenlatra.media.ToastUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.PostActivity;
import com.dorbelor.pm.activity.VoteDetailActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Theme;
import com.dorbelor.pm.widget.ActionSheetDialog;

public class PostLauncher {

    /**
     * The id and postStatus are captured by the listeners and forwarded unchanged; the sheet stays
     * open until one of its buttons is pressed.
     */
    public static void showPostDialog(final Activity activity, final String id, final int postStatus) {
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_post_layout, null);
        final Dialog dialog = ActionSheetDialog.showViewDialog(activity, view, Gravity.BOTTOM);
        view.findViewById(R.id.btn_post_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before launching keeps the sheet from remaining over the activity
                // when the user returns.
                dialog.dismiss();
                // The text button maps to index 1, album to 2, photo to 3 and video to 4; these
                // must match whatever reads the Post_Index extra.
                startPostActivity(activity, id, 1, postStatus);
            }
        });
        view.findViewById(R.id.btn_post_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startPostActivity(activity, id, 2, postStatus);
            }
        });
        view.findViewById(R.id.btn_post_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startPostActivity(activity, id, 3, postStatus);
            }
        });
        view.findViewById(R.id.btn_post_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startPostActivity(activity, id, 4, postStatus);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * 发布新建的投票，成功后打开投票详情
     */
    public static void publishVote(final Activity activity, Theme theme) {
        ApiClient.getInstance().createVote(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), theme, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Every failure shows the same retry message, whatever the cause.
                ToastUtil.showDefaultToast(activity, "发布投票失败，请重试……", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The reply's message is shown whatever its status.
                JSONObject json = JSON.parseObject(responseInfo.result);
                ToastUtil.showDefaultToast(activity, json.getString("message"), Toast.LENGTH_SHORT);
                if ("1".equals(json.getString("status"))) {
                    Intent intent = new Intent(activity, VoteDetailActivity.class);
                    // The data field is read as the new vote's id; fastjson's getLongValue yields
                    // 0 when it is missing.
                    intent.putExtra("Vote_Id", json.getLongValue("data"));
                    activity.startActivity(intent);
                    MCRPStudentApplication.getInstance().applyLeftTransition(activity);
                }
            }
        });
    }

    public static void startPostActivity(Activity activity, String id, int postIndex, int postStatus) {
        Intent intent = new Intent(activity, PostActivity.class);
        intent.putExtra("Post_Index", postIndex);
        intent.putExtra("Post_Id", id);
        intent.putExtra("Post_Status", postStatus);
        // The calling activity receives the result in onActivityResult under request code 10.
        activity.startActivityForResult(intent, 10);
        MCRPStudentApplication.getInstance().applyLeftTransition(activity);
    }

}
