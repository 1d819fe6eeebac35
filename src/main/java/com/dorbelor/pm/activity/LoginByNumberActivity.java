/*
 * Runs login by school code plus student number, and is also the entry screen that routes at
 * startup. On the first ever launch it clears the first-open flag, goes to PreviewActivity and
 * finishes. If the message connection reports state 5, it marks a direct login, requests notices
 * and opens the main screen. Otherwise it shows a form prefilled from the stored school, account
 * and password. onResume may auto-login, and the button validates the form first. Either path
 * calls doLogin, whose handler stores the credentials and posts "close" on EventBus on success.
 * That event finishes this screen and LoginByPhoneActivity, and a SchoolInfo event fills in the
 * chosen school.
 */
package com.dorbelor.pm.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenlatra.login.LoginUtil;
import cn.zenlatra.media.PasswordStore;

import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.util.LogUtils;
import com.message.kmsg.ConnectKMsgObject;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.util.PreferenceHelper;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.models.SchoolInfo;
import com.dorbelor.pm.service.NoticeService;
import com.dorbelor.pm.widget.ClearEditText;

public class LoginByNumberActivity extends BaseActivity {
	@Bind(R.id.topbar_title)
	TextView topbarTitle;
	@Bind(R.id.leftButton)
	Button leftButton;
	@Bind(R.id.btn_login)
	Button btn_login;
	@Bind(R.id.login_accout_number)
	ClearEditText login_accout_number;
	@Bind(R.id.login_pwd)
	ClearEditText login_pwd;
	@Bind(R.id.welcome)
	ImageView welcome;
	@Bind(R.id.login_school)
	TextView login_school;
	
	private String schoolName;
	private String schoolCode;
	private String accountNumber;
	private SharedPreferences preferences;
	/**
	 * Starts from isOnceLogin and becomes true once a school arrives by event; autoLogin only runs
	 * while it is false.
	 */
	private boolean schoolSelected;
	String password;
	/**
	 * School code joined to the account with no separator, e.g. code "10001" and number "2018123"
	 * give "100012018123"; this is the account sent to LoginUtil.
	 */
	String fullAccount;
	SchoolInfo school;
	private Handler hideHandler = new Handler();
	/**
	 * Hides the welcome overlay. It is posted after 2000 ms on a first login, after 500 ms on a
	 * failed login, and cancelled when a login starts.
	 */
	private Runnable hideWelcomeTask = new Runnable() {
		public void run() {
			welcome.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset on every create; only the connected-state branch sets it back to true.
		PreferenceHelper.saveBoolean(this,"Is_Direct_Login",false);
		preferences = MCRPStudentApplication.getInstance().getPreferences();
		boolean isFirstOpen = preferences.getBoolean("client_first_open", true);
		if (isFirstOpen) {
			// 第一次打开则进行引导页面
			preferences.edit().putBoolean("client_first_open", false).commit();
			Intent intent = new Intent(this, PreviewActivity.class);
			startActivity(intent);
			finish();
		} else {
			ConnectKMsgObject msgObject = MCRPStudentApplication.getInstance().getConnectKMsgObject();
			int kmsgState = msgObject.GetKMsgCurrentState();
			// In state 5 the form is never inflated, so the views stay unbound; only the branch
			// below sets up views and EventBus.
			if(kmsgState == 5){
				PreferenceHelper.saveBoolean(this,"Is_Direct_Login",true);
				MCRPStudentApplication.getInstance().requestRecentNotices();
				Intent intent = new Intent(this, MCRPStudentMainActivity.class);
				startActivity(intent);
				LoginByNumberActivity.this.finish();
			}
			else{
				setContentView(R.layout.activity_login_by_number);
				ButterKnife.bind(this);
				topbarTitle.setText("登录");
				btn_login.setText("登录");
				leftButton.setVisibility(View.INVISIBLE);
				welcome = (ImageView) findViewById(R.id.welcome);
				schoolSelected = MCRPStudentApplication.getInstance().isOnceLogin();
				
				// When isOnceLogin is false, the welcome image stays for 2 s; otherwise it is
				// hidden at once.
				if (!schoolSelected) {
					hideHandler.postDelayed(hideWelcomeTask, 2000);
				}else {
					welcome.setVisibility(View.GONE);
				}
				schoolName = MCRPStudentApplication.getInstance().getSchoolName();
				schoolCode = MCRPStudentApplication.getInstance().getDcode();
				
				// 初始化用户的账号与密码
				accountNumber = MCRPStudentApplication.getInstance().getStudentIdAccount();
				// fullAccount and password are filled only here, from stored values, and that is
				// what lets autoLogin fire.
				if (!TextUtils.isEmpty(accountNumber)) {//说明有记录
					login_school.setText(schoolName);
					login_accout_number.setText(accountNumber);
					login_accout_number.setSelection(accountNumber.length());
					password = PasswordStore.getPassword(getApplicationContext(), accountNumber);
					login_pwd.setText(password);
					fullAccount = schoolCode+accountNumber;
				}
				EventBus.getDefault().register(this);
			}
		}

	}

	public void onEventMainThread(String msg) {
		if ("close".equals(msg)) {
			finish();
		}
	}

	/**
	 * A SchoolInfo on the bus replaces the school and code used for the next fullAccount and
	 * blocks later auto-login.
	 */
	public void onEventMainThread(SchoolInfo school) {
		this.school = school;
		login_school.setText(school.getName());
		schoolName = school.getName();
		schoolCode = school.getDcode();
		schoolSelected = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// autoLogin runs before setOnceLogin(true), so on a resume where the flag was still false
		// doLogin shows no loading dialog, and the welcome image covers the wait.
		autoLogin();
		MCRPStudentApplication.getInstance().setOnceLogin(true);
	}
	

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// All three must hold: a stored account, no school chosen in this session, and a stored
		// password.
		if (!TextUtils.isEmpty(fullAccount) && 
				!schoolSelected&& 
				!TextUtils.isEmpty(password)) {
			doLogin(fullAccount, password);
		}
	}
	/**
	 * 验证学号
	 */
	private boolean validateAccount() {
		boolean result = true;
		String number = login_accout_number.getText().toString();
		if (TextUtils.isEmpty(number)) {
			result = false;
			login_accout_number.setError("学号不能为空!");
			login_accout_number.requestFocus();
		}
		return result;
	}

