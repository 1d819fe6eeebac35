/*
 * Takes a phone number and an SMS code, then either binds the number to the logged-in user or runs
 * the password-reset code steps. The "type" argument, stored in bindType, picks the path. A value
 * of 1 uses requestSmsCode and bindPhone with the current user id and session key. Any other value
 * uses requestResetCode and verifyResetCode, which hand the phone and code to the hosting
 * ForgetPwdActivity. The send button starts a 60-second ResendCountDown that locks it. Failure
 * callbacks call onFinish to unlock it early. codeSent records a successful send or check and
 * decides what resetCodeInput does.
 */
package com.dorbelor.pm.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.ForgetPwdActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.util.RegexUtils;
import cn.zenlatra.media.ToastUtil;

/**
 * @功能说明：绑定手机
 */
public class BindPhoneFragment extends BaseFragment {
	@Bind(R.id.et_phonenumber)
	EditText et_phonenumber;
	@Bind(R.id.et_code)
	EditText et_code;
	@Bind(R.id.btn_send_msg)
	Button btn_send_msg;
	@Bind(R.id.tv_forget_tips)
	TextView tv_forget_tips;
	@Bind(R.id.btn_bind_finish)
	Button btn_bind_finish;
	/**
	 * Created in onCreateView, started by sendCode and cancelled in onDestroyView. Its onFinish is
	 * also called directly to restore the send button without waiting for the timer.
	 */
	private ResendCountDown countDownTimer;
	/**
	 * Only ever set to true here: on status "1" in requestSmsCode, or on a successful check in
	 * verifyResetCode's reset branch.
	 */
	private boolean codeSent;

	/**
	 * Read from the "type" argument. 1 selects binding and every other value selects the reset
	 * flow.
	 */
	private int bindType;

	public BindPhoneFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = View.inflate(activity,
				R.layout.activity_login_bindphone, null);
		ButterKnife.bind(this, rootView);
		// 60,000 ms in total with 1,000 ms ticks. A new timer is built for each view so
		// onDestroyView can cancel the one tied to it.
		countDownTimer = new ResendCountDown(60 * 1000, 1 * 1000);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() must not be null. If the "type" key is missing, Bundle.getInt returns 0,
		// which takes the reset path.
		bindType = getArguments().getInt("type");
		// Binding is the last step, so it hides the tips and labels the button 完成. The reset flow
		// shows the tips and labels it 下一步 because another screen follows.
		if (bindType == 1) {
			tv_forget_tips.setVisibility(View.GONE);
			btn_bind_finish.setText("完成");
		} else {
			tv_forget_tips.setVisibility(View.VISIBLE);
			btn_bind_finish.setText("下一步");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancel before unbinding so no further onTick runs against view fields that
		// ButterKnife.unbind clears.
		countDownTimer.cancel();
		ButterKnife.unbind(this);
	}

	/**
	 * Locks the send button and shows the remaining seconds while counting, then unlocks it and
	 * restores the label and colour when done.
	 */
	class ResendCountDown extends CountDownTimer {
		public ResendCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// After unbind, btn_send_msg is null. A request callback arriving after onDestroyView
			// can still call onFinish, and this check stops that call.
			if (btn_send_msg == null) {
				return;
			}
			btn_send_msg.setClickable(true);
			btn_send_msg.setText("获取验证码");
			btn_send_msg.setTextColor(Color.parseColor("#333333"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_send_msg.setClickable(false);
			// Integer division truncates, so 45,300 ms remaining shows "(45秒)".
			btn_send_msg.setText("(" + millisUntilFinished / 1000 + "秒)");
			btn_send_msg.setTextColor(activity.getResources().getColor(
					R.color.gray));

		}
	}

	/**
	 * Sends the user id, session key, phone and the constant 1 to getVerifyCode. Only status "1"
	 * counts as sent. An empty body, any other status, a failure or a cancel calls onFinish so the
	 * user can request again.
	 */
	public void requestSmsCode(String phone_value) {
		ApiClient.getInstance().getVerifyCode(
				MCRPStudentApplication.getInstance().getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(),
				phone_value,
				1,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						if (!(getActivity() == null || getActivity()
								.isFinishing())) {
							LoadingDialog.show(getActivity(), "正在获取验证码...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
						// Unlocks the send button right away rather than waiting out the 60
						// seconds.
						countDownTimer.onFinish();
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadingDialog.dismissDialog();
						countDownTimer.onFinish();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.i("getCode : " + responseinfo.result);
						if (!(responseinfo == null || TextUtils
								.isEmpty(responseinfo.result))) {
							JsonStatus jsonStatus = JSON
									.parseObject(responseinfo.result, JsonStatus.class);
							// Only status "1" marks the code as sent. Every other status takes the
							// else branch and shows the server's message.
							if (!(jsonStatus == null || !jsonStatus.getStatus()
									.equals("1"))) {
								codeSent = true;
								ToastUtil.showDefaultToast(activity, jsonStatus
										.getMessage(), Toast.LENGTH_SHORT);
							} else {
								countDownTimer.onFinish();
								ToastUtil.showDefaultToast(activity, jsonStatus
										.getMessage(), Toast.LENGTH_SHORT);
							}
						} else {
							countDownTimer.onFinish();
							ToastUtil.showDefaultToast(activity, "请求发送验证码操作失败，请重试...", Toast.LENGTH_SHORT);
						}
						// Reached on both branches, so the loading dialog closes on every
						// onSuccess path.
						LoadingDialog.dismissDialog();
					}
				});
	}

