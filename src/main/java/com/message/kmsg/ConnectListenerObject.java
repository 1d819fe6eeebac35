/*
 * Binder stub for IConnectListener that passes each of its four callbacks, with the same
 * arguments, to the wrapped ConnectKMsgObject, so calls from the remote service reach that local
 * object.
 */
package com.message.kmsg;

import com.message.service.aidl.IConnectListener;

public class ConnectListenerObject extends IConnectListener.Stub {

	/**
	 * Receives every forwarded callback; it is set once in the constructor.
	 */
	ConnectKMsgObject connectKMsgObject;
	public ConnectListenerObject(ConnectKMsgObject connectKMsgObject) {
		this.connectKMsgObject = connectKMsgObject;
	}

	@Override
	public void LoginEnd(int endType, String userId, String kid, String auth,
			String extra1, long extra2) {
		connectKMsgObject.LoginEnd(endType, userId, kid, auth, extra1,extra2);
	}

	@Override
	public void AuthEnd(boolean bSuccess, String kid) {
		connectKMsgObject.AuthEnd(bSuccess, kid);
	}

	@Override
	public void KMsgStateChange(int msgCode) {
		connectKMsgObject.KMsgStateChange(msgCode);
	}

	@Override
	public void KMsgUpgrade(int upgradeType, String url, String UpgradeNotes) {
		connectKMsgObject.KMsgUpgrade(upgradeType, url, UpgradeNotes);
	}

}
