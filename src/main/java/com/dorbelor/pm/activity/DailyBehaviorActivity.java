/*
 * Hosts a DailyBehaviorFragment in a container screen with a top bar. onCreate sets the layout
 * before ButterKnife.bind so the title and back button fields resolve, then adds the fragment to
 * frame_layout. The back button finishes the screen with the right-side transition.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.fragment.DailyBehaviorFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;

public class DailyBehaviorActivity extends BaseActivity {

	@Bind(R.id.topbar_title)
	TextView topbarTitle;
	@Bind(R.id.leftButton)
	Button leftButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_for_fragment);
		ButterKnife.bind(this);

		topbarTitle.setText("日常行为查询");

		DailyBehaviorFragment dailyBehaviorFragment = new DailyBehaviorFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, dailyBehaviorFragment).commit();
	}

	@OnClick(R.id.leftButton)
	public void exit() {
		this.finish();
		MCRPStudentApplication.getInstance().applyRightTransition(this);
	}
}
