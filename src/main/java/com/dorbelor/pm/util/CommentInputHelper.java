/*
 * Builds a bottom-sheet comment box with a text field and a send button, shown through
 * ActionSheetDialog. Results go back through the caller's Handler: what 0 carries the text when
 * send is tapped, and what 1 carries the unsent text as a draft when the box closes any other way.
 */
package com.dorbelor.pm.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorbelor.pm.widget.ActionSheetDialog;

/**
 * 评论输入框：发送时以 what=0 把内容发给 handler，未发送就关闭时以 what=1 把草稿发给 handler
 */
public class CommentInputHelper {

	public static void showCommentDialog(Activity activity, final Handler handler, String draft) {
		LinearLayout layout = new LinearLayout(activity);
		final EditText input = new EditText(activity);
		input.setHint("写评论...");
		input.setText(draft);
		// Puts the cursor after the restored draft so typing continues it.
		input.setSelection(input.getText().length());
		// Zero width with weight 1 lets the field take all the width the button leaves.
		layout.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(activity);
		send.setText("发送");
		layout.addView(send);
		final Dialog dialog = ActionSheetDialog.showViewDialog(activity, layout, Gravity.BOTTOM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// A one-element array gives both anonymous listeners a flag they can share and change.
		final boolean[] sent = new boolean[1];
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before dismiss so the dismiss listener sees it and does not also post the
				// text as a draft.
				sent[0] = true;
				dialog.dismiss();
				handler.obtainMessage(0, input.getText().toString()).sendToTarget();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (!sent[0]) {
					handler.obtainMessage(1, input.getText().toString()).sendToTarget();
				}
			}
		});
	}
}
