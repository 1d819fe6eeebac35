/*
 * Lets the user pick contacts from the locally stored friend list and then opens a chat. One pick
 * gives a one-to-one chat, several picks create a new group on the server, picks can be added to
 * an existing group, and in activity-selection mode the chat opens with the joined member id list.
 * Intent extras choose the mode and, when adding members, list the ids already in the group; those
 * are named from the local database and cannot be toggled. Friends load from the database at start
 * and are refreshed from the server when the cached list status is missing or over an hour old.
 * Row taps toggle selectedUsers and a strip of avatars, while the search box and letter side bar
 * filter and scroll the list.
 */
package com.dorbelor.pm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenlatra.kmsg.data.KID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import cn.zenlatra.util.ActivityStackManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbelor.pm.adapter.ContactsSectionAdapter;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.CharacterParser;
import com.dorbelor.pm.util.ChatSessionStore;
import com.dorbelor.pm.util.LoadingDialog;
import com.message.util.tools.AppUtils;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.models.Group;
import com.dorbelor.pm.models.GroupMember;
import com.dorbelor.pm.models.JsonFriend;
import com.dorbelor.pm.models.JsonFriendList;
import com.dorbelor.pm.models.JsonResultFriendData;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.widget.ClearEditText;
import com.dorbelor.pm.widget.pinyin.SortListviewSideBar;
import com.dorbelor.pm.widget.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Besides being the screen, the activity listens for its own button clicks, list row taps and
 * sticky-header events, so the list and buttons call back into these methods.
 */
