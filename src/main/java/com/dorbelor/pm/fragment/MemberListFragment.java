/*
 * Shows either the members or the pending applicants of one activity in a sectioned,
 * pull-to-refresh list, and lets managing roles delete, promote, approve or reject the entries
 * they check. onActivityCreated reads the activity from the host Intent and derives memberStatus
 * and which controls are visible. loadMembers then fetches pages, which pile up in memberList and
 * reach the adapter through the Handler. A typed keyword only filters the loaded memberList by
 * nickname on the client. Each action button first enters a select mode recorded in pendingAction;
 * tv_ok then sends the checked ownerids as one comma-joined string, and exitSelectMode restores
 * the bars after the server confirms or on cancel.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.activity.MemberApproveActivity;
import com.dorbelor.pm.adapter.ActMemberAdapter;
import com.dorbelor.pm.adapter.section.SectionAdapter;
import com.dorbelor.pm.adapter.section.SectionTitleProvider;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.util.NetworkUtils;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ActDetailInfo;
import com.dorbelor.pm.models.ActMember;
import com.dorbelor.pm.models.JsonResultActMember;
import com.dorbelor.pm.models.JsonStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects the host Activity's Intent to carry a serialized ActDetailInfo under actDetailInfo and
 * an int under type (1 members, 2 pending); it handles its own top-bar and select-mode bar clicks.
 */
public class MemberListFragment extends Fragment implements OnClickListener {
	
