/*
 * Shows a pull-to-refresh list of school modules fetched from the server, with a header carousel
 * of advertisements above the list. onActivityCreated wires the refresh listener, starts the
 * module request, attaches the header (which starts the ad request) and then creates the adapter,
 * so the asynchronous callbacks only ever need to notify it. The schoolModules list is shared by
 * the refresh handler, the request callback and the item click handler. The adsLoaded flag couples
 * the ad callback to the lifecycle methods, which stop and restart the carousel.
 */
package com.dorbelor.pm.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorbelor.pm.activity.SchoolOutDetailActivity;
import com.dorbelor.pm.adapter.SchoolModuleAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Advertisement;
import com.dorbelor.pm.models.JsonAdvertisement;
import com.dorbelor.pm.models.JsonSchoolModule;
import com.dorbelor.pm.models.SchoolModuleInfo;
import com.dorbelor.pm.util.ActTypeFormatter;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.widget.RollViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SchoolOutFragment extends BaseFragment {

	/**
	 * Bound by ButterKnife in onCreateView, so it is set before onActivityCreated uses it.
	 */
	@Bind(R.id.pull_refresh_listview)
	PullToRefreshListView pullListView;
	private ListView listView;
	private SchoolModuleAdapter adapter;
	/**
	 * Kept as a single instance that is cleared and appended in place. Item clicks read from it by
	 * list position.
	 */
	private List<SchoolModuleInfo> schoolModules = new ArrayList<SchoolModuleInfo>();
	private LinearLayout pointGroup;
	private RollViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(activity, R.layout.fragment_school_out, null);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Pull-down empties the list, refreshes the view so it shows nothing, then refetches.
		// Pull-up only ends the refresh indicator, because there is no paging.
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				schoolModules.clear();
				showModules();
				loadSchoolModules();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullListView.onRefreshComplete();
			}
		});
		// Must be assigned before initHeaderView and showModules, because both call methods on
		// listView.
		listView = pullListView.getRefreshableView();
		// The request is asynchronous, so its result normally arrives after showModules below has
		// created the adapter. onSuccess then only needs notifyDataSetChanged.
		loadSchoolModules();
		// The header is added before showModules sets the adapter. On older Android versions,
		// ListView rejects header views added after an adapter has been set.
		initHeaderView();
		showModules();
	}

	private void loadSchoolModules() {
		ApiClient.getInstance().getOutsideNotices(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						pullListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// An empty or null response skips parsing, but still reaches
						// onRefreshComplete below.
						if (response != null && !TextUtils.isEmpty(response.result)) {
							Log.e("SchoolOutFragment", response.result);
							JsonSchoolModule mp = JSON.parseObject(response.result, JsonSchoolModule.class);
							// Only status "1" updates the list. Any other status shows the server
							// message as a toast and leaves the current modules untouched.
							if ("1".equals(mp.getStatus())) {
								// A null data object or an empty module list adds nothing, but the
								// view is still refreshed.
								if (mp.getData() != null && mp.getData().getData().size() > 0) {
									schoolModules.addAll(mp.getData().getData());
								}
								showModules();
							} else {
								Toast.makeText(activity, mp.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
						pullListView.onRefreshComplete();
					}
				});
	}

	private void showModules() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new SchoolModuleAdapter(activity, schoolModules);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(activity, SchoolOutDetailActivity.class);
					// Position 0 is the header view, so list positions are offset by one. For
					// example, tapping the first module reports position 1 and reads
					// schoolModules.get(0).
					intent.putExtra("module", (Serializable) schoolModules.get(position - 1));
					startActivity(intent);
					MCRPStudentApplication.getInstance().applyLeftTransition(activity);
				}
			});
		}
	}

	/**
	 * Builds the carousel header from its own layout. It keeps the pager and dot container for
	 * showAds, then requests the ads.
	 */
	private void initHeaderView() {
		View headView = View.inflate(activity, R.layout.activity_school_culture_headview, null);
		viewPager = ButterKnife.findById(headView, R.id.viewpager);
		pointGroup = ButterKnife.findById(headView, R.id.point_group);
		listView.addHeaderView(headView);
		loadAds();
	}

	/**
	 * Becomes true only at the end of showAds, so onResume restarts the roll only once the pager
	 * actually has pages.
	 */
	private boolean adsLoaded = false;

	private void loadAds() {
		// A failed request is ignored. The header stays empty and adsLoaded stays false, so
		// onResume never starts the roll.
		ApiClient.getInstance().getAds(MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(),
				MCRPStudentApplication.getInstance().getSchoolId(), 2L,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (response != null && !TextUtils.isEmpty(response.result)) {
							String result = response.result;
							Log.i("getAds", result);
							JsonAdvertisement ja = JSON.parseObject(result,
									JsonAdvertisement.class);
							if ("1".equals(ja.getStatus())) {
								List<Advertisement> advList = ja.getData();
								if (advList != null && advList.size() > 0) {
									showAds(advList);
								}
							}
						}
					}
				});
	}

	protected void showAds(final List<Advertisement> advList) {
		// Adds one indicator dot per ad, each with a 10 px right margin.
		for (int i = 0; i < advList.size(); i++) {
			ImageView point = new ImageView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 10;
			point.setLayoutParams(params);
			point.setBackgroundResource(R.drawable.point_bg);
			pointGroup.addView(point);
		}
		// With zero or one ad there is nothing to page between, so the dots are hidden.
		if (advList.size() <= 1) {
			pointGroup.setVisibility(View.GONE);
		}

		List<ImageView> imgList = new ArrayList<ImageView>();
		for (int i = 0; i < advList.size(); i++) {
			final Advertisement adv = advList.get(i);
			final ImageView img = new ImageView(activity);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each image loads asynchronously. The listener falls back to ic_empty when loading
			// fails or returns no bitmap.
			ImageLoader.getInstance().displayImage(adv.getImg(), img,
					ImageOptions.layoutOptions(R.drawable.ic_empty), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								img.setImageBitmap(loadedImage);
							} else {
								img.setImageResource(R.drawable.ic_empty);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							img.setImageResource(R.drawable.ic_empty);
						}
					});
			imgList.add(img);
		}

		// With exactly two ads, each one gets a second page of its own
		if (advList.size() == 2) {
			// For ads A and B this gives pages A, B, A, B: four pages, while pointGroup holds only
			// two dots.
			for (int i = 0; i < 2; i++) {
				final Advertisement adv = advList.get(i);
				final ImageView img = new ImageView(activity);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(adv.getImg(), img,
						ImageOptions.layoutOptions(R.drawable.ic_empty), new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									img.setImageBitmap(loadedImage);
								} else {
									img.setImageResource(R.drawable.ic_empty);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								img.setImageResource(R.drawable.ic_empty);
							}
						});
				imgList.add(img);
			}
		}

		// The pager receives the pages and the dot container, then begins auto-scrolling. A page
		// click passes its index to advList.get.
		viewPager.setImgList(imgList);
		viewPager.setPointGroup(pointGroup);
		viewPager.startRoll();
		viewPager.setClickListener(new RollViewPager.OnPageClickListener() {
			@Override
			public void onPageClick(int pos) {
				Advertisement adv = advList.get(pos);
				ActTypeFormatter.openAdvertisement(adv, activity);
			}
		});
		adsLoaded = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the auto-scroll while the fragment is not visible. viewPager is always set by this
		// point, because initHeaderView runs in onActivityCreated.
		viewPager.stopRoll();
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the fragment resumes before the ads have arrived, the roll is skipped here, because
		// showAds starts it itself.
		if (adsLoaded) {
			viewPager.startRoll();
		}
	}
}
