/*
 * Loads a single campus notice by the id passed in the "id" extra and shows its title, publish
 * time and content. onCreate reads the id, wires the back button and starts the request. On a
 * successful response with status "1" and non-null data, the notice is stored in a field and
 * showDetail fills the text views. Failures and other statuses leave the views unchanged.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonResultSchoolMsgDetail;
import com.dorbelor.pm.models.SchoolMessage;

public class CampusNotificationDetailActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.topbar_title)
    TextView topbarTitle;

    @Bind(R.id.leftButton)
    Button leftButton;

    @Bind(R.id.tv_title)
    TextView tvTitle;

    @Bind(R.id.tv_time)
    TextView tvTime;

    @Bind(R.id.tv_content)
    TextView tvContent;

    /**
     * Set from the intent extra, or -1 when the extra is absent; it is sent to the API as is.
     */
    private int noticeId;
    /**
     * Assigned only from a successful response; showDetail reads it and so must run after that
     * assignment.
     */
    private SchoolMessage notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_notification_detail);
        ButterKnife.bind(this);

        Intent intent = this.getIntent();
        if (intent != null) {
            noticeId = intent.getIntExtra("id", -1);
        }

        topbarTitle.setText("通知详情");

        leftButton.setOnClickListener(this);

        loadDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                // finish comes before the transition call so the slide-right animation applies to
                // closing this screen.
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                break;
        }
    }

    private void showDetail() {
        tvTitle.setText(notice.getTitle());
        // Reformats the publish time from "yyyy-MM-dd HH:mm:ss" to "yyyy/MM/dd HH:mm", which drops
        // the seconds and uses slashes.
        tvTime.setText(DateUtils.convertFormat(notice.getPublishTime(), "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm"));
        tvContent.setText(notice.getContent());
    }

    private void loadDetail() {
        ApiClient.getInstance().getMessageById(MCRPStudentApplication.getInstance().getCurrentUserId(),
                MCRPStudentApplication.getInstance().getSessionKey(), noticeId,
                new RequestCallBack<String>() {
                    // Errors are ignored here, so the fields keep whatever text the layout
                    // defines.
                    @Override
                    public void onFailure(HttpException exception, String s) {
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                        com.lidroid.xutils.util.LogUtils.i(responseinfo.result);
                        try {
                            JsonResultSchoolMsgDetail result = com.alibaba.fastjson.JSON.parseObject(
                                    responseinfo.result, JsonResultSchoolMsgDetail.class);
                            if (result.getStatus().equals("1")) {
                                // A missing data object leaves the views untouched instead of
                                // calling showDetail with a null notice.
                                if(result.getData() != null) {
                                    notice = result.getData();
                                    showDetail();
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or field error is only printed, and the screen stays as it
                            // was.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
