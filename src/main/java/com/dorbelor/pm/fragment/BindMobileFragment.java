/*
 * Shows whether the current user has a bound mobile number and offers to bind, change or unbind
 * it. Views are looked up once in onActivityCreated. onResume rereads the user info from the
 * application each time the screen becomes visible and switches between the unbound and bound
 * layouts. The bind or change button hands off to UserInfoDetailsActivity and closes this screen.
 * The unbind button calls the server and, on success, clears the number and rebuilds this
 * fragment's view so the unbound state is drawn.
 */
package com.dorbelor.pm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenlatra.media.ToastUtil;

import com.pelnodor.mcrp_student.R;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.activity.UserInfoDetailsActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.models.NewUserInfo;
import com.dorbelor.pm.util.ApiClient;

public class BindMobileFragment extends Fragment implements View.OnClickListener{
	
	private ImageView bindMobileImage;
	private LinearLayout bindedMobileLayout;
	private TextView unbindMobileTag;
	private TextView bindMobileLabel;
	private TextView bindedMobilePhone;
	private Button bindMobileButton;
	private Button unbindMobileButton;
	
	private NewUserInfo userInfo;

	private Handler handler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_settingbindmobile_layout, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindMobileImage = (ImageView)getView().findViewById(R.id.bind_mobile_imageview);
		bindedMobileLayout = (LinearLayout)getView().findViewById(R.id.binded_mobile_phone_layout);
		unbindMobileTag = (TextView)getView().findViewById(R.id.unbind_mobile_tag);
		bindMobileLabel = (TextView)getView().findViewById(R.id.bind_mobile_label);
		bindedMobilePhone = (TextView)getView().findViewById(R.id.binded_mobile_phone);
		bindMobileButton = (Button)getView().findViewById(R.id.btn_bind_mobile);
		unbindMobileButton = (Button)getView().findViewById(R.id.btn_unbind_mobile);
		bindMobileButton.setOnClickListener(this);
		unbindMobileButton.setOnClickListener(this);
		handler = new Handler();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The user info is read on every resume, not once, so the screen reflects the
		// application's current user info each time it becomes visible.
		userInfo = MCRPStudentApplication.getInstance().getUserInfo();
		if(userInfo != null){
			// A null, empty or space-only number counts as unbound; the label and button keep
			// their layout defaults here, since this state follows a fresh inflation after an
			// unbind.
			if(userInfo.getMobile() == null || TextUtils.isEmpty(userInfo.getMobile().trim())){
				//还未绑定手机
				bindMobileImage.setImageResource(R.drawable.image_unbinded_mobile);
				
				unbindMobileButton.setVisibility(View.GONE);
				bindedMobileLayout.setVisibility(View.GONE);
			}else{
				//已绑定手机
				bindedMobilePhone.setText(userInfo.getMobile());
				// In the bound state the bind controls are relabelled as change controls and the
				// "not bound" tag is hidden.
				bindMobileLabel.setText(R.string.setting_changemobile_lbel);
				bindMobileButton.setText(R.string.setting_changemobile);
				bindMobileButton.setBackgroundResource(R.drawable.btn_change_mobile);
				bindMobileImage.setImageResource(R.drawable.image_binded_mobile);
				bindedMobileLayout.setVisibility(View.VISIBLE);
				
				unbindMobileTag.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == bindMobileButton){
			// The host activity is finished right after the editor is started, so this screen is
			// not left beneath it.
			Intent bindmobileIntent = new Intent(getActivity(), UserInfoDetailsActivity.class);
			bindmobileIntent.putExtra("userinfo_index", 7);
			startActivity(bindmobileIntent);
			MCRPStudentApplication.getInstance().applyLeftTransition(getActivity());
			getActivity().finish();
		}else if(v == unbindMobileButton && userInfo != null && !TextUtils.isEmpty(userInfo.getMobile())){
			unbindMobile(userInfo.getMobile(), 4);
		}
	}
	
	public void unbindMobile(String mobile,int method){
		ApiClient.getInstance().unbindMobile(MCRPStudentApplication.getInstance().getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), mobile, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Failures are only logged; the user sees no message.
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
				// The response can arrive after the fragment has left its activity; this check
				// keeps the toast and fragment transaction below from running with no activity.
				if (getActivity() == null || jsonStatus == null) {
					return;
				}
				// The server's message is shown for both success and failure statuses.
				ToastUtil.showDefaultToast(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
				if (jsonStatus.getStatus().equals("1")) {
					// Status "1" means the unbind succeeded. The number is cleared before the
					// detach/attach transaction below, which destroys and recreates this
					// fragment's view; onResume then runs again, sees the empty number and draws
					// the unbound layout.
					userInfo.setMobile("");
					//重新显示页面：还未绑定手机
					getFragmentManager().beginTransaction().detach(BindMobileFragment.this).attach(BindMobileFragment.this).commit();
				}
			}
		});
	}
}