	/**
	 * On status "1", opens the main activity and finishes the host. Statuses "0", "2" and "3" only
	 * toast the server message, and any other status shows nothing. The countdown is left alone in
	 * every case.
	 */
	public void bindPhone(String phoneNumber, String code) {
		ApiClient.getInstance().bindMobile(
				MCRPStudentApplication.getInstance().getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(),
				phoneNumber, code, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						if (!(getActivity() == null || getActivity()
								.isFinishing())) {
							LoadingDialog.show(getActivity(), "正在绑定手机...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.i("bindMobile : " + responseinfo.result);
						if (!(responseinfo == null || TextUtils
								.isEmpty(responseinfo.result))) {
							JsonStatus jsonStatus = JSON
									.parseObject(responseinfo.result, JsonStatus.class);
							if (jsonStatus != null
									&& jsonStatus.getStatus().equals("1")) {
								ToastUtil.showDefaultToast(activity, jsonStatus
										.getMessage(), Toast.LENGTH_SHORT);
								Intent intent = new Intent(
										BindPhoneFragment.this.activity,
										MCRPStudentMainActivity.class);
								BindPhoneFragment.this.activity
										.startActivity(intent);
								// Finishing the host removes the bind screen from the back stack
								// once binding succeeds.
								BindPhoneFragment.this.activity.finish();
							} else if (jsonStatus.getStatus().equals("0")) {
								ToastUtil.showDefaultToast(activity, jsonStatus
										.getMessage(), Toast.LENGTH_SHORT);
							} else if (jsonStatus.getStatus().equals("2")) {
								ToastUtil.showDefaultToast(activity, jsonStatus
										.getMessage(), Toast.LENGTH_SHORT);
							} else if (jsonStatus.getStatus().equals("3")) {
								ToastUtil.showDefaultToast(activity, jsonStatus
										.getMessage(), Toast.LENGTH_SHORT);
							}
						} else {
							ToastUtil.showDefaultToast(activity, "绑定手机操作失败，请重试...", Toast.LENGTH_SHORT);
						}
						LoadingDialog.dismissDialog();
					}
				});
	}

	/**
	 * Sends only the mobile number, with no user id or session key. On status "1", compared
	 * case-insensitively, it passes the number to the host through setPhone, so the host must be a
	 * ForgetPwdActivity on this path.
	 */
	public void requestResetCode(String mobile) {
		ApiClient.getInstance().requestPassCode(mobile,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// 开始http请求的时候回调
						if (activity == null || activity.isFinishing()) {
							return;
						}
						LoadingDialog.show(activity, "正在提交数据...");
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.e(msg);
						LoadingDialog.dismissDialog();
						ToastUtil.showDefaultToast(activity, "获取验证码失败，请稍后重试...", Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.e(responseInfo.result);
						LoadingDialog.dismissDialog();
						if (responseInfo == null
								|| TextUtils.isEmpty(responseInfo.result)) {
							// An empty body is the only onSuccess case that unlocks the send
							// button early.
							countDownTimer.onFinish();
							ToastUtil.showDefaultToast(activity, "获取验证码失败，请稍后重试...", Toast.LENGTH_SHORT);
							return;
						}
						JsonStatus results = JSON
								.parseObject(responseInfo.result, JsonStatus.class);
						if (results != null
								&& results.getStatus().equalsIgnoreCase("1")) {
							ToastUtil.showDefaultToast(activity, "获取验证码成功", Toast.LENGTH_SHORT);
							((ForgetPwdActivity) activity).setPhone(mobile);
						} else {
							ToastUtil.showDefaultToast(activity, results.getMessage(), Toast.LENGTH_SHORT);
						}

					}
				});
	}

