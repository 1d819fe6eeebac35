/*
 * Exposes connection operations to clients over a binder interface. Client calls for user binding,
 * group management, group message queries, data collection, agent requests, logout and the state
 * query go straight to a KMsgConnection. The constructor registers this object as that
 * connection's ConnectListener. State changes, upgrade notices, authentication results and login
 * results from the connection are then rebroadcast to every IConnectListener registered through
 * addMessageListener.
 */
package com.message.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import cn.zenlatra.kmsg.service.GroupArg;

import com.message.net.ConnectListener;
import com.message.net.KMsgConnection;
import com.message.service.aidl.IConnectKMsgFacade;
import com.message.service.aidl.IConnectListener;

/**
 * 一个 ConnectKMsgFacade管理器类。 
 * 
 */
public class KConnectManager extends IConnectKMsgFacade.Stub implements ConnectListener {

	/**
	 * Client callbacks for connection events; RemoteCallbackList removes an entry when its process
	 * dies.
	 */
	private final RemoteCallbackList<IConnectListener> connectListeners = new RemoteCallbackList<IConnectListener>();

	KMsgService service;
	KMsgConnection connection;
	public KConnectManager(KMsgService service, KMsgConnection connection){
		this.service = service;
		this.connection = connection;
		// The connection must be non-null, and registering here means connection events reach this
		// object from construction on.
		connection.setConnectListener(this);
	}
	
	
	@Override
	public void BindUserKid(String userId, String authText){
		connection.BindUserKid(userId, authText);
	}
	
	@Override
	public void UserLogin(String kid, String authText){
		
	}
	
	@Override
	public void getGroupLeaveMsgCount(GroupArg arg){
		connection.getGroupLeaveMsgCount(arg); 
	}
	@Override
	public void getGroupLeaveMsg(int groupid, long timestamp){
		connection.getGroupLeaveMsg(groupid, timestamp); 
	}
	@Override
	public void getGroupHistoryMsg(GroupArg arg){
		connection.getGroupHistoryMsg(arg); 
	}
	
	
	/**
	 * 数据收集的相关请求
	 */
	@Override
	public void SendDataCollectionRequest_Select(String recvKid, boolean bzip, int encryType, String content){
		// Passes the receiver kid, compression flag, encryption type and content to the connection
		// unchanged; the two methods below do the same.
		connection.SendDataCollectionRequest_Select(recvKid,bzip,encryType, content);
	}
	@Override
	public void SendDataCollectionRequest_Add(String recvKid, boolean bzip,int encryType, String content){
		connection.SendDataCollectionRequest_Add(recvKid,bzip,encryType, content);
	}
	@Override
	public void SendAgentRequest(String recvKid, 
			boolean bzip,
			int encryType, 
			String content){
		connection.SendAgentRequest(recvKid,bzip,encryType, content);
	}
	
	
	/**
	 * 创建群组
	 */
	@Override
	public void CreateGroup(String content){
		connection.CreateGroup(content);
	}
	@Override
	public void DeleteGroup(int groupId){
		connection.DeleteGroup(groupId);
	}
	@Override
	public void UpdateGroup(int groupId, String groupName, String groupNote, String qrCode){
		connection.UpdateGroup(groupId,groupName,groupNote,qrCode);
	}
	/**
	 * 添加群组成员
	 */
	@Override
	public void AddGroupMember(int groupId, long groupCreateMemberId, String memberIdList){
		// The member list is passed as a single string, in whatever format the connection expects.
		connection.AddGroupMember( groupId,  groupCreateMemberId, memberIdList );
	}
	
	@Override
	public void DeleteGroupMember(int groupId,  String memberIdList){
		connection.DeleteGroupMember( groupId,  memberIdList );
	}
	
	@Override
	public void GetGroupMember(int groupId){
		connection.GetGroupMember(groupId);
	}
	
	@Override
	public void ExitGroup(int groupId, int memberId){
		connection.ExitGroup(groupId,memberId);
	}
	
	@Override
	public void LogOut(){
		connection.LogOut();
	}

	@Override
	public int GetKMsgCurrentState() {
		// The state value comes from the connection unchanged.
		return connection.GetKMsgCurrentState();
	}

	@Override
	public void KMsgStateChange(int state) {
		// A RemoteException from one listener is ignored and the loop continues, while any other
		// exception ends the loop. finishBroadcast runs in both cases, as beginBroadcast requires.
		int n = connectListeners.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try{
				IConnectListener listener = connectListeners.getBroadcastItem(i);
				if (listener != null) {
					try {
						listener.KMsgStateChange(state);
					} catch (RemoteException e) {
					 
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}
		connectListeners.finishBroadcast();
	}

	@Override
	public void KMsgUpgrade(int upgradeType, String url, String upgradeNote) {
		// The upgrade type, URL and note go to each listener using the same broadcast pattern.
		int n = connectListeners.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try{ 
				IConnectListener listener = connectListeners.getBroadcastItem(i);
				if (listener != null) {
					try {
						listener.KMsgUpgrade( upgradeType, url,upgradeNote);
					} catch (RemoteException e) {
			 
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}
		connectListeners.finishBroadcast();

	}

	@Override
	public void UserLogoff() {

	}

	@Override
	public void NetStateChange(int state) {

	}

	@Override
	public void AuthEnd(boolean bSuccess,  String kid) {
		// Reports whether authentication succeeded, and for which kid, using the same broadcast
		// pattern.
		int n = connectListeners.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try{
				IConnectListener listener = connectListeners.getBroadcastItem(i);
				if (listener != null) {
					try {
						listener.AuthEnd(bSuccess, kid);
					} catch (RemoteException e) {
					 
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}
		connectListeners.finishBroadcast();

	}

	@Override
	public void LoginEnd(int endType, String userId, String kid,
			String auth, String type, long ruid) {
		// Passes every login result field through unchanged to each listener.
		int n = connectListeners.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try{
				IConnectListener listener = connectListeners.getBroadcastItem(i);
				if (listener != null) {
					try {
						listener.LoginEnd(endType, userId, kid,auth,type,ruid);
					} catch (RemoteException e) {
				 
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}
		connectListeners.finishBroadcast();

	}

	// 注册UI层的回调
	@Override
	public void addMessageListener(IConnectListener listen) {
		// Registers a client callback for the connection events rebroadcast above; null is
		// ignored.
		if (listen != null) {
			connectListeners.register(listen);
		}
	}

	@Override
	public void removeMessageListener(IConnectListener listen) {
		if (listen != null) {
			connectListeners.unregister(listen);
		}
	}

}
