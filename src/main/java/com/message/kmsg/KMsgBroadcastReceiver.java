/*
 * Reacts to two broadcasts. On KMessageConnectionClosed it shows the "message" extra as a toast
 * and finishes the context if it is an Activity. On a connectivity change it shows a toast only
 * when the system reports no connectivity. Any other action, including the other three declared
 * here, is ignored.
 */
package com.message.kmsg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

public class KMsgBroadcastReceiver extends BroadcastReceiver {
	public static final String KMSG_CONNECT_END = "KMessageConnectEnd";
	public static final String KMSG_CONNECT_BEGIN = "KMessageConnectBegin";
	public static final String KMSG_DISCONNECT = "KMessageDisconnect";
	public static final String KMSG_CONNECTION_CLOSED = "KMessageConnectionClosed";

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if (intentAction.equals(KMSG_CONNECTION_CLOSED)) {
			CharSequence message = intent.getCharSequenceExtra("message");
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			// Finishing only happens when the given context is an Activity; otherwise only the
			// toast appears.
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		} else if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// A missing extra counts as still connected, so no toast is shown.
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (noConnectivity) {
				Toast.makeText(context, "KMsg: You have been disconnected",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
