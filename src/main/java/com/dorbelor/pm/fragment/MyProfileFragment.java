/*
 * Profile tab that shows the signed-in user's display name and avatar and opens a screen for each
 * of seven tappable rows. onViewCreated finds the views and registers the fragment as the click
 * listener for every row. onStart reads the user info from the application again each time the
 * fragment starts, so changes made on other screens show on return. onClick chooses the target
 * activity by view id, adds an extra where that screen needs one, starts it and then applies the
 * left transition.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.ActWallActivity;
import com.dorbelor.pm.activity.MoreSettingActivity;
import com.dorbelor.pm.activity.MyBasicInfoActivity;
import com.dorbelor.pm.activity.SchoolClubActivity;
import com.dorbelor.pm.activity.SettingDetailActivity;
import com.dorbelor.pm.activity.UserInfoDetailsActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.NewUserInfo;
import com.dorbelor.pm.util.AppConstants;

public class MyProfileFragment extends Fragment implements View.OnClickListener {

	private LinearLayout myLayout;
	private LinearLayout msgSettingLayout;
	private LinearLayout feedbackLayout;
	private LinearLayout aboutUsLayout;
	private LinearLayout moreSettingLayout;
	private ImageView headIcon;
	private TextView nameText;
	/**
	 * Read again in onViewCreated and onStart; the ll_my branch of onClick takes the owner id from
	 * it.
	 */
	private NewUserInfo userInfo;

	/**
	 * Kept from onAttach; several click branches use it as the Intent context while others call
	 * getActivity().
	 */
	private Activity hostActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		userInfo = MCRPStudentApplication.getInstance().getUserInfo();
		TextView topbar_title = (TextView) view.findViewById(R.id.topbar_title);
		// INVISIBLE keeps the button's space in the layout, so the title's position is unchanged.
		view.findViewById(R.id.leftButton).setVisibility(View.INVISIBLE);
		// Sets the top bar title text.
		topbar_title.setText("\u6211");
		view.findViewById(R.id.rightButton).setVisibility(View.INVISIBLE);
		myLayout = (LinearLayout) view.findViewById(R.id.ll_my);
		msgSettingLayout = (LinearLayout) view.findViewById(R.id.ll_msg_setting);
		feedbackLayout = (LinearLayout) view.findViewById(R.id.ll_feedback);
		aboutUsLayout = (LinearLayout) view.findViewById(R.id.ll_about_us);
		moreSettingLayout = (LinearLayout) view.findViewById(R.id.ll_more_setting);
		nameText = (TextView) view.findViewById(R.id.name);
		headIcon = (ImageView) view.findViewById(R.id.head_icon);
		
		myLayout.setOnClickListener(this);
		msgSettingLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		moreSettingLayout.setOnClickListener(this);
		// These two rows are not kept in fields; they only get the listener.
		view.findViewById(R.id.ll_myclub).setOnClickListener(this);
		view.findViewById(R.id.ll_myact).setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		String imgURL = "";
		userInfo = MCRPStudentApplication.getInstance().getUserInfo();
		if (userInfo != null) {
			// The nickname is trimmed first, so a blank or whitespace-only nickname falls back to
			// the real name.
			if (!TextUtils.isEmpty(userInfo.getNickname().trim())) {
				nameText.setText(userInfo.getNickname());
			} else {
				nameText.setText(userInfo.getName());
			}
		} else {
			// With no user info, the name is cleared.
			nameText.setText("");
		}
		if (userInfo != null) {
			imgURL = userInfo.getIcon();
		}
		// Always called, using the application's avatar display options; with no user info the url
		// stays at its initial value.
		ImageLoader.getInstance().displayImage(imgURL, headIcon,
				MCRPStudentApplication.getInstance().getHeadBgOptions());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_my:
			Intent myBasicInfoIntent = new Intent(hostActivity, MyBasicInfoActivity.class);
			// Passes the user's owner id under "User_Id" to the basic info screen.
			myBasicInfoIntent.putExtra("User_Id", userInfo.getOwnerid());
			startActivity(myBasicInfoIntent);
			MCRPStudentApplication.getInstance().applyLeftTransition(getActivity());
			break;
		case R.id.ll_msg_setting:
			Intent msgSettingIntent = new Intent(hostActivity, SettingDetailActivity.class);
			// SettingDetailActivity serves two rows, told apart by setting_index: 1 here and 6 for
			// the about row.
			msgSettingIntent.putExtra("setting_index", 1);
			startActivity(msgSettingIntent);
			MCRPStudentApplication.getInstance().applyLeftTransition(hostActivity);
			break;
		case R.id.ll_feedback:
			Intent feedbackIntent = new Intent(hostActivity, UserInfoDetailsActivity.class);
			// UserInfoDetailsActivity is opened with userinfo_index 6 for this row.
			feedbackIntent.putExtra("userinfo_index", 6);
			startActivity(feedbackIntent);
			MCRPStudentApplication.getInstance().applyLeftTransition(hostActivity);
			break;
		case R.id.ll_about_us:
			Intent aboutUsIntent = new Intent(hostActivity, SettingDetailActivity.class);
			aboutUsIntent.putExtra("setting_index", 6);
			startActivity(aboutUsIntent);
			MCRPStudentApplication.getInstance().applyLeftTransition(hostActivity);
			break;
		case R.id.ll_more_setting:
			Intent moreSettingIntent = new Intent(getActivity(), MoreSettingActivity.class);
			startActivity(moreSettingIntent);
			MCRPStudentApplication.getInstance().applyLeftTransition(getActivity());
			break;
		case R.id.ll_myclub:
			Intent clubIntent = new Intent(getActivity(),SchoolClubActivity.class);
			startActivity(clubIntent);
			MCRPStudentApplication.getInstance().applyLeftTransition(getActivity());
			break;
		case R.id.ll_myact:
			Intent actIntent = new Intent(getActivity(), ActWallActivity.class);
			// The activity wall is opened with AppConstants.MY_ACT_TYPE as its type extra.
			actIntent.putExtra("type", AppConstants.MY_ACT_TYPE);
			startActivity(actIntent);
			MCRPStudentApplication.getInstance().applyLeftTransition(getActivity());
			break;
		}
	}
}
