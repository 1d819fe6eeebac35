/*
 * Receives messages from a KMsgConnection and fans them out. NewMessageCome drops repeated message
 * ids and messages from another app id, then hands the message to processMessage, stores it and
 * reports status 0x1e back through the connection. processMessage notifies the KMsgService when
 * the body is non-null, then broadcasts the message to every registered remote IMessageListener.
 * sendMessageState writes the status to messageStorage before forwarding it to the server, so
 * setChatMessageStorage has to be called first. Several IPush callbacks and the chat-listener
 * methods have empty bodies.
 */
package com.message.kmsg.push;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.service.GroupMsgList;
import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.utils.ZLog;

import com.message.net.KMsgConnection;
import com.message.service.KMsgService;
import com.message.service.aidl.IMessageListener;
import com.message.service.aidl.IPush;
import com.message.storage.ChatMessageStorage;
import com.message.uidata.Chat;
import com.message.uidata.ChatManagerListener;
import com.message.uidata.ConnectMsgListener;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PushManagerObject extends IPush.Stub implements ConnectMsgListener {

	private KMsgConnection connection;
	KMsgService service;


	/**
	 * RemoteCallbackList tracks listeners from other processes across binder calls, and the
	 * platform drops a listener whose process dies.
	 */
	private final RemoteCallbackList<IMessageListener> listeners = new RemoteCallbackList<IMessageListener>();
	/**
	 * Read only by sendMessageState; NewMessageCome fetches its own storage through
	 * ChatMessageStorage.getInstance instead.
	 */
	ChatMessageStorage messageStorage = null;


	public PushManagerObject(KMsgConnection connection,KMsgService service) {
		this.connection = connection;
		this.service = service;
		// After this registration the connection can call back into this object before logger is
		// assigned, which is why every logging path checks logger for null.
		this.connection.addMessageListener(this);

		logger = ZLog.getDefaultLog(null);
	}

	/**
	 * A null listener is ignored rather than registered.
	 */
	public void addMessageListener(IMessageListener listen) {
		if (listen != null) {
			listeners.register(listen);
		}
	}

	public void removeMessageListener(IMessageListener listen) {
		if (listen != null) {
			listeners.unregister(listen);
		}
	}

	public void setChatMessageStorage(ChatMessageStorage store) {
		messageStorage = store;
	}

	@Override
	public void BindMsgId(int uiId, long msgId, long serverSubmitTime,
			int groupSubid) {
		
		
	}

	@Override
	public void AttachUpLoad(int uiid, int version, String upurl, String crypt) {
		



	}

	@Override
	public boolean GroupMsgCount(int groupId, int count) {
		
		return false;
	}

	@Override
	public boolean GroupMsgCome(GroupMsgList msglist, int groupId) {

		
		return false;
	}

	@Override
	public void MsgStateChange(long msgId, int uiId, int status) {
		

	}



	/**
	 * Both NewMessageCome and deliverMessage route messages through here to processMessage.
	 */
	void dispatchMessage(KMessage message) {
		this.processMessage(message);
	}


	/**
	 * Looks up the display label of the service's own package through PackageManager.
	 */
	public String getApplicationName()
	{
		ApplicationInfo info = null;// 获取应用信息  
        PackageManager pm = null;  
        try {  
            pm = service.getApplicationContext().getPackageManager(); 
            info = pm.getApplicationInfo(service.getApplication().getPackageName(), 0);  
        } catch (PackageManager.NameNotFoundException e) {  
        }  
        
        return (String) pm.getApplicationLabel(info); 
	}
	
	private void notifyService(KMessage kmsg)
	{
		service.notifyNewMessage(kmsg);
	}
	
	/**
	 * A failure while notifying the service is only logged, so the broadcast below still runs.
	 */
	public void processMessage(KMessage message) {
		try {
			String msg = message.getMsgBody();
			if (msg != null) {
				notifyService(message);
			}
		} catch (Exception e) {
			Log.e("PushManagerObject", e.getMessage());
		}

		// broadcast it
		System.out.println("begin processMessage beginBroadcast");
		if (logger != null) {
			logger.writeLog("PushManagerObject",
					"begin processMessage beginBroadcast");
		}
		// beginBroadcast returns the listener count and has to be paired with finishBroadcast. A
		// RemoteException from one listener is logged and the loop moves on. Any other exception
		// ends the loop, but finishBroadcast still runs afterwards.
		int N = listeners.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {
				IMessageListener listener = listeners.getBroadcastItem(i);
				if (listener != null) {
					try {
						// The first argument is always passed as null; only the message itself is
						// delivered.
						listener.processMessage(null, message);
					} catch (RemoteException e) {
						if (logger != null) {
							logger.writeLog("PushManagerObject",
									"Error while diffusing message to listener"
											+ e.toString());
						}

						Log.w("PushManagerObject",
								"Error while diffusing message to listener", e);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		listeners.finishBroadcast();
		System.out.println("end processMessage finishBroadcast");
		if (logger != null) {
			logger.writeLog("PushManagerObject",
					"end processMessage finishBroadcast");
		}
	}


	@Override
	public boolean NewMessageCome(KMessage newMsg,boolean bPushdf) {
		if (logger != null) {
			logger.writeLog("PushManagerObject", "NewMessageCome "
					+ newMsg.getSrcKid() + " " + newMsg.getDesKid() + " "
					+ newMsg.getMsgBody());
		}
		

		ChatMessageStorage storage = ChatMessageStorage.getInstance(null);

		if (storage != null) {
			/* ---- 重复是永远存在的 ---- */
			{
				long msgId = newMsg.getMsgId();
				int groupId = newMsg.getGroupId();
				long time = newMsg.getMsgTime();
				String myKid;
				String tokid;
				// For an outgoing message the local kid is the source and the peer is the
				// destination. For an incoming message, source A and destination B give myKid B
				// and tokid A.
				if (newMsg.m_bSendOut) {
					myKid = newMsg.getSrcKid();
					tokid = newMsg.getDesKid();
				} else {
					myKid = newMsg.getDesKid();
					tokid = newMsg.getSrcKid();
				}

				long uiid = storage.InserMsgIdCome (
						msgId, myKid, tokid, groupId, time);
				// InserMsgIdCome returns the new UI id. A value of zero or less means the id was
				// already recorded, so the message is rejected before dispatch.
				if (uiid <= 0) {
					if (logger != null) {
						logger.writeLog("PushManagerObject", "msgId is same "
								+ newMsg.getMsgId());
					}
					return false;
				}
			}
		}

		// Here the source kid is used whatever the direction, and its app id must match the
		// connection's own.
		String tokid = newMsg.getSrcKid();
		KID kid =  new KID(tokid);

		int myAppId4= this.connection.getAppId4();
		if (myAppId4 != kid.getAppId4()) {
			if (logger != null) {
				logger.writeLog("PushManagerObject", "error myKid.getAppId4() != kid.getAppId4() " + myAppId4 + " " + kid.getAppId4());
			}
			Log.d("PushManagerObject", "myKid.getAppId4() != kid.getAppId4() " + myAppId4 + " " + kid.getAppId4());
		
			return false;
		}

		if (logger != null) {
			logger.writeLog("PushManagerObject", "msgId is to " + kid.debugString() + " " + newMsg.getMsgBody());
		}
		if (tokid != null) {
			// The message is dispatched before it is saved, so listeners have already seen it even
			// if saving throws. True is returned only after both the save and the server state
			// report succeed.
			dispatchMessage(newMsg);
			try {
				int uiid = storage
						.saveMessage(newMsg, false, "", 0x1e);
				newMsg.setUIMsgId(uiid);
				
				this.connection.sendMessageState(newMsg.getMsgId(), 0x1e);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public void clearData() {
	}

	public String getUserKid() {
		return connection.getUserKid();
	}

	
	
	private Set<ChatManagerListener> chatListeners = new CopyOnWriteArraySet<ChatManagerListener>();
	
	
	public void addChatListener(ChatManagerListener listener) {
		
	}

	
	public void removeChatListener(ChatManagerListener listener) {
	
	}

	public Collection<ChatManagerListener> getChatListeners() {
		// Read-only view of the set; callers cannot add to or remove from it through this
		// collection.
		return Collections.unmodifiableCollection(chatListeners);
	}

	public void deliverMessage(Chat chat, KMessage message) {
	
			dispatchMessage(message);
	}

	ZLog logger;
	private static long sequence = 0;
	
	/**
	 * The local status is updated before the state is sent to the server. A failure on either step
	 * propagates to the binder caller.
	 */
	@Override
	public void sendMessageState(long msgId,int msgState) throws RemoteException {
		
			
		if (logger != null) {
			logger.writeLog("PushManagerObject", "sendMessageState msgId "
					+msgId + " state:"+msgState);
		}
		
		Log.d("PushManagerObject", "sendMessageState msgId "
				+msgId + " state:"+msgState);

		// 设置数据库
		messageStorage.updateMessageStatusByServerMsgId(msgId, msgState);

		// 真正发给服务器
		connection.sendMessageState(msgId, msgState);
		
	}
}
