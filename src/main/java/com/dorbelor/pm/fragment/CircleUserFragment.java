/*
 * Shows a circle's member list or its list of members waiting for approval, loaded page by page
 * from the server, grouped under section headers, and lets a circle manager delete members, make
 * them admins, or approve or reject pending ones. The intent extras set the circle and the list
 * type, and these choose which bottom action bar appears and which loader runs. Each loader's
 * network callback appends to the shared users list and then posts a message to messageHandler,
 * which hands the list to the adapter and ends the pull-to-refresh animation. A manage button sets
 * operationMode and makes rows checkable; the confirm button then sends the checked rows' owner
 * ids for the action that mode names. After the server answers, resetOperationState puts the
 * action bars back.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.MemberApproveActivity;
import com.dorbelor.pm.adapter.CircleUserAdapter;
import com.dorbelor.pm.adapter.section.SectionAdapter;
import com.dorbelor.pm.adapter.section.SectionTitleProvider;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Circle;
import com.dorbelor.pm.models.CircleUser;
import com.dorbelor.pm.models.JsonResultCircleUser;
import com.dorbelor.pm.models.JsonResultCircleUserList;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import com.dorbelor.pm.util.NetworkUtils;
import cn.zenlatra.media.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 成员列表Fragment
 */
public class CircleUserFragment extends Fragment implements View.OnClickListener {

	/**
	 * Message codes for messageHandler: stop the refresh spinner, push the new rows to the
	 * adapter, or mark the last page as reached.
	 */
	private static final int MSG_LOAD_FINISH = 0;
	private static final int MSG_LOAD_UPDATE = 1;
	private static final int MSG_LOAD_END = 2;
	
	/**
	 * Set in onAttach and used as the Context for every toast, dialog and intent in this fragment.
	 */
	private Activity activity;

	/**
	 * The three bottom bars: the member-management bar (delete or set admin), the confirm/cancel
	 * bar, and the approve/reject bar. At most one of them is shown at a time.
	 */
	private LinearLayout memberManageLayout, resultLayout, approveLayout;
	private TextView delView, superView, okView, cancelView, approveYesView,
			approveNoView;
	private EditText searchEdit;
	private PullToRefreshListView listView;
	private CircleUserAdapter adapter;
	private SectionAdapter<CircleUser> sectionedAdapter;

	/**
	 * Both come from the launching intent's extras. A listType of 1 means the member list. Any
	 * other value loads pending members; setupRoleViews shows the approval bar only for 2.
	 */
	private Circle circle;
	private int listType;

	/**
	 * 0 means idle, 1 delete, 2 set admin, 3 approve, 4 reject. The confirm button dispatches on
	 * this value, and resetOperationState uses it to pick which bar to restore.
	 */
	private int operationMode;
	/**
	 * When null or empty, paging and reloads use the normal member or pending loaders instead of
	 * the search endpoint.
	 */
	private String searchKeyword;

	/**
	 * Page to request next. Pull-up raises it before the request, and a failed request lowers it
	 * back through each callback's finishRefresh.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;

	/**
	 * Shared backing list for the adapter. Loaders append to it, pull-down and search clear it,
	 * and delete or review success removes the handled rows from it.
	 */
	private ArrayList<CircleUser> users = new ArrayList<CircleUser>();
	
	private TextView titleView;
	private Button leftButton, rightButton;
	
