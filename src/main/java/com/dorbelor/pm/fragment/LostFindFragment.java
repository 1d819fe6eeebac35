/*
 * Displays lost-and-found posts in a pull-to-refresh list, either the school listing, optionally
 * filtered by searchKey, or the current user's own posts. setSearch, setMyPost and setOuterHandler
 * must be called before onActivityCreated, which builds the adapter over lostFinds and starts the
 * first load. loadPage and loadMyPage send requests through ApiClient. Their callbacks copy poster
 * details into each item with mergeUserInfo, append the results and post to uiHandler to end the
 * refresh and redraw. A failed page moves currentPage back so the next pull-up retries it.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dorbelor.pm.activity.LostFindDetailActivity;
import com.dorbelor.pm.adapter.LostFindAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.CommentUser;
import com.dorbelor.pm.models.JsonLostFindByPageData;
import com.dorbelor.pm.models.JsonResultLostFindByPage;
import com.dorbelor.pm.models.LostFind;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;

import java.util.ArrayList;

public class LostFindFragment extends Fragment implements OnClickListener {

	private Activity activity;

	private PullToRefreshListView refreshList;
	private ListView listView;

	private LostFindAdapter adapter;
	private int pageOffset = 0;
	private ArrayList<CommentUser> commentUsers = new ArrayList<CommentUser>();
	private ArrayList<LostFind> lostFinds = new ArrayList<LostFind>();
	/**
	 * 1-based number of the last page requested; pull-up raises it before loading and rollbackPage
	 * lowers it when that load fails.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	private boolean isSearch = false;
	private boolean isMyPost = false;
	private String searchKey;

	private Handler outerHandler;

	private float touchStartY = 0.0f; // 触摸时的坐标
	boolean refreshEnabled = true;

	public void setOuterHandler(Handler mOuterHandler) {
		this.outerHandler = mOuterHandler;
	}

	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}

	public void setMyPost(boolean isMyPost) {
		this.isMyPost = isMyPost;
	}

	@Override
	public void onAttach(Activity mActivity) {
		super.onAttach(mActivity);
		activity = mActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lost_and_found, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refreshList = (PullToRefreshListView) view
				.findViewById(R.id.listview_lost_and_found);
	}

	/**
	 * Disables both pull directions and resets paging to page 1; items already in lostFinds stay.
	 */
	public void disablePullRefresh() {
		refreshList.setMode(Mode.DISABLED);
		currentPage = 1;
	}

	private int unusedCount = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = refreshList.getRefreshableView();
		adapter = new LostFindAdapter(activity, lostFinds);
		listView.setAdapter(adapter);

		refreshList.setMode(Mode.DISABLED);
		refreshList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				com.lidroid.xutils.util.LogUtils.e("onPullDownToRefresh");

				// Clearing and redrawing before the request empties the visible list at once; the
				// new first page is added when the response arrives.
				currentPage = 1;
				commentUsers.clear();
				lostFinds.clear();
				adapter.notifyDataSetChanged();
				loadPage(currentPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				com.lidroid.xutils.util.LogUtils.e("onPullUpToRefresh");
				// Pull-down above always reloads the school listing, so my-post mode relies on
				// allowing only pull-up.
				currentPage = currentPage + 1;
				if (isMyPost) {
					loadMyPage(currentPage);
				} else {
					loadPage(currentPage);
				}

			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LostFind mLostFind = (LostFind) parent.getAdapter().getItem(position);

				Intent intent = new Intent(activity,
						LostFindDetailActivity.class);
				intent.putExtra("Lost_Find_Id", mLostFind.getId());
				intent.putExtra("School_User_Id", mLostFind.getSchoolUserId());
				intent.putExtra("Lost_Find_Item_Status", mLostFind.getItemStatu());
				// Started from the activity, so the result for request code 1 goes to the
				// activity's onActivityResult, not this fragment's.
				activity.startActivityForResult(intent, 1);
				MCRPStudentApplication.getInstance().applyLeftTransition(activity);

			}
		});

		// Pauses image loading both while the list scrolls and while it flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
				true, true));
		// In search mode the list stays empty and pull-disabled until search is called. My posts
		// allow only pull-up paging. The school listing allows both directions and reports swipe
		// direction through outerHandler.
		if (!isSearch) {
			if (isMyPost) {
				refreshList.setMode(Mode.PULL_FROM_END);
				loadMyPage(currentPage);
			} else {
				refreshList.setMode(Mode.BOTH);
				loadPage(currentPage);
				listView.setOnTouchListener(new ScrollDirectionListener());
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * searchKey is kept so later pull-up pages from loadPage use the same filter; the list is
	 * cleared first, so results replace it.
	 */
	public void search(String mSearchKey) {
		searchKey = mSearchKey;
		currentPage = 1;
		lostFinds.clear();
		commentUsers.clear();
		adapter.setSearchKey(mSearchKey);
		loadPage(currentPage);
		refreshList.setMode(Mode.BOTH);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		}
	}
	
	/**
	 * Removes only the first item with a matching id, then redraws. An empty list is left alone
	 * with no redraw; an unknown id still causes a redraw.
	 */
	public void removeLostFind(long lfId) {
		if (this.lostFinds != null && this.lostFinds.size() > 0) {
			for (int i = 0; i < this.lostFinds.size(); i++) {
				if (lfId == this.lostFinds.get(i).getId()) {
					this.lostFinds.remove(i);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Replaces the first matching item in place, keeping its position; with no match nothing
	 * changes but the list is still redrawn.
	 */
	public void updateLostFind(long lfId, LostFind mLostFind) {
		if (this.lostFinds != null && this.lostFinds.size() > 0) {
			for (int i = 0; i < this.lostFinds.size(); i++) {
				if (lfId == this.lostFinds.get(i).getId()) {
					this.lostFinds.set(i, mLostFind);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies name, nickname, user id (as ownerid) and sex from each user onto every item with the
	 * same schoolUserId, so one poster fills all their posts. If two users share an id, the later
	 * one wins. For a page of 10 users and 10 items this makes 100 comparisons.
	 */
	public void mergeUserInfo (ArrayList<CommentUser> users, ArrayList<LostFind> list) {
		for (int i = 0; i < users.size(); i++) {
			CommentUser mCommentUser = users.get(i);

			for (int j = 0; j < list.size(); j++) {
				if (mCommentUser.getSchoolUserId() == list.get(j).getSchoolUserId()) {
					list.get(j).setName(mCommentUser.getName());
					list.get(j).setNickName(mCommentUser.getNickName());
					list.get(j).setOwnerid(mCommentUser.getUserId());
					list.get(j).setSex(mCommentUser.getSex());
				}
			}

		}
	}

	/**
	 * searchKey is null until search sets it. The loading dialog opens in onStart and is dismissed
	 * on failure and at the end of onSuccess.
	 */
	public void loadPage(final int page) {
		ApiClient apiClient = ApiClient.getInstance();
		apiClient.getSchoolLostFinds(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), MCRPStudentApplication.getInstance().getPendingCount(), page, pageSize, MCRPStudentApplication.getInstance().getSchoolId(), searchKey,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						LoadingDialog.show(activity, "正在获取校区失物招领列表...");
					}

					@Override
					public void onFailure(HttpException error, String str) {
						com.lidroid.xutils.util.LogUtils.e(str);
						rollbackPage();
						LoadingDialog.dismissDialog();
					}
					
					// Undoes the pull-up increment: if page 3 fails, currentPage goes back to 2,
					// so the next pull-up asks for 3 again. Page 1 stays at 1. Message 0 then
					// stops the refresh animation.
					public void rollbackPage() {
						if (page > 1) {
							currentPage = page - 1;
						}
						uiHandler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
						// A status other than "1" toasts the server message and rolls back; a null
						// parse result sends no uiHandler message, though the dialog is still
						// dismissed.
						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.toString())) {
							JsonResultLostFindByPage mJsonResultLostAndFound = JSON.parseObject(responseInfo.result, JsonResultLostFindByPage.class);
							if (mJsonResultLostAndFound != null && mJsonResultLostAndFound.getStatus().equals("1")) {
								JsonLostFindByPageData mJsonLostAndFoundData = mJsonResultLostAndFound.getData();
								if (mJsonLostAndFoundData != null) {
									ArrayList<CommentUser> users = mJsonLostAndFoundData.getUsers();
									ArrayList<LostFind> list = mJsonLostAndFoundData.getList();
									int total = mJsonLostAndFoundData.getTotal();

									if (users != null && list != null) {
										mergeUserInfo(users, list);
										commentUsers.addAll(users);
										lostFinds.addAll(list);
										uiHandler.sendEmptyMessage(1);
									}
									// Example: with total 23 and pageSize 10, page 3 brings the
									// list to 23 items and message 2 shows the all-loaded toast.
									// Page 1 is excluded, so a short first page shows no toast.
									if (lostFinds.size() == total && currentPage > 1) {
										uiHandler.sendEmptyMessage(2);
									}
								} else {
									rollbackPage();
								}
							} else if (mJsonResultLostAndFound != null) {
								ToastUtil.showDefaultToast(activity, mJsonResultLostAndFound.getMessage(), Toast.LENGTH_SHORT);
								rollbackPage();
							}
						}
						LoadingDialog.dismissDialog();
					}
				});
	}

	/**
	 * Same flow as loadPage, but for the current user's own posts and without school id or search
	 * key.
	 */
	public void loadMyPage(final int page) {
		ApiClient apiClient = ApiClient.getInstance();
		apiClient.getMineLostFinds(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), MCRPStudentApplication.getInstance().getPendingCount(), page, pageSize,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						LoadingDialog.show(activity, "正在获取我的失物招领列表...");
					}

					@Override
					public void onFailure(HttpException error, String str) {
						com.lidroid.xutils.util.LogUtils.e(str);
						rollbackPage();
						LoadingDialog.dismissDialog();
					}
					
					public void rollbackPage() {
						if (page > 1) {
							currentPage = page - 1;
						}
						uiHandler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.i(responseInfo.result);
						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.toString())) {
							JsonResultLostFindByPage mJsonResultLostAndFound = JSON.parseObject(responseInfo.result, JsonResultLostFindByPage.class);
							if (mJsonResultLostAndFound != null && mJsonResultLostAndFound.getStatus().equals("1")) {
								JsonLostFindByPageData mJsonLostAndFoundData = mJsonResultLostAndFound.getData();
								if (mJsonLostAndFoundData != null) {
									ArrayList<CommentUser> users = mJsonLostAndFoundData.getUsers();
									ArrayList<LostFind> list = mJsonLostAndFoundData.getList();
									int total = mJsonLostAndFoundData.getTotal();

									if (users != null && list != null) {
										mergeUserInfo(users, list);
										commentUsers.addAll(users);
										lostFinds.addAll(list);
										uiHandler.sendEmptyMessage(1);
									}
									if (lostFinds.size() == total && currentPage > 1) {
										uiHandler.sendEmptyMessage(2);
									} else {
										uiHandler.sendEmptyMessage(0);
									}
								} else {
									rollbackPage();
								}
							} else if (mJsonResultLostAndFound != null) {
								ToastUtil.showDefaultToast(activity, mJsonResultLostAndFound.getMessage(), Toast.LENGTH_SHORT);
								rollbackPage();
							}
						}
						LoadingDialog.dismissDialog();
					}
				});
	}

	/**
	 * 0 ends the refresh animation and 1 also redraws from lostFinds. 2 adds the all-loaded toast
	 * but leaves the pull mode unchanged, and 3 sets refreshEnabled.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// // 通知listview刷新数据完毕；
				refreshList.onRefreshComplete();
				break;
			case 1:
				// // 通知listview刷新数据完毕；
				refreshList.onRefreshComplete();
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// // 通知listview刷新数据完毕；
				ToastUtil.showDefaultToast(activity, "已加载完全部数据", Toast.LENGTH_SHORT);
				refreshList.onRefreshComplete();
				break;
			case 3:
				refreshEnabled = true;
				break;
			default:
				break;
			}
		}
	};

	// Reports the vertical swipe direction to the outer handler
	class ScrollDirectionListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// ACTION_MASK drops the pointer-index bits so only the kind of action is compared.
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				LostFindFragment.this.touchStartY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float currentY = event.getY();
				// A 5-pixel dead zone filters out jitter, and the start point resets after each
				// report. Example: down at 100, a move to 106 sends 0 and resets to 106, and
				// moving back to 100 sends 1. outerHandler is used without a null check, so it
				// must be set first.
				if (currentY > touchStartY + 5) {
					// 向下滑动
					outerHandler.sendEmptyMessage(0);
					LostFindFragment.this.touchStartY = currentY;
				} else if ((currentY + 5) < touchStartY) {
					// 向上滑动
					outerHandler.sendEmptyMessage(1);
					LostFindFragment.this.touchStartY = currentY;
				}
				break;
			default:
				break;
			}
			// Returning false leaves the event to the list, so scrolling and pulling still work.
			return false;
		}
	}

}
