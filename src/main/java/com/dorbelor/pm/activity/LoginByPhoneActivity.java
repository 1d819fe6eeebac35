/*
 * Runs login by mobile number with a password, prefilled from the stored phone and its saved
 * password. The button checks the number against an 11-digit pattern and the password against a
 * 6-character minimum before calling doLogin. On success the handler stores the phone and
 * password, starts ExamRemindService, opens the main screen and posts "close" on EventBus, which
 * finishes this screen and any other String subscriber. A layout listener hides the bind-phone
 * link while the soft keyboard appears open, and links move to number login, password reset and
 * phone binding.
 */
package com.dorbelor.pm.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.zenlatra.login.LoginUtil;
import cn.zenlatra.media.PasswordStore;

import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.util.LogUtils;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.service.ExamRemindService;
import com.dorbelor.pm.widget.ClearEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机号登陆界面
 */
public class LoginByPhoneActivity extends BaseActivity {
	@Bind(R.id.topbar_title)
	TextView topbarTitle;
	@Bind(R.id.leftButton)
	Button leftButton;
	@Bind(R.id.btn_login)
	Button btn_login;
	@Bind(R.id.login_accout_phone)
	ClearEditText login_accout_phone;
	@Bind(R.id.login_pwd)
	ClearEditText login_pwd;
	String phone;
	String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_by_phone);
		ButterKnife.bind(this);
		EventBus.getDefault().register(this);
		topbarTitle.setText("登录");
		leftButton.setVisibility(View.INVISIBLE);
		// 初始化用户的账号与密码
		phone = MCRPStudentApplication.getInstance().getStudentIdPwd();
		if (!TextUtils.isEmpty(phone)) {
			login_accout_phone.setText(phone);
			password = PasswordStore.getPassword(getApplicationContext(), phone);
			login_pwd.setText(password);
		}
		// 监听虚拟键盘状态
		final RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                 // A gap of more than 100 px between the window root and this layout is taken as
                 // the keyboard being open. For example, 1920 − 1100 = 820 hides the link, while
                 // 1920 − 1850 = 70 shows it.
                 int heightDiff = root.getRootView().getHeight() - root.getHeight();
                 if (heightDiff > 100) { // 如果高度超过100，则是键盘打开
                	 findViewById(R.id.tv_bind_phone).setVisibility(View.GONE);
                 } else {
                	 findViewById(R.id.tv_bind_phone).setVisibility(View.VISIBLE);
                 }
            }
     });
	}

	/**
	 * 验证手机号
	 */
	private boolean validatePhone() {
		boolean result = true;
		String phone = login_accout_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			result = false;
			login_accout_phone.setError("手机号不能为空!");
			login_accout_phone.requestFocus();
		} 
		else{
			// The number must be exactly 11 digits, start with 1, and have 3–9 second:
			// "13812345678" passes and "12812345678" fails.
			Pattern pattern = Pattern.compile("^[1][3-9][0-9]{9}$");
			Matcher matcher = pattern.matcher(phone);
			if(!matcher.matches()){
				result = false;
				login_accout_phone.setError("手机号非法!");
				login_accout_phone.requestFocus();
			}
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
		boolean checkAccount = validatePhone();
		// Because of the short-circuit, the password is checked only after the phone passes, so
		// only one error shows.
		if (checkAccount && validatePassword()) {
			phone = login_accout_phone.getText().toString();
			password = login_pwd.getText().toString();
			doLogin(phone, password);
		}
	}

	private void doLogin(final String phoneAccount, final String pwd) {
		// Unlike number login, the loading dialog is shown on every attempt.
		LoadingDialog.show(this, "正在登录...");
		LoginUtil.getInstance().login(this, phoneAccount, pwd, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LoadingDialog.dismissDialog();
				if (msg.what == 0) {
					LogUtils.e("登陆成功");
					// 存储相关数据
					MCRPStudentApplication.getInstance().requestInitInfo();
					MCRPStudentApplication.getInstance().requestRecentNotices();
					MCRPStudentApplication.getInstance().setStudentIdPwd(
							phoneAccount);
					// Saves the password field, which login() set to the same value as pwd just
					// before this call.
					PasswordStore.savePassword(getApplicationContext(), phoneAccount,
							password);
					//考试提醒服务
					startService(new Intent(LoginByPhoneActivity.this, ExamRemindService.class));
					// 成功
					Intent intent = new Intent(LoginByPhoneActivity.this,
							MCRPStudentMainActivity.class);
					startActivity(intent);
					EventBus.getDefault().post("close");
				} else {
					// Failure is only logged; the form stays as typed.
					LogUtils.e(msg.obj.toString());
				}
			}
		});
	}

	@OnClick(R.id.tv_login_byNum)
	public void loginByNum(View view) {
		startActivity(new Intent(LoginByPhoneActivity.this,
				LoginByNumberActivity.class));
		// After number login starts, this screen finishes; that activity runs its own startup
		// routing in onCreate.
		finish();
		MCRPStudentApplication.getInstance().applyLeftTransition(this);
	}

	@OnClick(R.id.tv_forget_pwd)
	public void forgetPwd(View view) {
		startActivity(new Intent(LoginByPhoneActivity.this,
				ForgetPwdActivity.class));
		MCRPStudentApplication.getInstance().applyLeftTransition(this);
	}

	@OnClick(R.id.tv_bind_phone)
	public void bindPhone(View view) {
		startActivity(new Intent(LoginByPhoneActivity.this,
				BindPhoneActivity.class));
		// The bind-phone screen replaces this one rather than stacking on it.
		finish();
		MCRPStudentApplication.getInstance().applyLeftTransition(this);
	}

	public void onEventMainThread(String msg) {
		if ("close".equals(msg)) {
			// Sent by either login screen on success, so whichever login screens are open all
			// close.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
