package com.dorbelor.pm.main;

import de.greenrobot.event.EventBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenlatra.media.LocationHelper;

import com.alibaba.fastjson.JSON;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import cn.zenlatra.util.ActivityStackManager;
import com.dorbelor.pm.activity.BaseActivity;
import com.dorbelor.pm.activity.QRCodeResultActivity;
import com.dorbelor.pm.activity.SettingDetailActivity;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.UpgradeManager;
import com.dorbelor.pm.fragment.CampusInFragment;
import com.dorbelor.pm.fragment.MessageAndContactsFragment;
import com.dorbelor.pm.fragment.MyProfileFragment;
import com.dorbelor.pm.fragment.SchoolFragment;
import com.dorbelor.pm.models.BlackListFriend;
import com.dorbelor.pm.models.JsonNewUserInfo;
import com.dorbelor.pm.models.JsonResultBlackUser;
import com.dorbelor.pm.models.NewUserInfo;
import com.dorbelor.pm.widget.ActionSheetDialog;

import java.util.ArrayList;

public class MCRPStudentMainActivity extends BaseActivity {

	/**
	 * 4个Tab的按钮
	 */
	private Button[] tabButtons;
	/**
	 * 4个Fragment
	 */
	private Fragment[] tabFragments;

	private MessageAndContactsFragment messageFragment;

	private SchoolFragment schoolFragment;
	private CampusInFragment campusInFragment;
	private MyProfileFragment settingFragment;

	/**
	 * 当前Tab下标
	 */
	private int currentTabIndex;
	private int pendingTabIndex;

