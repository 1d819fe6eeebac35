/*
 * Maps wheel indexes to consecutive integers, with index 0 giving min. Example: min 1 and max 12
 * give 12 items, and index 11 gives 12.
 */
package com.dorbelor.pm.widget.time;

/**
 * 滚轮的数字数据：min 到 max 的整数
 */
public class NumericWheelAdapter {

	private final int min;
	private final int max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	public int getItem(int index) {
		return min + index;
	}
}
