/*
 * Lets the user score an activity from 1 to 5 stars and add optional text, then posts both through
 * createActivityScore. On status "1" it shows a toast, brings an ActDetailActivity opener back to
 * the front with the new score when "sourceActivity" names it, and closes. On any failure it shows
 * a toast and keeps the screen open so the user can retry.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.util.ApiClient;

import cn.zenlatra.media.ToastUtil;

/** 给活动评分(1~5 星)并写评价;提交成功后回到活动详情,它据 isComment/myScore 更新评分 */
public class CommentSendActivity extends BaseActivity implements View.OnClickListener {
    private RatingBar scoreBar;
    private EditText contentInput;
    private long actId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_send);
        // Defaults to 0 when the extra is missing, and that id is still sent.
        actId = getIntent().getLongExtra("actid", 0);
        ((TextView) findViewById(R.id.topbar_title)).setText("活动评分");
        findViewById(R.id.leftButton).setOnClickListener(this);
        Button sendButton = (Button) findViewById(R.id.rightButton);
        sendButton.setText("提交");
        sendButton.setOnClickListener(this);
        scoreBar = (RatingBar) findViewById(R.id.rb_score);
        contentInput = (EditText) findViewById(R.id.edtTxt_content);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftButton) {
            finish();
            MCRPStudentApplication.getInstance().applyRightTransition(this);
            return;
        }
        // A fractional rating is cut down, so 3.5 stars sends 3. A score of 0 means nothing was
        // rated yet.
        final int score = (int) scoreBar.getRating();
        if (score == 0) {
            ToastUtil.showDefaultToast(this, "请先评分", Toast.LENGTH_SHORT);
            return;
        }
        // The text is trimmed and may be empty, and it is still sent.
        ApiClient.getInstance().createActivityScore(MCRPStudentApplication.getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(), actId, score, contentInput.getText().toString().trim(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JsonStatus status = JSON.parseObject(responseInfo.result, JsonStatus.class);
                        // A body that parses to no object gives a generic failure toast. Otherwise
                        // the server's message is shown.
                        if (status == null || !"1".equals(status.getStatus())) {
                            ToastUtil.showDefaultToast(CommentSendActivity.this,
                                    status == null ? "评分失败" : status.getMessage(), Toast.LENGTH_SHORT);
                            return;
                        }
                        ToastUtil.showDefaultToast(CommentSendActivity.this, "评分成功", Toast.LENGTH_SHORT);
                        if ("ActDetailActivity".equals(getIntent().getStringExtra("sourceActivity"))) {
                            // CLEAR_TOP together with SINGLE_TOP reuses the existing detail screen
                            // in the task and delivers isComment and myScore to it, instead of
                            // stacking a second copy.
                            startActivity(new Intent(CommentSendActivity.this, ActDetailActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    .putExtra("isComment", true).putExtra("myScore", score));
                        }
                        // Closes whether or not the detail screen was brought forward.
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.showDefaultToast(CommentSendActivity.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT);
                    }
                });
    }
}
