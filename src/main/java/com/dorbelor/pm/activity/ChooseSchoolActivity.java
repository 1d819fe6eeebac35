/*
 * Shows ChooseSchoolFragment inside the generic fragment layout under a top bar titled "选择学校".
 * ButterKnife binds the title and back button, and the back button closes the screen with the
 * right-slide transition.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.fragment.ChooseSchoolFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;

public class ChooseSchoolActivity extends BaseActivity {
    @Bind(R.id.topbar_title)
    TextView topbarTitle;
    @Bind(R.id.leftButton)
    Button leftButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_fragment);
        // Binding must come after setContentView, otherwise the bound views are null and setting
        // the title fails.
        ButterKnife.bind(this);
        topbarTitle.setText("选择学校");
        ChooseSchoolFragment chooseSchoolFragment=new ChooseSchoolFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.frame_layout,chooseSchoolFragment).commit();
    }

    /**
     * ButterKnife wires this method to the back button at bind time, so no click listener is set
     * by hand.
     */
    @OnClick(R.id.leftButton)
   public  void exit(){
        finish();
        MCRPStudentApplication.getInstance().applyRightTransition(this);
    }
}
