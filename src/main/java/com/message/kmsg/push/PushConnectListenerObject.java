/*
 * Binder callback stub for connection events: it forwards authentication results and state changes
 * to the PushConnectObject passed in at construction, and accepts upgrade and login notifications
 * without acting on them.
 */
package com.message.kmsg.push;

import android.os.RemoteException;

import com.message.service.aidl.IConnectListener;

public class PushConnectListenerObject extends IConnectListener.Stub {

	/**
	 * Set only by the constructor; both forwarding callbacks dereference it.
	 */
	PushConnectObject connectObject;

	public PushConnectListenerObject(PushConnectObject obj) {
		this.connectObject = obj;
	}
	
	@Override
	public void AuthEnd(boolean bSuccess, String kid) {
		connectObject.AuthEnd(bSuccess, kid);
	}

	@Override
	public void KMsgUpgrade(int upgradeType, String url,String UpgradeNotes)throws RemoteException {
		
	}

	@Override
	public void LoginEnd(int endType, String userId, String authedKid,
			String serverUrl, String appString, long appid) {
		
	}

	@Override
	public void KMsgStateChange(int status) {
		connectObject.KMsgStateChange(status);
	}

}
