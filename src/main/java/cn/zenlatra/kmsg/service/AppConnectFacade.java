/*
 * Exposes the service's app-side AIDL interface as a Binder stub. Each incoming call is passed
 * unchanged to the BaseService given at construction, which does the actual reconnect scheduling
 * and connection creation.
 */
package cn.zenlatra.kmsg.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import cn.zenlatra.kmsg.BaseService;
import cn.zenlatra.kmsg.service.aidl.IAppConnectFacade;
import cn.zenlatra.kmsg.service.aidl.IAppConnectionListener;
import cn.zenlatra.kmsg.service.aidl.IKMsgConnection;
import cn.zenlatra.kmsg.service.aidl.IKMsgConnectionListener;

public class AppConnectFacade extends IAppConnectFacade.Stub {

	private final BaseService service;
	private final RemoteCallbackList<IAppConnectionListener> listeners = new RemoteCallbackList<IAppConnectionListener>();

	public AppConnectFacade(BaseService service) {
		this.service = service;
	}

///////////////////////////////////////////////////////////////////////////////////
// AIDL - App端连接接口
///////////////////////////////////////////////////////////////////////////////////	
	
	@Override
	public void LoginAsync() {
		service.onReconnect();
	}
	
	/**
	 * Passes the wait value straight to scheduleReconnect, while LoginAsync asks for an immediate
	 * onReconnect.
	 */
	@Override
	public void LoginWithWaitTime(int milsec) {
		this.service.scheduleReconnect(milsec);
	}
	
	// 应用程序向Kmsg的服务应用注册建立连接
	@Override
	public IKMsgConnection createConnection(RegServiceObject regObj,IKMsgConnectionListener listener)throws RemoteException {
		// Any RemoteException thrown by the service goes back to the calling app.
		return service.createConnection(regObj,listener);
	}
}
