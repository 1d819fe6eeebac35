/*
 * Converts dp to pixels, rounding to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
 */
package cn.zenlatra.media;

import android.content.Context;

public class DisplayUtils {
	/** dp 转为像素 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
