/*
 * Hosts exactly one fragment, which the subclass supplies through createFragment(), in a frame
 * below a shared top bar; the bar and its right button start hidden, and the left button closes
 * the page with the right-side transition.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;

/**
 * 只放一个Fragment的页面：子类在 createFragment() 里给出它（可以先用 showTopBar 打开公共顶栏）。
 * 顶栏默认隐藏，多数Fragment自带顶栏。
 */
public abstract class SingleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_for_fragment);
		findViewById(R.id.topbar).setVisibility(View.GONE);
		findViewById(R.id.rightButton).setVisibility(View.GONE);
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				MCRPStudentApplication.getInstance().applyRightTransition(SingleActivity.this);
			}
		});
		// createFragment() 每次都调用（子类在里面设置顶栏）；恢复时Fragment已由系统重建，不再重复添加
		Fragment fragment = createFragment();
		// A null fragment leaves the frame empty, and the frame check keeps a restored instance
		// from stacking a second copy over the one the system recreated.
		if (fragment != null && getSupportFragmentManager().findFragmentById(R.id.frame_layout) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, fragment).commit();
		}
	}

	public abstract Fragment createFragment();

	/** 显示公共顶栏并设置标题 */
	protected void showTopBar(String title) {
		// The views exist only after setContentView in onCreate, so calling this before that point
		// finds no top bar.
		findViewById(R.id.topbar).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.topbar_title)).setText(title);
	}
}
