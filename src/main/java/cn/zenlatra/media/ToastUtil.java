/*
 * Builds and shows Android toasts, optionally replacing the platform view with a centered
 * horizontal bar that holds an icon and text over a drawable background. createToast does all the
 * construction. The other four methods fix its background to R.drawable.toast_bg and differ only
 * in the icon, where the message comes from and whether they call show. The most recent toast and
 * its text view are kept in static fields, and each call overwrites them.
 */
package cn.zenlatra.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenlatra.R;

@SuppressLint("ShowToast") public class ToastUtil {
	/**
	 * Holds only the toast from the latest createToast call; earlier toasts are not tracked.
	 */
	private static Toast toast;

	private static TextView textView;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param icon_id
	 *            icon_id 图标的id，如果id值小于或等于0，表示不显示图标
	 * @param resourceID
	 *            自定义提醒订背景图片
	 * @param message
	 *            提醒框上显示的文字
	 * @param duration
	 *            提醒框显示时间
	 * @return 创建的提醒框
	 */
	public static Toast createToast(Context context, int icon_id,
			int resourceID, CharSequence message, int duration) {

			toast = Toast.makeText(context, message, duration);
		toast.setDuration(duration);
		toast.setText(message);

		// A resourceID of 0 or less keeps the stock toast view and position, and the icon_id
		// argument is then ignored.
		if (resourceID > 0) {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setPadding(20, 20, 20, 20);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setBackgroundResource(resourceID);
			linearLayout.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// 设置 layoutParams
			linearLayout.setLayoutParams(layoutParams);

			// For example, showDefaultToast passes 0 here, which gives a bar with text only.
			if (icon_id > 0) {
				// 设置 icon
				ImageView icon = new ImageView(context);
				icon.setImageResource(icon_id);
				linearLayout.addView(icon, layoutParams);
			}

			// 设置文字内容
			textView = new TextView(context);
			textView.setText(message);

			// 初始化textView 各属性
			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			textLayoutParams.setMargins(20, 0, 20, 0);

			// 文字样式
			textView.setTextAppearance(context,
					android.R.style.TextAppearance_Medium);

			// Called after setTextAppearance so that the 14 sp size overrides the size from the
			// medium appearance.
			textView.setTextSize(14);

			linearLayout.addView(textView, textLayoutParams);

			// Replaces the default view, so from here on the message appears only through
			// textView.
			toast.setView(linearLayout);

			// 初始化视图大小
			DisplayMetrics dm = context.getResources().getDisplayMetrics();

			WindowManager vm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			vm.getDefaultDisplay().getMetrics(dm);

			// Centers the custom bar on screen; plain toasts keep the system default position.
			toast.setGravity(Gravity.CENTER, 0, 0);

		}

		return toast;
	}

	public static Toast createDefaultToast(Context context, String message,
			int duration) throws Resources.NotFoundException {

		// Returns the toast without showing it, so the caller must call show().
		return createToast(context, R.drawable.toast_icon_right,
				R.drawable.toast_bg, message, duration);

	}

	public static void showToast(Context context, int icon_id, String message,
			int duration) throws Resources.NotFoundException {

		createToast(context, icon_id, R.drawable.toast_bg, message, duration)
				.show();

	}

	public static void showToastWithResource(Context context, int icon_id,
			int messageId, int duration) throws Resources.NotFoundException {

		// Throws Resources.NotFoundException if messageId names no string.
		String message = context.getResources().getString(messageId);

		createToast(context, icon_id, R.drawable.toast_bg, message, duration)
				.show();

	}

	public static void showDefaultToast(Context context, String message,
			int duration) throws Resources.NotFoundException {

		createToast(context, 0, R.drawable.toast_bg, message, duration)
				.show();

	}

}
