/*
 * Opens a detail screen whose top bar shows a fixed title.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;

public class SchoolCultureDetailActivity extends BaseActivity {


    @Bind(R.id.topbar_title)
    TextView topbarTitle;
    @Bind(R.id.leftButton)
    Button leftButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_culture_detail);
        // Runs after setContentView so the @Bind fields resolve against the inflated layout;
        // otherwise topbarTitle stays null.
        ButterKnife.bind(this);
        topbarTitle.setText("校园风景");
    }
}
