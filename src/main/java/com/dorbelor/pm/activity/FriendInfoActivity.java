/*
 * Shows a friend's profile taken from the serializable extra friendinfo_key and offers four
 * actions: back, a friend request through FriendVerifiedActivity, a chat through Chat, and a
 * report through ReportActivity. onCreate sets the layout, wires the views in initViews, then
 * fills them from the Friend; onClick tells the buttons apart by comparing the clicked view with
 * the stored fields. Both the back button and the hardware back key finish with the right
 * transition.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenlatra.kmsg.data.KID;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Friend;

public class FriendInfoActivity extends BaseActivity implements OnClickListener {
	private TextView titleTV;
	private Button backButton;

	private ImageView headIcon;
	private TextView nameTV;
	private TextView accountTV;
	private LinearLayout detailLayout;
	private TextView birthdayTV;
	private TextView departmentTV;
	private TextView addressTV;
	private Button requestButton;
	private Button dialogueButton;
	private Button reportButton;

	/**
	 * Stays null when the intent has no extras or no friend under the key; the profile fields are
	 * then left as the layout sets them.
	 */
	private Friend friend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_info_layout);

		titleTV = (TextView) findViewById(R.id.topbar_title);
		backButton = (Button) findViewById(R.id.leftButton);

		titleTV.setText(R.string.friendinfo_detail);
		backButton.setOnClickListener(this);
		initViews();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			friend = (Friend) bundle.getSerializable("friendinfo_key");
		}

		if (friend != null) {
			ImageLoader.getInstance().displayImage(friend.getIcon(), headIcon, MCRPStudentApplication.getInstance().getHeadBgOptions());

			// Each text is set only when non-empty, so a missing value keeps the layout's default
			// text.
			if (!TextUtils.isEmpty(friend.getName())) {
				nameTV.setText(friend.getName());
			}
			if (!TextUtils.isEmpty(friend.getNhvaid())) {
				accountTV.setText(friend.getNhvaid());
			}
			if (!TextUtils.isEmpty(friend.getBirth())) {
				birthdayTV.setText(friend.getBirth());
			}
			if (!TextUtils.isEmpty(friend.getDeptname())) {
				departmentTV.setText(friend.getDeptname());
			}
			if (!TextUtils.isEmpty(friend.getAddress())) {
				addressTV.setText(friend.getAddress());
			}
		}

	}

	/**
	 * Needs setContentView to have run first, or every lookup returns null.
	 */
	private void initViews() {
		headIcon = (ImageView) findViewById(R.id.friendinfo_headIcon);
		nameTV = (TextView) findViewById(R.id.friendinfo_name);
		accountTV = (TextView) findViewById(R.id.friendinfo_account);
		detailLayout = (LinearLayout) findViewById(R.id.friendinfo_detail_layout);
		birthdayTV = (TextView) findViewById(R.id.friendinfo_birthday);
		departmentTV = (TextView) findViewById(R.id.friendinfo_department);
		addressTV = (TextView) findViewById(R.id.friendinfo_address);
		requestButton = (Button) findViewById(R.id.btn_friendinfo_request);
		dialogueButton = (Button) findViewById(R.id.btn_friendinfo_dialogue);
		reportButton = (Button) findViewById(R.id.btn_friendinfo_report);

		requestButton.setOnClickListener(this);
		dialogueButton.setOnClickListener(this);
		reportButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
		} else if (v == requestButton) {
			// Without a friend the request button does nothing.
			if (friend != null) {

				Intent intent = new Intent(this, FriendVerifiedActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("friendinfo_key", friend);
				intent.putExtras(bundle);
				startActivity(intent);
				MCRPStudentApplication.getInstance().applyLeftTransition(this);
			}
		} else if (v == dialogueButton) {
			try {
				// The ActivityGroup flag is passed on unchanged to Chat, defaulting to false.
				boolean bActivityGroup = getIntent().getBooleanExtra("ActivityGroup", false);
				Intent intent = new Intent(this, Chat.class);

				// The chat peer is identified by the app id, the friend's owner id and a short 0,
				// and is passed on as the KID's string form.
				KID friendKID = new KID(MCRPStudentApplication.getInstance().getAppId(), friend.getOwnerid(), (short) 0);

				intent.putExtra("ActivityGroup", bActivityGroup);
				intent.putExtra("groupId", 0);
				intent.putExtra("kid", friendKID.toString());
				intent.putExtra("userName", this.friend.getName());
				startActivity(intent);
				// This screen finishes once Chat starts, so going back from the chat does not
				// return here.
				finish();

				MCRPStudentApplication.getInstance().applyLeftTransition(this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (v == reportButton) {
			Intent intent = new Intent(this, ReportActivity.class);
			// Sends report type 2 and the friend's owner id as User_Id.
			intent.putExtra("Report_Type", 2);
			intent.putExtra("User_Id", friend.getOwnerid());
			startActivity(intent);
			MCRPStudentApplication.getInstance().applyLeftTransition(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back-key event; repeats and all other keys return false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
			return true;
		} else
			return false;
	}
}
