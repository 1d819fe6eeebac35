/*
 * A compound LinearLayout that inflates an activity-detail layout and fills it from an
 * ActDetailInfo model. The two-argument constructor inflates the layout and looks up the child
 * views that populateViews relies on. setActData then stores the model, status text and icon, and
 * calls populateViews. populateViews builds an image pager, fills the text fields and wires the
 * click handlers. Praise and follow taps send a toggle request through ApiClient. When the
 * response status is "1", the callbacks flip the flag in the shared model, move its count by one
 * and refresh the matching icon and number.
 */
package com.dorbelor.pm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.CreateActivityType;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ActDetailInfo;
import com.dorbelor.pm.models.JsonStatus;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.util.LoadingDialog;
import cn.zenlatra.media.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 活动详情
 */
public class ActDetailFirstView_NormalMember extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Set only by the two-argument constructor; used to create pager ImageViews, loading dialogs
	 * and toasts.
	 */
	Context context;
	private ViewPager imagePager;
	/**
	 * Rebuilt on each populateViews call with one ImageView per picture URL, or a single
	 * placeholder; ImagePagerAdapter reads its size and entries.
	 */
	private List<ImageView> imageViews;
	/**
	 * Starts as an empty array so the length test in populateViews sees zero pictures until a
	 * comma-separated list has been split into it.
	 */
	private String[] actPics = new String[] {};
	ImageView headImage, sexImage;
	TextView nameTextView, praiseNumText, attentionCountText, actStatusText,
			actNameText, actTimeText, actPlaceText, actCostText, actCategoryText,
			applyReviewText, actDetailText, circleNameText, actEndTimeText,
			attentionSheText, attentionNumText;
	ImageView actStatusImage;
	/**
	 * Set to true once the check-more row is tapped; nothing here sets it back.
	 */
	boolean detailExpanded = false;
	LinearLayout shareLayout, lineLayout, parseLayout, focusLayout,
			sendMsgLayout, attentionLayout, checkMoreLayout;
	ImageView parseImage, focusImage;
	ActDetailInfo actDetailInfo;
	String actStatus;
	/**
	 * Drawable resource id for the status image; 0 means the image is left as it is.
	 */
	int actStatusIcon;

	public ActDetailFirstView_NormalMember(Context context) {
		super(context);
	}

	public ActDetailFirstView_NormalMember(Context context, AttributeSet attrs) {
		// The layout is inflated with this view as the attach root, so the findViewById lookups
		// below find its children.
		super(context, attrs);
		this.context = context;
		( (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.act_detail_item0_normal_member, this);
		headImage = (ImageView)findViewById(R.id.headImage);
		nameTextView = (TextView)findViewById(R.id.nameTextView);
		sendMsgLayout = (LinearLayout)findViewById(R.id.sendMsgLinearLayout);
		attentionLayout = (LinearLayout)findViewById(R.id.attentionLinearLayout);
		attentionSheText = (TextView)findViewById(R.id.attentionShe);
		attentionNumText = (TextView)findViewById(R.id.attentionNum);
		parseLayout = (LinearLayout)findViewById(R.id.parseLinearLayout);
		focusLayout = (LinearLayout)findViewById(R.id.focusLinearLayout);
		parseImage = (ImageView)findViewById(R.id.parseImageView);
		focusImage = (ImageView)findViewById(R.id.focusImageView_normal_member);
		praiseNumText = (TextView)findViewById(R.id.praise_num);
		attentionCountText = (TextView)findViewById(R.id.attention_num);
		shareLayout = (LinearLayout)findViewById(R.id.shareLinearLayout);
		actStatusText = (TextView)findViewById(R.id.act_status);
		actNameText = (TextView)findViewById(R.id.act_name);
		actTimeText = (TextView)findViewById(R.id.act_time);
		actPlaceText = (TextView)findViewById(R.id.act_place);
		actCostText = (TextView)findViewById(R.id.act_cost);
		actCategoryText = (TextView)findViewById(R.id.act_category);
		applyReviewText = (TextView)findViewById(R.id.apply_review);
		actDetailText = (TextView)findViewById(R.id.act_detail);
		lineLayout = (LinearLayout)findViewById(R.id.line_layout);
		checkMoreLayout = (LinearLayout)findViewById(R.id.checkMore);
		circleNameText = (TextView)findViewById(R.id.circle_name);
		actEndTimeText = (TextView)findViewById(R.id.act_endtime);
		actStatusImage = (ImageView)findViewById(R.id.iv_act_status);
	}

	/**
	 * Entry point for callers: stores the three values that populateViews reads, then renders them
	 * at once.
	 */
	public void setActData(ActDetailInfo actDetailInfo, String actStatus,
			int actStatusIcon) {
		this.actDetailInfo = actDetailInfo;
		this.actStatus = actStatus;
		this.actStatusIcon = actStatusIcon;
		populateViews();
	}

	/**
	 * Must run after the two-argument constructor and setActData, since it dereferences the
	 * looked-up views and the stored model.
	 */
	public void populateViews() {
		imageViews = new ArrayList<>();
		// With no picture list, one placeholder page is shown, loaded synchronously from assets
		// and bounded to 600x600.
		if (TextUtils.isEmpty(actDetailInfo.getActpic())) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(image);
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync("assets://ic_act_default_big.png", new ImageSize(600, 600));
			image.setImageBitmap(bitmap);
		} else {
			// A value such as "a.jpg,b.jpg" yields two pages, each loaded asynchronously into its
			// own ImageView.
			actPics = actDetailInfo.getActpic().split(",");
			for (int i = 0; i < actPics.length; i++) {
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews.add(image);
				ImageLoader.getInstance().displayImage(
						actPics[i], image, ImageOptions.defaultOptions(),
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// A completed load with no bitmap falls back to the same asset
								// placeholder as the empty-list case.
								if (loadedImage != null) {
									image.setImageBitmap(loadedImage);
								} else {
									Bitmap bitmap = ImageLoader.getInstance().loadImageSync("assets://ic_act_default_big.png", new ImageSize(600, 600));
									image.setImageBitmap(bitmap);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
								Bitmap bitmap = ImageLoader.getInstance().loadImageSync("assets://ic_act_default_big.png", new ImageSize(600, 600));
								image.setImageBitmap(bitmap);
							}

						});

			}
		}
		// The adapter is attached only after imageViews is filled, because getCount and
		// instantiateItem read that list.
		imagePager = (ViewPager)findViewById(R.id.act_image);
		imagePager.setAdapter(new ImagePagerAdapter());
		// With more than one picture, touching the pager asks its parent not to intercept, so
		// horizontal swipes reach the pager; otherwise any earlier listener is cleared.
		if (actPics != null && actPics.length > 1)
			imagePager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (v.getId()) {
					case R.id.act_image:
						v.getParent().requestDisallowInterceptTouchEvent(true);
						// Masking strips the pointer-index bits, so the ACTION_UP comparison still
						// works for multi-touch events.
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							// 手指抬起后允许父控件拦截触摸事件
							v.getParent().requestDisallowInterceptTouchEvent(
									false);
							break;
						}
						break;

					default:
						break;
					}
					// Returning false leaves the event unconsumed, so the ViewPager still handles
					// its own scrolling.
					return false;
				}
			});
		else imagePager.setOnTouchListener(null);

		actStatusText.setText(actStatus);
		if (actStatusIcon != 0) actStatusImage.setImageResource(actStatusIcon);
		actNameText.setText(actDetailInfo.getActname());
		// Appending "" turns the int into text; otherwise setText(int) would treat the count as a
		// string resource id.
		attentionCountText.setText(actDetailInfo.getAttensum() + "");
		praiseNumText.setText(actDetailInfo.getPraisesum() + "");
		// A flag of 1 means the current user has already praised the activity.
		if (actDetailInfo.getFlagpraise() == 1) {
			parseImage.setBackgroundResource(R.drawable.act_parse_after);
		} else {
			parseImage.setBackgroundResource(R.drawable.parse_before);
		}
		// 是否是关注的活动
		if (actDetailInfo.getFlagactatten() == 1) {
			focusImage.setBackgroundResource(R.drawable.act_detail_focus_on_after);
		} else {
			focusImage.setBackgroundResource(R.drawable.act_detail_focus_on_before);
		}
		// Takes the first 16 characters of a "yyyy-MM-dd HH:mm:ss" value, which keeps it up to the
		// minutes.
		String actTime = null;
		if (!TextUtils.isEmpty(actDetailInfo.getActstarttime())) {
			if (actDetailInfo.getActstarttime().length() >= 16) {
				actTime = actDetailInfo.getActstarttime().substring(0, 16);
			}
		}
		if (!TextUtils.isEmpty(actDetailInfo.getActendtime())) {
			if (actDetailInfo.getActendtime().length() >= 16) {
				actTime = actTime + "-"
						+ actDetailInfo.getActendtime().substring(0, 16);
			}
		}
		// Both times are parsed as "yyyy-MM-dd HH:mm:ss" and shown as "yyyy/MM/dd HH:mm" ranges
		// plus an end-date label. A missing or malformed time throws, is caught here and leaves
		// both labels with their previous text.
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date start = sf.parse(actDetailInfo.getActstarttime().trim());
			Date endT = sf.parse(actDetailInfo.getActendtime().trim());
			SimpleDateFormat sf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			actTimeText.setText(sf1.format(start) + "-" + sf1.format(endT));
			SimpleDateFormat sf2 = new SimpleDateFormat("yyyy/MM/dd");
			actEndTimeText.setText("(结束时间:" + sf2.format(endT) +")");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		actPlaceText.setText(actDetailInfo.getActplace());
		
		//圈子名称
		circleNameText.setText(actDetailInfo.getCircleName());
		
		actCostText.setText(actDetailInfo.getCost() + "/人");
		// Linear search over the parallel typeIds/typeNames arrays; the first match wins, and no
		// match leaves the category text unchanged.
		for (int i = 0; i < CreateActivityType.typeIds.length; i++) {
			if (CreateActivityType.typeIds[i] == actDetailInfo.getActtype()) {
				actCategoryText.setText(CreateActivityType.typeNames[i]);
				break;
			}
		}
		// Registration status 1 shows "需要" (needed); any other value shows "无需".
		applyReviewText
				.setText(((actDetailInfo.getRegcheckstatus() == 1) ? "需要"
						: "无需"));
		sexImage = (ImageView)findViewById(R.id.sex_Image);
		attentionSheText = (TextView)findViewById(R.id.attentionShe);
		attentionNumText = (TextView)findViewById(R.id.attentionNum);

		nameTextView.setText(actDetailInfo.getUsername());
		// Sex 0 and 1 pick the female and male icons; any other value hides the icon but INVISIBLE
		// keeps its space in the layout.
		if (actDetailInfo.getUsersex() == 0) {
			sexImage.setBackgroundResource(R.drawable.ic_member_female);
		} else if (actDetailInfo.getUsersex() == 1) {
			sexImage.setBackgroundResource(R.drawable.ic_member_male);
		} else {
			sexImage.setVisibility(View.INVISIBLE);
		}
		actDetailText.setText(actDetailInfo.getActdetails());
		// setOnClickListener replaces the previous listener, so repeated populateViews calls do
		// not stack handlers.
		headImage.setOnClickListener(this);
		parseLayout.setOnClickListener(this);
		focusLayout.setOnClickListener(this);
		sendMsgLayout.setOnClickListener(this);
		attentionLayout.setOnClickListener(this);
		checkMoreLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		// The user-follow flag picks both the colour and the label prefix. The count sits in a
		// separate view that closes the bracket, e.g. "关注TA(" followed by "12)".
		if (actDetailInfo.getFlagatten() == 1) {
			attentionSheText.setTextColor(getResources().getColor(
					R.color.has_atten));
			attentionNumText.setTextColor(getResources().getColor(
					R.color.has_atten));
		} else {
			attentionSheText.setTextColor(getResources().getColor(R.color.blue));
			attentionNumText.setTextColor(getResources().getColor(R.color.blue));
		}
		attentionSheText.setText(actDetailInfo.getFlagatten() == 1 ? "已关注("
				: "关注TA(");
		attentionNumText.setText(actDetailInfo.getUserattensum() + ")");

		// The avatar is requested only for a non-empty URL; otherwise the layout's default image
		// stays.
		if (!TextUtils.isEmpty(actDetailInfo.getUsericon()))
			ImageLoader.getInstance().displayImage(actDetailInfo.getUsericon(), headImage,
					MCRPStudentApplication.getInstance().getHeadBgOptions());
	}

	@Override
	public void onClick(View v) {
		// Praise and follow requests are only sent when the model's vstatus is 1; other taps are
		// ignored for those rows.
		switch (v.getId()) {
		case R.id.parseLinearLayout:
			if (actDetailInfo.getVstatus() == 1) togglePraise();
			break;
		case R.id.shareLinearLayout: {
			// Collects the type tag, id, name, full comma-separated picture string, details and
			// activity type into a fastjson object.
			JSONObject jo = new JSONObject();
			jo.put("type", "act");
			jo.put("id", Long.valueOf(actDetailInfo.getId()));
			jo.put("name", actDetailInfo.getActname());
			jo.put("imageUrl", actDetailInfo.getActpic());
			jo.put("description", actDetailInfo.getActdetails());
			jo.put("acttype", Integer.valueOf(actDetailInfo.getActtype()));
			break;
		}
		case R.id.focusLinearLayout:
			if (actDetailInfo.getVstatus() == 1) toggleAttention();
			break;
		case R.id.checkMore:
			// Shows the full description with a prefix and hides both the check-more row and its
			// divider line.
			detailExpanded = true;
			actDetailText.setText("活动描述:" + actDetailInfo.getActdetails());
			checkMoreLayout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Serves the prebuilt ImageViews from imageViews as pages; it keeps no pager state of its own.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}

	}

	/**
	 * Computes the target flag as 1 minus the current one. Current 0 gives 1 (praise); current 1
	 * gives 0 (cancel). This relies on the flag being 0 or 1.
	 */
	private void togglePraise() {

		final int flag = 1 - actDetailInfo.getFlagpraise();
		if (flag == 1) {
			// The loading dialog opens before the request and is dismissed in the cancel, failure
			// and success callbacks.
			LoadingDialog.show(context, "正在点赞...");
		} else {
			LoadingDialog.show(context, "正在取消点赞...");
		}
		ApiClient.getInstance().praiseActivity(actDetailInfo.getId(),
				MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), flag,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadingDialog.dismissDialog();
					}

					// On status "1", the model is updated locally: the flag is stored and
					// praisesum moves by one, e.g. 5 becomes 6 on praise. Nothing is refetched.
					// Status "0" only shows the server message, and the dialog is dismissed on
					// every path.
					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {

						com.lidroid.xutils.util.LogUtils.i("attention : " + responseinfo.result);
						if (responseinfo != null) {
							if (!TextUtils.isEmpty(responseinfo.result)) {
								JsonStatus json = JSON.parseObject(responseinfo.result,
										JsonStatus.class);
								if (json.getStatus().equals("1")) {
									actDetailInfo.setFlagpraise(flag);
									if (flag == 1) {
										actDetailInfo
												.setPraisesum(actDetailInfo
														.getPraisesum() + 1);
									} else {
										actDetailInfo
												.setPraisesum(actDetailInfo
														.getPraisesum() - 1);
									}
									// The icon is chosen from the stored flag, so it matches what
									// setFlagpraise just recorded.
									if (actDetailInfo.getFlagpraise() == 1) {
										parseImage
												.setBackgroundResource(R.drawable.act_parse_after);
									} else {
										parseImage
												.setBackgroundResource(R.drawable.parse_before);
									}
									praiseNumText.setText(actDetailInfo
											.getPraisesum() + "");

									ToastUtil.showDefaultToast(
											context, json.getMessage(),
											Toast.LENGTH_SHORT);
								} else if (json.getStatus().equals("0")) {
									ToastUtil.showDefaultToast(
											context, json.getMessage(),
											Toast.LENGTH_SHORT);
								}
							}
						}
						LoadingDialog.dismissDialog();
					}
				});
	}

	/**
	 * Mirrors togglePraise, but for the activity-follow flag (flagactatten) and attensum, not the
	 * user-follow flag used for the attention label.
	 */
	private void toggleAttention() {

		final int flag = 1 - actDetailInfo.getFlagactatten();
		if (flag == 1) {
			LoadingDialog.show(context, "正在关注...");
		} else {
			LoadingDialog.show(context, "正在取消关注...");
		}
		ApiClient.getInstance().followActivity(actDetailInfo.getId(),
				MCRPStudentApplication.getCurrentUserId(),
				MCRPStudentApplication.getInstance().getSessionKey(), flag,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadingDialog.dismissDialog();
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadingDialog.dismissDialog();
					}

					// As with praise, status "1" flips the activity-follow flag, adjusts attensum
					// by one and refreshes the icon and count; status "0" only shows the message.
					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {

						com.lidroid.xutils.util.LogUtils.i("attention : " + responseinfo.result);
						if (responseinfo != null) {
							if (!TextUtils.isEmpty(responseinfo.result)) {
								JsonStatus json = JSON.parseObject(responseinfo.result,
										JsonStatus.class);
								if (json.getStatus().equals("1")) {
									actDetailInfo.setFlagactatten(flag);
									if (flag == 1) {
										actDetailInfo
												.setAttensum(actDetailInfo
														.getAttensum() + 1);
									} else {
										actDetailInfo
												.setAttensum(actDetailInfo
														.getAttensum() - 1);
									}
									// The focus icon is chosen from the flag just stored, keeping
									// it in step with the model.
									if (actDetailInfo.getFlagactatten() == 1) {
										focusImage
												.setBackgroundResource(R.drawable.act_detail_focus_on_after);
									} else {
										focusImage
												.setBackgroundResource(R.drawable.act_detail_focus_on_before);
									}
									attentionCountText.setText(actDetailInfo
											.getAttensum() + "");

									ToastUtil.showDefaultToast(
											context, json.getMessage(),
											Toast.LENGTH_SHORT);
								} else if (json.getStatus().equals("0")) {
									ToastUtil.showDefaultToast(
											context, json.getMessage(),
											Toast.LENGTH_SHORT);
								}
							}
						}
						LoadingDialog.dismissDialog();
					}
				});
	}
}
