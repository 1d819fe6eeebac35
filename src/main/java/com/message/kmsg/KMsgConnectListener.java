/*
 * Callbacks for the app connection result, the login result and connection state changes.
 */
package com.message.kmsg;

public interface KMsgConnectListener {
	public void AppConnectEnd(int return_code,String comment);
	public void LoginEnd(int return_code, String error_message);
	public void ConnectStateChange(int new_state,String comment);
}
