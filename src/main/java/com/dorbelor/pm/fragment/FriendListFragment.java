/*
 * Shows a pull-to-refresh list of Friend items held in friends and drawn by FriendSearchAdapter.
 * onViewCreated finds the refresh list. onActivityCreated then wraps its ListView with the adapter
 * and wires the pull listeners, and loads a page unless setSearch(true) was called first.
 * Pull-down clears the list before loading, pull-up moves currentPage forward, and search starts
 * again at page 1 with a key passed to the adapter.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.adapter.FriendSearchAdapter;
import com.dorbelor.pm.models.Friend;
import cn.zenlatra.media.ToastUtil;

import java.util.ArrayList;

public class FriendListFragment extends Fragment implements
		OnClickListener {

	private Activity activity;

	private PullToRefreshListView refreshList;
	private ListView listView;

	private FriendSearchAdapter adapter;
	private int pageOffset = 0;
	private ArrayList<Friend> friends = new ArrayList<Friend>();
	private int currentPage;
	private int pageSize = 10;
	private boolean isSearch = false;
	private boolean isPullUpOnly = false;
	private String searchKey;

	/**
	 * Message 0 ends the refresh animation and 1 also redraws the list. Message 2 shows an
	 * all-loaded toast and limits pulling to the top, so no more pages can be requested by
	 * pull-up.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				refreshList.onRefreshComplete();
				break;
			case 1:
				refreshList.onRefreshComplete();
				adapter.notifyDataSetChanged();
				break;
			case 2:
				ToastUtil.showDefaultToast(activity, "已加载完全部数据", Toast.LENGTH_SHORT);
				refreshList.setMode(Mode.PULL_FROM_START);
				refreshList.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Takes effect only if set before onActivityCreated; when true, nothing loads until search is
	 * called.
	 */
	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}
	
	@Override
	public void onAttach(Activity mActivity) {
		super.onAttach(mActivity);
		activity = mActivity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lifehelper, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refreshList = (PullToRefreshListView) view
				.findViewById(R.id.listview_lifehelper);
	}

	/**
	 * Sets currentPage to 1, so a later loadPage(currentPage) from onActivityCreated asks for page
	 * 1 instead of the default 0.
	 */
	public void disablePullRefresh() {
		refreshList.setMode(Mode.DISABLED);
		currentPage = 1;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = refreshList.getRefreshableView();
		adapter = new FriendSearchAdapter(activity, friends);
		listView.setAdapter(adapter);

		// Pulling stays disabled in search mode; the branch below turns it on for the normal list.
		refreshList.setMode(Mode.DISABLED);

		refreshList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				com.lidroid.xutils.util.LogUtils.e("onPullDownToRefresh");
				currentPage = 1;
				friends.clear();
				loadPage(currentPage);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				com.lidroid.xutils.util.LogUtils.e("onPullUpToRefresh");
				// The page number only grows here; pull-down and search reset it to 1.
				currentPage = currentPage + 1;

				loadPage(currentPage);
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		// currentPage is still 0 here unless disablePullRefresh ran earlier.
		if (!isSearch) {
			if (isPullUpOnly) {
				refreshList.setMode(Mode.PULL_FROM_END);
				loadPage(currentPage);
			} else {
				refreshList.setMode(Mode.BOTH);
				loadPage(currentPage);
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
	 * Needs onActivityCreated to have run, since adapter and refreshList are used; clearing first
	 * makes results replace the old list.
	 */
	public void search(String mSearchKey) {
		searchKey = mSearchKey;
		currentPage = 1;
		friends.clear();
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
	 * Ignores page: each call appends two new Friend objects and redraws directly, without posting
	 * to uiHandler, so no refresh animation is ended here.
	 */
	public void loadPage(int page) {
		friends.add(new Friend());
		friends.add(new Friend());
		adapter.notifyDataSetChanged();
	}

}
