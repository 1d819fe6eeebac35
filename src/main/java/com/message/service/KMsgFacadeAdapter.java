/*
 * Forwards each call of the top-level binder interface to KMsgService. Most methods check the
 * service for null first and then return a default instead of calling it: nothing, 0, null, false,
 * or true for VerifyApp. The black list methods call the service directly.
 */
package com.message.service;

import com.message.service.aidl.IChatManager;
import com.message.service.aidl.IConnectKMsgFacade;
import com.message.service.aidl.IKMsgFacade;
import com.message.service.aidl.IMsgListener;
import com.message.service.aidl.IPush;
import com.message.service.aidl.IPushListener;
import com.message.service.aidl.IUIContactList;

import java.util.Map;

/**
 * IKMsgFacade 的实现，将调用转交给 KMsgService
 */


public class KMsgFacadeAdapter extends IKMsgFacade.Stub {
	KMsgService service;
	public KMsgFacadeAdapter(KMsgService service){
		this.service = service;
	}

	/**
	 * 创建一个连接
	 * @param setting 连接设置信息
	 * @param regListener 
	 */
	@Override
	public void createConnect(KMsgSetting setting, IMsgListener regListener){
		// Without a service the call is silently dropped and the listener is never used.
		if (service!=null)
			service.initConnect(setting, regListener); 
	}
	
	/**
	 * 创建推送连接
	 * @param setting 
	 * @param pushListener 
	 */
	@Override
	public void createPushConnect(KMsgSetting setting,IPushListener pushListener){
		if (service!=null)
			service.pushInitConnect(setting, pushListener); 
	}
	
	/**
	 * 获取当前客户端存在实例ID
	 */
	@Override
	public long getRegDid(){
		// Returns 0 when no service is attached.
		if (service!=null)
			return service.getRegDid(); 
		return 0;
	}
	
	
	/**
	 * 获取推送连接
	 */
	@Override
	public IPush getPushManager(){
		if (service!=null)
			return service.getPushManager(); 
		return null;
	}
	
	/**
	 * 登出
	 * @param kid
	 */
	@Override
	public boolean logout(String kid){
		if (service!=null){
			return  service.logout(kid);
		}
		return false; 
	}

	/** 
	 * 登录，空字符串的kid按null处理
	 */
	@Override
	public boolean login(String kid,String username,String auth,String serverKid,int loginType){
		// The empty string becomes null. A null kid also stays null, since "".equals(null) is
		// false, and any other kid, such as "abc", is passed as is.
		if (service!=null){
			String realKid = null;
			if(!"".equals(kid))
				realKid = kid;
			return service.login(realKid,username,auth,serverKid,loginType); 
		}
		return false; 
	}

	@Override
	public boolean updateSetting(KMsgSetting setting) {
		if (service==null) return false;
		return service.updateSetting(setting);
		
	}
	@Override
	public boolean VerifyApp() {
		if (service!=null) return service.VerifyApp();
		// Reports success when no service is attached.
		return true;
	}
	
	@Override
	public IConnectKMsgFacade getConnectManager(){
		// Returns the connection manager held by the service, or null without a service.
		if (service!=null) return service.getConnectManager();
		return null;
	}
	
	@Override
	public IChatManager getChatManager(){
		// Returns the chat manager held by the service, or null without a service.
		if (service!=null) return service.getChatManager();
		return null;
	}

	@Override
	public void addGetContactListener(IUIContactList listener) {
		if (service!=null){
			service.addGetContactListener(listener);
		}
	}


	@Override
	public void disConnect() {
		if (service!=null){
			service.disConnect();
		}
		
	}


	@Override
	public void setBlackList(Map map) {
		// Passes the map to the service as is.
		service.setBlackList(map);
	}

	@Override
	public void clearBlackList() {
		service.clearBlackList(); 
	}

	@Override
	public void removeBlackList(String key) {
		service.removeBlackList( key);
	}

	@Override
	public void addBlackList(String key,long value) {
		 // Forwards the key and its long value to the service unchanged.
		 service.addBlackList(key,value);
	}


}
