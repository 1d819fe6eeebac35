/*
 * Builds a tab screen with an auto-rolling advertisement banner above three entries that open the
 * social, club and activity screens. onCreateView binds the views and wires the three entries, and
 * onActivityCreated then requests the ads. A successful response with status "1" and a non-empty
 * list reaches showAds, which creates indicator dots and image pages and hands them to the
 * RollViewPager. The adsLoaded flag, set at the end of showAds, lets onResume restart rolling only
 * after the pager has pages, while onStop always stops it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.pelnodor.mcrp_student.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorbelor.pm.activity.SchoolActActivity;
import com.dorbelor.pm.activity.SchoolClubActivity;
import com.dorbelor.pm.activity.SchoolSocialActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.Advertisement;
import com.dorbelor.pm.models.JsonAdvertisement;
import com.dorbelor.pm.util.ActTypeFormatter;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.widget.RollViewPager;

import java.util.ArrayList;
import java.util.List;

public class SchoolInAndOutFragment extends BaseFragment implements
		View.OnClickListener {
	@Bind(R.id.topbar_title) TextView topbarTitle;
	@Bind(R.id.leftButton) Button leftButton;
	/**
	 * Stays false until showAds has given the pager its pages; onResume reads it so that startRoll
	 * is not called on an empty pager.
	 */
	private boolean adsLoaded = false;
	@Bind(R.id.viewpager) RollViewPager viewPager;
	@Bind(R.id.point_group) LinearLayout pointGroup;
	@Bind(R.id.rl_friend) RelativeLayout rl_friend;
	@Bind(R.id.rl_union) RelativeLayout rl_union;
	@Bind(R.id.rl_act) RelativeLayout rl_act;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root view gets no layout params from a container here.
		View view = View.inflate(activity, R.layout.fragment_schoolinout, null);
		ButterKnife.bind(this, view);

		topbarTitle.setText("校内校外");
		// INVISIBLE hides the button but keeps its space, so the top bar layout does not shift.
		leftButton.setVisibility(View.INVISIBLE);
		rl_friend.setOnClickListener(this);
		rl_union.setOnClickListener(this);
		rl_act.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadAds();
	}

	@Override
	public void onClick(View v) {
		// Each of the three entries starts its own activity and then asks the application for the
		// left transition; any other view id does nothing.
		switch (v.getId()) {
		case R.id.rl_friend:
			Intent intent = new Intent(activity, SchoolSocialActivity.class);
			startActivity(intent);
			MCRPStudentApplication.getInstance().applyLeftTransition(
					getActivity());
			break;
		case R.id.rl_union:
			Intent intent1 = new Intent(activity, SchoolClubActivity.class);
			startActivity(intent1);
			MCRPStudentApplication.getInstance().applyLeftTransition(
					getActivity());
			break;
		case R.id.rl_act:
			Intent intent2 = new Intent(activity, SchoolActActivity.class);
			startActivity(intent2);
			MCRPStudentApplication.getInstance().applyLeftTransition(
					getActivity());
			break;
		default:
			break;
		}
	}

	// 加载广告
	private void loadAds() {
		// Requests ads for the current user, session and school, passing the fixed 1L argument as
		// it stands.
		ApiClient
				.getInstance()
				.getAds(MCRPStudentApplication.getCurrentUserId(),
						MCRPStudentApplication.getInstance().getSessionKey(),
						MCRPStudentApplication.getInstance().getSchoolId(), 1L,
						new RequestCallBack<String>() {

							// A failed request is ignored, which leaves the banner without pages
							// and adsLoaded false.
							@Override
							public void onFailure(HttpException exception, String msg) {

							}

							@Override
							public void onSuccess(ResponseInfo<String> respInfo) {
								// Only a non-empty body is parsed, and only status "1" with at
								// least one ad reaches showAds, so showAds never gets an empty
								// list from this path.
								if (respInfo != null
										&& !TextUtils.isEmpty(respInfo.result)) {
									String responseInfo = respInfo.result;
									Log.i("getAds", responseInfo);
									JsonAdvertisement jsonAdvertisement = JSON
											.parseObject(responseInfo,
													JsonAdvertisement.class);
									if ("1"
											.equals(jsonAdvertisement
													.getStatus())) {
										List<Advertisement> advList = jsonAdvertisement
												.getData();
										if (advList != null
												&& advList.size() > 0) {
											showAds(advList);
										}
									}
								}
							}
						});
	}

	/**
	 * Runs from the response callback: it adds the dots, builds the pages, hands both to the
	 * pager, starts rolling and marks the ads as loaded.
	 */
	protected void showAds(final List<Advertisement> advList) {
		// One dot per ad, each with a 10 px right margin so that the dots sit apart in the row.
		for (int i = 0; i < advList.size(); i++) {
			ImageView imageView2 = new ImageView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin =10;
			imageView2.setLayoutParams(params);
			imageView2.setBackgroundResource(R.drawable.point_bg);
			pointGroup.addView(imageView2);
		}
		// A single ad needs no indicator, so the dot row is hidden when the list has one entry.
		if (advList.size() <= 1) {
			pointGroup.setVisibility(View.GONE);
		}
		List<ImageView> imgList = new ArrayList<ImageView>();
		for (int i = 0; i < advList.size(); i++) {
			final Advertisement adv = advList.get(i);
			// Each page is an ImageView that ImageLoader fills asynchronously; ic_empty shows
			// while it loads and is put back if loading fails or yields no bitmap.
			final ImageView img = new ImageView(activity);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(adv.getImg(), img,
					ImageOptions.layoutOptions(R.drawable.ic_empty),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view,
								Bitmap loadedImage) {
							if (loadedImage != null) {
								img.setImageBitmap(loadedImage);
							} else {
								img.setImageResource(R.drawable.ic_empty);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							img.setImageResource(R.drawable.ic_empty);
						}
					});
			imgList.add(img);
		}
		// With exactly two ads, both are loaded again into two more pages, so the pager gets four
		// pages in the order ad 0, ad 1, ad 0, ad 1, while pointGroup holds two dots.
		if (advList.size() == 2) {
			for (int i = 0; i < 2; i++) {
				final Advertisement adv = advList.get(i);
				final ImageView img = new ImageView(activity);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(adv.getImg(), img,
						ImageOptions.layoutOptions(R.drawable.ic_empty),
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view,
									Bitmap loadedImage) {
								if (loadedImage != null) {
									img.setImageBitmap(loadedImage);
								} else {
									img.setImageResource(R.drawable.ic_empty);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								img.setImageResource(R.drawable.ic_empty);
							}
						});
				imgList.add(img);
			}
		}
		// The pages and the dot row are handed to the pager before rolling starts.
		viewPager.setImgList(imgList);
		viewPager.setPointGroup(pointGroup);
		viewPager.startRoll();
		viewPager.setClickListener(new RollViewPager.OnPageClickListener() {

			@Override
			public void onPageClick(int position) {
				// The pager's page position is used directly as an index into advList, and
				// ActTypeFormatter decides what the tapped ad opens.
				ActTypeFormatter.openAdvertisement(advList.get(position), activity);
			}
		});
		adsLoaded = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Before the first successful ad load the pager has no pages, so rolling restarts only
		// once adsLoaded is true.
		if (adsLoaded) {
			viewPager.startRoll();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Rolling stops whenever the fragment stops, and the restart in onResume undoes this.
		viewPager.stopRoll();
	}
}
