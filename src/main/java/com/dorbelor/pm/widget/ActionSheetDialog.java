/*
 * Builds dialogs in code without layout files. showConfirmDialog and showActionSheet each assemble
 * a padded vertical column of text views and buttons, then hand it to showViewDialog, which wraps
 * it in a title-less, transparent-backed window. Buttons carry an Integer tag: null marks the
 * cancel button and any other value marks a choice. One shared click handler per dialog reads that
 * tag to decide between cancel() and dismiss().
 */
package com.dorbelor.pm.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 对话框工具：底部选项列表、确认框、包裹自定义视图的对话框
 */
public class ActionSheetDialog {

	/**
	 * onConfirm fires after the dialog closes by its confirm button; onCancel fires on the cancel
	 * button, the back key or an outside touch.
	 */
	public interface ConfirmListener {
		void onConfirm();

		void onCancel();
	}

	/**
	 * onItemClick receives the chosen item's text and its 0-based index in the items array;
	 * onCancel covers the cancel button, the back key and outside touches.
	 */
	public interface ActionSheetListener {
		void onItemClick(String item, int position);

		void onCancel();
	}

	/** 居中对话框的宽度：屏幕宽度的4/5 */
	public static int getDialogWidth(Context context) {
		// The multiply comes before the divide so integer rounding happens once, e.g. 1080 px wide
		// gives 1080 * 4 / 5 = 864.
		return context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
	}

	/** 以对话框显示自定义视图，gravity 为 BOTTOM 时铺满屏幕宽度 */
	public static Dialog showViewDialog(Context context, View view, int gravity) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window background is made transparent below, so a view without its own background
		// gets white, or the dialog would show through.
		if (view.getBackground() == null) {
			view.setBackgroundColor(Color.WHITE);
		}
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(gravity);
		WindowManager.LayoutParams lp = window.getAttributes();
		// A bottom sheet spans the full screen width; every other gravity uses the four-fifths
		// width.
		lp.width = gravity == Gravity.BOTTOM ? ViewGroup.LayoutParams.MATCH_PARENT : getDialogWidth(context);
		window.setAttributes(lp);
		// Touching outside cancels rather than dismisses, so the cancel listeners set by callers
		// are notified.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	/**
	 * 确认框；title、ok、cancel 为 null 时不显示标题、使用默认按钮文字；listener 为 null 时只显示确定按钮
	 */
	public static Dialog showConfirmDialog(Context context, String title, String message, String ok,
			String cancel, final ConfirmListener listener) {
		LinearLayout layout = column(context);
		if (title != null) {
			layout.addView(text(context, title, 18));
		}
		layout.addView(text(context, message, 16));
		LinearLayout buttons = new LinearLayout(context);
		layout.addView(buttons);
		// A one-element array lets the click handler reach the dialog, which is created only after
		// the buttons exist.
		final Dialog[] dialog = new Dialog[1];
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel button carries a null tag. cancel() triggers the OnCancelListener set
				// below, while dismiss() does not, so a confirm never also reports a cancel.
				if (v.getTag() == null) {
					dialog[0].cancel();
				} else {
					dialog[0].dismiss();
					if (listener != null) {
						listener.onConfirm();
					}
				}
			}
		};
		// Without a listener there is nothing to report a cancel to, so only the confirm button is
		// shown and it takes the whole row.
		if (listener != null) {
			buttons.addView(button(context, cancel == null ? "取消" : cancel, null, onClick),
					new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// Tag 0 only serves as the non-null marker of the confirm button; its value is never read.
		buttons.addView(button(context, ok == null ? "确定" : ok, 0, onClick),
				new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		dialog[0] = showViewDialog(context, layout, Gravity.CENTER);
		// Registered after the dialog is shown. It handles the cancel button, the back key and
		// outside touches alike.
		dialog[0].setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		return dialog[0];
	}

	/** 底部选项列表，选中后以选项文字和序号回调 */
	public static Dialog showActionSheet(Context context, String title, final String[] items,
			final ActionSheetListener listener) {
		LinearLayout layout = column(context);
		if (title != null) {
			TextView titleView = text(context, title, 14);
			titleView.setTextColor(Color.GRAY);
			layout.addView(titleView);
		}
		final Dialog[] dialog = new Dialog[1];
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Item buttons carry their index as the tag; the trailing cancel button carries
				// null.
				Integer index = (Integer) v.getTag();
				if (index == null) {
					dialog[0].cancel();
				} else {
					// Dismissing, rather than cancelling, keeps onCancel from firing for a chosen
					// item.
					dialog[0].dismiss();
					listener.onItemClick(items[index], index);
				}
			}
		};
		for (int i = 0; i < items.length; i++) {
			layout.addView(button(context, items[i], i, onClick));
		}
		// The cancel button is added last, below all items.
		layout.addView(button(context, "取消", null, onClick));
		dialog[0] = showViewDialog(context, layout, Gravity.BOTTOM);
		dialog[0].setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				listener.onCancel();
			}
		});
		return dialog[0];
	}

	/**
	 * Padding values are raw pixels, not dp.
	 */
	private static LinearLayout column(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 20, 20, 20);
		return layout;
	}

	private static TextView text(Context context, String text, int size) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(size);
		view.setTextColor(Color.BLACK);
		view.setGravity(Gravity.CENTER);
		view.setPadding(10, 20, 10, 20);
		return view;
	}

	/**
	 * The tag is the marker the shared click handlers test: null means cancel, a number means a
	 * choice or item index.
	 */
	private static Button button(Context context, String text, Integer tag, View.OnClickListener onClick) {
		Button button = new Button(context);
		button.setText(text);
		button.setTag(tag);
		button.setOnClickListener(onClick);
		return button;
	}
}
