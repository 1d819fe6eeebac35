/*
 * Builds a dialog whose window uses the app's own alert_dialog layout instead of AlertDialog's
 * standard one. Builder setters store texts and click listeners; texts given as resource ids are
 * looked up through the context. create() then shows a new dialog, swaps in the layout and fills
 * it from the stored values. Buttons whose text is null or empty are hidden, and message text
 * takes priority over a custom content view.
 */
package com.dorbelor.pm.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;

/**
 * 
 * @ClassName: CustomAlertDialog 
 * @Description: 自定义的alertdialog
 *
 */
public class CustomAlertDialog extends AlertDialog {

	public CustomAlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String subtitle;
		private String message;
		private String positiveButtonText;
		private String neutralButtonText;
		private String negativeButtonText;
		private OnClickListener positiveListener;
		private OnClickListener neutralListener;
		private OnClickListener negativeListener;

		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Stores the text and listener. The listener is later wrapped in a View click handler, so
		 * a click calls it with BUTTON_POSITIVE but does not itself dismiss the dialog; closing it
		 * is left to the listener.
		 */
		public Builder setPositiveButton(int positiveButtonText,
				android.content.DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				android.content.DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		public CustomAlertDialog create() {
			final CustomAlertDialog dialog = new CustomAlertDialog(context);
			// show() runs before the layout swap so the dialog is already created. Replacing the
			// window content afterwards keeps AlertDialog's own layout from overwriting the custom
			// one.
			dialog.show();
			Window window = dialog.getWindow();
			// Every findViewById call below depends on this layout providing the title, subtitle,
			// button, divider, message and content ids.
			window.setContentView(R.layout.alert_dialog);
			((TextView) window.findViewById(R.id.alert_dialog_title)).setText(title);
			((TextView) window.findViewById(R.id.alert_dialog_subtitle)).setText(subtitle);
			// A button is hidden with GONE when its text is null or empty, so it takes no space in
			// the row.
			if (!TextUtils.isEmpty(positiveButtonText)) {
				Button btnPositive = (Button) window.findViewById(R.id.positiveButton);
				btnPositive.setText(positiveButtonText);
				// A lone positive button gets the alert_dialog_confirm background. When a neutral
				// or negative text is also set, it keeps the layout's default look.
				if (TextUtils.isEmpty(neutralButtonText) && TextUtils.isEmpty(negativeButtonText)) {
					btnPositive.setBackgroundResource(R.drawable.alert_dialog_confirm);
				}
				// With a null listener the button is still shown, but no click handler is attached
				// to it here.
				if (positiveListener != null) {
					btnPositive.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				window.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(neutralButtonText)) {
				// The divider next to the neutral button is made visible only when that button is
				// shown.
				window.findViewById(R.id.divider2).setVisibility(View.VISIBLE);
				((Button) window.findViewById(R.id.neutralButton)).setText(neutralButtonText);
				if (neutralListener != null) {
					((Button) window.findViewById(R.id.neutralButton))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
								}
							});
				}
			} else {
				window.findViewById(R.id.neutralButton).setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(negativeButtonText)) {
				// Likewise, divider1 appears only together with the negative button.
				window.findViewById(R.id.divider1).setVisibility(View.VISIBLE);
				((Button) window.findViewById(R.id.negativeButton)).setText(negativeButtonText);
				if (negativeListener != null) {
					((Button) window.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				window.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}
			// A non-null message, even an empty one, wins. contentView replaces all children of
			// the content layout only when message is null. If both are null, the layout keeps its
			// default content.
			if (message != null) {
				((TextView) window.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				((LinearLayout) window.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) window.findViewById(R.id.content)).addView(contentView,
						new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
								AbsListView.LayoutParams.WRAP_CONTENT));
			}
			// The returned dialog is already showing, so callers need not call show() again.
			return dialog;
		}
	}
}