	/**
	 * List and adapter updates from the network callbacks all go through this handler, so the
	 * refresh view is always finished in the order the messages were posted.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD_FINISH:
				listView.onRefreshComplete();
				break;
			case MSG_LOAD_UPDATE:
				listView.onRefreshComplete();
				// The adapter is given the same list object each time, so later changes to users
				// show up after a notifyDataSetChanged.
				adapter.setUsers(users);
				sectionedAdapter.notifyDataSetChanged();
				break;
			case MSG_LOAD_END:
				// The toast is skipped when the end is reached on page 1, so a short list that
				// fits on one page loads silently.
				if (pageNumber != 1) {
					ToastUtil.showDefaultToast(activity, "已加载完全部数据", Toast.LENGTH_SHORT);
				}
				// Turns off pull-up loading once the last page is in. onPullDownToRefresh turns it
				// back on with Mode.BOTH.
				listView.setMode(Mode.PULL_FROM_START);
				listView.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_circle_user_layout,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_listview);
		searchEdit = (EditText) view.findViewById(R.id.search_edittext);
		memberManageLayout = (LinearLayout) view
				.findViewById(R.id.ll_member_manager);
		delView = (TextView) view.findViewById(R.id.tv_del);
		superView = (TextView) view.findViewById(R.id.tv_super);
		resultLayout = (LinearLayout) view.findViewById(R.id.ll_member_result);
		okView = (TextView) view.findViewById(R.id.tv_ok);
		cancelView = (TextView) view.findViewById(R.id.tv_cancel);
		approveLayout = (LinearLayout) view
				.findViewById(R.id.ll_member_approve);
		approveYesView = (TextView) view.findViewById(R.id.tv_approve_yes);
		approveNoView = (TextView) view.findViewById(R.id.tv_approve_no);
		
		titleView = (TextView) view.findViewById(R.id.topbar_title);
		leftButton = (Button) view.findViewById(R.id.leftButton);
		rightButton = (Button) view.findViewById(R.id.rightButton);
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The circle and list type must be read before the adapter and sectionizer below are
		// chosen, since both depend on them.
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			circle = (Circle) bundle.getSerializable("Circle_Key");
			listType = bundle.getInt("type");
			
			// Only runs when extras exist, because it reads circle.getBelong().
			setupRoleViews();
		}

		View emptyView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.empty_view, null);
		ListView mListView = (ListView) listView.getRefreshableView();
		mListView.setEmptyView(emptyView);

		// Tapping the empty view retries the current page with whichever source is active: the
		// search when a keyword is set, otherwise the member or pending list.
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(searchKeyword)) {
					loadSearchResults(pageNumber, pageSize, searchKeyword);
				} else {
					if (listType == 1) {
						loadMembers(pageNumber, pageSize);
					} else loadPendingMembers(pageNumber, pageSize);
				}
			}
		});

		adapter = new CircleUserAdapter(activity);
		if (circle != null) {
			// The adapter receives the current user's relation to the circle, the same belong
			// value that setupRoleViews checks.
			adapter.setBelong(circle.getBelong());
		}
		RoleSectionizer roleSectionizer = new RoleSectionizer();
		PendingSectionizer pendingSectionizer = new PendingSectionizer();
		// Members are grouped by role through RoleSectionizer. Pending members all fall under one
		// header through PendingSectionizer.
		if (listType == 1) {
			sectionedAdapter = new SectionAdapter<CircleUser>(activity, adapter,
					R.layout.section_header, R.id.title, roleSectionizer);
		} else sectionedAdapter = new SectionAdapter<CircleUser>(activity, adapter,
					R.layout.section_header, R.id.title, pendingSectionizer);
		// The inner adapter keeps a reference to the section wrapper, and this fragment always
		// calls notifyDataSetChanged on the wrapper.
		adapter.setSectionAdapter(sectionedAdapter);
		mListView.setAdapter(sectionedAdapter);
		
		if (listType == 1) {
			// First load uses page 1, since pageNumber starts at 1.
			loadMembers(pageNumber, pageSize);
		} else loadPendingMembers(pageNumber, pageSize);
		
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				com.lidroid.xutils.util.LogUtils.e("onPullDownToRefresh");
				// A pull-down starts over: pull-up is enabled again, the page is reset to 1 and
				// the old rows are cleared before the reload.
				listView.setMode(Mode.BOTH);
				pageNumber = 1;
				users.clear();
				sectionedAdapter.notifyDataSetChanged();
				if (!TextUtils.isEmpty(searchKeyword)) {
					loadSearchResults(pageNumber, pageSize, searchKeyword);
				} else {
					if (listType == 1) {
						loadMembers(pageNumber, pageSize);
					} else loadPendingMembers(pageNumber, pageSize);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				com.lidroid.xutils.util.LogUtils.e("onPullUpToRefresh");
				// Raised before the request. If that page fails, finishRefresh in the callback
				// sets it back; for example, 3 drops back to 2, so the next pull-up asks for page
				// 3 again.
				pageNumber += 1;
				if (!TextUtils.isEmpty(searchKeyword)) {
					loadSearchResults(pageNumber, pageSize, searchKeyword);
				} else {
					if (listType == 1) {
						loadMembers(pageNumber, pageSize);
					} else loadPendingMembers(pageNumber, pageSize);
				}
			}
		});

		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter starts a search, so one press sends one request.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(activity.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// The list is emptied before the search because loadSearchResults only appends
					// and never clears page 1 itself.
					users.clear();
					adapter.setUsers(users);
					sectionedAdapter.notifyDataSetChanged();
					searchKeyword = searchEdit.getText().toString();
					loadSearchResults(1, pageSize, searchKeyword);
				}
				// Returning false lets the EditText go on handling the key as usual.
				return false;
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the search box leaves search mode: the keyword is dropped and the
				// normal list reloads from page 1. Non-empty edits do nothing until Enter is
				// pressed.
				if (TextUtils.isEmpty(s)) {
					if (activity != null) {
						InputMethodManager imm = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(activity.getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					searchKeyword = null;
					users.clear();
					sectionedAdapter.notifyDataSetChanged();
					pageNumber = 1;
					if (listType == 1) {
						loadMembers(pageNumber, pageSize);
					} else loadPendingMembers(pageNumber, pageSize);
				}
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

	private void setupRoleViews() {
		// Belong values 1 and 2 get the management bars. Any other value sees a read-only member
		// list with all three bars hidden.
		if (circle.getBelong() == 1 || circle.getBelong() == 2) {
			if (listType == 1) {
				// On the member list, the right title button opens the pending-approval screen
				// (the onClick rightButton case).
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText("待审核");
				rightButton.setBackgroundColor(0);
			}
			if (listType == 1) {
				titleView.setText("成员列表");
				memberManageLayout.setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				approveLayout.setVisibility(View.GONE);
				
				delView.setOnClickListener(this);
				superView.setOnClickListener(this);
				
				// With belong 1 the set-admin action is hidden, so only delete remains.
				if (circle.getBelong() == 1) {
					superView.setVisibility(View.GONE);
				}
			} else if (listType == 2) {
				titleView.setText("待审核");
				memberManageLayout.setVisibility(View.GONE);
				resultLayout.setVisibility(View.GONE);
				approveLayout.setVisibility(View.VISIBLE);
				
				approveYesView.setOnClickListener(this);
				approveNoView.setOnClickListener(this);
			}
			
			// Confirm and cancel are wired for both list types, since every operation ends in this
			// bar.
			okView.setOnClickListener(this);
			cancelView.setOnClickListener(this);
		} else {
			titleView.setText("成员列表");
			memberManageLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			approveLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs the name search for the current circle. It appends results without clearing, and unlike
	 * the other loaders it shows a loading dialog from onStart until a response or failure
	 * arrives.
	 */
	protected void loadSearchResults(int page, int number, String searchContent) {
		ApiClient.getInstance().searchCircleUserByName(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), circle.getId(),
				searchContent, page, number, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						super.onStart();
						LoadingDialog.show(getActivity(), "正在加载...");
					};

