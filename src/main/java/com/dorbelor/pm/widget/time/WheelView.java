/*
 * Draws a column of numbers with the selected one in the middle row, changing the selection as the
 * user drags vertically. The adapter supplies values by index. currentItem holds the selection,
 * and offset holds the partial-row drag that onDraw uses to shift the rows. setCurrentItem wraps
 * or clamps the index and runs onChange only when the index actually changes.
 */
package com.dorbelor.pm.widget.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 数字滚轮：上下拖动选择，中间一行为当前项，cyclic 时首尾相接
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	/** 每行高度（像素），未设置时为40dp */
	public int itemHeight;

	private NumericWheelAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	private float lastY;
	private float offset;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 当前项改变时执行 */
	Runnable onChange;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps the selection where possible, clamped to the new item count, e.g. index 30 becomes
		// 27 with 28 items.
		setCurrentItem(Math.min(currentItem, adapter.getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// A cyclic wheel wraps, so -1 with 12 items becomes 11; otherwise the index is clamped to
		// 0 through count - 1.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			currentItem = index;
			if (onChange != null) {
				onChange.run();
			}
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Returns the value at the selection, not the index.
	 */
	int getCurrentValue() {
		return adapter.getItem(currentItem);
	}

	private int rowHeight() {
		return itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default is two rows wide and five rows tall, limited by the parent's spec.
		setMeasuredDimension(getDefaultSize(rowHeight() * 2, widthMeasureSpec),
				resolveSize(rowHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int row = rowHeight();
		int count = adapter.getItemsCount();
		float center = getHeight() / 2f;
		paint.setTextSize(row * 0.6f);
		// Draws rows -3 to 3, one beyond the five visible, so rows sliding in during a drag
		// already appear.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// The extra 0.2 of a row moves the text baseline down so the digits sit roughly
			// centred in their row.
			canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f,
					center + i * row + offset + row * 0.2f, paint);
		}
		paint.setColor(Color.LTGRAY);
		// Two lines frame the selected middle row.
		canvas.drawLine(0, center - row / 2f, getWidth(), center - row / 2f, paint);
		canvas.drawLine(0, center + row / 2f, getWidth(), center + row / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int row = rowHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Each time the drag passes half a row, the selection steps and the offset gives back
			// one row. Example: row 100, dragging down 130 gives one step back with 30 left.
			// Dragging down moves to earlier items.
			while (Math.abs(offset) > row / 2f) {
				int step = offset > 0 ? -1 : 1;
				int before = currentItem;
				setCurrentItem(currentItem + step);
				// At the end of a non-cyclic wheel the index can't change, so the offset resets to
				// avoid an endless loop.
				if (before == currentItem) {
					offset = 0;
					break;
				}
				offset += step * row;
			}
			break;
		default:
			// Up and cancel discard any partial offset, snapping the rows back into place.
			offset = 0;
			break;
		}
		invalidate();
		return true;
	}
}
