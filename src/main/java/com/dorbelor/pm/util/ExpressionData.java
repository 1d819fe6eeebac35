/*
 * Holds the chat emoticons as three pages of 24 drawable ids, with parallel arrays of the text
 * tokens that stand for them in a message. Index i of each names array matches index i of the
 * images array of the same page, so a tapped image and its token share a position.
 */
package com.dorbelor.pm.util;

import com.pelnodor.mcrp_student.R;

/**
 * 聊天表情：三页，每页 24 个（f000..f071），names 为插入文本的 "[f000]"
 */
public class ExpressionData {
	public static final int[] images1 = { R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003,
			R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007, R.drawable.f008, R.drawable.f009,
			R.drawable.f010, R.drawable.f011, R.drawable.f012, R.drawable.f013, R.drawable.f014, R.drawable.f015,
			R.drawable.f016, R.drawable.f017, R.drawable.f018, R.drawable.f019, R.drawable.f020, R.drawable.f021,
			R.drawable.f022, R.drawable.f023 };
	public static final int[] images2 = { R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027,
			R.drawable.f028, R.drawable.f029, R.drawable.f030, R.drawable.f031, R.drawable.f032, R.drawable.f033,
			R.drawable.f034, R.drawable.f035, R.drawable.f036, R.drawable.f037, R.drawable.f038, R.drawable.f039,
			R.drawable.f040, R.drawable.f041, R.drawable.f042, R.drawable.f043, R.drawable.f044, R.drawable.f045,
			R.drawable.f046, R.drawable.f047 };
	public static final int[] images3 = { R.drawable.f048, R.drawable.f049, R.drawable.f050, R.drawable.f051,
			R.drawable.f052, R.drawable.f053, R.drawable.f054, R.drawable.f055, R.drawable.f056, R.drawable.f057,
			R.drawable.f058, R.drawable.f059, R.drawable.f060, R.drawable.f061, R.drawable.f062, R.drawable.f063,
			R.drawable.f064, R.drawable.f065, R.drawable.f066, R.drawable.f067, R.drawable.f068, R.drawable.f069,
			R.drawable.f070, R.drawable.f071 };
	/**
	 * Each page starts 24 numbers after the previous one, matching the drawables listed above.
	 */
	public static final String[] names1 = names(0);
	public static final String[] names2 = names(24);
	public static final String[] names3 = names(48);

	/**
	 * Builds 24 tokens numbered from first, zero-padded to three digits: names(24) gives "[f024]"
	 * through "[f047]", the same order as images2.
	 */
	private static String[] names(int first) {
		String[] names = new String[24];
		for (int i = 0; i < names.length; i++) {
			names[i] = String.format("[f%03d]", first + i);
		}
		return names;
	}
}