	/**
	 * On status "1": when bindType is 1, opens the main activity, finishes the host and posts
	 * "close". Otherwise it stores the code in the ForgetPwdActivity host and shows its fragment
	 * index 1. Any failure only shows a toast.
	 */
	public void verifyResetCode(final String mobile, final String code) {
		ApiClient.getInstance().verifyCode(mobile, code,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// 开始http请求的时候回调
						if (activity == null || activity.isFinishing()) {
							return;
						}
						LoadingDialog.show(activity, "正在提交数据...");
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.e(msg);
						LoadingDialog.dismissDialog();
						ToastUtil.showDefaultToast(activity, "校验验证码失败，请稍后重试...", Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.e(responseInfo.result);
						LoadingDialog.dismissDialog();
						if (responseInfo == null
								|| TextUtils.isEmpty(responseInfo.result)) {
							ToastUtil.showDefaultToast(activity, "校验验证码失败，请稍后重试...", Toast.LENGTH_SHORT);
							return;
						}
						JsonStatus results = JSON
								.parseObject(responseInfo.result, JsonStatus.class);
						if (results != null
								&& results.getStatus().equalsIgnoreCase("1")) {
							if (bindType == 1) {
								startActivity(new Intent(activity,
										MCRPStudentMainActivity.class));
								activity.finish();
								// Posts the plain string "close" on the default EventBus, so it
								// reaches subscribers that take String events.
								de.greenrobot.event.EventBus.getDefault().post(
										"close");
							} else {
								// codeSent is set here as well, so a later resetCodeInput stops
								// the countdown instead of clearing the typed code.
								ToastUtil.showDefaultToast(activity, "校验验证码成功", Toast.LENGTH_SHORT);
								codeSent = true;
								((ForgetPwdActivity) activity).setCode(code);
								((ForgetPwdActivity) activity).showFragment(1);
							}
						} else {
							ToastUtil.showDefaultToast(activity, "校验验证码失败，请稍后重试...", Toast.LENGTH_SHORT);
						}

					}
				});
	}

	/**
	 * Checks the phone first, then the code, and stops at the first field that fails, which shows
	 * its own error. bindType then chooses between binding and the reset check.
	 */
	@OnClick(R.id.btn_bind_finish)
	public void finish(View view) {
		String verify_code = et_code.getEditableText().toString().trim();
		String et_phone = et_phonenumber.getEditableText().toString().trim();
		if (!validatePhone()) {
			return;
		}
		if (!validateCode()) {
			return;
		}
		if (bindType == 1) {
			bindPhone(et_phone, verify_code);
		} else {
			verifyResetCode(et_phone, verify_code);
		}

	}

	/**
	 * Validates only the phone number. The countdown starts whatever the request's outcome, and
	 * the failure callbacks restore the button. The old code input is cleared so a stale code is
	 * not submitted.
	 */
	@OnClick(R.id.btn_send_msg)
	public void sendCode(View v) {
		String phone_value = et_phonenumber.getText().toString().trim();
		if (!validatePhone()) {
			return;
		}
		if (bindType == 1) {
			requestSmsCode(phone_value);
		} else {
			requestResetCode(phone_value);
		}
		countDownTimer.start();
		et_code.setText("");
	}

	/**
	 * The empty check trims, but the regex tests the untrimmed text. "13812345678" passes: it has
	 * 11 digits, starts with 1, and its second digit is between 3 and 9. "12812345678" fails on
	 * the second digit.
	 */
	public boolean validatePhone() {
		boolean isValidate = false;
		if (TextUtils.isEmpty(et_phonenumber.getText().toString().trim())) {
			et_phonenumber.setError("手机号要填上哦！");
			et_phonenumber.requestFocus();
		} else if (!RegexUtils.matchesRegex(et_phonenumber.getText()
				.toString(), "^[1][3-9][0-9]{9}$")) {
			et_phonenumber.setError("手机号码有误！");
			et_phonenumber.requestFocus();
		} else {
			isValidate = true;
		}
		return isValidate;
	}

	/**
	 * Only checks that the trimmed code is not empty. No length or format is enforced.
	 */
	public boolean validateCode() {
		boolean isValidate = false;
		String code = et_code.getText().toString().trim();
		if (!TextUtils.isEmpty(code)) {
			isValidate = true;
		} else {
			et_code.setError("验证码要填上哦！");
			et_code.requestFocus();
		}
		return isValidate;
	}

	/**
	 * If no code has been sent, clears the code field. Otherwise it stops the timer and restores
	 * the send button at once.
	 */
	public void resetCodeInput() {
		if (!codeSent) {
			et_code.setText("");
		} else {
			countDownTimer.cancel();
			countDownTimer.onFinish();
		}
	}
}
