package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.fragment.SchoolInFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.SchoolModuleInfo;

/** 一个校外版块(extra "module")的帖子,由 SchoolInFragment 按版块读取和发帖 */
public class SchoolOutDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_fragment);
        SchoolModuleInfo module = (SchoolModuleInfo) getIntent().getSerializableExtra("module");
        ((TextView) findViewById(R.id.topbar_title)).setText(module == null ? "" : module.getName());
        findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                MCRPStudentApplication.getInstance2().applyRightTransition(SchoolOutDetailActivity.this);
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, new SchoolInFragment()).commit();
        }
    }
}
