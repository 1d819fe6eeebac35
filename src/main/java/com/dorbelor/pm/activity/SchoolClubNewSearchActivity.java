/*
 * Searches circles by keyword and shows the results in a pull-to-refresh list that loads page by
 * page. A search starts from the Enter key or from the button whose label the text watcher flips
 * between 搜索 and 取消; either path calls searchCircles for page 1 with ten items. Pull-down reloads
 * page 1 and pull-up asks for the next page, both using the shared keyword, page and circles
 * fields. The request callback merges each response into circles, turns paging off once the last
 * page arrives, and calls updateAdapter, which creates the adapter on first use.
 */
package com.dorbelor.pm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorbelor.pm.adapter.SchoolClubAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Circle;
import com.dorbelor.pm.models.JsonCircleList;
import com.dorbelor.pm.models.JsonResultCircleList;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SchoolClubNewSearchActivity extends BaseActivity {

	@Bind(R.id.tv_title)
	TextView titleTv;
	@Bind(R.id.et_search)
	ClearEditText searchEd;
	@Bind(R.id.cancelButton)
	Button cancelButton;
	@Bind(R.id.pull_refresh_listview)
	PullToRefreshListView listView;

	/**
	 * Backs the adapter directly: results are cleared or appended here and the adapter is only
	 * notified, never given a new list.
	 */
	private List<Circle> circles = new ArrayList<>();
	/**
	 * Last page believed loaded; pull-up increments it before the request, and the callback either
	 * replaces it with the server's page or steps it back on failure.
	 */
	private int page = 1;
	/**
	 * Stays empty in this class and is passed as the type filter on every search.
	 */
	private String type = "";
	private String keyword = "";
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_new_search);
		ButterKnife.bind(this);
		searchEd.setFocusable(true);
		searchEd.setFocusableInTouchMode(true);
		searchEd.requestFocus();
		searchEd.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts only to the key-down half of Enter, so one press starts one search;
				// returning false lets the edit text still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					keyword = searchEd.getText().toString();
					if (keyword != null && !keyword.equals("")) {
						// A new search re-enables both pull directions, which an earlier search
						// may have disabled when it reached its last page.
						listView.setMode(PullToRefreshBase.Mode.BOTH);
						searchCircles(keyword, 1, type, 10);
					}else{
						Toast.makeText(SchoolClubNewSearchActivity.this, "关键字不能为空!!!", Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}
		});

		searchEd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The label doubles as the button's state: onClick compares it with these same
				// literals to choose between searching and closing.
				if (s.length() > 0) {
					cancelButton.setText("搜索");
				} else {
					cancelButton.setText("取消");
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

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				// Text present means search and an empty field means close; an empty keyword here
				// does nothing, while the Enter path shows a toast instead.
				if (cancelButton.getText().equals("搜索")) {
					keyword = searchEd.getText().toString();
					if (keyword != null && !keyword.equals("")) {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
						searchCircles(keyword, 1, type, 10);
					}
				} else if (cancelButton.getText().equals("取消")) {
					finish();
					MCRPStudentApplication.getInstance().applyRightTransition(
							SchoolClubNewSearchActivity.this);
				}

			}
		});

		/*
		 * 搜索结果的列表刷新
		 */
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both pulls are ignored until a search has stored a non-empty keyword.
				if (!TextUtils.isEmpty(keyword)) {
					page = 1;
					listView.setMode(PullToRefreshBase.Mode.BOTH);
					searchCircles(keyword, page, type, 10);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!TextUtils.isEmpty(keyword)) {
					// The field is advanced before the request, and finishRefresh steps it back if
					// the request fails. For example, on page 2 a pull-up asks for page 3, and a
					// failure resets the field to 2.
					page++;
					searchCircles(keyword, page, type, 10);
				}
			}
		});

		// After 500 ms the soft keyboard is toggled, which opens it once the focused search field
		// is on screen.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) searchEd
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}



	/**
	 * 新数据搜索
	 */
	private void searchCircles(String name, final int page, final String type, int number) {
		// The page parameter hides the field of the same name: inside the callback, page is the
		// page this request asked for, while SchoolClubNewSearchActivity.this.page is the shared
		// field.
		ApiClient.getInstance().searchCircleByName(
				MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(),
				MCRPStudentApplication.getInstance().getDcode(),
				type,
				name,
				page,
				number,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LoadingDialog.show(SchoolClubNewSearchActivity.this,"正在加载数据...");
					};
					
					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
						finishRefresh();
					};

					@Override
					public void onFailure(HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadingDialog.dismissDialog();
						finishRefresh();
					}

					// Used on cancel, failure and a non-"1" status: it undoes the pull-up
					// increment for any request past page 1 and stops the refresh indicator.
					public void finishRefresh(){
						if(page > 1){
							SchoolClubNewSearchActivity.this.page = page-1;
						}
						listView.onRefreshComplete();
					}
					
					@Override
					public void onSuccess(
							com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
						com.lidroid.xutils.util.LogUtils.i("requestCircleOfNewData : "+ responseinfo.result);
						if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result)){
							JsonResultCircleList jsonResultCircleList = JSON.parseObject(responseinfo.result, JsonResultCircleList.class);
							if(jsonResultCircleList != null){
								// Status "1" counts as success; any other status shows the server
								// message and rolls the page back.
								if(jsonResultCircleList.getStatus().equals("1")){
									JsonCircleList mJsonCircleList = jsonResultCircleList.getData();
									if(mJsonCircleList != null){
										ArrayList<Circle> mCircleList = mJsonCircleList.getData();
										// The field takes the page number reported by the server,
										// not the one requested.
										SchoolClubNewSearchActivity.this.page = mJsonCircleList.getPage();
										int Pagecount = mJsonCircleList.getPagecount();
										// A page-1 answer replaces the list, so both a new search
										// and a pull-down start fresh; later pages append.
										if(page == 1){
											circles.clear();
										}
										if(mCircleList != null && mCircleList.size()>0){
											circles.addAll(mCircleList);
											listView.onRefreshComplete();
										}
										updateAdapter();
										// Once the loaded page reaches the page count, pulling is
										// disabled. For example, page 3 with a page count of 3
										// shows the end toast and allows no further pull-up.
										if(SchoolClubNewSearchActivity.this.page >= Pagecount){
											ToastUtil.showDefaultToast(getBaseContext(), "已加载完全部数据",Toast.LENGTH_SHORT);
											listView.setMode(PullToRefreshBase.Mode.DISABLED);
											listView.onRefreshComplete();
										}
									}else{
										ToastUtil.showDefaultToast(getBaseContext(), "已加载完全部数据",Toast.LENGTH_SHORT);
										listView.setMode(PullToRefreshBase.Mode.DISABLED);
										listView.onRefreshComplete();
									}
								}else{
									ToastUtil.showDefaultToast(getBaseContext(), jsonResultCircleList.getMessage(), Toast.LENGTH_SHORT);
									finishRefresh();
								}
							}
						}
						// The loading dialog is closed on every success path, including an empty
						// response body.
						LoadingDialog.dismissDialog();
					}
				});
	}
	
	private void updateAdapter() {
		// The adapter is created on the first result and reused afterwards, so the item click
		// listener is attached only once.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new SchoolClubAdapter(
					SchoolClubNewSearchActivity.this, circles);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(
							SchoolClubNewSearchActivity.this,
							SchoolClubDetailActivity.class);
					// The position indexes circles directly, and that circle's id goes to the
					// detail screen under "Circle_Id".
					intent.putExtra("Circle_Id",
							circles.get(position).getId());
					startActivity(intent);

					MCRPStudentApplication.getInstance().applyLeftTransition(
							SchoolClubNewSearchActivity.this);
				}
			});
		}
	}
	
}
