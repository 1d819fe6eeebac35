/*
 * Shows the user's contact list: groups, friends and fixed entry rows in a sticky-header list,
 * with a letter side bar and a search box. Each refresh, triggered from onResume, starts two
 * server requests, one for groups and one for friends. Their success callbacks merge the returned
 * update and delete lists into the local user database, reload the changed list and hand it to the
 * adapter. Meanwhile refresh reads the stored rows right away, so cached contacts appear before
 * the network answers. The friends and groups fields hold the last loaded lists and are shared by
 * the search filter, the loading-dialog checks and friend deletion.
 */
package com.dorbelor.pm.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.media.ToastUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.Chat;
import com.dorbelor.pm.activity.ContactsNewFriendsActivity;
import com.dorbelor.pm.activity.CreateChatActivity;
import com.dorbelor.pm.activity.GroupChatActivity;
import com.dorbelor.pm.activity.UserInfoDetailsActivity;
import com.dorbelor.pm.adapter.ContactsAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.models.Group;
import com.dorbelor.pm.models.JsonFriend;
import com.dorbelor.pm.models.JsonFriendList;
import com.dorbelor.pm.models.JsonGroup;
import com.dorbelor.pm.models.JsonGroupList;
import com.dorbelor.pm.models.JsonResultFriendData;
import com.dorbelor.pm.models.JsonResultGroupList;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.CharacterParser;
import com.dorbelor.pm.util.ContactStore;
import com.dorbelor.pm.util.KeyboardUtils;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.widget.ActionSheetDialog;
import com.dorbelor.pm.widget.ClearEditText;
import com.dorbelor.pm.widget.MorePopupWindow;
import com.dorbelor.pm.widget.pinyin.SortListviewSideBar;
import com.dorbelor.pm.widget.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表
 */
