/*
 * A view pager that shows a list of image views and advances on its own every three seconds.
 * setImgList installs the pages and their click handlers, setPointGroup links the indicator dots,
 * and startRoll and stopRoll post and remove the timer task on this view's handler. Page changes
 * update the dots. A page position maps to a dot index by taking it modulo the dot count, so
 * repeated images share a dot.
 */
package com.dorbelor.pm.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片ViewPager：每3秒翻到下一页（末页后回到首页），指示点随页切换，点击图片回调其序号
 * （页数多于指示点时，如两张图各重复一次，序号按指示点数取余）
 */
public class RollViewPager extends ViewPager {

	public interface OnPageClickListener {
		void onPageClick(int position);
	}

	private static final long ROLL_DELAY = 3000;

	private List<ImageView> imgList = new ArrayList<ImageView>();
	private LinearLayout pointGroup;
	private OnPageClickListener clickListener;

	/**
	 * Reposts itself after each run, so rolling continues until stopRoll. It only advances with
	 * two or more pages, and the modulo wraps the last page back to page 0.
	 */
	private final Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			if (imgList.size() > 1) {
				setCurrentItem((getCurrentItem() + 1) % imgList.size());
			}
			postDelayed(this, ROLL_DELAY);
		}
	};

	public RollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Keeps the dots in step with both automatic and swiped page changes.
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPoint(position);
			}
		});
	}

	public void setImgList(List<ImageView> imgList) {
		// The adapter reads this field directly, so the list must not change without a new
		// setImgList call.
		this.imgList = imgList;
		for (int i = 0; i < imgList.size(); i++) {
			final int position = i;
			imgList.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						// Reports the dot index rather than the raw page index.
						clickListener.onPageClick(realPosition(position));
					}
				}
			});
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The page count follows the list installed by setImgList.
				return RollViewPager.this.imgList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = RollViewPager.this.imgList.get(position);
				// Each page is the ImageView itself, added on demand and removed in destroyItem.
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void setPointGroup(LinearLayout pointGroup) {
		this.pointGroup = pointGroup;
		// Highlights the current page's dot at once, without waiting for a page change.
		showPoint(getCurrentItem());
	}

	public void setClickListener(OnPageClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void startRoll() {
		// Removing first stops repeated startRoll calls from stacking several timers.
		removeCallbacks(rollTask);
		postDelayed(rollTask, ROLL_DELAY);
	}

	public void stopRoll() {
		removeCallbacks(rollTask);
	}

	private int realPosition(int position) {
		// Example: with 4 pages and 2 dots, page 3 maps to dot 1. With no dots the position passes
		// through unchanged.
		int points = pointGroup == null ? 0 : pointGroup.getChildCount();
		return points > 0 ? position % points : position;
	}

	private void showPoint(int position) {
		if (pointGroup != null) {
			for (int i = 0; i < pointGroup.getChildCount(); i++) {
				boolean current = i == realPosition(position);
				// Only the current dot is enabled and fully opaque; the others are disabled and
				// drawn at 40% opacity.
				pointGroup.getChildAt(i).setEnabled(current);
				pointGroup.getChildAt(i).setAlpha(current ? 1f : 0.4f);
			}
		}
	}
}