	/**
	 * Kept from onAttach and used by every toast, dialog and network callback, and for reading the
	 * Intent.
	 */
	private Activity activity;
	private ActDetailInfo actDetailInfo;
	private PullToRefreshListView listView;
	private EditText searchEditText;
	private LinearLayout memberManagerLayout, memberResultLayout, approveLayout;
	private TextView delView, superView, okView, cancelView, approveYesView, approveNoView,
	    titleView;
	private Button leftBtn, rightBtn;
	/**
	 * Server id of the activity, taken from actDetailInfo and sent with every request.
	 */
	long actId;
	private int listType; // 1 成员; 2 待审核
	/**
	 * Page the list is on; pull-up raises it before a request, a failure lowers it back, and a
	 * successful reply overwrites it with the server's page.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	/**
	 * 1 means pending applications can exist, so the 待审核 button may be shown on the member list; 2
	 * means it never is.
	 */
	int memberStatus = 1;
	boolean isRegChecked = false; // 报名状态是否需要审核
	private SectionAdapter<ActMember> sectionedAdapter;
	private ActMemberAdapter memberAdapter;
	private int pendingAction; // 1 删除; 2 超级管理员; 3 通过; 4 拒绝
	boolean hasSearched = false;
	boolean isEnabled = false;
	/**
	 * Compared against listType; the server-side list type passed to loadMembers is a different
	 * code (1 members, 0 pending).
	 */
	final int typeMember = 1, typeApply = 2;
	/**
	 * Cache of every page loaded so far; it feeds the keyword filter and the checked-member scans,
	 * and is cleared on pull-down, on an emptied search box and before a reload.
	 */
	private ArrayList<ActMember> memberList = new ArrayList<ActMember>();
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment. Message 0
	 * only stops the spinner; 1 pushes memberList or its keyword filter to the adapter; 2 marks
	 * the last page and turns off pull-up.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				listView.onRefreshComplete(); // 刷新完毕
				break;
			case 1:
				listView.onRefreshComplete(); // 刷新完毕
				// With an active keyword the adapter gets only the matching loaded members, so a
				// newly loaded page stays filtered.
				if (!TextUtils.isEmpty(searchKeyword)) {
					filterMembers(pageNum, pageSize, searchKeyword);
					break;
				}
				memberAdapter.setMembers(memberList);
				sectionedAdapter.notifyDataSetChanged();
				break;
			case 2:
				// If page 1 is already the last page, the list just fits on one page, so no toast
				// is shown.
				if (pageNum != 1) {
					ToastUtil.showDefaultToast(activity, "已加载完全部数据", Toast.LENGTH_SHORT);
				}
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 到达末尾，此刻只能下拉刷新
				listView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Null or empty means no filter; set on ENTER and reset to null when the box is cleared.
	 */
	private String searchKeyword;
	/**
	 * True from a change request's onStart until its callback finishes; it is only checked once
	 * skipNetworkCheck has turned false.
	 */
	private boolean requesting;
	/**
	 * True until the first change request is sent, so the first tap on tv_ok bypasses both the
	 * requesting and the network checks.
	 */
	private boolean skipNetworkCheck = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_circle_user_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listview);
		searchEditText = (EditText) view.findViewById(R.id.search_edittext);
		memberManagerLayout = (LinearLayout) view.findViewById(R.id.ll_member_manager);
		delView = (TextView) view.findViewById(R.id.tv_del);
		superView = (TextView) view.findViewById(R.id.tv_super);
		memberResultLayout = (LinearLayout) view.findViewById(R.id.ll_member_result);
		okView = (TextView) view.findViewById(R.id.tv_ok);
		cancelView = (TextView) view.findViewById(R.id.tv_cancel);
		approveLayout = (LinearLayout) view.findViewById(R.id.ll_member_approve);
		approveYesView = (TextView) view.findViewById(R.id.tv_approve_yes);
		approveNoView = (TextView) view.findViewById(R.id.tv_approve_no);
		titleView = (TextView) view.findViewById(R.id.topbar_title);
		leftBtn = (Button) view.findViewById(R.id.leftButton);
		rightBtn = (Button) view.findViewById(R.id.rightButton);
		
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host Intent is the only source of actDetailInfo, actId and listType, and everything
		// below depends on them.
		Intent intent = activity.getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				actDetailInfo = (ActDetailInfo) bundle.getSerializable("actDetailInfo");
				actId = actDetailInfo.getId();
				listType = bundle.getInt("type");
			}
		}
		// Example: vstatus 0 with regcheckstatus 1 gives memberStatus 1. When vstatus is neither 0
		// nor -1, actstatus 2 gives 2 and only role 2 can still reach 1.
		if (actDetailInfo.getVstatus() == 0 || actDetailInfo.getVstatus() == -1) {
			isRegChecked = actDetailInfo.getRegcheckstatus() == 1;
			if (isRegChecked) {
				memberStatus = 1;
			} else {
				memberStatus = 2;
			}
		} else {
			if (actDetailInfo.getActstatus() == 2) {
				memberStatus = 2;
			} else {
				if (actDetailInfo.getRole() == 2) {
					isRegChecked = actDetailInfo.getRegcheckstatus() == 1;
					if (isRegChecked) {
						memberStatus = 1;
					} else {
						memberStatus = 2;
					}
				} else {
					memberStatus = 2;
				}
			}			
		}
		// With actstatus 2, every management bar is hidden and no bar listeners are set, so the
		// list is read-only.
		if (actDetailInfo.getActstatus() != 2) {
			setupButtons(); // 设置按钮
		} else {
			memberManagerLayout.setVisibility(View.GONE); // 隐藏成员管理
			memberResultLayout.setVisibility(View.GONE); // 隐藏管理结果
			approveLayout.setVisibility(View.GONE); // 隐藏待审核选择
			rightBtn.setVisibility(View.INVISIBLE); // 隐藏待审核
		}
		
		View emptyView = getLayoutInflater(savedInstanceState).inflate(R.layout.empty_view, null);
		ListView mListView = listView.getRefreshableView();
		mListView.setEmptyView(emptyView);
		// Tapping the empty view retries: it refilters when a keyword is set, otherwise it reloads
		// at the current pageNum.
		emptyView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(searchKeyword)) {
					filterMembers(pageNum, pageSize, searchKeyword);
				} else {
					if (listType == typeMember) {
						loadMembers(true, 1, pageNum, pageSize);
					} else {
						loadMembers(true, 0, pageNum, pageSize);
					}
				}
			}
		});
		
		memberAdapter = new ActMemberAdapter(activity);
		if (actDetailInfo != null) {
			// Gives the adapter the viewer's own role, while the sectionizers below group rows by
			// each listed member's role.
			memberAdapter.setBelong(actDetailInfo.getRole());
		}
		// RoleSectionizer heads rows by their role; PendingSectionizer puts every row under one
		// 待审核 header. listType picks which one is used.
		RoleSectionizer circleUserSectionizer = new RoleSectionizer(); // 分区（管理员，成员）
		PendingSectionizer circleUserSectionizer2 = new PendingSectionizer(); // 分区（待审核）
		if (listType == typeMember) {
			sectionedAdapter = new SectionAdapter<ActMember>(activity, memberAdapter, R.layout.section_header, R.id.title, circleUserSectionizer);
		} else {
			sectionedAdapter = new SectionAdapter<ActMember>(activity, memberAdapter, R.layout.section_header, R.id.title, circleUserSectionizer2);
		}
		memberAdapter.setSectionAdapter(sectionedAdapter);
		mListView.setAdapter(sectionedAdapter);
		
		// First load; pageNum is still 1 here.
		if (listType == typeMember) {
			loadMembers(true, 1, pageNum, pageSize);
		} else {
			loadMembers(true, 0, pageNum, pageSize);
		}
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				com.lidroid.xutils.util.LogUtils.e("onPullDownToRefresh");
				// Pull-down restores pull-up, which an earlier message 2 may have switched off,
				// and restarts from page 1 with an empty cache.
				listView.setMode(PullToRefreshBase.Mode.BOTH); // 重置可上下拉
				pageNum = 1; // 获取最新，页码重置
				memberList.clear(); // 移除缓存
				sectionedAdapter.notifyDataSetChanged();
				if (!TextUtils.isEmpty(searchKeyword)) {
					// Both branches send the same request; a set keyword is reapplied by message 1
					// once the data arrives.
					loadMembers(true, listType == typeMember ? 1 : 0, pageNum, pageSize);
				} else {
					if (listType == typeMember) {
						loadMembers(true, 1, pageNum, pageSize);
					} else {
						loadMembers(true, 0, pageNum, pageSize);
					}
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				com.lidroid.xutils.util.LogUtils.e("onPullUpToRefresh");
				// Example: after page 2 has loaded, pull-up asks for page 3; if that fails,
				// handleLoadFailure sets pageNum back to 2 so the next pull-up retries page 3.
				pageNum++;
				if (!TextUtils.isEmpty(searchKeyword)) {
					loadMembers(true, listType == typeMember ? 1 : 0, pageNum, pageSize);
				} else {
					if (listType == typeMember) {
						loadMembers(true, 1, pageNum, pageSize);
					} else {
						loadMembers(true, 0, pageNum, pageSize);
					}
				}
			}
		});
		
		searchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ENTER key-down triggers the search, which filters the loaded members.
				// Returning false lets the EditText still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(activity
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					searchKeyword = searchEditText.getText().toString();
					filterMembers(1, pageSize, searchKeyword);
				}
				return false;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the box is the only way to drop the filter: the cache is emptied and
				// the list is reloaded from page 1.
				if (TextUtils.isEmpty(s)) { // 文字清空
					if (activity != null) {
						InputMethodManager imm = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(activity
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					memberList.clear();
					sectionedAdapter.notifyDataSetChanged();
					pageNum = 1;
					searchKeyword = null; // 清空后不再按旧关键字过滤
					if (listType == typeMember) {
						loadMembers(true, 1, pageNum, pageSize);
					} else {
						loadMembers(true, 0, pageNum, pageSize);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/** 按钮设置 */
	private void setupButtons() {
		// Roles 1 and 2 (headed 管理员 and 负责人 by RoleSectionizer) can manage. The 待审核 button shows
		// only on the member list and only when memberStatus is 1; other roles get the plain title
		// with no bars and return early.
		if (memberStatus == 1 && (actDetailInfo.getRole() == 2 || actDetailInfo.getRole() == 1)) {
			if (listType == typeMember) {
				rightBtn.setVisibility(View.VISIBLE); // 待审核
				rightBtn.setText("待审核");
				rightBtn.setBackgroundColor(0);
			}
		} else {
			// A managing role with memberStatus 2 falls through and still gets the management
			// bars, just without the 待审核 button.
			if (actDetailInfo.getRole() != 2 && actDetailInfo.getRole() != 1) {
				titleView.setText("成员列表");
				// 隐藏成员管理、删除、成员选择等
				memberManagerLayout.setVisibility(View.GONE);
				memberResultLayout.setVisibility(View.GONE);
				approveLayout.setVisibility(View.GONE);
				return;
			}
		}
		if (listType == typeMember) {
			titleView.setText("成员列表");
			memberManagerLayout.setVisibility(View.VISIBLE);
			memberResultLayout.setVisibility(View.GONE);
			approveLayout.setVisibility(View.GONE);
			// 成员管理、删除、超级管理员等操作
			delView.setOnClickListener(MemberListFragment.this);
			superView.setOnClickListener(MemberListFragment.this);
			// 管理员不能设置超级管理员
			if (actDetailInfo.getRole() == 1) {
				superView.setVisibility(View.GONE);
			}
		} else if (listType == typeApply) {
			titleView.setText("待审核");
			memberManagerLayout.setVisibility(View.GONE);
			memberResultLayout.setVisibility(View.GONE);
			approveLayout.setVisibility(View.VISIBLE);
			// 通过、拒绝
			approveYesView.setOnClickListener(MemberListFragment.this);
			approveNoView.setOnClickListener(MemberListFragment.this);
		}
		// tv_ok and tv_cancel are shared by every select mode; onClick tells the modes apart
		// through pendingAction.
		okView.setOnClickListener(MemberListFragment.this);
		cancelView.setOnClickListener(MemberListFragment.this);
	}

	/**
	 * Maps a member's role code to its section header: 0 成员, 1 管理员, 2 负责人, and anything else
	 * Unknown.
	 */
	class RoleSectionizer implements SectionTitleProvider<ActMember> {

		@Override
		public String format(ActMember actUser) {
			String sectionTitle = "Unknown";
			if (actUser.getRole() == 0) {
				sectionTitle = "成员";
			} else if (actUser.getRole() == 1) {
				sectionTitle = "管理员";
			} else if (actUser.getRole() == 2) {
				sectionTitle = "负责人";
			}
			return sectionTitle;
		}
	}

	/**
	 * Every applicant goes under one single header.
	 */
	class PendingSectionizer implements SectionTitleProvider<ActMember> {

		@Override
		public String format(ActMember actUser) {
			return "待审核";
		}
	}

	/**
	 * Case-sensitive substring match on nickname over the loaded pages only; for example "an"
	 * keeps "Dan" but not "ANDY". memberList itself is left as is, so clearing the keyword can
	 * restore the full list.
	 */
	protected void filterMembers(int page, int number, String searchContent) {
		ArrayList<ActMember> filterMembers = new ArrayList<ActMember>();
		for (ActMember member : memberList) {
			if (member.getNickname().contains(searchContent)) {
				filterMembers.add(member);
			}
		}
		memberAdapter.setMembers(filterMembers);
		sectionedAdapter.notifyDataSetChanged();
		
	}

	/**
	 * 获取活动成员 <br/>
	 * 1 获取社持成员列表<br/>
	 * 0 获取待审核列表
	 */
	private void loadMembers(final boolean isShow, int type, final int page, int number) {
		// isShow only controls the loading dialog. page is captured so the callbacks know which
		// request they answer.
		ApiClient.getInstance().listActivityUsers(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), actId, type,
				page, number,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (isShow) {
							LoadingDialog.show(activity, "正在获取活动成员...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}

					public void handleLoadFailure() {
						// Rolls pageNum back to the page before the one requested, so the next
						// pull-up asks for the failed page again; a failed page 1 leaves pageNum
						// unchanged.
						if (page > 1) {
							pageNum = page - 1;
						}
						// Message 0 only stops the spinner and leaves the shown rows as they were.
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						handleLoadFailure();
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.i("getlistActUser : " + responseinfo.result);
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							JsonResultActMember jsonResultActMember = JSON.parseObject(
									responseinfo.result, JsonResultActMember.class);
							if (jsonResultActMember != null && jsonResultActMember.getStatus().equals("1")) {
								JsonResultActMember.Data jsonActList = jsonResultActMember.getData();
								List<ActMember> actUserlist = jsonActList.getData();
								// An empty page adds nothing and sends no message 1, but the page
								// bookkeeping below still runs.
								if (actUserlist.size() > 0) {
									// Page 1 replaces the cache; later pages are appended to it.
									if (page == 1) {
										memberList.clear();
									}
									memberList.addAll(actUserlist);
									handler.sendEmptyMessage(1);
								}
								// 设置超级管理员后刷新，列表退出管理模式
								if (pendingAction == 2) {
									// pendingAction 2 here means setSuperMembers started this
									// reload, so select mode ends only once the refreshed list has
									// arrived.
									exitSelectMode();
								}
								// 成功加载数据后，设置 page
								pageNum = jsonActList.getPage();
								// Example: a reply of page 3 with pagecount 3 sends message 2 and
								// pull-up is disabled; page 2 of 3 leaves both directions on.
								int Pagecount = jsonActList.getPagecount();
								if(pageNum >= Pagecount){
									handler.sendEmptyMessage(2);
								}
							} else if (jsonResultActMember.getStatus().equals("0")) {
								handleLoadFailure();
								ToastUtil.showDefaultToast(activity, jsonResultActMember.getMessage(),
										Toast.LENGTH_SHORT);
							}
						}
						LoadingDialog.dismissDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			// Finishes the host with RESULT_OK and runs the app's right-side transition.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			MCRPStudentApplication.getInstance().applyRightTransition(activity);
			break;
		case R.id.rightButton:
			// Opens MemberApproveActivity with type 2 and the same actDetailInfo, the same extras
			// onActivityCreated reads.
			Intent intent = new Intent(activity, MemberApproveActivity.class);
			intent.putExtra("MemberList_Index", 1);
			intent.putExtra("type", 2);
			intent.putExtra("actDetailInfo", actDetailInfo);
			startActivity(intent);
			break;
		// Delete and super both enter select mode: the adapter becomes operable, the manager bar
		// gives way to the ok/cancel bar, and pendingAction records which request tv_ok will send.
		// Delete uses optype 0, super uses optype 2.
		case R.id.tv_del:
			rightBtn.setVisibility(View.INVISIBLE); // 隐藏待审核
			memberAdapter.setOperable(true);
			memberAdapter.setOptype(0);
			sectionedAdapter.notifyDataSetChanged();
			memberManagerLayout.setVisibility(View.GONE);
			memberResultLayout.setVisibility(View.VISIBLE);
			pendingAction = 1; // 点击删除
			break;
		case R.id.tv_super:
			rightBtn.setVisibility(View.INVISIBLE); // 隐藏待审核
			memberAdapter.setOperable(true);
			memberAdapter.setOptype(2);
			sectionedAdapter.notifyDataSetChanged();
			memberManagerLayout.setVisibility(View.GONE);
			memberResultLayout.setVisibility(View.VISIBLE);
			pendingAction = 2; // 点击超级管理员
			break;
		// With pendingAction 0, meaning no mode is active, tv_ok does nothing.
		case R.id.tv_ok:
			if (pendingAction == 1) { // 删除
				deleteSelectedMembers();
			} else if (pendingAction == 2) { // 设置超级管理员
				promoteSelectedMembers();
			} else if (pendingAction == 3) { // 通过
				auditSelectedMembers(1);
			} else if (pendingAction == 4) { // 拒绝
				auditSelectedMembers(-1);
			}
			break;
		case R.id.tv_cancel:
			exitSelectMode();
			break;
		// Approve and reject both use optype 0 and differ only in pendingAction, which later
		// becomes check value 1 or -1.
		case R.id.tv_approve_no: // 待审核拒绝
			rightBtn.setVisibility(View.INVISIBLE); // 隐藏待审核
			memberAdapter.setOperable(true);
			memberAdapter.setOptype(0);
			sectionedAdapter.notifyDataSetChanged();
			approveLayout.setVisibility(View.GONE);
			memberResultLayout.setVisibility(View.VISIBLE);
			pendingAction = 4; // 点击拒绝
			break;
		case R.id.tv_approve_yes: // 待审核通过
			rightBtn.setVisibility(View.INVISIBLE); // 隐藏待审核
			memberAdapter.setOperable(true);
			memberAdapter.setOptype(0);
			sectionedAdapter.notifyDataSetChanged();
			approveLayout.setVisibility(View.GONE);
			memberResultLayout.setVisibility(View.VISIBLE);
			pendingAction = 3; // 点击通过
			break;
		default:
			break;
		}
	}

	private void exitSelectMode() {
		// Restores the bar that started the mode, so it must read pendingAction before resetting
		// it. Values 0, 3 and 4 all bring back the approval bar.
		if (listType == typeMember && memberStatus == 1) {
			rightBtn.setVisibility(View.VISIBLE);
		}
		if (pendingAction == 1 || pendingAction == 2) {
			memberManagerLayout.setVisibility(View.VISIBLE);
		} else {
			approveLayout.setVisibility(View.VISIBLE);
		}
		pendingAction = 0; // 恢复默认0
		memberResultLayout.setVisibility(View.GONE);
		memberAdapter.setOperable(false);
		memberAdapter.setOptype(0);
		sectionedAdapter.notifyDataSetChanged();
	}

	/** 删除活动成员 */
	private void deleteSelectedMembers() {
		// && binds tighter than ||, so the first request skips both checks; after that a new
		// request needs nothing in flight and a connected network. Example: checked ownerids 5 and
		// 9 build "5,9," and the trailing comma is cut to "5,9".
		if (skipNetworkCheck || !requesting && NetworkUtils.isNetworkAvailable(activity)) { // 检测网络连接
			// 构造要删除的成员列表
			ArrayList<ActMember> users = new ArrayList<ActMember>();
			StringBuilder sb = new StringBuilder();
			for (ActMember user : memberList) {
				if (user.isChecked()) {
					users.add(user);
					sb.append(user.getOwnerid() + ",");
				}
			}
			if (!TextUtils.isEmpty(sb.toString())) {
				String userIds = sb.substring(0, sb.length() - 1);
				// 发送请求
				removeMembers(users, userIds);
				// Cleared only once a request has actually been sent, so an empty selection keeps
				// the first-tap bypass.
				skipNetworkCheck = false; // 执行请求时才设为false
			} else {
				// An empty selection sends nothing and only shows a toast.
				requesting = false;
				ToastUtil.showDefaultToast(activity, "请选择要删除的成员!", Toast.LENGTH_SHORT);
			}
		}
	}

	/** 设置超级管理员 */
	private void promoteSelectedMembers() {
		// Unlike delete and audit, an empty selection is not stopped here: userIds stays empty and
		// setSuperMembers is still called.
		if (skipNetworkCheck || !requesting && NetworkUtils.isNetworkAvailable(activity)) { // 检测网络连接
			// 构造选中的成员 id
			String userIds = "";
			StringBuilder sb = new StringBuilder();
			for (ActMember user : memberList) {
				if (user.isChecked()) {
					sb.append(user.getOwnerid() + ",");
				}
			}
			if (!TextUtils.isEmpty(sb.toString())) {
				userIds = sb.substring(0, sb.length() - 1);
			}
			setSuperMembers(userIds);
			skipNetworkCheck = false; // 执行请求时才设为false
		}
	}

	/** 审核活动成员 */
	private void auditSelectedMembers(int setup) {
		// setup is 1 for approve and -1 for reject, chosen in onClick by pendingAction 3 or 4.
		if (skipNetworkCheck || !requesting && NetworkUtils.isNetworkAvailable(activity)) { // 检测网络连接
			// 构造要审核的成员列表
			ArrayList<ActMember> users = new ArrayList<ActMember>();
			StringBuilder sb = new StringBuilder();
			for (ActMember user : memberList) {
				if (user.isChecked()) {
					users.add(user);
					sb.append(user.getOwnerid() + ",");
				}
			}
			if (!TextUtils.isEmpty(sb.toString())) {
				String userIds = sb.substring(0, sb.length() - 1);
				// 发送请求
				auditMembers(users, userIds, setup);
				skipNetworkCheck = false; // 执行请求时才设为false
			} else {
				requesting = false;
				ToastUtil.showDefaultToast(activity, "请选择要审核的成员!", Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * 删除活动成员<br/>
	 */
	private void removeMembers(final List<ActMember> users, String userIds) {
		// On status 1 the ActMember objects collected from memberList are removed locally instead
		// of reloading, and select mode ends. Any other status shows the server's message and
		// keeps the selection.
		ApiClient.getInstance().kickActivityUser(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), actId, userIds,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						requesting = true;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						requesting = false;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
							if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
								ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								if (memberList != null) {
									memberList.removeAll(users); // 从列表移除
									sectionedAdapter.notifyDataSetChanged();
									exitSelectMode();
								}
							} else {
								ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						}
						requesting = false;
					}
				});
	}
	
	/**
	 * 设置超级管理员<br/>
	 */
	private void setSuperMembers(String userIds) {
		// Passes 1 as the last setActivityManage argument. On success the cache is cleared and
		// page 1 of the member list is reloaded, and that load's onSuccess ends select mode
		// because pendingAction is still 2; otherwise the mode stays open.
		ApiClient.getInstance().setActivityManage(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), actId, userIds,
				1, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						requesting = true;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						requesting = false;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
							if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
								ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								memberList.clear(); // 刷新前移除缓存
								sectionedAdapter.notifyDataSetChanged();
								loadMembers(true, 1, 1, pageSize);
							} else {
								ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						}
						requesting = false;
					}
				});
	}
	
	/**
	 * 审核活动请求<br/>
	 *  -1 拒绝<br/>
	 *   1 通过
	 */
	private void auditMembers(final List<ActMember> users, String userIds, int check) {
		// check is 1 or -1 from auditSelectedMembers. On success the handled applicants leave the
		// local list and select mode ends; otherwise the server's message is shown and the
		// selection stays.
		ApiClient.getInstance().approveActivityUser(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), actId, userIds, check, // 1通过，-1不通过
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						LoadingDialog.show(activity, "正在审核成员...");
						requesting = true;
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadingDialog.dismissDialog();
						requesting = false;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.i("enterAct : " + responseinfo.result);
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
							if (jsonStatus.getStatus().equals("1")) {
								ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								if (memberList != null) {
									memberList.removeAll(users);
									sectionedAdapter.notifyDataSetChanged();
									exitSelectMode();
								}
							} else {
								ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						}
						// Runs after both the success and the error-status branches, so the dialog
						// never stays up after a reply.
						LoadingDialog.dismissDialog();
						requesting = false;
					}
				});
	}

}
