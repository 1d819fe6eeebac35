/*
 * Hosts one list fragment chosen from the intent. A circle's activity list is used when "circleid"
 * is given, ActListFragment when type is SCHOOL_ACT_WALL, and otherwise two tabs switch between
 * created and joined activities. The list counts as stale after a create or join broadcast, or
 * when a detail screen opened from the list leaves updatedActInfo behind. onResume then rebuilds
 * the fragment for the current tab, and it clears the static pair on every resume.
 */
package com.dorbelor.pm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.fragment.ActListFragment;
import com.dorbelor.pm.fragment.ActivityListFragment;
import com.dorbelor.pm.fragment.MyActivitiesFragment;
import com.dorbelor.pm.fragment.MyJoinedActFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ActDetailInfo;
import com.dorbelor.pm.util.AppConstants;

/**
 * 我的活动：我发起的(MyActivitiesFragment) / 我参加的(MyJoinedActFragment)两页；
 * 带 circleid 时为该社团的活动墙(ActivityListFragment)，type 为 SCHOOL_ACT_WALL 时为我参加的活动(ActListFragment)。
 * 从列表打开的活动详情返回(或有活动新建/报名)后重新加载。
 */
public class ActManageActivity extends BaseActivity implements View.OnClickListener {
	/** ActDetailActivity(from=1) 返回时留下的活动 */
	public static ActDetailInfo updatedActInfo;
	/** 列表中点开了活动详情 */
	public static boolean isDetailOpened;

	/**
	 * A value of -1 means no circle was given.
	 */
	private long circleId;
	private int type;
	/**
	 * Index of the last shown tab, reused when the list is rebuilt.
	 */
	private int tab;
	/**
	 * Set by the broadcast receiver and cleared when the list is rebuilt.
	 */
	private boolean changed;

	private final BroadcastReceiver actReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			changed = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_manage);
		circleId = getIntent().getLongExtra("circleid", -1);
		type = getIntent().getIntExtra("type", AppConstants.MY_ACT_TYPE);
		findViewById(R.id.leftButton).setOnClickListener(this);
		findViewById(R.id.rightButton).setVisibility(View.GONE);
		findViewById(R.id.btn_created_acts).setOnClickListener(this);
		findViewById(R.id.btn_joined_acts).setOnClickListener(this);
		// The tab bar appears only in the personal mode, which has no circle and is not the
		// activity wall.
		boolean tabs = circleId == -1 && type != AppConstants.SCHOOL_ACT_WALL;
		findViewById(R.id.llyt_tabs).setVisibility(tabs ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.topbar_title)).setText(circleId != -1 ? "社团活动" : tabs ? "我的活动" : "我参加的活动");
		IntentFilter filter = new IntentFilter("NewCreateActAction");
		filter.addAction("NewJoinActAction");
		registerReceiver(actReceiver, filter);
		// These statics are shared by every instance, so they are reset here to keep leftovers
		// from an earlier screen from forcing a reload.
		isDetailOpened = false;
		updatedActInfo = null;
		showList(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopening a detail and coming back with no updated activity does not reload the list.
		if (changed || (isDetailOpened && updatedActInfo != null)) {
			changed = false;
			showList(tab);
		}
		// Cleared on every resume, so each visit to a detail screen is counted once.
		isDetailOpened = false;
		updatedActInfo = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(actReceiver);
	}

	/**
	 * Builds a new fragment on each call and replaces the container's content, so a reload is
	 * always a fresh fragment. In circle or wall mode the index only sets the selected state of
	 * the tab buttons.
	 */
	private void showList(int index) {
		tab = index;
		Fragment fragment;
		if (circleId != -1) {
			fragment = new ActivityListFragment();
		} else if (type == AppConstants.SCHOOL_ACT_WALL) {
			fragment = new ActListFragment();
		} else if (index == 0) {
			MyActivitiesFragment created = new MyActivitiesFragment();
			// Created activities use display mode 1 and joined ones use 0.
			created.setDisplayMode(1);
			fragment = created;
		} else {
			MyJoinedActFragment joined = new MyJoinedActFragment();
			joined.setDisplayMode(0);
			fragment = joined;
		}
		findViewById(R.id.btn_created_acts).setSelected(index == 0);
		findViewById(R.id.btn_joined_acts).setSelected(index == 1);
		getSupportFragmentManager().beginTransaction().replace(R.id.flyt_content, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
			break;
		case R.id.btn_created_acts:
			showList(0);
			break;
		case R.id.btn_joined_acts:
			showList(1);
			break;
		}
	}
}
