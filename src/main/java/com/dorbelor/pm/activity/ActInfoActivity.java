/*
 * Shows the full details of one activity, taken from the "actDetailInfo" serializable extra, as a
 * set of labelled text views, and closes at once when that extra is absent.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ActDetailInfo;
import com.dorbelor.pm.util.ActTypeFormatter;
import com.dorbelor.pm.util.DateUtils;

/** 活动的完整信息(活动详情页传来的 actDetailInfo) */
public class ActInfoActivity extends BaseActivity {
    /**
     * Start and end times are parsed with TIME_IN and shown with TIME_OUT, which drops the
     * seconds.
     */
    private static final String TIME_IN = "yyyy-MM-dd HH:mm:ss", TIME_OUT = "yyyy/MM/dd HH:mm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_info);
        ((TextView) findViewById(R.id.topbar_title)).setText("活动信息");
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The right-slide transition is applied after finish so that it animates this
                // screen's exit.
                MCRPStudentApplication.getInstance().applyRightTransition(ActInfoActivity.this);
            }
        });
        ActDetailInfo info = (ActDetailInfo) getIntent().getSerializableExtra("actDetailInfo");
        // Nothing can be shown without the extra, so the screen closes before any field is read.
        if (info == null) {
            finish();
            return;
        }
        setText(R.id.tv_act_name, info.getActname());
        setText(R.id.tv_act_type, "类型:" + ActTypeFormatter.getTypeName(info.getActtype()));
        setText(R.id.tv_act_time, "时间:" + DateUtils.convertFormat(info.getActstarttime(), TIME_IN, TIME_OUT)
                + " - " + DateUtils.convertFormat(info.getActendtime(), TIME_IN, TIME_OUT));
        setText(R.id.tv_act_place, "地点:" + info.getActplace());
        setText(R.id.tv_act_organizer, "发起人:" + info.getUsername());
        // The checkpass count is shown as the number of people signed up.
        setText(R.id.tv_act_num, "已报名:" + info.getCheckpass() + "人");
        setText(R.id.tv_act_details, info.getActdetails());
    }

    /**
     * Turns a null into empty text. The labelled lines are never null because the label is
     * concatenated first, so this only matters for the name and the details.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text == null ? "" : text);
    }
}
