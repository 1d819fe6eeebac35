/*
 * Banner pages built from the ActDetailInfo entries in the inherited list. Each page shows the
 * first picture, with a bundled default image as fallback, plus the title, a reformatted start
 * time, the organizer and the details. Pages are cached by position in itemViews, so when a page's
 * title is selected the indicator view can be shifted and that page's "more" section refreshed.
 * The indicator comes from setActIndicator; until it is set, onTitleSlect only writes the title.
 */
package com.dorbelor.pm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.flyco.banner.widget.Banner.BaseIndicaorBanner;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.util.DateUtils;
import cn.zenlatra.media.DisplayUtils;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.models.ActDetailInfo;

public class SimpleActBanner extends BaseIndicaorBanner<ActDetailInfo, SimpleActBanner> {

	public DisplayImageOptions imageLoader = ImageOptions.defaultOptions();

	/**
	 * Page views keyed by position; building a position again replaces its entry.
	 */
	private android.util.ArrayMap<Integer, View> itemViews = new android.util.ArrayMap<Integer, View>();

	public SimpleActBanner(Context context) {
		this(context, null, 0);
	}

	public SimpleActBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleActBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public View onCreateItemView(int position) {
		View inflate = View.inflate(context, R.layout.fragment_school_listview_act_item, null);
		ImageView actPic = (ImageView) inflate.findViewById(R.id.act_pic);
		TextView act_title = (TextView) inflate.findViewById(R.id.act_title);
		TextView act_launch_time = (TextView) inflate.findViewById(R.id.act_launch_time);
		TextView act_launch_org = (TextView) inflate.findViewById(R.id.act_launch_org);
		TextView actDetail = (TextView) inflate.findViewById(R.id.act_detail);
		LinearLayout layout = (LinearLayout) inflate.findViewById(R.id.act_bg);
		LinearLayout more_ll = (LinearLayout) inflate.findViewById(R.id.more_ll);
		View more_color = inflate.findViewById(R.id.more_color);
		View divider1 = inflate.findViewById(R.id.divider1);
		View divider2 = inflate.findViewById(R.id.divider2);

		// Registered before binding so refreshMoreVisibility can find this page once its title is
		// selected.
		itemViews.put(position, inflate);

		// The "more" section appears only when there are two or more activities.
		if (list != null && list.size() > 1) {
			more_ll.setVisibility(View.VISIBLE);
		} else {
			more_ll.setVisibility(View.GONE);
		}

		// only the first of the comma-separated pictures is shown
		String actpic = list.get(position).getActpic();
		// A null or empty value passes unchanged to displayImage and ends in the default image via
		// the listener.
		if (!TextUtils.isEmpty(actpic)) {
			actpic = list.get(position).getActpic().split(",")[0];
		}
		String former = "assets://ic_act_default_big.png";

		// Decodes the default asset synchronously on the calling thread for every page built, at a
		// 150x150 target size.
		final Bitmap actDefault = ImageLoader.getInstance().loadImageSync(former, new ImageSize(150, 150));

		ImageLoader.getInstance().displayImage(actpic, actPic, imageLoader, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String arg0, View view, Bitmap bitmap) {
				// A completed load with no bitmap still falls back to the default image.
				if (bitmap != null) {
					((ImageView) view).setImageBitmap(bitmap);
				} else {
					((ImageView) view).setImageBitmap(actDefault);
				}
			}

			@Override
			public void onLoadingFailed(String arg0, View view, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
				((ImageView) view).setImageBitmap(actDefault);
			}
		});

		act_title.setText(list.get(position).getActname());
		// Drops the seconds and switches dashes to slashes.
		act_launch_time.setText("时间: " + DateUtils.convertFormat(list.get(position).getActstarttime(), "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm"));
		act_launch_org.setText("机构: " + list.get(position).getCircleName());
		actDetail.setText("详情: " + list.get(position).getActdetails());

		return inflate;
	}

	/**
	 * Last page whose title was selected; it is updated only when the indicator is set and there
	 * are at least two pages.
	 */
	int currentPosition = 0;

	@Override
	public void onTitleSlect(TextView view, int position) {
		ActDetailInfo actDetailInfo = list.get(position);
		view.setText(actDetailInfo.getActname());

		if (indicatorView != null && list.size() > 1) {
			// shift the indicator by an equal share of its 40dp track per page
			int perSpan = DisplayUtils.dpToPx(context, 40.0f) / list.size();
			int dist;
			// Gives the same 0 that position * perSpan would.
			if (position == 0) {
				dist = 0;
			} else {
				dist = position * perSpan;
			}
			indicatorView.setTranslationX(dist);
			currentPosition = position;

			refreshMoreVisibility(position);
		}

	}

	private void refreshMoreVisibility(int position) {
		// Pages the banner has not built yet are not in the map, so null is skipped.
		View inflate = itemViews.get(position);
		if (inflate != null) {
			LinearLayout layout = (LinearLayout) inflate.findViewById(R.id.act_bg);
			LinearLayout more_ll = (LinearLayout) inflate.findViewById(R.id.more_ll);
			TextView view1 = (TextView) inflate.findViewById(R.id.act_title);
			TextView view2 = (TextView) inflate.findViewById(R.id.act_launch_time);
			TextView view3 = (TextView) inflate.findViewById(R.id.act_launch_org);
			TextView view4 = (TextView) inflate.findViewById(R.id.act_detail);
			View more_color = inflate.findViewById(R.id.more_color);
			View divider1 = inflate.findViewById(R.id.divider1);
			View divider2 = inflate.findViewById(R.id.divider2);

			if (list != null && list.size() > 1) {
				more_ll.setVisibility(View.VISIBLE);
			} else {
				more_ll.setVisibility(View.GONE);
			}
		}
	}

	private View indicatorView;

	/**
	 * Must be called for the indicator to move in onTitleSlect.
	 */
	public void setActIndicator(View indicator) {
		this.indicatorView = indicator;
	}
}