					// Ends the refresh after a failed or empty answer. For a page above 1 it
					// lowers pageNumber to page minus 1 so the failed page is asked for again; for
					// example, a failed page 4 leaves pageNumber at 3.
					public void finishRefresh() {
						if (page > 1) {
							pageNumber = page - 1;
						}
						messageHandler.sendEmptyMessage(MSG_LOAD_FINISH);
					};

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						finishRefresh();
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
						// A null or empty body only dismisses the dialog and posts no message, so
						// the refresh spinner is not stopped here.
						if (responseInfo != null
								&& !TextUtils.isEmpty(responseInfo.result)) {
							JsonResultCircleUser jsonResultCircleUser = com.alibaba.fastjson.JSON
									.parseObject(responseInfo.result,
											JsonResultCircleUser.class);
							if (jsonResultCircleUser != null
									&& jsonResultCircleUser.getStatus().equals(
											"1")) {
								JsonResultCircleUserList jsonCircleUserList = jsonResultCircleUser
										.getData();
								if (jsonCircleUserList != null) {
									ArrayList<CircleUser> circleUserList = jsonCircleUserList.getData();
									if (circleUserList != null
											&& circleUserList.size() > 0) {
										// Rows are added only when the page has any. The spinner
										// is stopped by MSG_LOAD_UPDATE here, or by MSG_LOAD_END
										// below.
										users.addAll(circleUserList);
										messageHandler.sendEmptyMessage(MSG_LOAD_UPDATE);
									}

									// The page number the server reports replaces the local one.
									// If it is at or past the page count, pull-up is disabled; for
									// example, page 3 of 3 sends MSG_LOAD_END.
									pageNumber = jsonCircleUserList.getPage();
									int Pagecount = jsonCircleUserList.getPagecount();
									if (pageNumber >= Pagecount) {
										messageHandler.sendEmptyMessage(MSG_LOAD_END);
									}
								} else {
									finishRefresh();
								}
							} else if (jsonResultCircleUser != null) {
								finishRefresh();
							}
						}
						LoadingDialog.dismissDialog();
					}

				});
	}

	/**
	 * Loads one page of circle members. Nothing is requested while circle is null.
	 */
	private void loadMembers(int page, int number) {
		if (circle != null) {
			ApiClient.getInstance().getCircleUsers(MCRPStudentApplication.getCurrentUserId(),
					MCRPStudentApplication.getInstance().getSessionKey(), circle.getId(),
					page, number, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

						public void finishRefresh() {
							if (page > 1) {
								pageNumber = page - 1;
							}
							messageHandler.sendEmptyMessage(MSG_LOAD_FINISH);
						};

						@Override
						public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
							com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode()
									+ "; msg : " + msg);
							finishRefresh();
						}

						@Override
						public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
							com.lidroid.xutils.util.LogUtils.i("圈子成员列表 : " + responseInfo.result);
							if (responseInfo != null
									&& !TextUtils.isEmpty(responseInfo.result)) {
								JsonResultCircleUser jsonResultCircleUser = com.alibaba.fastjson.JSON
										.parseObject(responseInfo.result,
												JsonResultCircleUser.class);
								if (jsonResultCircleUser != null
										&& jsonResultCircleUser.getStatus()
												.equals("1")) {
									JsonResultCircleUserList jsonCircleUserList = jsonResultCircleUser
											.getData();
									if (jsonCircleUserList != null) {
										ArrayList<CircleUser> circleUserList = jsonCircleUserList.getData();
										if (circleUserList != null
												&& circleUserList.size() > 0) {
											// Page 1 replaces the list instead of adding to it,
											// but only when the page has rows, so an empty first
											// page keeps the old rows.
											if(page == 1){
												users.clear();
											}
											users.addAll(circleUserList);
											messageHandler.sendEmptyMessage(MSG_LOAD_UPDATE);
										}
										// A set-admin success reloads page 1 through this method
										// while operationMode is still 2, and the reload closes
										// that mode here.
										if (operationMode == 2) {
											resetOperationState();
										}

										// Same end-of-list rule as the search loader: the server's
										// page replaces pageNumber, and reaching the page count
										// sends MSG_LOAD_END.
										pageNumber = jsonCircleUserList.getPage();
										int Pagecount = jsonCircleUserList.getPagecount();
										if (pageNumber >= Pagecount) {
											messageHandler
													.sendEmptyMessage(MSG_LOAD_END);
										}
									} else {
										finishRefresh();
									}
								} else if (jsonResultCircleUser != null
										&& jsonResultCircleUser.getStatus()
												.equals("0")) {
									// Only status "0" ends the refresh. A parsed reply with any
									// other status leaves the spinner running.
									finishRefresh();
								}
							}
						}

					});
		}
	}
	
	/**
	 * Same flow as loadMembers, but it calls the pending-members endpoint and has no
	 * operation-mode reset.
	 */
	private void loadPendingMembers(int page, int number) {
		if (circle != null) {
			ApiClient.getInstance().getPreCircleUsers(MCRPStudentApplication.getCurrentUserId(),
					MCRPStudentApplication.getInstance().getSessionKey(), circle.getId(),
					page, number, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

						public void finishRefresh() {
							if (page > 1) {
								pageNumber = page - 1;
							}
							messageHandler.sendEmptyMessage(MSG_LOAD_FINISH);
						};

						@Override
						public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
							com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode()
									+ "; msg : " + msg);
							finishRefresh();
						}

						@Override
						public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
							com.lidroid.xutils.util.LogUtils.i("圈子审核成员列表 : " + responseInfo.result);
							if (responseInfo != null
									&& !TextUtils.isEmpty(responseInfo.result)) {
								JsonResultCircleUser jsonResultCircleUser = com.alibaba.fastjson.JSON
										.parseObject(responseInfo.result,
												JsonResultCircleUser.class);
								if (jsonResultCircleUser != null
										&& jsonResultCircleUser.getStatus()
												.equals("1")) {
									JsonResultCircleUserList jsonCircleUserList = jsonResultCircleUser
											.getData();
									if (jsonCircleUserList != null) {
										ArrayList<CircleUser> circleUserList = jsonCircleUserList.getData();
										if (circleUserList != null
												&& circleUserList.size() > 0) {
											if(page == 1){
												users.clear();
											}
											users.addAll(circleUserList);
											messageHandler.sendEmptyMessage(MSG_LOAD_UPDATE);
										}

										pageNumber = jsonCircleUserList.getPage();
										int Pagecount = jsonCircleUserList.getPagecount();
										if (pageNumber >= Pagecount) {
											messageHandler.sendEmptyMessage(MSG_LOAD_END);
										}
									} else {
										finishRefresh();
									}
								} else if (jsonResultCircleUser != null
										&& jsonResultCircleUser.getStatus()
												.equals("0")) {
									finishRefresh();
								}
							}
						}

					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			// RESULT_OK is set before finishing, so the calling activity can react when this
			// screen is left.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			MCRPStudentApplication.getInstance().applyRightTransition(activity);
			break;
		case R.id.rightButton:
			// Opens the approval screen with type 2 and the same circle, the extras that
			// onActivityCreated reads there.
			Intent intent = new Intent(activity, MemberApproveActivity.class);
			intent.putExtra("MemberList_Index", 2);
			intent.putExtra("type", 2);
			intent.putExtra("Circle_Key", circle);
			startActivity(intent);
			break;
		// Enters delete mode. Rows become checkable (optype 0), the title button hides so nothing
		// else can be started, and the confirm/cancel bar replaces the management bar.
		case R.id.tv_del:
			rightButton.setVisibility(View.INVISIBLE);
			adapter.setOperable(true);
			adapter.setOptype(0);
			sectionedAdapter.notifyDataSetChanged();
			memberManageLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			operationMode = 1;
			break;
		// Set-admin mode is like delete mode but passes optype 2 to the adapter.
		case R.id.tv_super:
			rightButton.setVisibility(View.INVISIBLE);
			adapter.setOperable(true);
			adapter.setOptype(2);
			sectionedAdapter.notifyDataSetChanged();
			memberManageLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			operationMode = 2;
			break;
		// Confirm dispatches on the mode chosen earlier. Approve passes 1 to the review call and
		// reject passes 0; mode 0 does nothing.
		case R.id.tv_ok:
			if (operationMode == 1) {
				deleteSelected();
			} else if (operationMode == 2) {
				setSuperSelected();
			} else if (operationMode == 3) {
				reviewSelected(1);
			} else if (operationMode == 4) {
				reviewSelected(0);
			}
			break;
		case R.id.tv_cancel:
			resetOperationState();
			break;
		// Reject and approve both open the same checkable list and differ only in the mode they
		// store, 4 or 3.
		case R.id.tv_approve_no:
			rightButton.setVisibility(View.INVISIBLE);
			adapter.setOperable(true);
			adapter.setOptype(0);
			sectionedAdapter.notifyDataSetChanged();
			approveLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			operationMode = 4;
			break;
		case R.id.tv_approve_yes:
			rightButton.setVisibility(View.INVISIBLE);
			adapter.setOperable(true);
			adapter.setOptype(0);
			sectionedAdapter.notifyDataSetChanged();
			approveLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			operationMode = 3;
			break;
		default:
			break;
		}
	}

	/**
	 * True from a submit request's onStart until its response or failure arrives. The submit
	 * methods use it to refuse a second request while one is in flight.
	 */
	private boolean requesting;

	/**
	 * Leaves any checking mode. It must read operationMode before clearing it, to decide whether
	 * the management bar (modes 1 and 2) or the approval bar comes back.
	 */
	private void resetOperationState() {
		if (listType == 1) {
			// The title button only belongs on the member list, so it stays hidden for the pending
			// list.
			rightButton.setVisibility(View.VISIBLE);
		}
		if (operationMode == 1 || operationMode == 2) {
			memberManageLayout.setVisibility(View.VISIBLE);
		} else {
			approveLayout.setVisibility(View.VISIBLE);
		}
		operationMode = 0;
		resultLayout.setVisibility(View.GONE);
		adapter.setOperable(false);
		adapter.setOptype(0);
		sectionedAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts true, so the first submit skips the in-flight and network checks. After any submit it
	 * stays false, and later submits are refused while a request is running or the network is
	 * down.
	 */
	private boolean canSubmit = true;

	private void deleteSelected() {
		if (!canSubmit) {
			if (requesting || !NetworkUtils.isNetworkAvailable(activity)) {
				return;
			}
		}

		// This local list shadows the field, so the field is reached through this.users. The
		// collected rows are what deleteMembers removes on success.
		List<CircleUser> users = new ArrayList<CircleUser>();
		StringBuilder userIds = new StringBuilder();
		Iterator<CircleUser> iterator = this.users.iterator();
		while (iterator.hasNext()) {
			CircleUser user = iterator.next();
			if (user.isChecked()) {
				users.add(user);
				// Owner ids are joined with commas, with a trailing comma that is cut off below;
				// for example, ids 5 and 9 give "5,9," and then "5,9".
				userIds.append(user.getOwnerid() + ",");
			}
		}
		if (!TextUtils.isEmpty(userIds.toString())) {
			String userId = userIds.substring(0, userIds.length() - 1);
			deleteMembers(users, userId);
			canSubmit = false;
		} else {
			// With nothing checked no request is sent and a toast asks the user to pick members.
			requesting = false;
			ToastUtil.showDefaultToast(activity, "请选择要删除的成员!", Toast.LENGTH_SHORT);
		}
	}

	private void setSuperSelected() {
		if (!canSubmit) {
			if (requesting || !NetworkUtils.isNetworkAvailable(activity)) {
				return;
			}
		}

		// Unlike delete and review, there is no empty-selection check here. setSuperAdmin is
		// called whether or not any row is checked.
		String userId = "";
		StringBuilder userIds = new StringBuilder();
		Iterator<CircleUser> iterator = users.iterator();
		while (iterator.hasNext()) {
			CircleUser user = iterator.next();
			if (user.isChecked()) {
				userIds.append(user.getOwnerid() + ",");
			}
		}
		if (!TextUtils.isEmpty(userIds.toString())) {
			userId = userIds.substring(0, userIds.length() - 1);
		}
		setSuperAdmin(userId);
		canSubmit = false;
	}

	/**
	 * Collects the checked rows like deleteSelected. setup is forwarded unchanged to the review
	 * request: 1 from the approve button, 0 from the reject button.
	 */
	private void reviewSelected(int setup) {
		if (!canSubmit) {
			if (requesting || !NetworkUtils.isNetworkAvailable(activity)) {
				return;
			}
		}
		
		List<CircleUser> users = new ArrayList<CircleUser>();
		StringBuilder userIds = new StringBuilder();
		Iterator<CircleUser> iterator = this.users.iterator();
		while (iterator.hasNext()) {
			CircleUser user = iterator.next();
			if (user.isChecked()) {
				users.add(user);
				userIds.append(user.getOwnerid() + ",");
			}
		}
		if (!TextUtils.isEmpty(userIds.toString())) {
			String userId = userIds.substring(0, userIds.length() - 1);
			reviewMembers(users, userId, setup);
			canSubmit = false;
		} else {
			requesting = false;
			ToastUtil.showDefaultToast(activity, "请选择要审核的成员!", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Sends the delete request for the comma-joined ids. On status "1" it removes the given rows
	 * locally instead of reloading, then leaves delete mode. Any other status only shows the
	 * server's message.
	 */
	private void deleteMembers(final List<CircleUser> users, String userId) {
		ApiClient.getInstance().deleteCircleUser(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), circle.getId(), userId,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						requesting = true;
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						requesting = false;
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
						if (responseInfo != null
								&& !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = com.alibaba.fastjson.JSON.parseObject(responseInfo.result, JsonStatus.class);
							if (jsonStatus != null
									&& jsonStatus.getStatus().equals("1")) {
								ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								// removeAll takes out the exact row objects collected by
								// deleteSelected, so the rows shown stay in step without another
								// server round trip.
								if (CircleUserFragment.this.users != null) {
									CircleUserFragment.this.users.removeAll(users);
									sectionedAdapter.notifyDataSetChanged();
									resetOperationState();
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
	 * Sends the set-admin request with the constant 1. On success the list is cleared and page 1
	 * is reloaded, so the new roles regroup the sections.
	 */
	private void setSuperAdmin(String userId) {
		ApiClient.getInstance().setCircleManage(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), circle.getId(), userId, 1,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						requesting = true;
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						requesting = false;
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
						if (responseInfo != null
								&& !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = com.alibaba.fastjson.JSON
									.parseObject(responseInfo.result, JsonStatus.class);
							if (jsonStatus != null
									&& jsonStatus.getStatus().equals("1")) {
								ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								users.clear();
								sectionedAdapter.notifyDataSetChanged();
								// The mode is not reset here. loadMembers does that when it sees
								// operationMode 2 after a successful page.
								loadMembers(1, pageSize);
							} else {
								ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						}
						requesting = false;
					}

				});
	}

	/**
	 * Sends the approval decision for the selected pending members. On success those rows leave
	 * the local list the same way deletions do, and the screen returns to the approval bar.
	 */
	private void reviewMembers(final List<CircleUser> users, String userIds, int setup) {
		ApiClient.getInstance().checkCircleUsers(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), circle.getId(), userIds, setup,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						requesting = true;
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						requesting = false;
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
						if (responseInfo != null
								&& !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = com.alibaba.fastjson.JSON
									.parseObject(responseInfo.result, JsonStatus.class);
							if (jsonStatus != null
									&& jsonStatus.getStatus().equals("1")) {
								ToastUtil.showDefaultToast(activity, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								if (CircleUserFragment.this.users != null) {
									CircleUserFragment.this.users.removeAll(users);
									sectionedAdapter.notifyDataSetChanged();
									resetOperationState();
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
	 * Picks the section header for a member from its type: 0 member, 1 admin, 2 person in charge.
	 * Any other value falls under "Unknown".
	 */
	class RoleSectionizer implements SectionTitleProvider<CircleUser> {

		@Override
		public String format(final CircleUser circleUser) {
			String type = "Unknown";
			if(circleUser.getType() == 0){
				type = "成员";
	        }else if(circleUser.getType() == 1){
	        	type = "管理员";
	        }else if(circleUser.getType() == 2){
	        	type = "负责人";
	        }
	        return type;
	    }
	}
	
	/**
	 * Puts every pending member under a single header, whatever its fields hold.
	 */
	class PendingSectionizer implements SectionTitleProvider<CircleUser> {

		@Override
		public String format(final CircleUser circleUser) {
			String type = "待审核";
	        return type;
	    }
	}
}
