/*
 * Shows the settings screen for a chat conversation: a group when groupId is nonzero, otherwise a
 * one-to-one chat with the user given by otherUserId and contactKid. onCreate reads the intent
 * extras and loads the Group or Friend row from the local user database. It then wires the toggles
 * and the member grid, and either fetches the group from the server or loads the members. onResume
 * reloads members from the database, and fetchGroupMembers syncs them from the server, applying
 * update and delete lists and rewriting the group's comma-separated member id list. Removing a
 * member, deleting the group and quitting it all call ApiClient first and change local rows only
 * after the server answers with status "1".
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenlatra.kmsg.data.KID;

import com.alibaba.fastjson.JSON;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;
import com.dorbelor.pm.adapter.GroupMemberEditAdapter;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ContactDisplayer;
import com.dorbelor.pm.util.ContactStore;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.util.NetworkUtils;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.models.Group;
import com.dorbelor.pm.models.GroupMember;
import com.dorbelor.pm.models.JsonGroupMember;
import com.dorbelor.pm.models.JsonGroupMemberList;
import com.dorbelor.pm.models.JsonResultFriend;
import com.dorbelor.pm.models.JsonResultGroup;
import com.dorbelor.pm.models.JsonResultGroupMemberList;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.models.NewUserInfo;
import com.dorbelor.pm.widget.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so every settings row and toggle sends its clicks to the
 * single onClick method, which tells them apart by view identity.
 */