	/**
	 * 双击返回退出
	 */
	private long lastBackPressTime = 0L;
	/**
	 * Static, so the pending friend request flag outlives this activity; onCreate restores the tip
	 * from it.
	 */
	public static boolean hasNewFriendRequest = false;
	// 信息提示
	TextView messageTipView;
	TextView contactTipView;
	AddFriendReceiver addFriendReceiver;
	int unreadMessageCount;
	boolean hasUnreadNotice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before initViews, which reads currentTabIndex to mark the starting button.
		initFragments();
		initViews();
		addFriendReceiver = new AddFriendReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("adduser_name");
		filter.addAction("clear_notice");
		filter.addAction("NetWorkErrorAction");
		filter.addAction("ConnectedAction");
		registerReceiver(addFriendReceiver, filter);
		EventBus.getDefault().register(this);
		UpgradeManager.getInstance().checkUpdate(this);
		fetchUserInfo();
		fetchBlackList();
		AddFriendManager.getInstance().connect();
		LocationHelper.stop();
		updateTabbarVisibility();
		setTipVisible(1, hasNewFriendRequest);
	}

	private void initViews() {
		tabButtons = new Button[4];
		tabButtons[0] = (Button) findViewById(R.id.btn_school);
		tabButtons[1] = (Button) findViewById(R.id.btn_message);
		tabButtons[2] = (Button) findViewById(R.id.btn_school_inout);
		tabButtons[3] = (Button) findViewById(R.id.btn_setting);

		messageTipView = (TextView) findViewById(R.id.tv_message_tips);
		contactTipView = (TextView) findViewById(R.id.tv_contact_tips);
		tabButtons[currentTabIndex].setSelected(true);
	}

	/**
	 * The tabFragments order must match the button indices in initViews and onTabSelect: 0 school,
	 * 1 message, 2 campus in/out, 3 setting. settingFragment is not added here; selectTab adds it
	 * later.
	 */
	private void initFragments() {
		messageFragment = new MessageAndContactsFragment();
		settingFragment = new MyProfileFragment();
		schoolFragment = new SchoolFragment();
		campusInFragment = new CampusInFragment();
		tabFragments = new Fragment[] { schoolFragment, messageFragment,
				campusInFragment, settingFragment };

		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, messageFragment).commit();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, campusInFragment).commit();

		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, schoolFragment).commit();

		currentTabIndex = 0;

	}

	/**
	 * 切换Tab
	 * 
	 * @param view
	 */
	public void onTabSelect(View view) {
		// An unknown view id leaves pendingTabIndex unchanged, so the previous pending tab is
		// selected again.
		switch (view.getId()) {
		case R.id.btn_school:
			pendingTabIndex = 0;
			break;
		case R.id.btn_message:
			pendingTabIndex = 1;
			break;
		case R.id.btn_school_inout:
			pendingTabIndex = 2;
			break;
		case R.id.btn_setting:
			pendingTabIndex = 3;
			break;
		}

		selectTab(pendingTabIndex);

	}

	/**
	 * Switches the visible fragment by hiding every added fragment and then showing the target. A
	 * fragment not added yet, such as settingFragment, is added on its first selection. Button
	 * states are updated even when index is already current.
	 */
	private void selectTab(int index) {
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			for (Fragment f : tabFragments) {
				if (f.isAdded()) {
					trx.hide(f);
				}

			}
			if (!tabFragments[index].isAdded()) {
				trx.add(R.id.fragment_container, tabFragments[index]);
			}
			trx.show(tabFragments[index]).commit();
		}

		// Deselect the old button before selecting the new one, so reselecting the current tab
		// leaves its button selected.
		tabButtons[currentTabIndex].setSelected(false);
		tabButtons[index].setSelected(true);
		currentTabIndex = index;
	}

	public void showSchoolInOut() {
		selectTab(2);
		campusInFragment.selectTab(2);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// A missing "index" extra falls back to tab 0. An index outside 0..3 throws inside
			// selectTab, and the catch below swallows it.
			int selectIndex = intent.getIntExtra("index", 0);
			intent.getIntExtra("child", 0);
			selectTab(selectIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Lets later getIntent() calls see this intent instead of the launch intent.
		setIntent(intent);
	}

	/**
	 * Runs on the UI thread so callers on any thread can touch the views. Tab 0 drives
	 * messageTipView, which stays visible while a friend request or an unread notice is pending,
	 * even with a count of 0. Tab 1 drives contactTipView.
	 */
	public void setTipCount(final int tabIndex, final int count) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (tabIndex == 0) {
					unreadMessageCount = count;
					if (count <= 0 && hasNewFriendRequest == false && hasUnreadNotice==false) {
						messageTipView.setVisibility(View.GONE);
					} else {
						messageTipView.setVisibility(View.VISIBLE);
					}
				} else if (tabIndex == 1) {
					if (count <= 0) {
						contactTipView.setVisibility(View.GONE);
					} else {
						contactTipView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * 设置tip的出现和关闭
	 * 
	 * @param tabIndex
	 *            0为消息，1为联系人
	 * @param isShow
	 *            true，是出现，false是关闭
	 */
	public void setTipVisible(final int tabIndex, final boolean isShow) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (tabIndex == 0) {
					messageTipView
							.setVisibility(isShow ? View.VISIBLE : View.GONE);
				} else if (tabIndex == 1) {
					// Tab 1 updates messageTipView, not contactTipView. It stays visible while
					// unreadMessageCount is above 0, even when isShow is false.
					if (isShow || unreadMessageCount > 0) {
						messageTipView.setVisibility(View.VISIBLE);
					} else {
						messageTipView.setVisibility(View.GONE);
					}

					messageFragment.showUnread(isShow);
				}
			}
		});
	}
	/**
	 * EventBus delivers String events here on the main thread. The count passed is only a flag,
	 * for example "newnotice" sets unreadMessageCount to 1.
	 */
	public void onEventMainThread(String eventStr){
		if(eventStr.equals("newnotice")){
			hasUnreadNotice = true;
			setTipCount(0,1);
		}else if(eventStr.equals("cleannotice")){
			hasUnreadNotice = false;
			setTipCount(0,0);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Allows a two second window. A second press 1500 ms after the first finishes the
			// activity, while a press after 2500 ms only shows the toast again.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(this, "再按一下退出程序", Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();

			}
			// Back presses are always consumed here, so the default back handling never runs.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onCreate. Both must be undone here, or the receiver and
		// subscriber stay registered after the activity is gone.
		unregisterReceiver(addFriendReceiver);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 调用接口获取用户最新个人资料
	 */
	private void fetchUserInfo() {
		ApiClient.getInstance().getMyInfo(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				com.lidroid.xutils.util.LogUtils.e(msg);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				com.lidroid.xutils.util.LogUtils.e(responseInfo.result);
				if (!TextUtils.isEmpty(responseInfo.result)) {
					final JsonNewUserInfo jsonUserInfo = JSON.parseObject(responseInfo.result,
							JsonNewUserInfo.class);
					// A status of "1" counts as success; any other value is ignored silently.
					if (jsonUserInfo.getStatus().equalsIgnoreCase("1")) {
						final NewUserInfo mNewUserInfo = jsonUserInfo.getData();
						if (mNewUserInfo != null) {
							// The school and subject names come from the application and overwrite
							// what the response carried.
							mNewUserInfo.setSchoolName(MCRPStudentApplication.getInstance().getSchoolName());
							mNewUserInfo.setSubjectName(MCRPStudentApplication.getInstance().getSubjectName());
							MCRPStudentApplication.getInstance().setUserInfo(mNewUserInfo);
							
							String account = MCRPStudentApplication.getInstance().getPreferences().getString("userinfo_account", "");
							int type       = MCRPStudentApplication.getInstance().getPreferences().getInt("fromtype", 0);
							if(!TextUtils.isEmpty(account) && 
									!TextUtils.isEmpty(mNewUserInfo.getIcon()) && type==0) {
								MCRPStudentApplication.getInstance().getPreferences().edit()
								.putString(account+"_icon", mNewUserInfo.getIcon()).commit();
							}
							// Defaults to true, so the bind prompt appears on every launch until
							// the user picks "later" for this owner id. A null mobile skips the
							// prompt; only a blank one triggers it.
							boolean isBindMobile = MCRPStudentApplication.getInstance().getPreferences().getBoolean("userinfo_isBindMobile_"+mNewUserInfo.getOwnerid(), true);
							if(isBindMobile && !isFinishing() && mNewUserInfo != null && mNewUserInfo.getMobile() != null && TextUtils.isEmpty(mNewUserInfo.getMobile().trim())) {
								ActionSheetDialog.showConfirmDialog(MCRPStudentMainActivity.this, null, "绑定手机号可以用于登录校叮当以及找回密码!", "前去绑定", "以后再说", new ActionSheetDialog.ConfirmListener() {
									
									@Override
									public void onCancel() {
										MCRPStudentApplication.getInstance().getPreferences().edit()
										.putBoolean("userinfo_isBindMobile_"+mNewUserInfo.getOwnerid(), false).commit();
									}
									
									@Override
									public void onConfirm() {
										Intent intent = new Intent(MCRPStudentMainActivity.this, SettingDetailActivity.class);
										intent.putExtra("setting_index", 5);
										MCRPStudentMainActivity.this.startActivity(intent);
										ActivityStackManager.getInstance().addActivity(MCRPStudentMainActivity.this);
									}
								});	
							}
							
						}
					}

				}
			}
			
		});
	}
	private void fetchBlackList() {
		// Requests page 1 with a page size of 9999 so the whole blacklist arrives in one page.
		ApiClient.getInstance().getBlackList(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), 1, 9999,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.e(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.e(responseInfo.result);
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JsonResultBlackUser jsonResultBlackUser = JSON
									.parseObject(responseInfo.result, JsonResultBlackUser.class);
							if (jsonResultBlackUser.getStatus()
									.equalsIgnoreCase("1")) {
								ArrayList<BlackListFriend> mList = jsonResultBlackUser
										.getData().getData();
								for (int i = 0; i < mList.size(); i++) {
									MCRPStudentApplication.getInstance().getConnectKMsgObject()
											.addBlackList(mList.get(i).getOwnerid());
								}
								// The local table is replaced wholesale. If the database fails,
								// the in-memory blacklist above is still updated.
								try {
									MCRPStudentApplication.getUserDb()
											.deleteAll(BlackListFriend.class);
									MCRPStudentApplication.getUserDb().saveAll(mList);
								} catch (DbException e) {
									e.printStackTrace();
								}

							}
						}
					}

				});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 二维码返回
		if (requestCode == 0 && resultCode == RESULT_OK) {

			String result = data.getExtras().getString("result");
			Intent intent = new Intent(MCRPStudentMainActivity.this,
					QRCodeResultActivity.class);
			intent.putExtra("result", result);
			startActivity(intent);
		}
	}

	public class AddFriendReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("adduser_name".equals(intent.getAction())) {
				hasNewFriendRequest = true;
				setTipVisible(1, hasNewFriendRequest);
			} else if ("clear_notice".equals(intent
					.getAction())) {
				hasNewFriendRequest = false;
				setTipVisible(1, hasNewFriendRequest);
			}else if("NetWorkErrorAction".equals(intent
					.getAction())){
				updateTabbarVisibility();
			}else if("ConnectedAction".equals(intent
					.getAction())){
				updateTabbarVisibility();
			}
		}

	}

}
