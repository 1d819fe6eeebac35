/*
 * Lets a signed-in user bind a mobile number in two steps: request a verification code for the
 * number, then submit the number together with the code. Both buttons go through onClick, which
 * validates the fields locally before calling the API client with the current user id and session
 * key from the application singleton. A countdown timer created in onActivityCreated locks the
 * send button for sixty seconds once the server accepts a code request, and it is cancelled when
 * the view is destroyed. After a successful bind, the cached user info takes the new number and
 * the host activity is replaced by MyOtherInfoActivity.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.MyOtherInfoActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.util.RegexUtils;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.widget.ClearEditText;

public class BindMobileFragment2 extends Fragment implements OnClickListener {
    private static String account="";
    private ClearEditText mobileInput, codeInput;
    private Button sendCodeButton, bindButton;
    /**
     * Created in onActivityCreated and used by both the view teardown and the network callbacks,
     * so those paths rely on onActivityCreated having run first.
     */
    private SendCodeTimer countDownTimer;

    /**
     * The value is stored in the static field rather than in fragment arguments, so it is shared
     * by every instance of this class.
     */
    public static BindMobileFragment2 newInstance(String accountValue) {
        BindMobileFragment2 f = new BindMobileFragment2();
        account = accountValue;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_edit_userinfobindmobile_layout, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mobileInput = (ClearEditText) view.findViewById(R.id.et_phonenumber);
        codeInput = (ClearEditText) view.findViewById(R.id.et_code);
        sendCodeButton = (Button) view.findViewById(R.id.btn_send_code);
        bindButton = (Button) view.findViewById(R.id.btn_bind_finish);

        sendCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs 60000 ms in total with a tick every 1000 ms, so the send button stays locked for
        // about a minute after each accepted request.
        countDownTimer = new SendCodeTimer(60 * 1000, 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending ticks so they no longer change the send button once the view that holds it
        // is gone.
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code:
                // When validation fails, checkMobile has already put the error on the field, so
                // nothing else happens here.
                if (checkMobile()) {
                    sendCode(mobileInput.getText().toString(), 1);
                }
                break;

            case R.id.btn_bind_finish:
                // Short-circuit evaluation means the code field is checked only after the number
                // passes, so at most one field error is raised per click.
                if (checkMobile() && checkCode()) {
                    bindMobile(mobileInput.getText().toString(), codeInput.getText().toString());
                }
                break;

            default:
                break;
        }
    }

    /**
     * An empty field and a malformed number set different errors and both move focus to the field.
     * The pattern needs exactly 11 digits: a leading 1, then 3–9, then nine more. For example,
     * 13812345678 passes, 12812345678 fails on the second digit, and 1381234567 fails for having
     * only ten digits.
     */
    public boolean checkMobile() {
        boolean b = false;
        if (TextUtils.isEmpty(mobileInput.getText().toString())) {
            mobileInput.setError(Html.fromHtml("<font color=#000000>手机号码要填上哦！</font>"));
            mobileInput.requestFocus();
        } else if (!RegexUtils.matchesRegex(mobileInput.getText().toString(),
                "^[1][3-9][0-9]{9}$")) {
            mobileInput.setError(Html.fromHtml("<font color=#000000>手机号码有误！</font>"));
            mobileInput.requestFocus();
        } else {
            b = true;
        }
        return b;
    }

    /**
     * Any non-empty text passes; its length and characters are not checked here.
     */
    public boolean checkCode() {
        boolean b = false;
        if (!TextUtils.isEmpty(codeInput.getText().toString())) {
            b = true;
        } else {
            codeInput.setError(Html.fromHtml("<font color=#000000>验证码不能为空！</font>"));
            codeInput.requestFocus();
            b = false;
        }
        return b;
    }


    /********************************************************************************************
     * function: 发送手机验证码
     *******************************************************************************************/
    public void sendCode(String mobile, int type) {
        // The callback runs in the order onStart, then one of onSuccess, onFailure or onCancelled.
        // The loading dialog is only shown while the host activity exists and is not finishing.
        ApiClient.getInstance().getVerifyCode(MCRPStudentApplication.getInstance().getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), mobile, type, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();

                if (getActivity() != null && !getActivity().isFinishing()) {
                    LoadingDialog.show(getActivity(), "正在获取验证码...");
                }
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                LoadingDialog.dismissDialog();
                // Calling onFinish directly puts the send button back in its clickable default
                // state without starting the countdown.
                countDownTimer.onFinish();
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                LoadingDialog.dismissDialog();
                countDownTimer.onFinish();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                com.lidroid.xutils.util.LogUtils.i("getCode : " + responseinfo.result);
                if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                    // A status of "1" means the server accepted the request, so the countdown
                    // starts and locks the button. Any other status resets the button. Both
                    // branches show the server's message.
                    JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseinfo.result, JsonStatus.class);
                    if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
                        countDownTimer.start();
                        ToastUtil.showDefaultToast(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                    } else {
                        countDownTimer.onFinish();
                        ToastUtil.showDefaultToast(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else {
                    // An empty body is handled like a rejected request: the button is reset and a
                    // generic retry message is shown.
                    countDownTimer.onFinish();
                    ToastUtil.showDefaultToast(getActivity(), "请求发送验证码操作失败，请重试...", Toast.LENGTH_SHORT);
                }
                // Runs after every success branch, so the dialog opened in onStart is closed
                // however the response turns out.
                LoadingDialog.dismissDialog();
            }
        });


    }


    /********************************************************************************************
     * function: 提交新的手机号码绑定信息
     *******************************************************************************************/
    Activity activitys;

    /**
     * Keeps the host activity so that the bind callback can show toasts, start the next screen and
     * finish the current one through this reference.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activitys = activity;
    }

    /**
     * mobile is final because the anonymous callback reads it to update the cached user info on
     * success.
     */
    public void bindMobile(final String mobile, String sendcode) {
        ApiClient.getInstance().bindMobile(MCRPStudentApplication.getInstance().getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), mobile, sendcode, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();

                if (getActivity() != null && !getActivity().isFinishing()) {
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
                com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                LoadingDialog.dismissDialog();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                com.lidroid.xutils.util.LogUtils.i("bindMobile : " + responseinfo.result);
                if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
                    JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseinfo.result, JsonStatus.class);
                    // On status "1", the cached profile is updated before navigating, so the next
                    // screen sees the new number. Statuses "0", "2" and "3" only show the server
                    // message. Any other status shows nothing, although the dialog is still
                    // dismissed below.
                    if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
                        ToastUtil.showDefaultToast(activitys, jsonStatus.getMessage(), Toast.LENGTH_SHORT);

                        MCRPStudentApplication.getInstance().getUserInfo().setMobile(mobile);

                        Intent intent = new Intent(activitys, MyOtherInfoActivity.class);
                        activitys.startActivity(intent);

                        // The transition is applied after startActivity and before finish, so it
                        // covers the switch between the two screens.
                        MCRPStudentApplication.getInstance().applyLeftTransition(activitys);
                        activitys.finish();
                    } else if (jsonStatus.getStatus().equals("0")) {
                        ToastUtil.showDefaultToast(activitys, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                    } else if (jsonStatus.getStatus().equals("2")) {
                        ToastUtil.showDefaultToast(activitys, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                    } else if (jsonStatus.getStatus().equals("3")) {
                        ToastUtil.showDefaultToast(activitys, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showDefaultToast(activitys, "绑定手机操作失败，请重试...", Toast.LENGTH_SHORT);
                }
                LoadingDialog.dismissDialog();
            }
        });


    }


    /**
     * An inner class so that it can reach sendCodeButton and getActivity of the enclosing
     * fragment.
     */
    class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // This method is also called directly from network callbacks, which may arrive after
            // the fragment has been detached, so button changes only happen while an activity is
            // attached.
            if (getActivity() != null) {
                sendCodeButton.setClickable(true);
                sendCodeButton.setText("获取验证码");
                sendCodeButton.setTextColor(Color.parseColor("#333333"));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds remaining by integer division; for example, 42300 ms left gives
            // "(42秒)重新发送". The gray colour needs the activity's resources, so it is applied only
            // while the fragment is attached.
            sendCodeButton.setClickable(false);
            sendCodeButton.setText("(" + (millisUntilFinished / 1000) + "秒)重新发送");
            if (getActivity() != null) {
                sendCodeButton.setTextColor(getActivity().getResources().getColor(R.color.Gray));
            }
        }
    }

}