	/**
	 * 验证密码
	 */
	private boolean validatePassword() {
		boolean result = true;
		String pwd = login_pwd.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			result = false;
			login_pwd.setError("密码不能为空!");
			login_pwd.requestFocus();
		} else if (pwd.length() < 6) {
			result = false;
			login_pwd.setError("密码不能少于6位");
			login_pwd.requestFocus();
		}
		return result;
	}
	
	@OnClick(R.id.btn_login)
	public void login(View view) {
		// An empty school label means no school code is known yet, so login is refused before
		// field checks.
		if (TextUtils.isEmpty(login_school.getText().toString())) {
			Toast.makeText(LoginByNumberActivity.this, "请先选择学校", Toast.LENGTH_SHORT).show();
		}else {
			boolean checkAccount = validateAccount();
			// Because of the short-circuit, the password is checked only when the account is
			// valid, so only one field shows an error at a time.
			if (checkAccount&&validatePassword()) {//学号与密码均不为空才执行登录操作
				// The account is trimmed here, while the success handler stores the untrimmed
				// field text.
				fullAccount = schoolCode+login_accout_number.getText().toString().trim();
				password = login_pwd.getText().toString();
				doLogin(fullAccount, password);
			}
		}
	}
	
	/**
	 * 发起登录
	 */
	public void doLogin(final String account, final String password) {
		// Removing the pending hide keeps the welcome image up while the request runs; a failure
		// posts it again.
		hideHandler.removeCallbacks(hideWelcomeTask);
		 if (MCRPStudentApplication.getInstance().isOnceLogin()) {
			LoadingDialog.show(this, "正在登录...");
		}
		LoginUtil.getInstance().login(this, account, password, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LoadingDialog.dismissDialog();
				// A what of 0 means success; any other value logs msg.obj and hides the welcome
				// image after 500 ms.
				if (msg.what == 0) {
					LogUtils.e("登陆成功");
					//存储相关数据
					MCRPStudentApplication.getInstance().requestInitInfo();
					MCRPStudentApplication.getInstance().requestRecentNotices();
					MCRPStudentApplication.getInstance().setSchoolName(schoolName);
					MCRPStudentApplication.getInstance().setDcode(schoolCode);
					MCRPStudentApplication.getInstance().setStudentIdAccount(login_accout_number.getText().toString());
					PasswordStore.savePassword(getApplicationContext(), login_accout_number.getText().toString(),
							password);
					//开启通知服务
					startService(new Intent(LoginByNumberActivity.this, NoticeService.class));
					// 成功
					Intent intent = new Intent(LoginByNumberActivity.this,MCRPStudentMainActivity.class);
					startActivity(intent);
					// Every String subscriber finishes on "close", which removes this screen once
					// the main activity has started.
					EventBus.getDefault().post("close");
				} else {
					LogUtils.e(msg.obj.toString());
					hideHandler.postDelayed(hideWelcomeTask, 500);//隐藏欢迎界面
				}
			}
		});
	}
	
	@OnClick(R.id.tv_login_byPhone)
	public void loginByPhone(View view) {
		// This screen finishes before the phone login starts, so back does not return here.
		finish();
		startActivity(new Intent(LoginByNumberActivity.this, LoginByPhoneActivity.class));
		MCRPStudentApplication.getInstance().applyLeftTransition(this);
	}
	
	@OnClick(R.id.tv_forget_pwd)
	public void forgetPwd(View view) {
		startActivity(new Intent(LoginByNumberActivity.this, ForgetPwdActivity.class));
		MCRPStudentApplication.getInstance().applyLeftTransition(this);
	}
	
	@OnClick(R.id.login_school)
	public void chooseSchool(View view) {
		startActivity(new Intent(LoginByNumberActivity.this, ChooseSchoolActivity.class));
		MCRPStudentApplication.getInstance().applyLeftTransition(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