public class ContactsFragment extends BaseFragment implements View.OnClickListener, 
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		StickyListHeadersListView.OnHeaderClickListener,
		StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
		StickyListHeadersListView.OnStickyHeaderChangedListener {

	private StickyListHeadersListView friendListView;
	private ContactsAdapter adapter;

	/**
	 * Friend rows last read from the local database, null until the first load. The filter, both
	 * onStart dialog checks, the empty-status toast and friend deletion all read this list.
	 */
	private List<Friend> friends;
	/**
	 * Groups of type 1 last read from the local database, null until the first load; the group
	 * request callback and refresh replace it.
	 */
	public List<Group> groups;

	private SortListviewSideBar sideBar;
	private TextView sectionIndexer;

	private ClearEditText searchEdit;
	/**
	 * Built on the first tap of the add button and reused on later taps.
	 */
	private MorePopupWindow morePopup;
	/**
	 * Static, so the new-friend flag outlives this fragment instance; refresh and setNewNotice
	 * push it into the adapter.
	 */
	public static boolean newNotice = false;
	/**
	 * False until the first refresh finishes starting its loads, so only that first call may show
	 * the loading dialog.
	 */
	public boolean dataLoaded = false;

	/**
	 * Only inflates the layout; the views inside it are looked up in onViewCreated and
	 * onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		com.lidroid.xutils.util.LogUtils.d("onCreateView");
		return inflater.inflate(R.layout.fragment_contacts_layout, container,
				false);
	}

	/**
	 * Sets up the top bar. The left button is hidden but still gets the click listener, and the
	 * right button becomes the add button that opens the more popup.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		friendListView = (StickyListHeadersListView) view
				.findViewById(R.id.friend_list);
		Button leftButton = (Button) view.findViewById(R.id.leftButton);
		Button addButton = (Button) view.findViewById(R.id.rightButton);
		((TextView) getView().findViewById(R.id.topbar_title))
				.setText(R.string.tab_contacts);
		leftButton.setVisibility(View.INVISIBLE);
		addButton.setBackgroundResource(R.drawable.btn_add);
		addButton.setText("添加");
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}

	/**
	 * Starts both requests at once. They run independently, and each updates only its own part of
	 * the adapter when it succeeds. Group type 1 is the same type the group reload and refresh
	 * filter on.
	 */
	private void loadContacts(boolean isShowLoadDialog) {
		loadGroups(1, isShowLoadDialog);
		loadFriends(isShowLoadDialog);
	}

	/**
	 * Runs after onViewCreated, so friendListView is already set. The adapter is created here,
	 * which is why refresh and setNewNotice check it for null.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		com.lidroid.xutils.util.LogUtils.d("onActivityCreated");

		// Shown while the adapter has no items; tapping it retries both loads with the loading
		// dialog allowed.
		View emptyView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.empty_view, null);
		friendListView.setEmptyView(emptyView);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadContacts(true);
			}
		});

		adapter = new ContactsAdapter(activity);

		friendListView.setOnItemLongClickListener(this);
		friendListView.setOnItemClickListener(this);
		friendListView.setOnStickyHeaderChangedListener(this);
		friendListView.setOnStickyHeaderOffsetChangedListener(this);
		friendListView.setDrawingListUnderStickyHeader(true);
		friendListView.setAreHeadersSticky(true);
		friendListView.setAdapter(adapter);
		friendListView.setStickyHeaderTopOffset(-20);
		// Image loading keeps running during a normal scroll and pauses only while the list is
		// flung (pauseOnScroll false, pauseOnFling true).
		friendListView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(
				ImageLoader.getInstance(), 
				false, true));

		sectionIndexer = (TextView) getView().findViewById(R.id.sectionindexer);
		sideBar = (SortListviewSideBar) getView().findViewById(R.id.sidebar);
		sideBar.setTextView(sectionIndexer);

		// Jumps the list to the touched letter. Example: with sections A, B, C, touching "c"
		// matches "C" by equalsIgnoreCase at index 2, and the list selects
		// getPositionForSection(2). A position of -1 leaves the selection as it is, and a letter
		// with no section does nothing.
		sideBar.setOnTouchingLetterChangedListener(new SortListviewSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Nothing to jump to while the list is empty or the adapter has no sections yet.
				if (adapter == null || adapter.getCount() < 1)
					return;
				String[] sections = (String[]) adapter.getSections();
				if (sections == null)
					return;
				for (int i = 0; i < sections.length; i++) {
					if (sections[i].equalsIgnoreCase(s)) {
						int position = adapter.getPositionForSection(i);
						if (position != -1) {
							friendListView.setSelection(position);
						}
						return;
					}
				}
			}
		});

		searchEdit = (ClearEditText) getView().findViewById(
				R.id.contacts_search_edittext);
		// Every keystroke re-filters the list. The text is lowercased before it reaches search, so
		// typing "Ab" filters on "ab".
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				com.lidroid.xutils.util.LogUtils.i(s.toString());
				search(s.toString().toLowerCase());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The left button finishes the host activity with the right-hand transition; the right (add)
	 * button toggles the more popup.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftButton) {
			activity.finish();
			MCRPStudentApplication.getInstance().applyRightTransition(activity);
		} else if (v.getId() == R.id.rightButton) {
			showMorePopup(v);
		}
	}

	/**
	 * @Description 加载好友列表
	 */
	private void loadFriends(final boolean isShowLoadDialog) {
		// Sends the current user id and session key. The callbacks run later, and onSuccess merges
		// the server's changes into the local Friend table.
		ApiClient.getInstance().getFriendList(
				MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(),
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog shows only when the caller asked for it and no friends are
						// cached yet, so a later refresh over existing data stays silent.
						if (isShowLoadDialog
								&& (friends == null || friends.size() < 1)) {
							LoadingDialog.show(activity, "正在加载...");
						}
					}

					@Override
					public void onCancelled() {
						// Every outcome closes the dialog, so one opened in onStart does not stay
						// up.
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error,
							String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : "
								+ msg);
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onSuccess(
							com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.e("getListFriendUser : " + responseinfo.result);
						LoadingDialog.dismissDialog();
						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							try {
								JsonResultFriendData jsonResultFriendList = com.alibaba.fastjson.JSON.parseObject(responseinfo.result,
										JsonResultFriendData.class);
								// Only status "1" counts as success. Any other status shows a
								// toast, and only when no friends are cached, so stale data is
								// shown without a message.
								if (jsonResultFriendList != null
										&& jsonResultFriendList.getStatus()
												.equals("1")) {
									JsonFriendList jsonFriendList = jsonResultFriendList.getData();
									if (jsonFriendList != null) {

										// The response's status, message and server timestamp are
										// handed to ApiClient.saveStatus before any change is
										// applied.
										ApiClient.getInstance().saveStatus(this,
												jsonResultFriendList.getStatus(),
												jsonResultFriendList.getMessage(),
												jsonFriendList.getTimestamp());

										JsonFriend jsonFriend = jsonFriendList.getData();
										if(jsonFriend != null){
											// update holds friends to add or change and del those
											// to remove. Either may be null or empty, and each
											// list is handled only when it has entries.
											ArrayList<Friend> update = jsonFriend.getUpdate();
											ArrayList<Friend> delete = jsonFriend.getDel();
											// 数据表中添加或修改好友
											if (update != null
													&& update.size() > 0) {
												try {
													// An empty table has nothing to match against, so
													// every incoming friend is marked isFriend 1 and the
													// whole list is saved in one batch. Otherwise each
													// friend is matched against its stored row.
													if (MCRPStudentApplication
															.getUserDb().count(
																	Friend.class) == 0) {
														for (int i = 0; i < update
																.size(); i++) {
															update.get(i)
																	.setIsFriend(1);
														}
														MCRPStudentApplication
																.getUserDb()
																.saveBindingIdAll(
																		update);
													} else {
														// Each updated friend is marked isFriend 1 and
														// passed to ContactStore.saveFriend before the
														// database write.
														for (Friend updateFriend : update) {
															updateFriend
																	.setIsFriend(1);
															ContactStore.saveFriend(updateFriend);
															
															// Matching on ownerid and copying the stored _id
															// onto the incoming object makes saveOrUpdate
															// overwrite that row instead of adding a second one
															// for the same person. Example: a stored row with
															// _id 7 and ownerid 42 gets its _id copied onto an
															// update for ownerid 42, which then replaces row 7.
															// With no match, the object is saved as received.
															final Friend mDBUpdateFriend = MCRPStudentApplication
																	.getUserDb()
																	.findFirst(com.lidroid.xutils.db.sqlite.Selector
																			.from(Friend.class)
																			.where("ownerid",
																					"=",
																					updateFriend
																							.getOwnerid()));
															if (mDBUpdateFriend != null)
																updateFriend.set_id(mDBUpdateFriend.get_id());
															MCRPStudentApplication.getUserDb().saveOrUpdate(updateFriend);
														}

													}

												} catch (com.lidroid.xutils.exception.DbException e) {
													e.printStackTrace();
												}
											}
											
											if (delete != null
													&& delete.size() > 0) {
												try {
													// Each removed friend is looked up by ownerid. A
													// friend with no stored row is skipped, and the
													// first DbException ends the loop.
													for (Friend deleteFriend : delete) {
														final Friend mDBDeleteFriend = MCRPStudentApplication
																.getUserDb()
																.findFirst(com.lidroid.xutils.db.sqlite.Selector
																		.from(Friend.class)
																		.where("ownerid",
																				"=",
																				deleteFriend
																						.getOwnerid()));

														deleteFriend
																.setIsFriend(0);
														if (mDBDeleteFriend != null)
															MCRPStudentApplication
																	.getUserDb()
																	.delete(
																			mDBDeleteFriend);
													}

												} catch (com.lidroid.xutils.exception.DbException e) {
													e.printStackTrace();
												}
											}
											
											// The list is reread and the adapter's sections
											// rebuilt only when the response changed something. An
											// empty change set leaves the list as refresh already
											// drew it.
											if ((update != null
													&& update.size() > 0)
													|| (delete != null && delete
															.size() > 0)) {
												try {
													friends = MCRPStudentApplication
															.getUserDb()
															.findAll(com.lidroid.xutils.db.sqlite.Selector
																	.from(Friend.class));
												} catch (com.lidroid.xutils.exception.DbException e) {
													e.printStackTrace();
												}

												adapter.setFriends(friends);
												adapter.refreshSections();
											}
											
										}
									}
								}else {
									// Reached for any status other than "1".
									if (friends == null || friends.size() == 0) {
										ToastUtil.showDefaultToast(activity,
												"获取好友数据为空.",
												Toast.LENGTH_SHORT);
									}
								}
							} catch (Exception e) {
								//遇到错误
								e.printStackTrace();
							}
						}

						LoadingDialog.dismissDialog();
					}
				});

	}

	/**
	 * @Description 加载群列表
	 * @param type 群类型
	 */
	private void loadGroups(final int type, final boolean isShowLoadDialog) {
		// Follows the same pattern as loadFriends on the Group table, except that rows are matched
		// on id instead of ownerid and there is no isFriend flag.
		com.lidroid.xutils.util.LogUtils.e("群聊 ：" + type);
		ApiClient.getInstance().getGroupList(MCRPStudentApplication.getCurrentUserId(), 
				MCRPStudentApplication.getInstance().getSessionKey(),
				type,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// Here the dialog needs both the friend and the group lists to be empty,
						// so once either is cached the group load runs silently.
						if (isShowLoadDialog
								&& (friends == null || friends.size() < 1)
								&& (groups == null || groups.size() < 1)) {
							LoadingDialog.show(activity, "正在加载...");
						}

					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onFailure(
							com.lidroid.xutils.exception.HttpException error,
							String message) {
						com.lidroid.xutils.util.LogUtils.i(error.getExceptionCode() + " : " + message);
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onSuccess(
							com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.e(responseinfo.result);
						LoadingDialog.dismissDialog();
						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							try {

								JsonResultGroupList jsonResultGroupList = com.alibaba.fastjson.JSON.parseObject(responseinfo.result,
										JsonResultGroupList.class);
								// Only status "1" counts as success; otherwise the toast appears
								// only when no groups are cached.
								if (jsonResultGroupList != null
										&& jsonResultGroupList.getStatus()
												.equals("1")) {
									JsonGroupList jsonGroupList = jsonResultGroupList.getData();
									if (jsonGroupList != null) {
										ApiClient.getInstance().saveStatus(
												this,
												jsonResultGroupList.getStatus(),
												jsonResultGroupList.getMessage(),
												jsonGroupList.getTimestamp());

										JsonGroup jsonGroup = jsonGroupList.getData();
										if (jsonGroup != null) {
											ArrayList<Group> update = jsonGroup
													.getUpdate();
											final ArrayList<Group> delete = jsonGroup
													.getDel();

											// 数据表中添加或修改群
											if (update != null
													&& update.size() > 0) {
												try {
													// An empty Group table gets the whole update list
													// saved in one batch; otherwise each group is
													// matched to its stored row.
													if (MCRPStudentApplication
															.getUserDb().count(
																	Group.class) == 0) {
														MCRPStudentApplication
																.getUserDb()
																.saveBindingIdAll(
																		update);
													} else {

														for (Group updateGroup : update) {
															ContactStore.saveGroup(updateGroup);
															// Copying the stored _id onto an incoming group with
															// the same id makes saveOrUpdate replace that row.
															// Example: a stored row with _id 3 and id 15 is
															// overwritten by an update for id 15.
															final Group mDBUpdateGroup = MCRPStudentApplication
																	.getUserDb()
																	.findFirst(com.lidroid.xutils.db.sqlite.Selector
																			.from(Group.class)
																			.where("id",
																					"=",
																					updateGroup
																							.getId()));
															if (mDBUpdateGroup != null)
																updateGroup.set_id(mDBUpdateGroup.get_id());
															MCRPStudentApplication.getUserDb().saveOrUpdate(updateGroup);
														}
													}

												} catch (com.lidroid.xutils.exception.DbException e) {
													e.printStackTrace();
												}
											}
											// 数据表中删除群
											if (delete != null
													&& delete.size() > 0) {
												try {
													for (Group deleteGroup : delete) {
														// A removed group with no stored row is skipped; the
														// first DbException ends the loop.
														final Group mDBDeleteGroup = MCRPStudentApplication
																.getUserDb()
																.findFirst(com.lidroid.xutils.db.sqlite.Selector
																		.from(Group.class)
																		.where("id",
																				"=",
																				deleteGroup
																						.getId()));
														if (mDBDeleteGroup != null)
															MCRPStudentApplication
																	.getUserDb()
																	.delete(
																			mDBDeleteGroup);
													}

												} catch (com.lidroid.xutils.exception.DbException e) {
													e.printStackTrace();
												}
											}

											// 本地库中数据改变，刷新联系人
											if ((update != null
													&& update.size() > 0)
													|| (delete != null && delete
															.size() > 0)) {
												try {
													// Only type 1 groups are reloaded, matching the type
													// loadContacts requests. Rows of other types stay in
													// the table but not in this list.
													groups = MCRPStudentApplication
															.getUserDb()
															.findAll(com.lidroid.xutils.db.sqlite.Selector
																	.from(Group.class)
																	.where("type",
																			"=",
																			1));
												} catch (com.lidroid.xutils.exception.DbException e) {
													e.printStackTrace();
												}

												adapter.setGroups(groups);
												adapter.refreshSections();
											}
										}
									}

								}else {
									if (groups == null || groups.size() == 0) {
										ToastUtil.showDefaultToast(activity,
												"获取好友数据为空.",
												Toast.LENGTH_SHORT);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				});
	}

	/**
	 * Only logs when the fragment becomes visible; loading is driven from onResume.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			//当前的Fragment显示
			System.out.println("isVisibleToUser");
		}
	}

	/**
	 * Works in two steps: it starts the network loads, which are asynchronous, and then
	 * immediately shows what the database already holds. Example: the first call passes true, so
	 * the dialog is allowed, and every later call passes false.
	 */
	public void refresh() {
		loadContacts(!dataLoaded);
		dataLoaded = true;
		
		// The database read needs a user id above zero and an adapter, so a refresh before
		// onActivityCreated only starts the requests.
		if (MCRPStudentApplication.getCurrentUserId() > 0 && adapter != null) {
			try {
				// Unlike the friend request callback, this read keeps only rows whose isFriend is
				// 1.
				friends = MCRPStudentApplication.getUserDb()
						.findAll(com.lidroid.xutils.db.sqlite.Selector
								.from(Friend.class)
								.where("isFriend", "=", 1));
				groups = MCRPStudentApplication
						.getUserDb()
						.findAll(com.lidroid.xutils.db.sqlite.Selector
								.from(Group.class)
								.where("type", "=", 1));
				
				
				// With a search term present, the fresh lists go through search so the filter
				// stays applied. Otherwise they are shown whole, along with the new-friend flag.
				if (!searchEdit.getText().toString().isEmpty()) {
					search(searchEdit.getText().toString());
				} else {
					adapter.setGroups(groups);
					adapter.setFriends(friends);
					adapter.setNewFriendNotice(newNotice);
					adapter.refreshSections();
				}
			} catch (com.lidroid.xutils.exception.DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each return to the screen reloads from the server and redraws from the database.
	 */
	@Override
	public void onResume() {
		super.onResume();
		com.lidroid.xutils.util.LogUtils.e("onResume");
		refresh();
	}

	/**
	 * Stores the flag in the static field even before the adapter exists, so the next refresh
	 * shows it. When an adapter exists, the row is redrawn at once.
	 */
	public void setNewNotice(boolean isNewNotice) {
		newNotice = isNewNotice;
		if (adapter != null) {
			adapter.setNewFriendNotice(isNewNotice);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除好友确认
	 * 
	 * @param friend
	 */
	private void confirmDeleteFriend(final Friend friend) {
		// On confirm, sends setAttention with 0L for the friend's ownerid. It then at once removes
		// the friend's stored row and the list entry. The local removal does not depend on the
		// request, whose callback only logs and parses the reply. Cancelling does nothing.
		ActionSheetDialog.showConfirmDialog(
				activity,
				"删除好友",
				"此好友将从联系人我的好友列表中删除，确定删除好友吗？", null, null,
				new ActionSheetDialog.ConfirmListener() {

					@Override
					public void onConfirm() {

						ApiClient.getInstance().setAttention(
								MCRPStudentApplication.getCurrentUserId(),
										MCRPStudentApplication.getInstance().getSessionKey(),
										friend.getOwnerid(), 0L,
										new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

											@Override
											public void onStart() {
												super.onStart();
											}

											@Override
											public void onCancelled() {
												super.onCancelled();
											}

											@Override
											public void onFailure(
													com.lidroid.xutils.exception.HttpException error,
													String message) {
												com.lidroid.xutils.util.LogUtils.i(error.getExceptionCode()
														+ " : " + message);
											}

											@Override
											public void onSuccess(
													com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
												com.lidroid.xutils.util.LogUtils.e(responseInfo.result);

												if (responseInfo != null
														&& !TextUtils
																.isEmpty(responseInfo.result)) {
													try {

														JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(
																responseInfo.result,
																JsonStatus.class);
														if (jsonStatus != null) {
															jsonStatus
																	.getStatus()
																	.equals("1");
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												
											}
											}
								);

						// The stored row is found by ownerid and deleted only if present.
						try {
							final Friend mDBDeleteFriend = MCRPStudentApplication
									.getUserDb()
									.findFirst(com.lidroid.xutils.db.sqlite.Selector
											.from(Friend.class)
											.where("ownerid", "=",
													friend.getOwnerid()));
							if (mDBDeleteFriend != null)
								MCRPStudentApplication.getUserDb().delete(
										mDBDeleteFriend);
						} catch (com.lidroid.xutils.exception.DbException e) {
							e.printStackTrace();
						}

						// Removes the tapped friend from the cached list, then refreshSections is
						// called on the adapter.
						friends.remove(friend);
						adapter.refreshSections();
					}

					@Override
					public void onCancel() {
					}

				});

	}

	/**
	 * Only friend rows get the action sheet, and its single option leads to the delete
	 * confirmation. Returning true for every row consumes the long press, so onItemClick is not
	 * fired after it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final Object obj = adapter.getItem(position);
		if (obj instanceof Friend) {
			ActionSheetDialog.showActionSheet(activity, activity.getResources()
					.getString(R.string.dialog_tips),
					new String[] { "删除好友" },
					new ActionSheetDialog.ActionSheetListener() {

						@Override
						public void onCancel() {
						}

						@Override
						public void onItemClick(String result, int which) {
							confirmDeleteFriend((Friend) obj);
						}
					});

		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter mixes three kinds of items: Group, Friend, and String labels for the fixed
		// rows. Each kind opens a different screen, and any other item type does nothing.
		final Object obj = adapter.getItem(position);
		if (obj instanceof Group) {
			// 聊天群（群聊界面）
			try {
				// A group chat is identified by groupId with an empty kid.
				Intent chatIntent = new Intent(getActivity(),
						Chat.class);
				chatIntent.putExtra("ActivityGroup", false);
				chatIntent.putExtra("groupId", ((Group) obj).getId());
				chatIntent.putExtra("kid", "");
				chatIntent.putExtra("userName", ((Group) obj).getName());
				startActivity(chatIntent);
				MCRPStudentApplication.getInstance().applyLeftTransition(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (obj instanceof Friend) {
			com.lidroid.xutils.util.LogUtils.e(((Friend) obj).getName());
			// 聊天
			try {
				Intent chatIntent = new Intent(getActivity(),
						Chat.class);

				
				// A one-to-one chat uses groupId 0 and the string form of a KID built from the app
				// id, the friend's ownerid and a short 0.
				KID kid = new KID(MCRPStudentApplication.getInstance()
						.getAppId(), ((Friend) obj).getOwnerid(),
						(short) 0);
				chatIntent.putExtra("ActivityGroup", false);
				chatIntent.putExtra("groupId", 0);
				chatIntent.putExtra("kid", kid.toString());
				chatIntent.putExtra("userName", ((Friend) obj).getName());
				startActivity(chatIntent);
				MCRPStudentApplication.getInstance().applyLeftTransition(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (obj instanceof String) {
			com.lidroid.xutils.util.LogUtils.e((String) obj);
			// 点击列表中的特殊栏目 （新的朋友、我的群聊、活动群聊）
			if (((String) obj).equals("新的朋友")) {
				// The fixed rows are told apart only by their label text. Here the badge is
				// cleared on the adapter and a "clear_notice" broadcast is sent before the
				// new-friends screen opens with friendinfo_index 2.
				adapter.setNewFriendNotice(false);
				adapter.notifyDataSetChanged();
				// 发送广播清除联系人界面的新的朋友通知
				getActivity().sendBroadcast(new Intent("clear_notice"));
				Intent intent = new Intent(getActivity(),
						ContactsNewFriendsActivity.class);
				intent.putExtra("friendinfo_index", 2);
				startActivity(intent);
				MCRPStudentApplication.getInstance().applyLeftTransition(getActivity());
			} else if (((String) obj).equals("我的群聊")) {
				// 个人群列表
				Intent workgroupIntent = new Intent(getActivity(),
						GroupChatActivity.class);
				workgroupIntent.putExtra("ActivityGroup", false);
				startActivity(workgroupIntent);
				MCRPStudentApplication.getInstance().applyLeftTransition(getActivity());
			} else if (((String) obj).equals("活动群聊")) {
				// 活动群列表
				Intent workgroupIntent = new Intent(getActivity(),
						GroupChatActivity.class);
				// Opens the same screen as "我的群聊", but with type 2 and ActivityGroup true.
				workgroupIntent.putExtra("type", 2);
				workgroupIntent.putExtra("ActivityGroup", true);
				startActivity(workgroupIntent);
				MCRPStudentApplication.getInstance().applyLeftTransition(getActivity());
			}
		}
	}

	/**
	 * Shows the header id and whether the header is stuck in a short toast.
	 */
	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {
		Toast.makeText(getActivity(),
				"onHeaderClick " + headerId + " currentlySticky ? " + currentlySticky,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fades the sticky header as the next one pushes it up. The cast to float keeps the division
	 * from truncating to zero. Example: a header 60 pixels tall with an offset of 15 gets alpha 1
	 * - 15/60 = 0.75. Nothing changes when KeyboardUtils reports alpha as unsupported.
	 */
	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
		if (KeyboardUtils.isAlphaSupported())
			header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
	}

	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView l, View header,
			int itemPosition, long headerId) {
		// A newly stuck header becomes fully opaque again, undoing the fade from the offset
		// callback.
		if (KeyboardUtils.isAlphaSupported())
			header.setAlpha(1);
	}

	/**
	 * 搜索框搜索
	 *
	 * @param search
	 */
	public void search(String search) {
		// Public entry point used by the text watcher and refresh; the work is done in filterData.
		filterData(search);
	}

	/**
	 * 为ListView填充数据
	 * 
	 */
	private void filterData(String filterStr) {
		// Builds filtered lists of friends and groups and hands them to the adapter. An empty term
		// passes the full cached lists themselves. Otherwise an entry matches when its name
		// contains the term or when CharacterParser's spelling of the name starts with the term.
		// Example: the term "li" keeps a name containing "li" as well as a name whose spelling
		// begins with "li".
		List<Friend> filterFriendList = new ArrayList<Friend>();

		if (TextUtils.isEmpty(filterStr)) {
			filterFriendList = friends;
		} else {
			filterFriendList.clear();
			if (friends != null) {
				for (Friend sortModel : friends) {
					String name = sortModel.getName();
					// Friends without a name never match a non-empty term.
					if (name == null) continue;
					if (name.indexOf(filterStr.toString()) != -1
							|| CharacterParser.getInstance().getSpelling(name)
									.startsWith(filterStr.toString())) {
						filterFriendList.add(sortModel);
					}
				}
			}

		}

		List<Group> filterGroupList = new ArrayList<Group>();
		if (TextUtils.isEmpty(filterStr)) {
			filterGroupList = groups;
		} else {
			filterGroupList.clear();
			if (groups != null) {
				for (Group sortModel : groups) {
					String mGroupName = sortModel.getName();
					if (mGroupName.indexOf(filterStr.toString()) != -1
							|| CharacterParser.getInstance().getSpelling(mGroupName)
									.startsWith(filterStr.toString())) {
						filterGroupList.add(sortModel);
					}
				}
			}

		}
		// All three setters run before refreshSections is called, so the adapter gets the filtered
		// lists and the term together.
		adapter.setGroups(filterGroupList);
		adapter.setFriends(filterFriendList);
		adapter.setFilter(filterStr);
		adapter.refreshSections();
	}

	/**
	 * Builds the popup and wires its two options only on the first call; later calls only toggle
	 * it on the tapped button.
	 */
	private void showMorePopup(View v) {
		if (morePopup == null) {
			morePopup = new MorePopupWindow(getActivity());

			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(
					R.layout.dialog_popup_more_friends, null);
			contentView.findViewById(R.id.chat_more_people_chat)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Each option dismisses the popup before starting its screen with the
							// left-hand transition.
							morePopup.dismiss();
							Intent intent = new Intent(getActivity(),
									CreateChatActivity.class);
							startActivity(intent);
							MCRPStudentApplication.getInstance().applyLeftTransition(getActivity());
						}
					});
			contentView.findViewById(R.id.chat_more_add_friends)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							morePopup.dismiss();
							Intent addfriendsIntent = new Intent(getActivity(),
									UserInfoDetailsActivity.class);
							// The add-friend option opens UserInfoDetailsActivity with
							// userinfo_index 8.
							addfriendsIntent.putExtra("userinfo_index", 8);
							startActivity(addfriendsIntent);
							MCRPStudentApplication.getInstance().applyLeftTransition(getActivity());
						}
					});
			morePopup.setContentView(contentView);
		}
		morePopup.toggle(v);
	}

	/**
	 * Only logs; no listeners or requests are released here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		com.lidroid.xutils.util.LogUtils.i("onDestroy");
	}

}
