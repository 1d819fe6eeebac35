/*
 * A single container activity that shows one of several user-detail pages, chosen by the
 * "userinfo_index" extra, which defaults to 2. onCreate sets the title and right-button look for
 * that index and puts the matching fragment into the container; the right button's listener then
 * uses the same index to call that fragment's action and hides the soft keyboard. Indexes 2, 10,
 * 11, 13 and 14, and any unlisted value, add no fragment and leave the title untouched. The back
 * button finishes the activity with the right-side transition.
 */
package com.dorbelor.pm.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.fragment.AddFriendFragment;
import com.dorbelor.pm.fragment.BindMobileFragment2;
import com.dorbelor.pm.fragment.ChangePasswordFragment;
import com.dorbelor.pm.fragment.EditGroupNameFragment;
import com.dorbelor.pm.fragment.EditNicknameFragment;
import com.dorbelor.pm.fragment.EditSignatureFragment;
import com.dorbelor.pm.fragment.EditUserNameFragment;
import com.dorbelor.pm.fragment.FeedbackFragment;
import com.dorbelor.pm.fragment.GenderFragment;
import com.dorbelor.pm.fragment.SearchFriendsFragment;
import com.dorbelor.pm.fragment.UserInfoCodeFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;

public class UserInfoDetailsActivity extends BaseActivity{
	private Button backButton, saveButton;
	/**
	 * Only the field matching the current index is assigned; all the others stay null, so the save
	 * listener must call only the fragment that onCreate created.
	 */
	private UserInfoCodeFragment groupChatInfoFragment;
	private EditNicknameFragment nicknameFragment;
	private EditSignatureFragment signatureFragment;
	private ChangePasswordFragment newPasswordFragment;
	private BindMobileFragment2 bindMobileFragment; 
	private SearchFriendsFragment searchUserFragment;
	private AddFriendFragment addFriendsFragment;
	private GenderFragment genderFragment;
	private EditUserNameFragment realNameFragment;
	private EditGroupNameFragment groupNameFragment;
	private FeedbackFragment feedbackFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_userinfo_details_layout);
		backButton = (Button) findViewById(R.id.leftButton);
		saveButton = (Button) findViewById(R.id.rightButton);
		TextView textView = (TextView) findViewById(R.id.topbar_title);
		// By default the right button is visible, transparent and labelled Save; the branches
		// below override this where a page needs something else.
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setBackgroundResource(android.R.color.transparent);
		saveButton.setText(R.string.save);
		
		// selects which detail page is shown in the container
		final int index = getIntent().getIntExtra("userinfo_index", 2);
		boolean isFromMyFragmentInfo = getIntent().getBooleanExtra("fromMyInfo", false);
		
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoDetailsActivity.this.finish();
				MCRPStudentApplication.getInstance().applyRightTransition(UserInfoDetailsActivity.this);
			}
		});

		// Every branch uses replace with the same tag "Fragment" into one container, so at most
		// one page is ever shown.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(index == 1){
			textView.setText(R.string.userinfo_nickname);
			nicknameFragment = new EditNicknameFragment();
			transaction.replace(R.id.userinfo_details_layout, nicknameFragment,
					"Fragment");
		}else if(index == 2){
			
		}else if(index == 4){
			textView.setText(R.string.userinfo_signature);
			saveButton.setText("保存");
			signatureFragment = new EditSignatureFragment();
			transaction.replace(R.id.userinfo_details_layout, signatureFragment,
					"Fragment");
		}
		else if(index == 5){
			// INVISIBLE keeps the button's space in the bar but stops taps, so the listener's case
			// 5 cannot be reached by tapping.
			saveButton.setVisibility(View.INVISIBLE);
			textView.setText(R.string.set_new_password);
			newPasswordFragment = new ChangePasswordFragment();
			transaction.replace(R.id.userinfo_details_layout, newPasswordFragment,
					"Fragment");
		}
		
		else if(index == 6){
			textView.setText(R.string.userinfo_feedback);
			saveButton.setText("发送");
			feedbackFragment = new FeedbackFragment();
			transaction.replace(R.id.userinfo_details_layout, feedbackFragment,
					"Fragment");
		}
		
		else if(index == 7){
			// A non-empty "login_forgotpassword" extra switches the title to password retrieval,
			// and the same value, null or not, is handed to the fragment.
			String fromTourist = getIntent().getStringExtra("login_forgotpassword");
			if(!TextUtils.isEmpty(fromTourist)){
				textView.setText(R.string.login_forgotpassword_retrieve_password);
			}else{
				textView.setText(R.string.setting_bindmobile);
			}
			saveButton.setVisibility(View.INVISIBLE);
			bindMobileFragment = BindMobileFragment2.newInstance(fromTourist);
			transaction.replace(R.id.userinfo_details_layout, bindMobileFragment,
					"Fragment");
		}
		else if(index == 8){
			textView.setText(R.string.userinfo_addfriends);
			saveButton.setText(R.string.search);
			searchUserFragment = new SearchFriendsFragment();
			transaction.replace(R.id.userinfo_details_layout, searchUserFragment,
					"Fragment");
		}
		
		else if(index == 9){
			textView.setText(R.string.chat_group_name);
			// A missing "chat_groupId" extra gives 0.
			final int groupChatId = getIntent().getIntExtra("chat_groupId", 0);
			groupNameFragment = EditGroupNameFragment.newInstance(groupChatId);
			transaction.replace(R.id.userinfo_details_layout, groupNameFragment,
					"Fragment");
		}
		
		else if(index == 10 || index == 11){
			
		}
		
		else if(index == 3){
			// Id 0 means no group: the title shows the user's own code instead of the group code,
			// and the fragment receives the id either way.
			final int groupChatId = getIntent().getIntExtra("chat_groupId", 0);
			if(groupChatId != 0){
				textView.setText(R.string.chat_group_code);
			}else{
				textView.setText(R.string.userinfo_code);
			}
			// The button becomes an icon, with its background replaced by a drawable and its text
			// cleared; the listener has no case 3, so a tap only hides the keyboard.
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setBackgroundResource(R.drawable.btn_more);
			saveButton.setText("");
			groupChatInfoFragment = UserInfoCodeFragment.newInstance(groupChatId);
			transaction.replace(R.id.userinfo_details_layout, groupChatInfoFragment, "Fragment");
		}else if(index == 12){
			textView.setText(R.string.userinfo_gender);
			saveButton.setVisibility(View.INVISIBLE);
			genderFragment = new GenderFragment();
			transaction.replace(R.id.userinfo_details_layout, genderFragment, "Fragment");
		}else if(index == 13 || index == 14){
		}else if(index == 15){
			textView.setText(R.string.userinfo_addfriends);
			saveButton.setVisibility(View.INVISIBLE);
			addFriendsFragment = new AddFriendFragment();
			transaction.replace(R.id.userinfo_details_layout, addFriendsFragment,
					"Fragment");
		}
		else if(index == 16){
			
			textView.setText(R.string.userinfo_name);
			saveButton.setText("保存");
			realNameFragment = new EditUserNameFragment();
			transaction.replace(R.id.userinfo_details_layout, realNameFragment,
					"Fragment");
		}
		// Committed once after the choice; for indexes with no branch work this commits an empty
		// transaction.
		transaction.commit();
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Cases exist only for pages that both created a fragment and kept the button
				// tappable; for example, index 3 matches no case and falls through to the keyboard
				// step.
				switch(index){
				case 1:
					nicknameFragment.updateNickname();
					break;
				case 4:
					signatureFragment.updateSignature();
					break;
				case 5:
					newPasswordFragment.submitPassword();
					break;
				case 8:
					searchUserFragment.search();
					break;
				case 9: 
					groupNameFragment.saveGroupName();
					break;
				case 16:
					realNameFragment.updateName();
					break;
				case 6:
					feedbackFragment.submit();
					break;
				}
				
				// Runs after every tap, including indexes with no case, so the keyboard is closed
				// whatever action ran.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}
	
}
