/*
 * Detects pulls only from the press and release positions. Releasing at least 50 dp below the
 * press with the first row visible calls onRefresh. Releasing at least 50 dp above it with the
 * last row visible calls onLoadMore. The refreshing and loading flags block repeat calls until the
 * listener calls stopRefresh or stopLoadMore.
 */
package com.message.ui.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载更多的 ListView：在列表顶部下拉松手时 onRefresh，在底部上拉松手时 onLoadMore，
 * 直到 stopRefresh / stopLoadMore 之前不再触发
 */
public class XListView extends ListView {
	private static final int PULL_DISTANCE = 50;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loading;
	private float downY;

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loading = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && listener != null) {
			float dy = ev.getY() - downY;
			// Threshold in pixels: 50 × density 2.0 = 100 px.
			float distance = PULL_DISTANCE * getResources().getDisplayMetrics().density;
			if (dy > distance && pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0) {
				refreshing = true;
				listener.onRefresh();
			} else if (-dy > distance && pullLoadEnable && !loading && getLastVisiblePosition() >= getCount() - 1) {
				loading = true;
				listener.onLoadMore();
			}
		}
		// Every event still reaches ListView, so scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}
}