public class EditGroupActivity extends BaseActivity implements
		View.OnClickListener {

	private Button leftButton;

	private Handler handler = new Handler();

	private TextView titleText;

	private LinearLayout groupLayout;
	private LinearLayout mineLayout;
	private GridView memberGrid;
	private LinearLayout groupNameLayout;
	private TextView groupNameText;
	private ImageView groupNameNextLabel;
	private RelativeLayout groupCodeLayout;
	private ImageView topChatToggle;
	private ImageView receiveMessageToggle;
	private LinearLayout mineNameLayout;
	private TextView mineNameText;
	private ImageView displayNicknameToggle;
	private LinearLayout chatBackgroundLayout;
	private LinearLayout clearChatRecordLayout;
	private Button deleteLogoutButton;

	private Group group;
	/**
	 * Whether the conversation is marked top in chat message storage. It is read in onCreate only
	 * when extras exist, and it is written back on each tap of topChatToggle.
	 */
	private boolean isTop;
	private Friend friend;
	private GroupMember groupMember;

	/**
	 * Zero means a one-to-one chat; every group branch below tests groupId != 0 rather than
	 * checking the group field.
	 */
	private int groupId = 0;
	private long otherUserId = 0;
	private String contactKid = "";
	private boolean isActivityGroup;
	/**
	 * Rows shown in the member grid. They are GroupMember rows for a group, or a single Friend (or
	 * the current user's NewUserInfo as a fallback). Several methods replace or append to this
	 * list, and the grid is refreshed only through adapter.setMembers.
	 */
	private List<Object> members;

	private View emptyView;
	private TextView emptyText;
	private Button emptyButton;

	private GroupMemberEditAdapter adapter;

	/**
	 * Comma-separated owner ids with no trailing comma, for example "5,9,12". It is rebuilt after
	 * each member sync or removal and passed to CreateChatActivity so the add-member screen knows
	 * who is already in the group.
	 */
	private String memberTxIds;// 群成员ID列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_group_layout);

		// All ids default to 0 when the extras are missing. In that case isTop also stays false,
		// because the storage lookup runs only inside this block.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			groupId = bundle.getInt("chat_groupId", 0);
			otherUserId = bundle.getLong("chat_otherUserTxId", 0);
			contactKid = bundle.getString("chat_contactKid");
			isActivityGroup = bundle.getBoolean("ActivityGroup", false);
			isTop = MCRPStudentApplication.getInstance().getChatMessageStorage()
					.isMessageTop(MCRPStudentApplication.getInstance().getStoreKid(), contactKid, groupId);
		}

		// Runs before any view lookup because it only fills the group or friend field. The
		// ownership check and the notice toggle below depend on those fields being loaded.
		loadLocalData();

		leftButton = (Button) findViewById(R.id.leftButton);
		titleText = (TextView) findViewById(R.id.topbar_title);
		titleText.setText(R.string.chat_message);

		groupLayout = (LinearLayout) findViewById(R.id.chat_group_layout);
		mineLayout = (LinearLayout) findViewById(R.id.chat_group_mine_layout);
		memberGrid = (GridView) findViewById(R.id.edit_group_gridView);
		groupNameLayout = (LinearLayout) findViewById(R.id.chat_group_name_layout);
		groupNameText = (TextView) findViewById(R.id.chat_group_name);

		groupNameNextLabel = (ImageView) findViewById(R.id.group_name_next_label);
		groupCodeLayout = (RelativeLayout) findViewById(R.id.chat_group_code_layout);
		topChatToggle = (ImageView) findViewById(R.id.chat_message_edit_top_chat);
		receiveMessageToggle = (ImageView) findViewById(R.id.chat_message_edit_receivemessage);
		mineNameLayout = (LinearLayout) findViewById(R.id.chat_group_mine_name_layout);
		mineNameText = (TextView) findViewById(R.id.chat_group_mine_name);
		displayNicknameToggle = (ImageView) findViewById(R.id.chat_group_display_nickname);
		chatBackgroundLayout = (LinearLayout) findViewById(R.id.chat_message_chatbackground_layout);
		clearChatRecordLayout = (LinearLayout) findViewById(R.id.chat_message_clearchatrecord_layout);
		deleteLogoutButton = (Button) findViewById(R.id.chat_group_delete_logout_btn);

		leftButton.setOnClickListener(this);

		// Only the group owner can open the rename row, and only in a non-activity group; for
		// everyone else the row stays inert and its arrow stays hidden.
		if (!isActivityGroup && group != null) {
			if (group.getOwnerid() == MCRPStudentApplication.getInstance().getCurrentUserId()) {
				groupNameLayout.setOnClickListener(this);
				groupNameNextLabel.setVisibility(View.VISIBLE);
			}
		}
		groupCodeLayout.setOnClickListener(this);
		topChatToggle.setOnClickListener(this);
		receiveMessageToggle.setOnClickListener(this);
		mineNameLayout.setOnClickListener(this);
		displayNicknameToggle.setOnClickListener(this);
		chatBackgroundLayout.setOnClickListener(this);
		clearChatRecordLayout.setOnClickListener(this);
		deleteLogoutButton.setOnClickListener(this);
		// Called after the listeners are set so it can hide the delete/quit button and the group
		// code row for groups whose type is nonzero.
		updateGroupControls();

		if (isTop)
			topChatToggle.setImageResource(R.drawable.btn_open);
		else
			topChatToggle.setImageResource(R.drawable.btn_close);

		// The notice state comes from the Group row for a group chat and from the Friend row
		// otherwise. A missing row shows the closed image.
		if (groupId != 0) {
			if (group != null && group.isMsgNotice())
				receiveMessageToggle.setImageResource(R.drawable.btn_open);
			else
				receiveMessageToggle.setImageResource(R.drawable.btn_close);
		} else {
			if (friend != null && friend.isMsgNotice())
				receiveMessageToggle.setImageResource(R.drawable.btn_open);
			else
				receiveMessageToggle.setImageResource(R.drawable.btn_close);

		}

		adapter = new GroupMemberEditAdapter(this);
		memberGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		memberGrid.setAdapter(adapter);

		emptyView = findViewById(R.id.empty);
		emptyText = (TextView) emptyView.findViewById(R.id.empty_textview);
		emptyButton = (Button) emptyView.findViewById(R.id.empty_button);
		// The grid shows emptyView whenever the adapter reports no items, so the loading and retry
		// texts set by showLoadFailed appear only while no members are listed.
		memberGrid.setEmptyView(emptyView);

		memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtils.e("position = " + position);
				// 成员之后依次为添加按钮和删除模式按钮
				if (position < adapter.getCount() - adapter.getExtraItemCount()) {
					Friend mFriend = (Friend) adapter.getItem(position);
					// In delete mode, tapping a member removes it from the group unless it is the
					// current user. Outside delete mode the tap opens that user's profile.
					if (adapter.isDeleteMode()) {
						if (mFriend.getOwnerid() != MCRPStudentApplication.getCurrentUserId()) {
							removeMember(mFriend.getOwnerid());
						}
					} else {
						Intent intent = new Intent(EditGroupActivity.this, MyBasicInfoActivity.class);
						intent.putExtra("User_Id", mFriend.getOwnerid());
						startActivity(intent);
						MCRPStudentApplication.getInstance().applyLeftTransition(EditGroupActivity.this);
					}
				} else if (adapter.getChatType() != 1 && position == adapter.getCount() - adapter.getExtraItemCount()) {
					if (adapter.isDeleteMode()) {
						adapter.setDeleteMode(false);

						adapter.notifyDataSetChanged();
					} else {
						Intent intent = new Intent(EditGroupActivity.this, CreateChatActivity.class);
						intent.putExtra("chat_groupId", groupId);
						intent.putExtra("chat_isAddGroupmember", true);
						// A group passes its known member ids; a one-to-one chat passes the other
						// user's id so the new chat starts from that person.
						if (groupId != 0 && !TextUtils.isEmpty(memberTxIds)) {
							intent.putExtra("chat_groupMemberIdList", memberTxIds);
						} else if (otherUserId != 0) {
							intent.putExtra("chat_groupMemberIdList", String.valueOf(otherUserId));
						}
						startActivity(intent);

						MCRPStudentApplication.getInstance().applyLeftTransition(EditGroupActivity.this);
					}
				} else if (adapter.getChatType() != 1 && position == adapter.getCount() - adapter.getExtraItemCount() + 1
						&& (adapter.getCount() - adapter.getExtraItemCount()) > 1
						&& adapter.getGroupCreatorFlag() == 0) {
					if (adapter.isDeleteMode()) {
						adapter.setDeleteMode(false);
					} else {
						adapter.setDeleteMode(true);
					}

					adapter.notifyDataSetChanged();
				}
			}
		});

		// When the group row is not in the database yet, the member list can't be loaded. The
		// group is fetched first, and its success path calls loadMembers; meanwhile the empty view
		// is switched to the retry prompt.
		if (groupId != 0 && group == null) {
			fetchGroupInfo();
			showLoadFailed();
		} else {
			loadMembers();
		}
	}

	/**
	 * Hides the delete/quit button and the group code row for any group whose type is nonzero. It
	 * does nothing while the group is still null, so it is called again after fetchGroupInfo
	 * stores the group.
	 */
	private void updateGroupControls() {
		if (group != null && group.getType() != 0) {
			deleteLogoutButton.setVisibility(View.GONE);
			groupCodeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		if (view == leftButton) {
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
		} else if (view == groupNameLayout) {
			Intent groupNameIntent = new Intent(this, UserInfoDetailsActivity.class);
			groupNameIntent.putExtra("userinfo_index", 9);
			groupNameIntent.putExtra("chat_groupId", groupId);
			startActivity(groupNameIntent);
			MCRPStudentApplication.getInstance().applyLeftTransition(this);
		} else if (view == groupCodeLayout) {
			// The group code row is ignored until the group has been loaded.
			if (groupId != 0 && group == null) {
				return;
			}
			Intent groupCodeIntent = new Intent(this, UserInfoDetailsActivity.class);
			groupCodeIntent.putExtra("userinfo_index", 3);
			groupCodeIntent.putExtra("chat_groupId", groupId);
			startActivity(groupCodeIntent);
			MCRPStudentApplication.getInstance().applyLeftTransition(this);
		} else if (view == topChatToggle) {
			// Flips the in-memory flag, the image and the stored top flag together, keyed by the
			// store kid, contact kid and group id.
			if (isTop) {
				isTop = false;
				topChatToggle.setImageResource(R.drawable.btn_close);
				MCRPStudentApplication.getInstance().getChatMessageStorage()
						.updateLastMsgTop(MCRPStudentApplication.getInstance().getStoreKid(), contactKid, groupId, isTop);
			} else {
				isTop = true;
				topChatToggle.setImageResource(R.drawable.btn_open);
				MCRPStudentApplication.getInstance().getChatMessageStorage()
						.updateLastMsgTop(MCRPStudentApplication.getInstance().getStoreKid(), contactKid, groupId, isTop);
			}
		} else if (view == receiveMessageToggle) {
			// Flips the notice flag on the Group or Friend object and saves that row. It then
			// calls ContactStore.updateMsgNotice, passing 2 with the group id or 1 with the
			// friend's owner id. When the row was never loaded, the tap does nothing.
			if (groupId != 0) {
				if (group != null) {
					if (group.isMsgNotice()) {
						receiveMessageToggle.setImageResource(R.drawable.btn_close);
						group.setMsgNotice(false);
					} else {
						receiveMessageToggle.setImageResource(R.drawable.btn_open);
						group.setMsgNotice(true);
					}
					try {
						MCRPStudentApplication.getUserDb().saveOrUpdate(group);
					} catch (DbException e) {
						e.printStackTrace();
					}
					ContactStore.updateMsgNotice(group.getId(), group.isMsgNotice(), 2);
				}
			} else {
				if (friend != null) {
					if (friend.isMsgNotice()) {
						receiveMessageToggle.setImageResource(R.drawable.btn_close);
						friend.setMsgNotice(false);
					} else {
						receiveMessageToggle.setImageResource(R.drawable.btn_open);
						friend.setMsgNotice(true);
					}
					try {
						MCRPStudentApplication.getUserDb().saveOrUpdate(friend);
					} catch (DbException e) {
						e.printStackTrace();
					}
					ContactStore.updateMsgNotice(friend.getOwnerid(), friend.isMsgNotice(), 1);
				}
			}
		} else if (view == mineNameLayout) {
			Intent groupMineNameIntent = new Intent(this, UserInfoDetailsActivity.class);
			groupMineNameIntent.putExtra("userinfo_index", 10);
			groupMineNameIntent.putExtra("chat_groupId", groupId);
			startActivity(groupMineNameIntent);
			MCRPStudentApplication.getInstance().applyLeftTransition(this);
		} else if (view == displayNicknameToggle) {

		} else if (view == chatBackgroundLayout) {
			// This screen finishes after opening the background settings, so returning from them
			// does not land here again.
			intent = new Intent(EditGroupActivity.this, ChatBackgroundSettingActivity.class);
			intent.putExtra("contactGroupId", groupId);
			intent.putExtra("kid", contactKid);
			startActivity(intent);
			finish();
			MCRPStudentApplication.getInstance().applyLeftTransition(EditGroupActivity.this);
		} else if (view == clearChatRecordLayout) {
			ActionSheetDialog.showConfirmDialog(this, getString(R.string.dialog_tips), getString(R.string.dialog_delete_chat_history), null, null,
					new ActionSheetDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							clearChatHistory();
						}

						@Override
						public void onCancel() {

						}

					});
		} else if (view == deleteLogoutButton) {
			// Without a loaded group there is nothing to delete or quit, so no dialog is shown.
			if (group == null)
				return;
			ActionSheetDialog.showConfirmDialog(this, getString(R.string.dialog_tips), getString(R.string.dialog_group_delete_logout), null, null,
					new ActionSheetDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							// The owner deletes the whole group on the server; any other member
							// only quits it. Both paths then clear local data the same way on
							// success.
							if (group.getOwnerid() == MCRPStudentApplication.getCurrentUserId()) {
								deleteGroup();
							} else {
								quitGroup();
							}
						}

						@Override
						public void onCancel() {

						}
					});
		}
	}

	/**
	 * Loads one row from the user database. For a group it reads the Group with a matching id and,
	 * if none exists, asks ContactDisplayer to load that group. For a one-to-one chat it reads the
	 * Friend whose ownerid equals the user id taken from contactKid. Database errors are only
	 * printed, which leaves the field null.
	 */
	private void loadLocalData() {
		if (groupId != 0) {
			try {
				group = MCRPStudentApplication.getUserDb().findFirst(Selector.from(Group.class).where("id", "=", groupId));
				if (group == null) {
					ContactDisplayer kidGetUserInfoUtil = new ContactDisplayer();
					kidGetUserInfoUtil.loadGroup(groupId);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			try {
				friend = MCRPStudentApplication.getUserDb()
						.findFirst(Selector.from(Friend.class).where("ownerid", "=", new KID(contactKid).getUserId()));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on first start and on every return from the rename, add-member or profile screens. It
	 * reloads the group, its member rows and the current user's own group nickname from the
	 * database, so changes made there show up here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (groupId != 0) {
			try {
				members = MCRPStudentApplication.getUserDb().findAll(Selector.from(GroupMember.class).where("groupid", "=", groupId));
				group = MCRPStudentApplication.getUserDb().findFirst(Selector.from(Group.class).where("id", "=", groupId));
				if (group != null) {
					groupMember = MCRPStudentApplication.getUserDb().findFirst(Selector.from(GroupMember.class).where("groupid", "=", groupId).where("ownerid",
							"=", MCRPStudentApplication.getCurrentUserId()));
					if (groupMember != null)
						mineNameText.setText(groupMember.getName());
					// With no member rows yet, the grid still shows the current user by falling
					// back to the app's NewUserInfo.
					if (members == null) {
						members = new ArrayList<Object>();
						NewUserInfo newUserInfo = MCRPStudentApplication.getInstance().getUserInfo();
						if (groupId != 0 && newUserInfo != null) {
							members.add(newUserInfo);
						}
					}
					memberTxIds = group.getMemberTxIdList();
					groupNameText.setText(group.getName());
					// The creator flag is 0 for the owner and 1 for others; the item click handler
					// allows delete mode only when it is 0.
					if (group.getOwnerid() == MCRPStudentApplication.getCurrentUserId()) {
						adapter.setGroupCreatorFlag(0);
					} else {
						adapter.setGroupCreatorFlag(1);
					}
					adapter.setChatType(group.getType());
				}
				// Runs even when the group row is missing, so the grid shows whatever member rows
				// exist for this group id.
				adapter.setMembers(members);
				adapter.notifyDataSetChanged();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取群组信息
	 */
	private void fetchGroupInfo() {
		// Fetches the group by id. On status "1" it stores the group, refreshes the controls and
		// goes on to load members; on any other status it shows the server's message. A failure
		// shows the retry prompt only when no members are listed.
		ApiClient.getInstance().getGroupInfo(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), groupId, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) {
						LogUtils.e(message);
						if (members == null || members.size() == 0) {
							showLoadFailed();
						}
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
						LogUtils.i(responseinfo.result);
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							JsonResultGroup jsonResultGroup = JSON.parseObject(responseinfo.result, JsonResultGroup.class);
							if (jsonResultGroup != null && jsonResultGroup.getStatus().equals("1")) {
								Group group = jsonResultGroup.getData();
								if (group != null) {
									try {
										Group mDBGroup = MCRPStudentApplication.getUserDb()
												.findFirst(Selector.from(Group.class).where("id", "=", group.getId()));
										if (mDBGroup != null) {
											// Copying the local primary key onto the parsed group
											// lets saveOrUpdate update the existing row instead of
											// inserting a duplicate.
											group.set_id(mDBGroup.get_id());
										}
										MCRPStudentApplication.getUserDb().saveOrUpdate(group);
										// The parsed group is a local variable that shadows the
										// field, so the field is assigned explicitly before
										// loadMembers reads it.
										EditGroupActivity.this.group = group;
										updateGroupControls();
										loadMembers();
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							} else if (jsonResultGroup != null) {
								ToastUtil.showDefaultToast(EditGroupActivity.this, jsonResultGroup.getMessage(), Toast.LENGTH_SHORT);
							}
						}
					}
				});
	}

	/**
	 * Turns the empty view into a retry prompt. The retry repeats whichever step is still missing:
	 * the group fetch while the group is null, otherwise the member load. Without a network it
	 * only changes the text.
	 */
	private void showLoadFailed() {
		emptyText.setText("加载成员数据失败，请点击重试...");
		emptyButton.setVisibility(View.VISIBLE);
		emptyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					emptyButton.setVisibility(View.GONE);
					emptyText.setText("加载成员数据中...");
					if (groupId != 0 && group == null) {
						fetchGroupInfo();
					} else {
						loadMembers();
					}
				} else {
					emptyText.setText(getResources().getString(R.string.network_connection_failed));
				}
			}
		});
	}

	/**
	 * Does nothing while the group is null. Otherwise it asks the server for member changes and
	 * applies them to the local GroupMember table. The grid is refreshed only when the update or
	 * delete list has entries; with no changes it keeps what onResume loaded.
	 */
	public void fetchGroupMembers() {
		if (group != null) {
			ApiClient.getInstance().getGroupUserList(MCRPStudentApplication.getCurrentUserId(),
					MCRPStudentApplication.getInstance().getSessionKey(), group.getId(),
					new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String message) {
							LogUtils.i(error.getExceptionCode() + " : " + message);
							if (members == null || members.size() == 0) {
								showLoadFailed();
							}
						}

						@Override
						public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
							LogUtils.i(responseinfo.result);
							if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
								JsonResultGroupMemberList jsonResultGroupMemberList = JSON.parseObject(responseinfo.result,
										JsonResultGroupMemberList.class);
								if (jsonResultGroupMemberList != null
										&& jsonResultGroupMemberList.getStatus().equals("1")) {
									JsonGroupMemberList jsonGroupMemberList = jsonResultGroupMemberList
											.getData();
									if (jsonGroupMemberList != null) {
										// Records the response status, message and timestamp
										// through ApiClient.saveStatus before the member changes
										// are applied.
										ApiClient.getInstance().saveStatus(this,
												jsonResultGroupMemberList.getStatus(),
												jsonResultGroupMemberList.getMessage(),
												jsonGroupMemberList.getTimestamp());
										JsonGroupMember jsonGroupMember = jsonGroupMemberList.getData();
										if (jsonGroupMember != null) {
											ArrayList<GroupMember> update = jsonGroupMember.getUpdate();
											ArrayList<GroupMember> delete = jsonGroupMember.getDel();

											if (update != null && update.size() > 0) {
												try {
													// An empty GroupMember table takes the whole update
													// list in one bulk save. Otherwise each member is
													// matched by owner id and group id, and the stored
													// primary key is copied onto it so saveOrUpdate
													// replaces that row.
													if (MCRPStudentApplication.getUserDb()
															.count(GroupMember.class) == 0l) {
														MCRPStudentApplication.getUserDb().saveBindingIdAll(update);
													} else {
														for (GroupMember updateGroupMember : update) {
															ContactStore.refreshGroupMember(updateGroupMember);
															GroupMember mDBUpdateGroupMember = MCRPStudentApplication
																	.getUserDb()
																	.findFirst(Selector.from(GroupMember.class)
																			.where("ownerid", "=", updateGroupMember.getOwnerid())
																			.and("groupid", "=", group.getId()));
															if (mDBUpdateGroupMember != null) {
																updateGroupMember
																		.set_id(mDBUpdateGroupMember.get_id());
															}
															MCRPStudentApplication.getUserDb()
																	.saveOrUpdate(updateGroupMember);
														}
													}
												} catch (DbException e) {
													e.printStackTrace();
												}
											}

											if (delete != null && delete.size() > 0) {
												try {
													// A deleted member with no local row is skipped.
													for (GroupMember deleteGroupMember : delete) {
														GroupMember mDBDeleteGroupMember = MCRPStudentApplication
																.getUserDb()
																.findFirst(Selector.from(GroupMember.class)
																		.where("ownerid", "=",
																				deleteGroupMember.getOwnerid())
																		.and("groupid", "=", group.getId()));
														if (mDBDeleteGroupMember != null) {
															MCRPStudentApplication.getUserDb()
																	.delete(mDBDeleteGroupMember);
														}
													}
												} catch (DbException e) {
													e.printStackTrace();
												}
											}

											if ((update != null && update.size() > 0)
													|| (delete != null && delete.size() > 0)) {
												try {
													members = MCRPStudentApplication.getUserDb()
															.findAll(Selector.from(GroupMember.class).where("groupid", "=", group.getId()));
													if (group != null && members != null && members.size() > 0) {
														StringBuilder sb = new StringBuilder();
														// Joins the owner ids with a trailing comma and then
														// cuts at the last comma. For owners 5, 9 and 12,
														// "5,9,12," becomes "5,9,12"; the result is saved on
														// the group row.
														for (int i = 0; i < members.size(); i++) {
															sb.append(((Friend) members.get(i)).getOwnerid() + ",");
														}
														memberTxIds = sb.substring(0, sb.lastIndexOf(","));
														group.setMemberTxIdList(memberTxIds);
														MCRPStudentApplication.getUserDb().saveOrUpdate(group);
														adapter.setChatType(group.getType());
														adapter.setMembers(members);
														adapter.notifyDataSetChanged();
													}
												} catch (DbException e) {
													e.printStackTrace();
												}
											}
										}
									}
								}
							} else if (members == null || members.size() == 0) {
								ToastUtil.showDefaultToast(EditGroupActivity.this, "获取数据失败.", Toast.LENGTH_SHORT);
							}
						}
					});
		}
	}

	/**
	 * For a group it syncs members from the server. For a one-to-one chat it hides the group-only
	 * sections and shows the other user, either from the local Friend table or, when absent, by
	 * fetching the user's info with chat type 1 so the grid has no add or delete slots.
	 */
	public void loadMembers() {
		if (groupId != 0) {
			fetchGroupMembers();
		} else if (otherUserId != 0) {
			groupLayout.setVisibility(View.GONE);
			mineLayout.setVisibility(View.GONE);
			deleteLogoutButton.setVisibility(View.GONE);
			try {
				Friend otherFriend = MCRPStudentApplication.getUserDb()
						.findFirst(Selector.from(Friend.class).where("ownerid", "=", otherUserId));
				if (otherFriend != null) {
					if (members == null)
						members = new ArrayList<Object>();
					// Appends rather than replaces, so the friend is added to whatever the list
					// already holds.
					members.add(otherFriend);
					adapter.setMembers(members);
					adapter.notifyDataSetChanged();
				} else {
					adapter.setChatType(1);
					fetchUserInfo(otherUserId);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back press (repeat count 0) is consumed, closing with the matching right
		// transition; every other key returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
			result = true;
		}
		return result;
	}

	/**
	 * Fetches a user's basic info and appends it to the member list on status "1". A failure shows
	 * the retry prompt only when the list is empty, and the loading dialog is dismissed after any
	 * successful HTTP reply.
	 */
	private void fetchUserInfo(long userid) {

		ApiClient.getInstance().getUserSimpleInfo(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), userid,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						if (members == null || members.size() == 0) {
							showLoadFailed();
						}
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
						LogUtils.i("getSimpleInfo : " + responseinfo.result);
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							JsonResultFriend jsonResultFriend = JSON.parseObject(responseinfo.result,
									JsonResultFriend.class);
							if (jsonResultFriend != null && jsonResultFriend.getStatus().equals("1")) {
								Friend friend = jsonResultFriend.getData();
								if (friend != null) {
									if (members == null)
										members = new ArrayList<Object>();
									members.add(friend);
									adapter.setMembers(members);
									adapter.notifyDataSetChanged();
								}
							} else if (jsonResultFriend != null) {
								ToastUtil.showDefaultToast(EditGroupActivity.this, jsonResultFriend.getMessage(), Toast.LENGTH_SHORT);
							}
						} else {
							ToastUtil.showDefaultToast(EditGroupActivity.this, "获取用户数据失败!", Toast.LENGTH_SHORT);
						}
						LoadingDialog.dismissDialog();
					}
				});
	}

	/**
	 * Deletes the group on the server, showing a loading dialog while the request runs. On status
	 * "1" it clears the conversation's messages, removes the group row and all its member rows
	 * locally, and finishes the screen. Any other status only shows the message, and an empty
	 * reply shows a retry toast.
	 */
	public void deleteGroup() {
		ApiClient.getInstance()
				.deleteGroup(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
						group.getId(), new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

							@Override
							public void onStart() {
								super.onStart();
								LoadingDialog.show(EditGroupActivity.this, "正在删除群组...");
							}

							@Override
							public void onFailure(HttpException error, String message) {
								LogUtils.i(error.getExceptionCode() + " : " + message);
								LoadingDialog.dismissDialog();
							}

							@Override
							public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
								LogUtils.i(responseInfo.result);
								LoadingDialog.dismissDialog();
								if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
									JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
									if (jsonStatus != null
											&& jsonStatus.getStatus().equalsIgnoreCase("1")) {
										ToastUtil.showDefaultToast(EditGroupActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
										// History is cleared before the rows are deleted, while
										// groupId and contactKid still identify the conversation.
										clearChatHistory();
										try {
											MCRPStudentApplication.getUserDb().delete(group);
											MCRPStudentApplication.getUserDb().delete(GroupMember.class, WhereBuilder.b("groupid",
													"=", group.getId()));
										} catch (DbException e) {
											e.printStackTrace();
										}
										finish();
										MCRPStudentApplication.getInstance().applyLeftTransition(EditGroupActivity.this);
									} else if (jsonStatus != null) {
										ToastUtil.showDefaultToast(EditGroupActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
									}
								} else {
									ToastUtil.showDefaultToast(EditGroupActivity.this, "删除群组失败，请重新提交...", Toast.LENGTH_SHORT);
								}
							}
						});
	}

	/**
	 * Removes one member on the server. On status "1" it deletes that member's local row, reloads
	 * the group's members and rebuilds the comma-separated id list. The grid is refreshed only
	 * when at least one member remains.
	 */
	public void removeMember(final long delUserId) {
		ApiClient.getInstance().deleteGroupUser(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), group.getId(), delUserId,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						LoadingDialog.show(EditGroupActivity.this, "正在删除群成员...");
					}

					@Override
					public void onFailure(HttpException error, String message) {
						LogUtils.i(error.getExceptionCode() + " : " + message);
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						LoadingDialog.dismissDialog();
						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
							if (jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1")) {
								ToastUtil.showDefaultToast(EditGroupActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								try {
									GroupMember mDBGroupMember = MCRPStudentApplication.getUserDb()
											.findFirst(Selector.from(GroupMember.class).where("groupid", "=", group.getId()).and("ownerid",
													"=", delUserId));
									if (mDBGroupMember != null) {
										MCRPStudentApplication.getUserDb().delete(mDBGroupMember);
									}
									members = MCRPStudentApplication.getUserDb()
											.findAll(Selector.from(GroupMember.class).where("groupid", "=", groupId));
									if (members != null && members.size() > 0) {
										StringBuilder sb = new StringBuilder();
										for (int i = 0; i < members.size(); i++) {
											sb.append(((GroupMember) members.get(i)).getOwnerid() + ",");
										}
										// Same trailing-comma trim as the sync path, so the stored
										// list never ends with a comma.
										memberTxIds = sb.substring(0, sb.lastIndexOf(","));
										group.setMemberTxIdList(memberTxIds);
										MCRPStudentApplication.getUserDb().saveOrUpdate(group);
										adapter.setMembers(members);
										adapter.notifyDataSetChanged();
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
							} else if (jsonStatus != null) {
								ToastUtil.showDefaultToast(EditGroupActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						} else {
							ToastUtil.showDefaultToast(EditGroupActivity.this, "删除群成员失败，请重新提交...", Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/**
	 * Leaves the group on the server and then, on status "1", does the same local cleanup as
	 * deleteGroup: clears the history, drops the group and member rows, and finishes the screen.
	 */
	private void quitGroup() {
		ApiClient.getInstance().closeGroup(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), group.getId(), new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						LoadingDialog.show(EditGroupActivity.this, "正在退出群组...");
					}

					@Override
					public void onFailure(HttpException error, String message) {
						LogUtils.i(error.getExceptionCode() + " : " + message);
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						LoadingDialog.dismissDialog();
						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
							if (jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1")) {
								ToastUtil.showDefaultToast(EditGroupActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								clearChatHistory();
								try {
									MCRPStudentApplication.getUserDb().delete(group);
									MCRPStudentApplication.getUserDb().delete(GroupMember.class,
											WhereBuilder.b("groupid", "=", group.getId()));
								} catch (DbException e) {
									e.printStackTrace();
								}
								finish();
								MCRPStudentApplication.getInstance().applyLeftTransition(EditGroupActivity.this);
							} else if (jsonStatus != null) {
								ToastUtil.showDefaultToast(EditGroupActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						} else {
							ToastUtil.showDefaultToast(EditGroupActivity.this, "退出群组失败，请重新提交...", Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/**
	 * Deletes both the last-message entry and the stored messages for the conversation keyed by
	 * store kid, contact kid and group id. It then broadcasts the CloseChatAction intent carrying
	 * the group id and kid for any receiver registered for that action.
	 */
	private void clearChatHistory() {
		MCRPStudentApplication.getInstance().getChatMessageStorage()
				.deleteLastMessage(MCRPStudentApplication.getInstance().getStoreKid(), contactKid, groupId);
		MCRPStudentApplication.getInstance().getChatMessageStorage()
				.deleteMessage(MCRPStudentApplication.getInstance().getStoreKid(), contactKid, groupId);
		Intent intent = new Intent();
		intent.setAction("CloseChatAction");
		intent.putExtra("groupId", groupId);
		intent.putExtra("kid", contactKid);
		sendBroadcast(intent);
	}

}
