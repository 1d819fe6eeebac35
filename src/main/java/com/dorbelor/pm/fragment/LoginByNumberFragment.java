/*
 * Shows the student-number login screen. A chosen school arrives as a SchoolInfo event over
 * EventBus and is kept in selectedSchool. login checks the school, account and password, prefixes
 * the number with the school's dcode, and calls LoginUtil. On result 0 it stores the session
 * details in the application, saves the password and asks BindPhoneActivity to show its fragment
 * 1. The "type" argument decides whether the screen shows full login or only a next-step button.
 */
package com.dorbelor.pm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenlatra.login.LoginUtil;
import cn.zenlatra.media.PasswordStore;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.BindPhoneActivity;
import com.dorbelor.pm.activity.ChooseSchoolActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.SchoolInfo;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.widget.ClearEditText;

public class LoginByNumberFragment extends BaseFragment {

	@Bind(R.id.btn_login)
	Button btn_login;
	@Bind(R.id.login_accout_number)
	ClearEditText login_accout_number;
	@Bind(R.id.login_pwd)
	ClearEditText login_pwd;
	@Bind(R.id.ll_other_operate)
	LinearLayout ll_other_operate;

	//选择学校
	@Bind(R.id.login_school)
	TextView login_school;
	/**
	 * Set only by onEventMainThread; login reads its dcode once the school text is non-empty.
	 */
	SchoolInfo selectedSchool;

	/**
	 * Built as dcode plus the trimmed number, e.g. dcode "A01" and number "2018001" give
	 * "A012018001".
	 */
	String account;
	String password;

    //0为正常登录界面，1切换绑定手机界面显示只有下一步按钮
	private int loginType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = View.inflate(activity,
				R.layout.fragment_login_by_number, null);
		ButterKnife.bind(LoginByNumberFragment.this, rootView);
		// Registered here and unregistered in onDestroyView, so school events only arrive while
		// the views are bound.
		de.greenrobot.event.EventBus.getDefault().register(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments Bundle must be present; a missing "type" key reads as 0, which selects the
		// normal login layout.
		loginType=getArguments().getInt("type");
		if(loginType==1) {
			ll_other_operate.setVisibility(View.GONE);
			btn_login.setText("下一步");
		}else{
			ll_other_operate.setVisibility(View.VISIBLE);
			btn_login.setText("登陆");
		}
	}

	/**
	 * The MainThread suffix makes EventBus deliver this on the UI thread, so the TextView can be
	 * updated directly.
	 */
	public void onEventMainThread(SchoolInfo event)
	{
         selectedSchool=event;
		 login_school.setText(event.getName());
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
		de.greenrobot.event.EventBus.getDefault().unregister(this);
	}

	private boolean validateAccount() {
		boolean isValid = true;
		String usernameString = login_accout_number.getText().toString();
		if (TextUtils.isEmpty(usernameString)) {
			isValid = false;
			login_accout_number.setError("学号不能为空!");
			login_accout_number.requestFocus();
		}

		return isValid;

	}

	/**
	 * Example: "12345" is rejected as too short and "123456" passes; the text is not trimmed, so
	 * spaces count.
	 */
	private boolean validatePassword() {
		boolean isValid = true;
		String passwordString = login_pwd.getText().toString();
		if (TextUtils.isEmpty(passwordString)) {
			isValid = false;
			login_pwd.setError("密码不能为空!");
			login_pwd.requestFocus();
		} else {
			if (passwordString.length() < 6) {
				isValid = false;
				login_pwd.setError("密码不能少于6位");
				login_pwd.requestFocus();
			}
		}
		return isValid;
	}

	@OnClick(R.id.btn_login)
	public void login(View v) {
		// The school is checked first. The && short-circuits, so a password error only shows once
		// the account is filled in.
		if(TextUtils.isEmpty(login_school.getText().toString()))
			Toast.makeText(activity,"请先选择学校",Toast.LENGTH_SHORT).show();
		else if (validateAccount() && validatePassword()) {
			account=selectedSchool.getDcode()+login_accout_number.getText().toString().trim();
			password=login_pwd.getText().toString();
			LoadingDialog.show(activity, "正在登录...");
			// The Handler is created on the UI thread, so handleMessage runs there. Only what == 0
			// is treated as success; any other value just closes the dialog.
			LoginUtil.getInstance().login(activity, account, password, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					LoadingDialog.dismissDialog();
					if (msg.what == 0) {
						//存储相关数据
						MCRPStudentApplication.getInstance().requestInitInfo();
						MCRPStudentApplication.getInstance().requestRecentNotices();
						MCRPStudentApplication.getInstance().setSchoolName(selectedSchool.getName());
						MCRPStudentApplication.getInstance().setDcode(selectedSchool.getDcode());
						MCRPStudentApplication.getInstance().setStudentIdAccount(login_accout_number.getText().toString());
						// The password is saved under the raw student number, without the dcode
						// prefix used for the login call.
						PasswordStore.savePassword(activity.getApplicationContext(), login_accout_number.getText().toString(), password);
						((BindPhoneActivity)activity).showFragment(1);
					}
				}
			});
		}
	}

	@OnClick(R.id.login_school)
	public void chooseSchool(View v) {
		startActivity(new Intent(activity, ChooseSchoolActivity.class));
		MCRPStudentApplication.getInstance().applyLeftTransition(activity);
	}
}
