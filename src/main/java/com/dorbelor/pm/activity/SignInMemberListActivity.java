/*
 * Builds a sign-in roll from the friends stored in the user database: everyone starts unsigned,
 * and tapping a name moves it to the signed list and refreshes both counts. Each onCreate starts
 * again with nobody signed, since the signed list begins empty and nothing here saves it.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.adapter.SigninListAdapter;
import com.dorbelor.pm.adapter.SigninMemberListAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到名单：上面已签到(SigninListAdapter)，下面未到(SigninMemberListAdapter，好友表中的好友)；点未到的人记为已签到
 */
public class SignInMemberListActivity extends BaseActivity {
	/**
	 * Both lists are handed to the adapters and then changed in place, which is why showCounts
	 * notifies both adapters after every move.
	 */
	private final List<Friend> signed = new ArrayList<Friend>();
	private final List<Friend> unsigned = new ArrayList<Friend>();
	private SigninListAdapter signedAdapter;
	private SigninMemberListAdapter unsignedAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin_member_list);
		((TextView) findViewById(R.id.topbar_title)).setText("签到名单");
		findViewById(R.id.rightButton).setVisibility(View.GONE);
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			// Only rows with isFriend equal to 1 are loaded; a query failure leaves the unsigned
			// list empty instead of closing the screen.
			List<Friend> friends = MCRPStudentApplication.getUserDb().findAll(Selector.from(Friend.class).where("isFriend", "=", 1));
			if (friends != null) {
				unsigned.addAll(friends);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapters must exist before showCounts first runs, since it notifies them.
		signedAdapter = new SigninListAdapter(this, signed);
		unsignedAdapter = new SigninMemberListAdapter(this, unsigned);
		((ListView) findViewById(R.id.listview_signed)).setAdapter(signedAdapter);
		ListView unsignedList = (ListView) findViewById(R.id.listview_unsigned);
		unsignedList.setAdapter(unsignedAdapter);
		unsignedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes unsigned directly because the list has no header; the removed
				// friend is appended to the end of signed.
				signed.add(unsigned.remove(position));
				showCounts();
			}
		});
		// Shows the starting counts, for example 0 signed and 30 absent when 30 friends were
		// loaded; one tap then makes it 1 and 29.
		showCounts();
	}

	private void showCounts() {
		((TextView) findViewById(R.id.tv_signed_count)).setText("已签到 " + signed.size() + " 人");
		((TextView) findViewById(R.id.tv_unsigned_count)).setText("未到 " + unsigned.size() + " 人");
		signedAdapter.notifyDataSetChanged();
		unsignedAdapter.notifyDataSetChanged();
	}
}
