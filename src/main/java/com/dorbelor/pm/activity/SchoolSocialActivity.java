package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.fragment.SchoolOutFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;

/** 校外交友:各校外版块的列表(SchoolOutFragment),点版块进 SchoolOutDetailActivity */
public class SchoolSocialActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_fragment);
        ((TextView) findViewById(R.id.topbar_title)).setText("校外交友");
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                MCRPStudentApplication.getInstance2().applyRightTransition(SchoolSocialActivity.this);
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, new SchoolOutFragment()).commit();
        }
    }
}
