/*
 * Shows one of two user lists, chosen by "friendinfo_index". Index 1 lists search results carried
 * in the intent. Any other value, 2 by default, lists the friend requests the current user
 * received, loaded from the local database with each sender's profile attached. Only request mode
 * registers an "adduser_name" receiver that reloads the list. Tapping a row in either mode opens
 * FriendInfoActivity with that row's Friend.
 */
package com.dorbelor.pm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.adapter.FriendListAdapter;
import com.dorbelor.pm.adapter.FriendRequestAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.AddFriendRequest;
import com.dorbelor.pm.models.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * friendinfo_index 2：新的朋友（收到的好友请求，可接受）；1：搜索用户的结果（friendinfo_list）。点击看资料。
 */
public class ContactsNewFriendsActivity extends BaseActivity {
	private ListView listView;
	private FriendRequestAdapter requestAdapter;

	private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadRequests();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_new_friends);
		findViewById(R.id.rightButton).setVisibility(View.GONE);
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				MCRPStudentApplication.getInstance().applyRightTransition(ContactsNewFriendsActivity.this);
			}
		});
		TextView empty = (TextView) findViewById(R.id.empty);
		listView = (ListView) findViewById(R.id.listview_new_friends);
		// The empty view appears whenever the adapter has no rows, and its text is set per mode
		// below.
		listView.setEmptyView(empty);
		int index = getIntent().getIntExtra("friendinfo_index", 2);
		if (index == 1) {
			((TextView) findViewById(R.id.topbar_title)).setText("搜索：" + getIntent().getStringExtra("friendinfo_index_one_stranger_search"));
			empty.setText("没有找到用户");
			// The results arrive wrapped: the extra is a list whose first element is itself the
			// list of Friend objects. Any other shape leaves the list empty.
			List<?> list = (List<?>) getIntent().getExtras().get("friendinfo_list");
			Object first = list == null || list.isEmpty() ? null : list.get(0);
			ArrayList<Friend> friends = new ArrayList<Friend>();
			if (first instanceof List) {
				for (Object friend : (List<?>) first) {
					friends.add((Friend) friend);
				}
			}
			listView.setAdapter(new FriendListAdapter(this, friends));
		} else {
			((TextView) findViewById(R.id.topbar_title)).setText("新的朋友");
			empty.setText("暂无好友请求");
			// requestAdapter is non-null only in request mode, and onDestroy relies on that to
			// know the receiver was registered.
			requestAdapter = new FriendRequestAdapter(this);
			listView.setAdapter(requestAdapter);
			loadRequests();
			registerReceiver(requestReceiver, new IntentFilter("adduser_name"));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getAdapter().getItem(position);
				// Rows are requests in one mode and Friend objects in the other. A request whose
				// sender has no stored Friend gives null, and tapping it does nothing.
				Friend friend = item instanceof AddFriendRequest ? ((AddFriendRequest) item).getUserSimpleInfo() : (Friend) item;
				if (friend != null) {
					Intent intent = new Intent(ContactsNewFriendsActivity.this, FriendInfoActivity.class);
					intent.putExtra("friendinfo_key", friend);
					startActivity(intent);
					MCRPStudentApplication.getInstance().applyLeftTransition(ContactsNewFriendsActivity.this);
				}
			}
		});
	}

	/** 收到的好友请求，附上请求人的资料 */
	private void loadRequests() {
		// Each call builds a new list and hands it to the adapter, so the rows are replaced on
		// reload, never appended.
		List<AddFriendRequest> requests = new ArrayList<AddFriendRequest>();
		try {
			// Only requests addressed to the current user are kept, ordered by _id with the
			// descending flag set.
			List<AddFriendRequest> found = MCRPStudentApplication.getUserDb().findAll(Selector.from(AddFriendRequest.class)
					.where("receiveUserId", "=", MCRPStudentApplication.getCurrentUserId()).orderBy("_id", true));
			if (found != null) {
				for (AddFriendRequest request : found) {
					// Looks up the sender's profile by ownerid. It stays null when that user is
					// not stored locally.
					request.setUserSimpleInfo((Friend) MCRPStudentApplication.getUserDb().findFirst(
							Selector.from(Friend.class).where("ownerid", "=", request.getSendUserId())));
					requests.add(request);
				}
			}
		} catch (Exception e) {
			// A failure partway through keeps the requests collected so far, so the list may be
			// partial but is still replaced.
			e.printStackTrace();
		}
		requestAdapter.setRequests(requests);
		requestAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Request mode is the only mode that registered the receiver.
		if (requestAdapter != null) {
			unregisterReceiver(requestReceiver);
		}
	}
}
