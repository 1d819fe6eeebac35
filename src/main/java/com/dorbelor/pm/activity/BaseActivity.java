/*
 * Base activity, extended here by AddVoteThemeActivity and BindPhoneActivity, that shares
 * lifecycle handling. Each instance joins ActivityStackManager and registers a receiver for the
 * forced-offline and removed-from-group broadcasts in onCreate, and undoes both in onDestroy.
 * MobclickAgent resume and pause calls bracket the visible period. A forced-offline broadcast that
 * arrives while the app is not in the foreground is remembered in pendingForcedOffline and shown
 * on the next onResume. Subclasses set checkNetworkOnResume to have the no-network banner
 * refreshed on every resume.
 */
package com.dorbelor.pm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.Button;

import cn.zenlatra.util.ActivityStackManager;
import cn.zenlatra.util.AppStateUtils;

import com.pelnodor.mcrp_student.R;
import com.umeng.analytics.MobclickAgent;
import com.dorbelor.pm.util.NetworkUtils;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.service.ExamRemindService;
import com.dorbelor.pm.widget.ActionSheetDialog;

public class BaseActivity extends FragmentActivity {

	private ActionForcedOfflineComeReceiver forcedOfflineReceiver;
	/**
	 * Cached because a ViewStub removes itself from the layout when first made visible, after
	 * which findViewById on its id no longer finds it; the cached reference still toggles the
	 * inflated view.
	 */
	private ViewStub tabbarViewStub = null;

	/**
	 * Set by subclasses to run showNetWorkConnectError on each onResume; reset in onDestroy.
	 */
	protected boolean checkNetworkOnResume = false;
	private boolean pendingForcedOffline = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pendingForcedOffline = false;
		ActivityStackManager.getInstance().addActivity(this);
		forcedOfflineReceiver = new ActionForcedOfflineComeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("StudentForcedOfflineCome");
		intentFilter.addAction("DelGroupMemberCome");
		registerReceiver(forcedOfflineReceiver, intentFilter);
	}

	protected void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
		Log.d("BaseActivity", this.getClass().getName());

		// Shows the dialog deferred by the receiver, then clears the flag so it appears once per
		// deferred broadcast.
		if (pendingForcedOffline) {
			showForcedOfflineDialog();
			pendingForcedOffline = false;
		}
		if(checkNetworkOnResume){
			showNetWorkConnectError(null);
		}
	}

	/**
	 * Same visibility rule as showNetWorkConnectError, but it only looks in the activity's own
	 * layout and does not wire the settings button.
	 */
	protected void updateTabbarVisibility() {
		if (tabbarViewStub == null) {
			tabbarViewStub = (ViewStub) findViewById(R.id.tabbar_viewstub);
		}

		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())){
			if (tabbarViewStub != null) {
				tabbarViewStub.setVisibility(View.VISIBLE);
			}
		} else {
			if (tabbarViewStub != null) {
				tabbarViewStub.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Takes the stub from fragmentView when given, caching it in that view's tag so later calls
	 * for the same fragment skip the lookup; otherwise it falls back to the cached field or the
	 * activity layout. With no network it shows the banner and points its button at the system
	 * settings screen.
	 */
	public void showNetWorkConnectError(View fragmentView) {
		if (fragmentView != null) {
			if (fragmentView.getTag() instanceof ViewStub) {
				tabbarViewStub = (ViewStub) fragmentView.getTag();
			} else {
				tabbarViewStub = (ViewStub) fragmentView
						.findViewById(R.id.tabbar_viewstub);
				fragmentView.setTag(tabbarViewStub);
			}
		}
		if(tabbarViewStub == null){
			tabbarViewStub = (ViewStub) findViewById(R.id.tabbar_viewstub);
		}

		if (tabbarViewStub != null) {

			if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				tabbarViewStub.setVisibility(View.VISIBLE);
				// The button is looked up in the activity's layout, not in fragmentView.
				Button viewstub_message_button = (Button) findViewById(R.id.viewstub_message);
				viewstub_message_button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent("android.settings.SETTINGS"));
					}
				});
			} else {
				tabbarViewStub.setVisibility(View.GONE);

			}
		}
	}

	protected void onPause() {
		super.onPause();
		// 统计时长
		MobclickAgent.onPause(this);
		Log.d("BaseActivity", this.getClass().getName());
	}

	protected void onDestroy() {
		super.onDestroy();
		Log.d("BaseActivity", this.getClass().getName());
		ActivityStackManager.getInstance().removeActivity(this);
		// Matches the registration in onCreate; each instance registers exactly one receiver.
		unregisterReceiver(forcedOfflineReceiver);
		checkNetworkOnResume = false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes with RESULT_OK; repeats and all other keys return
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_OK);
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
			return true;
		}
		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 不保存界面状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	public class ActionForcedOfflineComeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions act only while the app is in the foreground; in the background a
			// forced-offline event is deferred and a group-removal event is dropped.
			if (AppStateUtils.isAppOnForeground(BaseActivity.this)) {
				if ("StudentForcedOfflineCome".equals(intent.getAction())) {
					Log.d("BaseActivity", "ConstantUtil2.ActionForcedOfflineCome");
					showForcedOfflineDialog();
				}else if("DelGroupMemberCome".equals(intent.getAction())){
					String groupName = null;
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						groupName = bundle.getString("groupName");
					}
					// groupName stays null when the extra is missing, and the concatenation then
					// prints null.
					String noteString = "你已经被踢出群组:" + groupName;
					showNoteDialog(noteString);
				}
			}else if ("StudentForcedOfflineCome".equals(intent.getAction())) {
				pendingForcedOffline = true;
			}
		}
	}
	


	protected void showForcedOfflineDialog(){
		// Stops ExamRemindService before asking, so reminders end even if the dialog is cancelled.
		Intent intent = new Intent(getApplicationContext(),ExamRemindService.class);
		stopService(intent);
		ActionSheetDialog.showConfirmDialog(BaseActivity.this, null, getString(R.string.dialog_offline_message), null, null, new ActionSheetDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				//清除数据
				MCRPStudentApplication.getInstance().logout(true);
				// After logout, opens the number login screen and finishes this activity; onCancel
				// does nothing.
				Intent intent = new Intent(BaseActivity.this,LoginByNumberActivity.class);
				startActivity(intent);
				finish();
			}
			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Shows noteString as a notice; both callbacks are empty.
	 */
	protected void showNoteDialog(String noteString){
		ActionSheetDialog.showConfirmDialog(BaseActivity.this, null, noteString, null, null, new ActionSheetDialog.ConfirmListener() {
			@Override
			public void onConfirm() {

			}
			@Override
			public void onCancel() {
			}
		});
	}

}
