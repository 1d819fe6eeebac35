/*
 * Shows activity search results in a titleless dialog, loading them page by page from the server
 * into actList through a pull-to-refresh list. Pulling down or calling reload starts again at page
 * 1 with an empty list; pulling up requests the next page. The request callbacks adjust the page
 * counter and post code 0, 1 or 2 to handler. The handler ends the refresh animation and then
 * either redraws the list or, once the last page is reached, turns pulling off. Callers set the
 * key with setSearchKey before calling reload.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.adapter.SchoolActAdapter;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ActDetailInfo;
import com.dorbelor.pm.models.JsonActDetailList;
import com.dorbelor.pm.models.JsonResultActDetailList;

import java.util.ArrayList;

public class SearchResultFragment extends DialogFragment {
	private Activity activity;
	private PullToRefreshListView refreshListView;
	private SchoolActAdapter adapter;
	/**
	 * Empty until setSearchKey is called. It is read on every request and given to the adapter
	 * whenever new rows are drawn.
	 */
	private String searchKey = "";
	private TextView emptyTextView;
	/**
	 * The current page, starting at 1. It is raised before a pull-up request, lowered again when
	 * that request fails, and replaced by the page the server reports on success.
	 */
	private int page = 1;
	private int pageSize = 10;

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_searchresult_layout, container, false);
	}

	
	/**
	 * Passed to the adapter at construction. Afterwards the fragment only changes this list and
	 * calls notifyDataSetChanged.
	 */
	private ArrayList<ActDetailInfo> actList = new ArrayList<ActDetailInfo>();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refreshListView = (PullToRefreshListView) view.findViewById(R.id.search_result_list);

		ListView mListview = refreshListView.getRefreshableView();

		emptyTextView = (TextView) view.findViewById(R.id.empty);

		// activity was set in onAttach, which runs before onViewCreated.
		adapter = new SchoolActAdapter(activity, actList);
		mListview.setAdapter(adapter);

		// 设置item点击行为
		mListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// parent.getAdapter() is the list's own adapter, which accounts for header rows,
				// so position needs no offset. A header position can yield null, which the check
				// below ignores.
				ActDetailInfo actDetailInfo = (ActDetailInfo) parent.getAdapter().getItem(position);
				if (actDetailInfo != null) {
					// Type 1 opens ActDetailActivity with the activity id under "actid".
					if (actDetailInfo.getType() == 1) {
						Intent intent = new Intent(activity, ActDetailActivity.class);
						intent.putExtra("actid", actDetailInfo.getId());
						startActivity(intent);
					} else if (actDetailInfo.getType() == 2) {
					}
					MCRPStudentApplication.getInstance().applyLeftTransition(activity);
				}
			}

		});

		// 设置listview刷新事件
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				com.lidroid.xutils.util.LogUtils.e("onPullDownToRefresh");
				// Turns both pull directions back on, in case handler code 2 had disabled them.
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				page = 1;
				// Clearing and redrawing before the request removes the old rows. It also makes
				// onStart see an empty list, so the loading dialog is shown.
				actList.clear();
				adapter.notifyDataSetChanged();
				requestActList(searchKey, page, pageSize);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				com.lidroid.xutils.util.LogUtils.e("onPullUpToRefresh");
				// 更新数据
				page++;
				// The page is raised before the request; if the request fails, rollbackPage lowers
				// it again.
				requestActList(searchKey, page, pageSize);
			}

		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Drops the dialog's title bar. The request must happen before the dialog content is set,
		// which comes after onCreateDialog returns.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	/**
	 * Same reset as a pull-down, for callers that have just changed the search key.
	 */
	public void reload() {
		page = 1;
		actList.clear();
		adapter.notifyDataSetChanged();
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		requestActList(searchKey, page, pageSize);
	}
	
	/**
	 * The callbacks capture this page parameter. rollbackPage works from it, while later pull-ups
	 * advance the field.
	 */
	public void requestActList(String name, final int page,
			final int pageSize) {
		ApiClient.getInstance().searchActivityByName(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), MCRPStudentApplication.getInstance().getDcode(), name, page, pageSize,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						
						// The loading dialog appears only for a request made while actList is
						// empty, and only while the host activity is alive and not finishing.
						if(getActivity() != null && !getActivity().isFinishing() && (actList == null || actList.size() < 1)) {
							LoadingDialog.show(getActivity(), "正在加载数据...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
						rollbackPage();
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadingDialog.dismissDialog();
						rollbackPage();
					}
					
					// Example: the field is 2, a pull-up sets it to 3, and the request for page 3
					// fails, so the field goes back to 2. A failed page 1 leaves it at 1. Message
					// 0 is always posted so the spinner stops.
					public void rollbackPage() {
						if(page > 1) {
							SearchResultFragment.this.page = page - 1;
						}
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(
							com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.i("requestActListByName : "
								+ responseinfo.result);
						if (responseinfo != null
								&& !TextUtils.isEmpty(responseinfo.result)) {
							JsonResultActDetailList jsonResultActDetailList = com.alibaba.fastjson.JSON
									.parseObject(responseinfo.result,
											JsonResultActDetailList.class);
							if (jsonResultActDetailList != null
									&& jsonResultActDetailList.getStatus()
											.equals("1")) {
								JsonActDetailList mJsonActDetailList = jsonResultActDetailList
										.getData();

								if (mJsonActDetailList != null) {
									ArrayList<ActDetailInfo> mActList = mJsonActDetailList
											.getData();
									// The server's page replaces the local counter, so the next
									// pull-up continues from the reported page.
									SearchResultFragment.this.page = mJsonActDetailList
											.getPage();
									int Pagecount = mJsonActDetailList
											.getPagecount();
									// Rows are appended only when the page has items. Message 1
									// then redraws the list.
									if (mActList != null && mActList.size() > 0) {

										actList.addAll(mActList);
										handler.sendEmptyMessage(1);
									}

									// Example: page 3 with a page count of 3 posts code 2, which
									// stops further loading. A page with no items also posts only
									// code 2.
									if (SearchResultFragment.this.page >= Pagecount) {
										// 没有数据加载
										handler.sendEmptyMessage(2);
									}

								} else {
									// A missing data block is treated as the end of the results.
									handler.sendEmptyMessage(2);
								}

							} else if (jsonResultActDetailList != null) {
								ToastUtil.showDefaultToast(
										SearchResultFragment.this.activity,
										jsonResultActDetailList.getMessage(),
										Toast.LENGTH_SHORT);
								// A non-"1" status shows the server message and undoes the page
								// step.
								rollbackPage();
							}
						}
						// Reached on every success path, whether or not any rows were added.
						LoadingDialog.dismissDialog();
					}
				});
	}


	/**
	 * Code 0 only stops the refresh. Code 1 also passes the key to the adapter and redraws. Code 2
	 * stops the refresh, toasts that all data is loaded and disables pulling.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				refreshListView.onRefreshComplete(); // 结束刷新
				break;
			case 1:
				refreshListView.onRefreshComplete(); // 结束刷新
				adapter.setSearchKey(searchKey);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				refreshListView.onRefreshComplete(); // 结束刷新
				ToastUtil.showDefaultToast(activity, "已加载完全部数据", Toast.LENGTH_SHORT);
				// Once pulling is disabled, only reload sets the mode back to BOTH, since a
				// pull-down can no longer fire.
				refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				break;
			default:
				break;
			}
		}
	};

}
