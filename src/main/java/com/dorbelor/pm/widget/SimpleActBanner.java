package com.dorbelor.pm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.d.a.b.a.e;
import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.f.d;
import com.flyco.banner.widget.Banner.BaseIndicaorBanner;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.util.DateUtils;
import com.dorbelor.pm.util.DensityUtil;
import com.dorbelor.pm.util.ImageOptions;
import com.dorbelor.pm.models.ActDetailInfo;

public class SimpleActBanner extends BaseIndicaorBanner<ActDetailInfo, SimpleActBanner> {

	public c_2 imageLoader = ImageOptions.defaultOptions();

	private android.support.v4.b.a_2<Integer, View> itemViews = new android.support.v4.b.a_2<Integer, View>();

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
	public View a(int position) {
		View inflate = View.inflate(c, R.layout.fragment_school_listview_act_item, null);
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

		itemViews.put(position, inflate);

		if (g != null && g.size() > 1) {
			more_ll.setVisibility(View.VISIBLE);
		} else {
			more_ll.setVisibility(View.GONE);
		}

		// only the first of the comma-separated pictures is shown
		String actpic = g.get(position).getActpic();
		if (!TextUtils.isEmpty(actpic)) {
			actpic = g.get(position).getActpic().split(",")[0];
		}
		String former = "assets://ic_act_default_big.png";

		final Bitmap actDefault = d_2.a().a(former, new e(150, 150));

		d_2.a().a(actpic, actPic, imageLoader, new d() {
			@Override
			public void a(String arg0, View view, Bitmap bitmap) {
				if (bitmap != null) {
					((ImageView) view).setImageBitmap(bitmap);
				} else {
					((ImageView) view).setImageBitmap(actDefault);
				}
			}

			@Override
			public void a(String arg0, View view, com.d.a.b.a.b_2 arg2) {
				((ImageView) view).setImageBitmap(actDefault);
			}
		});

		act_title.setText(g.get(position).getActname());
		act_launch_time.setText("时间: " + DateUtils.convertFormat(g.get(position).getActstarttime(), "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm"));
		act_launch_org.setText("机构: " + g.get(position).getCircleName());
		actDetail.setText("详情: " + g.get(position).getActdetails());

		return inflate;
	}

	int currentPosition = 0;

	@Override
	public void a(TextView view, int position) {
		ActDetailInfo actDetailInfo = g.get(position);
		view.setText(actDetailInfo.getActname());

		if (indicatorView != null && g.size() > 1) {
			// shift the indicator by an equal share of its 40dp track per page
			int perSpan = DensityUtil.dip2px(c, 40.0f) / g.size();
			int dist;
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

			if (g != null && g.size() > 1) {
				more_ll.setVisibility(View.VISIBLE);
			} else {
				more_ll.setVisibility(View.GONE);
			}
		}
	}

	private View indicatorView;

	public void setActIndicator(View indicator) {
		this.indicatorView = indicator;
	}
}