public class CreateChatActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		StickyListHeadersListView.OnHeaderClickListener,
		StickyListHeadersListView.OnStickyHeaderChangedListener,
		StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {
	private Button backButton;
	private Button confirmButton;
	private LinearLayout selectedHeadersLayout;
	private TextView titleView;
	/**
	 * Built lazily by getImageOptions and reused for every avatar added to the selection strip.
	 */
	DisplayImageOptions imageOptions;
	private List<Friend> friendList;
	private ClearEditText searchEditText;
	private SortListviewSideBar sideBar;
	private TextView sectionIndicator;
	private ContactsSectionAdapter contactsAdapter;
	/**
	 * Group rows shown with the friends; filterContacts narrows this list, and only Friend rows
	 * can be selected.
	 */
	public List<Group> groupList;
	private StickyListHeadersListView friendsListView;
	/**
	 * Set from the "chat_isAddGroupmember" extra; when true the "chat_groupMemberIdList" extra
	 * fills alreadyMembers.
	 */
	private boolean addingMembers;
	private boolean selectActivityMode; // 选择活动人员
	private Group currentGroup;
	/**
	 * Maps each picked friend's owner id (a boxed Long from onItemClick) to its display name;
	 * confirm also merges alreadyMembers into it in some paths.
	 */
	private HashMap<Object, String> selectedUsers = new HashMap<Object, String>();
	/**
	 * Owner id to name for users already in the group; these rows are locked in onItemClick and
	 * passed to the adapter for display.
	 */
	private HashMap<Long, String> alreadyMembers = new HashMap<Long, String>();
	/**
	 * Zero means no existing group; createGroup overwrites it with the id the server returns.
	 */
	private int groupId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group_layout);

		backButton = (Button) this.findViewById(R.id.leftButton);
		confirmButton = (Button) this.findViewById(R.id.rightButton);
		titleView = (TextView) this.findViewById(R.id.topbar_title);
		titleView.setText(R.string.contacts_add_member);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setBackgroundResource(android.R.color.transparent);
		confirmButton.setText(R.string.confirm);
		selectedHeadersLayout = (LinearLayout) this
				.findViewById(R.id.select_friends_checkLayout);

		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		// A missing extras bundle leaves every mode flag false and groupId 0, so the screen starts
		// a new chat.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			groupId = bundle.getInt("chat_groupId", 0);
			addingMembers = bundle.getBoolean(
					"chat_isAddGroupmember", false);
			selectActivityMode = bundle
					.getBoolean("chat_isSelectActivityMember", false);
		}

		// addingMembers can only become true inside the non-null bundle branch, so bundle is
		// non-null when read below.
		if (addingMembers) {
			titleView.setText(R.string.contacts_add_member);
			String memberIdList = bundle
					.getString("chat_groupMemberIdList");
			if (!TextUtils.isEmpty(memberIdList)) {
				// For example "101,102" gives the two ids "101" and "102", each looked up on its
				// own.
				String[] userIdList = memberIdList.split(",");
				for (int i = 0; i < userIdList.length; i++) {
					com.lidroid.xutils.util.LogUtils.i("群组成员 ： " + userIdList[i]);
					try {
						// Group member records are tried first and the friend table second; an id
						// found in neither is not added to alreadyMembers and so stays selectable.
						GroupMember mDBGroupMember = MCRPStudentApplication
								.getUserDb()
								.findFirst(Selector.from(GroupMember.class).where(
										"ownerid", "=", userIdList[i]));
						if (mDBGroupMember != null)
							alreadyMembers.put(Long.parseLong(userIdList[i]),
									mDBGroupMember.getName());
						else {
							Friend mDBFriend = MCRPStudentApplication
									.getUserDb()
									.findFirst(Selector.from(Friend.class).where(
											"ownerid", "=", userIdList[i]));
							if (mDBFriend != null)
								alreadyMembers.put(
										Long.parseLong(userIdList[i]),
										mDBFriend.getName());
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}

		try {
			// Stays null if the query throws; the adapter, search filter and loadFriends all check
			// for null or empty before using it.
			friendList = MCRPStudentApplication.getUserDb().findAll(
					Selector.from(Friend.class));
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		contactsAdapter = new ContactsSectionAdapter(CreateChatActivity.this,
				friendList);
		// Must be set before the adapter is attached so existing members draw as already in the
		// group from the first layout.
		contactsAdapter.setAlreadyGroupUserIds(alreadyMembers);

		friendsListView = (StickyListHeadersListView) findViewById(R.id.select_friends_list);
		friendsListView.setEmptyView(findViewById(R.id.select_friends_empty));
		friendsListView.setOnItemClickListener(this);
		friendsListView.setOnHeaderClickListener(this);
		friendsListView.setOnStickyHeaderChangedListener(this);
		friendsListView.setOnStickyHeaderOffsetChangedListener(this);
		friendsListView.setDrawingListUnderStickyHeader(true);
		friendsListView.setAreHeadersSticky(true);
		friendsListView.setAdapter(contactsAdapter);
		// Moves the sticky header 20 pixels above the list top.
		friendsListView.setStickyHeaderTopOffset(-20);

		sectionIndicator = (TextView) findViewById(R.id.select_friends_sectionindexer);
		sideBar = (SortListviewSideBar) findViewById(R.id.select_friends_sidebar);
		sideBar.setTextView(sectionIndicator);
		sideBar.setOnTouchingLetterChangedListener(new SortListviewSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Letter touches before any rows exist are ignored, since there is no section to
				// jump to.
				if (contactsAdapter == null || contactsAdapter.getCount() < 1) {
					return;
				}
				String[] sections = (String[]) contactsAdapter.getSections();
				// Stops at the first section whose title matches the touched letter ignoring case;
				// -1 from the adapter means that section has no row, so the list is not moved.
				for (int i = 0; i < sections.length; i++) {
					if (sections[i].equalsIgnoreCase(s)) {
						int position = contactsAdapter
								.getPositionForSection(i);
						if (position != -1) {
							friendsListView.setSelection(position);
						}
						return;
					}
				}
			}
		});

		searchEditText = (ClearEditText) this
				.findViewById(R.id.select_friends_edittext);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int i, int i2, int i3) {
				com.lidroid.xutils.util.LogUtils.i(s.toString());
				// The query is lowercased before filtering, so substring matches against names and
				// pinyin spellings use the lowercase form.
				filterContacts(s.toString().toLowerCase());
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int i2, int i3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		searchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter only hides the soft keyboard; returning false in every case lets the edit
				// text still handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					return false;
				}
				return false;
			}
		});

		try {
			// 3600000 ms is one hour, so the server is asked only when no "getMyFriends" status
			// row exists or the stored timestamp is older than that; otherwise the database copy
			// is used as is.
			long now = System.currentTimeMillis();
			JsonStatus mJsonStatus = MCRPStudentApplication.getUserDb().findFirst(
					Selector.from(JsonStatus.class).where("cmd", "=",
							"getMyFriends"));
			if (mJsonStatus == null
					|| (now - mJsonStatus.getTimeStamp() > 3600000L))
				loadFriends();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the friend list from the server and merges the reply into the local Friend table:
	 * rows in update are inserted or overwritten by owner id, rows in del are removed by owner id,
	 * and the adapter is reloaded from the database only when either list had entries.
	 */
	private void loadFriends() {
		ApiClient.getInstance().getFriendList(
				MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The loading dialog appears only when nothing is cached yet, so a refresh
						// over an existing list runs without blocking the screen.
						if (friendList == null || friendList.size() < 1)
							LoadingDialog.show(CreateChatActivity.this, "正在加载数据...");
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadingDialog.dismissDialog();
						// A failed refresh with friends already shown stays silent; the toast
						// appears only when the list is empty.
						if (friendList == null || friendList.size() < 1) {
							ToastUtil.showDefaultToast(CreateChatActivity.this, "获取好友列表失败",
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.e("getListFriendUser : " + responseinfo.result);

						LoadingDialog.dismissDialog();
						if (responseinfo == null
								|| TextUtils.isEmpty(responseinfo.result)) {
							return;
						}

						JsonResultFriendData jsonResultFriendList = JSON
								.parseObject(responseinfo.result, JsonResultFriendData.class);

						// A status other than "1" counts as failure and stops processing; the
						// dismissDialog calls on these early returns repeat the one made above.
						if (jsonResultFriendList == null
								|| !jsonResultFriendList.getStatus().equals(
										"1")) {
							if (friendList == null || friendList.size() == 0)
								ToastUtil.showDefaultToast(CreateChatActivity.this,
										"获取好友数据为空.", Toast.LENGTH_SHORT);
							LoadingDialog.dismissDialog();
							return;
						}

						JsonFriendList jsonFriendList = jsonResultFriendList
								.getData();

						if (jsonFriendList == null) {
							LoadingDialog.dismissDialog();
							return;
						}

						// The reply's status, message and timestamp go to ApiClient.saveStatus
						// before any friend rows change.
						ApiClient.getInstance().saveStatus(this,
								jsonResultFriendList.getStatus(),
								jsonResultFriendList.getMessage(),
								jsonFriendList.getTimestamp());

						JsonFriend jsonFriend = jsonFriendList.getData();

						if (jsonFriend == null) {
							LoadingDialog.dismissDialog();
							return;
						}

						ArrayList<Friend> update = jsonFriend.getUpdate();
						ArrayList<Friend> delete = jsonFriend.getDel();

						if (update != null && update.size() > 0) {
							try {
								// 先判断DB里面是否为空
								if (MCRPStudentApplication.getUserDb().count(Friend.class) == 0) {
									MCRPStudentApplication.getUserDb().saveBindingIdAll(update);
								} else {
									for (Friend updateFriend : update) {
										Friend mDBUpdateFriend = MCRPStudentApplication
												.getUserDb()
												.findFirst(Selector
														.from(Friend.class)
														.where("ownerid",
																"=",
																updateFriend
																		.getOwnerid()));
										// Copying the stored _id onto the incoming friend makes
										// saveOrUpdate overwrite the existing row for that owner
										// id rather than insert a second one.
										if (mDBUpdateFriend != null)
											updateFriend.set_id(mDBUpdateFriend
													.get_id());
										MCRPStudentApplication.getUserDb().saveOrUpdate(
												updateFriend);
									}
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
						}

						if (delete != null && delete.size() > 0) {
							try {
								for (Friend deleteFriend : delete) {
									Friend mDBDeleteFriend = MCRPStudentApplication
											.getUserDb()
											.findFirst(Selector
													.from(Friend.class)
													.where("ownerid",
															"=",
															deleteFriend
																	.getOwnerid()));
									// Deletions match on owner id, and ids not stored locally are
									// skipped.
									if (mDBDeleteFriend != null)
										MCRPStudentApplication.getUserDb().delete(
												mDBDeleteFriend);
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
						}

						if ((update != null && update.size() > 0)
								|| (delete != null && delete.size() > 0)) {
							// 更新本地好友列表
							try {
								// The list is re-read from the database instead of patched in
								// memory, so the adapter sees exactly the merged table.
								friendList = MCRPStudentApplication.getUserDb().findAll(
										Selector.from(Friend.class));
							} catch (DbException e) {
								e.printStackTrace();
							}
							contactsAdapter.setFriends(friendList);
							contactsAdapter.refresh();
						}
						LoadingDialog.dismissDialog();
					}
				});
	}

	@Override
	// 点击了返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 点击的是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			ActivityStackManager.getInstance().removeActivity(CreateChatActivity.this);
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Forwarded messages in the shared ChatSessionStore are cleared whenever this screen is
		// destroyed, whichever path closed it.
		ChatSessionStore.getInstance().getForwardMessages().clear();
	}

	/**
	 * Confirm checks cases in order: nothing selected, activity-selection mode, a single pick with
	 * no existing members (one-to-one chat), then any other selection (add to group or create
	 * group).
	 */
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
			ActivityStackManager.getInstance().removeActivity(CreateChatActivity.this);
		} else if (v == confirmButton) {
			// selectedUsers is created with the field, so the null checks in this method always
			// pass and only the size decides.
			if (selectedUsers != null && selectedUsers.size() == 0) {
				ToastUtil.showDefaultToast(getApplicationContext(),
						"请先选择好友！！！",
						Toast.LENGTH_SHORT);
			} else if (selectActivityMode) {
				if (selectedUsers != null && selectedUsers.size() > 0) {
					// In activity-selection mode existing members are merged into the selection,
					// so the id list passed on covers both.
					if (alreadyMembers != null && !alreadyMembers.isEmpty()) {
						Iterator<Map.Entry<Long, String>> alreadyIterator = alreadyMembers
								.entrySet().iterator();
						while (alreadyIterator.hasNext()) {
							Map.Entry alreadyEntry = alreadyIterator.next();
							selectedUsers.put(alreadyEntry.getKey(),
									alreadyEntry.getValue().toString());
						}
					}
					// 通过选中的Map,获取用户的姓名和id，姓名用逗号分隔并作为群的名字，id用于创建群获取群id或者把新成员添加到已有群。
					StringBuilder sb = new StringBuilder();

					Iterator iterator = selectedUsers.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry entry = (Map.Entry) iterator.next();
						sb.append(entry.getKey() + ",");
					}

					// Each id is followed by a comma, then the text after the last comma is
					// dropped; for ids 101 and 102 "101,102," becomes "101,102", in HashMap
					// iteration order.
					String memberIdList = sb.substring(0,
							sb.lastIndexOf(","));

					Intent intent = new Intent(CreateChatActivity.this,
							Chat.class);
					intent.putExtra(
							"chat_groupMemberIdList",
							memberIdList);
					startActivity(intent);
					finish();
					ActivityStackManager.getInstance().removeActivity(CreateChatActivity.this);
				}
			} else if (alreadyMembers != null && alreadyMembers.size() == 0
					&& selectedUsers != null && selectedUsers.size() == 1) {
				Iterator<Map.Entry<Object, String>> iterator = selectedUsers
						.entrySet().iterator();
				Map.Entry<Object, String> entry = iterator.next();
				// The key is a Long because onItemClick stores owner ids; it is unboxed to build
				// the chat KID and the extra.
				long otherUserTxId = (Long) entry.getKey();

				try {
					Friend friend = MCRPStudentApplication
							.getUserDb()
							.findFirst(Selector.from(Friend.class).where("ownerid",
									"=", otherUserTxId));

					// The chat opens only when the picked id is in the local friend table;
					// otherwise the tap does nothing.
					if (friend != null) {
						// The KID combines the app id, the other user's id and the short value 0,
						// and its string form goes to Chat as "kid" alongside groupId 0.
						KID kid = new KID(MCRPStudentApplication.getInstance()
								.getAppId(), otherUserTxId,
								(short) 0);

						Intent intent = new Intent(CreateChatActivity.this,
								Chat.class);
						intent.putExtra("groupId", 0);
						intent.putExtra("kid",
								kid.toString());
						intent.putExtra(
								"chat_otherUserTxId",
								otherUserTxId);
						intent.putExtra("userName",
								friend.getName());
						startActivity(intent);
						finish();
						ActivityStackManager.getInstance().removeActivity(CreateChatActivity.this);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else if (selectedUsers != null && selectedUsers.size() > 0) {

				// When adding to an existing group, the stored Group row is loaded and existing
				// members are not merged, so only newly picked ids go to the server; a new group
				// gets the existing members merged in.
				if (groupId != 0) {
					try {
						currentGroup = MCRPStudentApplication
								.getUserDb()
								.findFirst(Selector.from(Group.class).where("id", "=",
										groupId));
					} catch (DbException e1) {
						e1.printStackTrace();
					}
				} else {
					if (alreadyMembers != null && !alreadyMembers.isEmpty()) {
						Iterator<Map.Entry<Long, String>> alreadyIterator = alreadyMembers
								.entrySet().iterator();
						while (alreadyIterator.hasNext()) {
							Map.Entry alreadyEntry = alreadyIterator.next();
							selectedUsers.put(alreadyEntry.getKey(),
									alreadyEntry.getValue().toString());
						}
					}
				}

				// 通过选中的Map,获取用户的姓名和id，姓名用逗号分隔并作为群的名字，id用于创建群获取群id或者把新成员添加到已有群。
				StringBuilder sb = new StringBuilder();
				StringBuilder mGroupName = new StringBuilder();

				Iterator iterator = selectedUsers.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					sb.append(entry.getKey() + ",");
					// Names are added only for a group built here, and only while the running name
					// is under 12 characters; with two 5-letter names the text hits 12 after the
					// second, so later names are left out.
					if (currentGroup == null && mGroupName.length() < 12)
						mGroupName.append(entry.getValue() + ",");
				}

				String memberIdList = sb.substring(0,
						sb.lastIndexOf(","));

				if (currentGroup == null) {
					currentGroup = new Group();
					// Falls back to "群聊" when no name was gathered; otherwise the trailing comma
					// is replaced by "...", giving "xxxxx,yyyyy..." for the example above.
					if (mGroupName.length() < 1) {
						mGroupName.append("群聊");
						currentGroup.setName(mGroupName.toString());
					} else {
						currentGroup.setName(mGroupName.substring(0,
								mGroupName.lastIndexOf(","))
								+ "...");
					}
					currentGroup.setType(0);
					// A rebuilt group keeps the existing id; a brand-new one records the current
					// user as its owner instead.
					if (groupId != 0)
						currentGroup.setId(groupId);
					else
						currentGroup.setOwnerid(MCRPStudentApplication
								.getCurrentUserId());
				}

				currentGroup.setMemberTxIdList(memberIdList);

				// A non-zero groupId sends the ids to the existing group; otherwise the group is
				// created on the server with them.
				if (groupId != 0 && currentGroup != null) {
					// add new members to exist group
					addGroupMembers(groupId, memberIdList);

				} else if (currentGroup != null) {
					// create new group and then add members to that group
					createGroup(currentGroup, memberIdList);
				} else {
					ToastUtil.showDefaultToast(CreateChatActivity.this,
							"发起聊天失败，请重新操作...", Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * Asks the server to create a group named from group.getName() with the comma-separated member
	 * ids; on status "1" it stores the returned id in groupId and on the group, saves the group
	 * locally, then opens Chat for it and closes this screen.
	 */
	private void createGroup(final Group group, String userid) {
		ApiClient.getInstance().createGroup(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), group.getName(), userid,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						LoadingDialog.show(CreateChatActivity.this, "正在创建群组...");
					}

					@Override
					public void onFailure(HttpException error,
							String message) {
						com.lidroid.xutils.util.LogUtils.i(error.getExceptionCode() + " : " + message);
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
						LoadingDialog.dismissDialog();
						if (responseInfo == null
								|| TextUtils.isEmpty(responseInfo.result)) {
							ToastUtil.showDefaultToast(CreateChatActivity.this,
									"创建群组失败，请重新提交...",
									Toast.LENGTH_SHORT);
							return;
						}

						JsonStatus jsonStatus = JSON.parseObject(
								responseInfo.result,
								JsonStatus.class);
						// Status "1" is compared ignoring case; any other status shows the
						// server's message when there is one and keeps the screen open.
						if (jsonStatus == null
								|| !jsonStatus.getStatus().equalsIgnoreCase(
										"1")) {
							if (jsonStatus != null)
								ToastUtil.showDefaultToast(CreateChatActivity.this,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							return;
						}

						JSONObject jsonObject = (JSONObject) JSON
								.parse(responseInfo.result);
						// The new group id is read from the "data" field of the same response;
						// getIntValue yields 0 when that field is absent.
						groupId = jsonObject.getIntValue("data");
						group.setId(groupId);

						try {
							Group mDBGroup = MCRPStudentApplication
									.getUserDb()
									.findFirst(Selector.from(Group.class).where("id",
											"=", groupId));
							// Reusing the stored row's _id makes saveOrUpdate replace the local
							// copy of this group rather than add a duplicate.
							if (mDBGroup != null)
								group.set_id(mDBGroup.get_id());
							MCRPStudentApplication.getUserDb().saveOrUpdate(group);
						} catch (DbException e1) {
							e1.printStackTrace();
						}

						ToastUtil.showDefaultToast(CreateChatActivity.this,
								jsonStatus.getMessage(), Toast.LENGTH_SHORT);

						Intent intent = new Intent(CreateChatActivity.this,
								Chat.class);
						intent.putExtra("groupId",
								groupId);
						intent.putExtra("userName",
								group.getName());
						startActivity(intent);
						finish();
						ActivityStackManager.getInstance().removeActivity(CreateChatActivity.this);
					}
				});
	}

	/**
	 * Sends new member ids to an existing group and opens its chat on success; the groupId
	 * parameter hides the field of the same name, and the chat title comes from currentGroup,
	 * which onClick sets before calling.
	 */
	private void addGroupMembers(final int groupId, String userid) {
		ApiClient.getInstance().addGroupUser(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), groupId, userid,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						LoadingDialog.show(CreateChatActivity.this, "正在添加群成员...");
					}

					@Override
					public void onFailure(HttpException error,
							String message) {
						com.lidroid.xutils.util.LogUtils.i(error.getExceptionCode() + " : " + message);
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
						LoadingDialog.dismissDialog();
						if (responseInfo == null
								|| TextUtils.isEmpty(responseInfo.result)) {
							ToastUtil.showDefaultToast(CreateChatActivity.this,
									"创建群聊失败，请重新提交...",
									Toast.LENGTH_SHORT);
							return;
						}

						JsonStatus jsonStatus = JSON.parseObject(
								responseInfo.result,
								JsonStatus.class);
						if (jsonStatus == null
								|| !jsonStatus.getStatus().equalsIgnoreCase(
										"1")) {
							if (jsonStatus != null)
								ToastUtil.showDefaultToast(CreateChatActivity.this,
										jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							return;
						}

						ToastUtil.showDefaultToast(CreateChatActivity.this,
								jsonStatus.getMessage(), Toast.LENGTH_SHORT);

						Intent intent = new Intent(CreateChatActivity.this,
								Chat.class);
						intent.putExtra("groupId",
								groupId);
						intent.putExtra("userName",
								currentGroup.getName());
						startActivity(intent);
						finish();
						ActivityStackManager.getInstance().removeActivity(CreateChatActivity.this);
					}
				});

	}

	public DisplayImageOptions getImageOptions() {
		// Built once; loading, empty-URL and failed loads all show the default head image, and
		// results are cached in memory and on disk.
		if (imageOptions == null) {
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_default_userhead)
					.showImageForEmptyUri(R.drawable.ic_default_userhead)
					.showImageOnFail(R.drawable.ic_default_userhead)
					.cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
		}
		return imageOptions;
	}

	/**
	 * Appends an avatar for the given user to the selection strip, tagged with the id so
	 * removeHeaderImageView can find it; no view is added when the user is not in the local friend
	 * table.
	 */
	private void addHeaderImageView(long userTxId) {
		com.lidroid.xutils.util.LogUtils.i("addHeaderImageView userTxId = " + userTxId);
		try {
			ImageView headImageView = new ImageView(this
					.getApplicationContext());
			headImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					(int) this.getResources().getDimension(
							R.dimen.default_imagesize), (int) this
							.getResources().getDimension(
									R.dimen.default_imagesize));
			// Left margin is a fixed 15 pixels while top and bottom use the padding10 dimension.
			layoutParams.setMargins(
					15,
					(int) this.getResources().getDimension(
							R.dimen.padding10),
					0,
					(int) this.getResources().getDimension(
							R.dimen.padding10));
			headImageView.setLayoutParams(layoutParams);

			Friend friend = MCRPStudentApplication
					.getUserDb()
					.findFirst(Selector.from(Friend.class).where("ownerid", "=",
							userTxId));
			if (friend != null) {
				String imgURL = friend.getIcon();
				// Stored icons are paths joined to the API base URL; an empty value is passed
				// through and shows the empty-URL image.
				if (!AppUtils.isNullOrEmpty(imgURL))
					imgURL = ApiClient.getBaseUrl() + imgURL;
				ImageLoader
						.getInstance()
						.displayImage(imgURL,
								headImageView, getImageOptions());
				// The long is boxed to a Long tag, so equals in removeHeaderImageView matches by
				// value.
				headImageView.setTag(userTxId);
				selectedHeadersLayout.addView(headImageView);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the first avatar whose tag equals the id and stops; if none matches, nothing
	 * changes.
	 */
	private void removeHeaderImageView(long userTxId) {
		View headImageView;
		for (int i = 0; i < selectedHeadersLayout.getChildCount(); i++) {
			headImageView = selectedHeadersLayout.getChildAt(i);
			if (headImageView.getTag().equals(userTxId)) {
				com.lidroid.xutils.util.LogUtils.i("removeHeaderImageView userId = " + userTxId);
				selectedHeadersLayout.removeView(headImageView);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Group rows are ignored, and friends already in the group cannot be toggled; any other
		// friend flips between selected and unselected, with its avatar added or removed to match.
		Object o = contactsAdapter.getItem(position);
		if (!(o instanceof Group)) {
			if (o instanceof Friend) {
				long userTxId = ((Friend) o).getOwnerid();
				if (!alreadyMembers.containsKey(userTxId)) {
					if (selectedUsers.containsKey(userTxId)) {
						selectedUsers.remove(userTxId);
						removeHeaderImageView(userTxId);
					} else {
						selectedUsers.put(userTxId, ((Friend) contactsAdapter
								.getItem(position)).getName());
						addHeaderImageView(userTxId);
					}

					// The adapter gets the same map instance, then redraws so the check marks
					// follow the change.
					contactsAdapter.setSelectedUserIds(selectedUsers);
					contactsAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onHeaderClick(
			StickyListHeadersListView l, View header, int itemPosition,
			long headerId, boolean currentlySticky) {

	}

	@Override
	public void onStickyHeaderChanged(
			StickyListHeadersListView l, View header, int itemPosition,
			long headerId) {
		if (Build.VERSION.SDK_INT >= 11) {
			// A newly stuck header is made fully opaque again because the offset listener may have
			// faded the previous one.
			header.setAlpha(1);
		}
	}

	@Override
	public void onStickyHeaderOffsetChanged(
			StickyListHeadersListView l, View header, int offset) {
		// animate the header being pushed upwards
		if (Build.VERSION.SDK_INT >= 11) {
			// Fades the header as it is pushed up: with a measured height of 80 and an offset of
			// 40 the alpha is 1 - 40/80 = 0.5.
			header.setAlpha(1.0f - (offset / (float) header.getMeasuredHeight()));
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterContacts(String filterStr) {
		// An empty query shows the full friend and group lists; otherwise an entry stays when its
		// name contains the query or its pinyin spelling starts with it, and friends with no name
		// are skipped.
		List<Friend> filterDateList = new ArrayList<Friend>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = friendList;
		} else {
			if (friendList != null) {
				filterDateList.clear();
				for (Friend sortModel : friendList) {
					String name = sortModel.getName();
					if (name == null) continue;
					if (name.indexOf(filterStr.toString()) != -1
							|| CharacterParser.getInstance()
									.getSpelling(name).startsWith(filterStr.toString())) {
						filterDateList.add(sortModel);
					}
				}
			}
		}
		
		List<Group> filterGroupItemList = new ArrayList<Group>();
		if (TextUtils.isEmpty(filterStr)) {
			filterGroupItemList = groupList;
		} else {
			filterGroupItemList.clear();
			if(groupList != null) {
				for (Group sortModel : groupList) {
					String mGroupName = sortModel.getName();
					if (mGroupName.indexOf(filterStr.toString()) != -1
							|| CharacterParser.getInstance()
									.getSpelling(mGroupName).startsWith(filterStr.toString())) {
						filterGroupItemList.add(sortModel);
					}
				}					
			}
		}

		// Groups, friends and the search key all go to the adapter before refresh, so one refresh
		// redraws the filtered list.
		contactsAdapter.setGroups(filterGroupItemList);
		contactsAdapter.setFriends(filterDateList);
		contactsAdapter.setSearchKey(filterStr);
		contactsAdapter.refresh();
	}
}
