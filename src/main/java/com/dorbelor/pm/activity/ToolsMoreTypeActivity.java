/*
 * Hosts a tool-selection fragment and switches it between browsing and shortcut-editing modes from
 * the two top-bar buttons, with the editingShortcuts flag as the state they share. The right
 * button's first press enters editing; its second press collects the fragment's selected names and
 * codes, pairs them into BaseAppTool objects and sends them to the server through ApiClient. When
 * the server's status is "1", the selection is written to preferences, the main activity is
 * started with index 2, this activity finishes and the string "freshTools" is posted on the
 * default EventBus. The left button, and the back key routed to it, leave editing mode if it is on
 * and otherwise close the screen.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.fragment.ToolsMoreFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.models.BaseAppTool;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.util.PreferenceHelper;
import cn.zenlatra.media.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ToolsMoreTypeActivity extends BaseActivity implements View.OnClickListener{

	private Button leftButton;
	private Button rightButton;
	private TextView shortcutTipView;
	/**
	 * Mode flag shared by onClick and the fragment: onClick flips it before calling enterEditing
	 * or cancelEditing, and both of those pass its new value on to the fragment.
	 */
	private boolean editingShortcuts = false;
	private ToolsMoreFragment toolSelectFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_more_type);
		leftButton = (Button) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.topbar_title);
		textView.setText(R.string.tools);
		rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundDrawable(null);
		rightButton.setText(R.string.set_shortcuts);
		rightButton.setOnClickListener(this);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The fragment is built with the flag's starting value, false, so the screen opens in
		// browsing mode.
		toolSelectFragment = new ToolsMoreFragment(editingShortcuts);
		transaction.add(R.id.flyt_content, toolSelectFragment);
		transaction.commit();
	}

	/**
	 * Only reached from the left button while editing, which means enterEditing has already run
	 * and assigned shortcutTipView; the caller must set the flag to false first.
	 */
	public void cancelEditing(){
		toolSelectFragment.setShortCutMode(editingShortcuts);
		shortcutTipView.setVisibility(View.GONE);
		rightButton.setText("设置快捷");
	}
	
	public void enterEditing(){
		toolSelectFragment.setShortCutMode(editingShortcuts);
		String tip = getResources().getString(R.string.set_tools_shortcut_tip);
		// The tip view is looked up here rather than in onCreate, and cancelEditing depends on
		// this assignment having happened.
		shortcutTipView = (TextView) findViewById(R.id.tv_shortcut_tip);
		// The limit 4 is wrapped in a blue font tag and substituted into the tip resource through
		// String.format, so that resource must contain a format placeholder; Html.fromHtml then
		// renders the colour.
		String maxCount = "<font color=#23B6FD>4</font>";
		shortcutTipView.setText(Html.fromHtml(String.format(tip, maxCount)));
		shortcutTipView.setVisibility(View.VISIBLE);
		rightButton.setText("        完成");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isLogout = false;
		// Only the first back event (repeat count 0) is turned into a left-button click, so
		// holding the key does not repeat it; true consumes the key, while every other key returns
		// false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			leftButton.performClick();
			isLogout = true;
		}
		return isLogout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			if(editingShortcuts){
				editingShortcuts = false;
				cancelEditing();
				break;
			}
			
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
			break;
		case R.id.rightButton:
			if(!editingShortcuts){
				editingShortcuts = true;
				enterEditing();
				break;
			}
			
			// Names and codes are paired by position, so the code list must be at least as long as
			// the name list; an empty or null name list sends an empty tool list.
			List<BaseAppTool> selectedtoolBeans = new ArrayList<BaseAppTool>();
			List<String> names = toolSelectFragment.getSelectedNames();
			List<String> codes = toolSelectFragment.getSelectedCodes();
			if(names != null && names.size() > 0){
				for(int i = 0; i < names.size(); i++){
					selectedtoolBeans.add(new BaseAppTool(names.get(i), codes.get(i)));
				}
			}
			
			// The flag is not reset here: on failure or a non-"1" status the screen stays in
			// editing mode, and only the success path leaves, by finishing the activity.
			saveShortcuts(selectedtoolBeans, names, codes);
			
			break;
		}
	}
	
	
	public void saveShortcuts(List<BaseAppTool> selectedToolList, final List<String> selectToolNameList, final List<String> selectedCodeList){
		// The request carries the pending count, current user id and session key from the
		// application singleton; the dialog is shown in onStart and closed in both the failure and
		// success callbacks.
		ApiClient.getInstance().updateAppTools(MCRPStudentApplication.getInstance().getPendingCount(), MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), selectedToolList, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				LoadingDialog.show(ToolsMoreTypeActivity.this, "正在保存工具设置，请稍后...");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				com.lidroid.xutils.util.LogUtils.e(msg);
				LoadingDialog.dismissDialog();
			}

			@Override
			public void onSuccess(
					com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
				com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
				if (responseInfo != null && !TextUtils.isEmpty(responseInfo.toString())){
					JsonStatus mJsonStatus = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
					// Only status "1" takes the success path; any other non-null status just shows
					// the server's message and leaves the screen as it is.
					if((mJsonStatus != null) && mJsonStatus.getStatus().equals("1")){
						ToastUtil.showDefaultToast(ToolsMoreTypeActivity.this, mJsonStatus.getMessage(), Toast.LENGTH_SHORT);
						PreferenceHelper.saveBoolean(ToolsMoreTypeActivity.this, "has_set_shortcut", true);
						// Names and codes are stored under separate keys, each from its own
						// editor, in the same order, so readers can pair them by index again.
						PreferenceHelper.putStringList(MCRPStudentApplication.getInstance().getPreferences().edit(), "selected_tool_names", selectToolNameList);
						PreferenceHelper.putStringList(MCRPStudentApplication.getInstance().getPreferences().edit(), "selected_tool_codes", selectedCodeList);
						Intent intent = new Intent(ToolsMoreTypeActivity.this, MCRPStudentMainActivity.class);
						intent.putExtra("index", 2);
						startActivity(intent);
						ToolsMoreTypeActivity.this.finish();
						MCRPStudentApplication.getInstance().applyRightTransition(ToolsMoreTypeActivity.this);
						EventBus.getDefault().post("freshTools");
					} else if (mJsonStatus != null) {
						ToastUtil.showDefaultToast(ToolsMoreTypeActivity.this, mJsonStatus.getMessage(), Toast.LENGTH_SHORT);
					}
				}
				
				// The dialog is dismissed on every success callback, whichever branch above ran.
				LoadingDialog.dismissDialog();
			}
		});
	}
	
	
}
