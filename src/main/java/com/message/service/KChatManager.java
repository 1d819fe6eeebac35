/*
 * Manages chat sessions for clients over a binder interface by wrapping a ChatManagerObject and
 * keeping one KChatAdapter per conversation key, along with a cache of Contact objects. The
 * conversation key is the peer kid for one-to-one chats and "_" plus the group id for group chats,
 * and getContact and createChat derive it the same way. The constructor registers the inner
 * ChatListener with the chat manager. When a chat is created, ChatListener wraps it in an adapter,
 * registers itself on that adapter and tells the registered creation listeners. Message, state,
 * id-binding and upload events that reach ChatListener are passed on to every registered
 * IMessageListener, and a notification is prepared for messages that have a body while their chat
 * is not open.
 */
package com.message.service;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.utils.ZLog;

import com.message.kmsg.ConnectKMsgObject;
import com.message.providers.AvatarProvider;
import com.message.service.aidl.IChat;
import com.message.service.aidl.IChatManager;
import com.message.service.aidl.IChatManagerListener;
import com.message.service.aidl.IMessageListener;
import com.message.storage.ChatMessageStorage;
import com.message.storage.UnreadItem;
import com.message.uidata.Chat;
import com.message.uidata.ChatManagerListener;
import com.message.uidata.ChatManagerObject;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 一个用于管理消息聊天的类。 
 * 
 */
public class KChatManager extends IChatManager.Stub  {

	/** 表示消息管理的KMsgService实例，即服务实例。 */
	private final KMsgService service;
	
	/** 聊天管理对象 */
	private final ChatManagerObject chatManager;
		  
	/** 用于保存每个联系人的聊天适配器 */
	private final Map<String, KChatAdapter> chatAdapters = new HashMap<String, KChatAdapter>();

	/** 表示内部聊天监听器实例 */
	private final ChatListener chatListener = new ChatListener();

	 /**  表示聊天管理监听器列表 */
	private final RemoteCallbackList<IChatManagerListener> chatCreationListeners = new RemoteCallbackList<IChatManagerListener>();
 
	/** 联系人映射表 */
	Hashtable<String, Contact> contacts = new Hashtable<String, Contact>();
	/** 消息storage */
	ChatMessageStorage messageStorage = null;
	/**
	 * Obtained from ZLog.getDefaultLog(null); every write below checks it for null first, so
	 * logging is skipped when no default log exists.
	 */
	ZLog logger ;
 
	/**
	 * 
	 * @param chatManager
	 *            聊天管理对象
	 * @param service
	 */
	public KChatManager(ChatManagerObject chatManager, KMsgService service) {
		// When service is null no storage is fetched, so messageStorage stays null and the chat
		// manager is given none.
		this.service = service;
		this.chatManager = chatManager;;
		logger=  ZLog.getDefaultLog(null);
		if (this.service != null) {
			// The same storage instance is handed to the chat manager, so both read and write
			// messages through one store.
			messageStorage = ChatMessageStorage.getInstance(this.service);
			if (this.chatManager != null) {
				this.chatManager.setChatMessageStorage(messageStorage);
			}
		}
		// 增加聊天创建监听器
		this.chatManager.addChatListener(chatListener);
	}
 
	/**
	 * Returns the cached Contact for a key and creates and caches one on first use, so repeated
	 * calls with the same key return the same instance. For groupid > 0 the passed kid is ignored
	 * and the key becomes "_" + groupid; for example, groupid 12 gives "_12". Otherwise the kid
	 * itself is the key.
	 */
	@Override
	public Contact getContact(String kid,int groupid){
		Contact c = null;
		if (groupid>0){
			kid = "_"+Integer.toString(groupid);
			c = contacts.get(kid);
			if (c == null){
				c = new Contact(kid,groupid);
				contacts.put(kid, c);
			}
		}else{
			c = contacts.get(kid);
			if (c == null){
				c = new Contact(kid,groupid);
				// The cast to int keeps only the low 32 bits of the user id parsed from the kid.
				c.setID((int) new KID(kid).getUserId()); // 通知以发送者的用户 id 区分
				contacts.put(kid, c);
			}
		}
		
		
		return c;
	}

    /**
     * Clients registered for message events; RemoteCallbackList drops a callback once its remote
     * process dies.
     */
    private final RemoteCallbackList<IMessageListener> messageListeners = new RemoteCallbackList<IMessageListener>();

    @Override
	 public void addMessageListener(IMessageListener listen) {
		// A null listener is ignored rather than registered.
		if(listen != null){
		    messageListeners.register(listen);
		}
    }

    @Override
	public void removeMessageListener(IMessageListener listen) {
		if(listen != null){
			messageListeners.unregister(listen);
    	}
    }
 
    @Override
    public String getUserKid(){
		return chatManager.getUserKid(); 
 	}
 
	@Override
	public void addChatCreationListener(IChatManagerListener listener)
			throws RemoteException {
		if (listener != null) {
			chatCreationListeners.register(listener);
		}
	}

	/**
	 * Group contacts are opened under their group string and group id, and other contacts under
	 * their kid with group id 0, which makes the next method build the matching key.
	 */
	@Override
	public IChat createChat(Contact contact, IMessageListener listener) {
		IChat chat = null;
		if (contact.isGroup()){
			chat = createChat(contact.getGroupStr(),contact.getGroupId(),listener);
		}else{
			String kid = contact.getKID();
			chat = createChat(kid,0,listener);
		}
		return chat;
			
	}

	/**
	 * Derives the same key as getContact, for example "_12" for group 12. An existing adapter is
	 * reused, and the listener is added to it in both branches.
	 */
	public IChat createChat(String jid,int groupid, IMessageListener listener) {
		KChatAdapter result = null;
		String key = jid;
		if (groupid>0){
			key = "_"+Integer.toString(groupid);
		}
		if (chatAdapters.containsKey(key)) {
			result = chatAdapters.get(key);
			result.addMessageListener(listener);
		} else {
			// The chat manager receives the derived key, not the raw jid, when the chat is a group
			// chat.
			Chat c = chatManager.createChat(key,groupid);
			result = getOrCreateChatAdapter(c);
			result.addMessageListener(listener);
		}

		return result;
	}
 
	@Override
	public void destroyChat(IChat ichat)
			throws RemoteException {

		// Messages and the unread count are reset only when the object is this service's own
		// adapter type. A proxy from another process skips that step but still loses its
		// notification and map entry.
		if (ichat != null) {
				if (ichat instanceof KChatAdapter){
					((KChatAdapter)ichat).clearMsg();
					((KChatAdapter)ichat).setUnreadMessageCount(0);
				}
				
			deleteChatNotification(ichat);
			chatAdapters.remove(ichat.getParticipant().getKID());
		}

	}

	/**
	 * The notification is identified by the hash code of the participant's kid. A RemoteException
	 * is logged and not rethrown, so destroyChat still removes the adapter afterwards.
	 */
	@Override
	public void deleteChatNotification(IChat ichat){
		// Removing the notification id
		try {
			service.deleteNotification(ichat.getParticipant().getKID().hashCode());
		} catch (RemoteException e) {
			if (logger!=null)
				logger.writeLog("KChatManager", "Remote exception "+e.toString());
			Log.v("KChatManager", "Remote exception ", e);
		}
	}
	public void loadAllUnreadChat(){
		ChatMessageStorage messageStorage =  ChatMessageStorage.getInstance(null);
		String jid = getUserKid();
		ArrayList<UnreadItem> items = messageStorage.getAllUnreadCount(jid);
		if (items !=null){
			int size = items.size();
			for(int i = 0 ;i<size;i++){
				UnreadItem item = items.get(i);
				if (item.count!=0){
				}
			}
		}
		
 
	}
	/** 通过chat获取ChatAdapter */
	private KChatAdapter getOrCreateChatAdapter(Chat chat) {
		// Adapters are keyed by the chat's own kid and built with the current user's kid and the
		// chat's group id. A second call for the same chat returns the first adapter.
		KChatAdapter res = null; 
		String key = chat.getKid();
		if (chatAdapters.containsKey(key)) {
			res = chatAdapters.get(key);
		} else {
			res = new KChatAdapter(chat,getUserKid(),chat.getGroupId());
			Log.d("KChatManager", "getChat put "+key);
			if (logger!=null)
				logger.writeLog("KChatManager", "getChat put "+key);
			chatAdapters.put(key, res);
		}
		return res;
	}

	/**
	 * Only the contact's kid is used as the key; the result is null until an adapter exists under
	 * that key.
	 */
	@Override
	public KChatAdapter getChat(Contact contact) {
		String key = contact.getKID();
		return chatAdapters.get(key);
	}
	
	@Override
	public List<Contact> getOpenedChatList() throws RemoteException { 
		return null;
	}

	@Override
	public void removeChatCreationListener(IChatManagerListener listener)
			throws RemoteException {
		if (listener != null)
			chatCreationListeners.unregister(listener);
	}

	/** 增加离线消息 */
	public void addOfflineMsg(KMessage msg) {
		Message message = new Message(msg);
	}

	/** 清除所有聊天适配器 */
	@Override
	public void clearChats() {
		// Later createChat calls find no adapter and ask the chat manager for a new chat.
		chatAdapters.clear();
	}

	/**
	 * Serves two roles: it is the ChatManagerListener of the local chat manager, and it is
	 * registered as an IMessageListener on each adapter it creates.
	 */
	private class ChatListener extends IMessageListener.Stub implements
			ChatManagerListener {
		public ChatListener() {
			super();
		}
	 
		@Override
		public void chatCreated(Chat chat, boolean locally) {
			IChat newchat = getOrCreateChatAdapter(chat);
			
			if (logger!=null)
				logger.writeLog("KChatManager","Chat"+chat.toString()+" created locally "+locally +" with "+chat.getKid());
			Log.d("KChatManager", "Chat"+chat.toString()+" created locally "+locally +" with "+chat.getKid());
			try {
				// A RemoteException here jumps to the outer catch before beginBroadcast, so no
				// broadcast is ever left open.
				newchat.addMessageListener(chatListener);
				// beginBroadcast must be paired with finishBroadcast. Any exception from a
				// listener breaks out of the loop, not the method, so finishBroadcast below still
				// runs.
				int n = chatCreationListeners.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try{
						IChatManagerListener listener = chatCreationListeners
							.getBroadcastItem(i);
						listener.chatCreated(newchat, locally);
					}catch(Exception e){
						e.printStackTrace();
						break;
					}
				}
				chatCreationListeners.finishBroadcast();
			} catch (RemoteException e) {
				if (logger!=null)
				    logger.writeLog("KChatManager"," Error while triggering remote connection listeners in chat creation "+e.toString());
				Log.w("KChatManager",
						" Error while triggering remote connection listeners in chat creation", e);
			}
		}

		/**
		 * Builds the intent that opens the activity class named in the connection settings,
		 * carrying the participant as the "contact" extra when it can be read.
		 */
		private PendingIntent createContentIntent(IChat chat) {
			Application app = service.getApplication();
			ConnectKMsgObject connect= ConnectKMsgObject.getInstance(app);
			
			Intent chatIntent = new Intent();
			chatIntent.setClassName(KChatManager.this.service, connect.getSetting().getNotifyActivity()); 
			// NEW_TASK is required when starting an activity from a Service context, and
			// SINGLE_TOP with REORDER_TO_FRONT reuse an existing instance instead of stacking a
			// new one.
			chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			try {
				Contact c = chat.getParticipant();
				if (c != null) {
					chatIntent.putExtra("contact", c);
				}
			} catch (RemoteException e) {
				Log.e("KChatManager", e.getMessage() );
			}

			// Request code 0 and one target class give every chat the same PendingIntent identity,
			// so FLAG_UPDATE_CURRENT replaces the extras with the latest chat's contact.
			return PendingIntent.getActivity(KChatManager.this.service, 0,
					chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		/**
		 * 
		 * @param chat
		 * @param kMessage
		 * 
		 */

		private void showNotification(IChat chat, KMessage kMessage){
			
			// The title comes from the service's contact list when the contact is found there,
			// with its avatar as the large icon. Otherwise it comes from this manager's own
			// Contact cache. Delivery itself is passed to service.sendNotification.
			NotificationCompat.Builder notif = new NotificationCompat.Builder(KChatManager.this.service);

			try { 
				String contactJid = chat.getParticipant().getKID();
				Contact c = service.findContactByKid(contactJid);
				if (c != null){
					contactJid = c.getName();
					Bitmap avatar = loadAvatar(c);
					notif.setLargeIcon(avatar);
				}else{
					c = KChatManager.this.getContact(contactJid, chat.getGroupId());
					if (c == null){
						if (contactJid.indexOf('@')<0)
							return;
						return;
					}else{
						contactJid = c.getName();
						Bitmap avatar = loadAvatar(c);
						if (avatar != null)
							notif.setLargeIcon(avatar);
					}	 
				}
				
				
				// Messages whose type has a description show that description; otherwise the raw
				// body is shown.
				String s = KMessage.getMessageTypeDesString(kMessage.getMsgType());
				if (s==null)
					s = kMessage.getMsgBody();
				notif.setTicker(contactJid)
						.setContentTitle(contactJid)
						.setContentText(s)
						.setNumber(chat.getUnreadMessageCount())
						.setContentIntent(
								createContentIntent(chat));
				
				service.sendNotification(c, chat, kMessage);
 
			} catch (RemoteException e) {
				
				Log.e("KChatManager", e.getMessage());
				
			}
			
			
		}
 
		private Bitmap loadAvatar(Contact c) {
			String id = c.getAvatarId();
			if (id == null)
				id = "";
			// A null avatar id becomes an empty path segment under AvatarProvider.CONTENT_URI.
			Uri hash = AvatarProvider.CONTENT_URI.buildUpon().appendPath(id).build();
			Bitmap bitmap = null; 
			try {
				InputStream input = service.getContentResolver().openInputStream(hash);
				// A missing file leaves the bitmap null, and decodeStream also returns null for
				// data it cannot decode, so callers must accept a null icon.
				bitmap = BitmapFactory.decodeStream(input);
			} catch (FileNotFoundException e1) { 
			}
			return bitmap;
		}

		/**
		 * Returns true in every case, and passes the message to the listeners whether or not a
		 * notification was prepared.
		 */
		@Override
		public boolean processMessage(IChat chat, KMessage kmsg) {
			// Only notify for messages with a body while the chat is not open
			try {
				String body = kmsg.getMsgBody();
				if (!chat.isOpen() && body != null) {
					if (chat instanceof KChatAdapter){
						Contact participant =  chat.getParticipant();
						// Storing the adapter under the participant's kid lets getChat(contact)
						// and destroyChat find it by that kid.
						chatAdapters.put(participant.getKID(), (KChatAdapter)chat);
					}
					showNotification(chat,kmsg);
				}
			} catch (RemoteException e) { 
				Log.e("KChatManager", e.getMessage());
			}

			System.out.println("begin processMessage beginBroadcast");
			if (logger!=null)
				logger.writeLog("KChatManager","begin processMessage beginBroadcast");
			// Same pairing rule as in chatCreated: a RemoteException from one listener is logged
			// and the loop continues, while any other exception ends the loop before
			// finishBroadcast.
			int n = messageListeners.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try{
					IMessageListener listener = messageListeners.getBroadcastItem(i);
					if (listener != null) {
						try {
							listener.processMessage(chat, kmsg);
						} catch (RemoteException e) {
							if (logger!=null)
								logger.writeLog("KChatManager","Error while diffusing message to listener"+e.toString());
							Log.w("KChatManager","Error while diffusing message to listener", e);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					break;
				}
			}
			messageListeners.finishBroadcast();
			System.out.println("end processMessage finishBroadcast");
			if (logger!=null)
				logger.writeLog("KChatManager", "end processMessage finishBroadcast");
			return true;
		}

		/**
		 * Passes a message's state change, identified by server id and UI id, on to every
		 * registered listener using the same broadcast pattern.
		 */
		@Override
		public void MsgStateChange(IChat chat, long msgid, int uiid, int state) {
		
			if (logger!=null)
				logger.writeLog("KChatManager", "Begin MsgStateChange finishBroadcast");
			int n = messageListeners.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try{
					IMessageListener listener = messageListeners.getBroadcastItem(i);
					if (listener != null) {
						try {
							listener.MsgStateChange(chat,msgid,uiid, state);
						} catch (RemoteException e) {
							if (logger!=null)
								logger.writeLog("KChatManager", "MsgStateChange Error while diffusing message to listener"+e.toString());
							Log.w("KChatManager", "Error while diffusing message to listener",e);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					break;
				}
			}
			
			messageListeners.finishBroadcast();
			if (logger!=null)
				logger.writeLog("KChatManager", "end MsgStateChange finishBroadcast");
		}
		
		/**
		 * Passes on the binding of a UI-side id to a server message id and its time, using the
		 * same broadcast pattern.
		 */
		@Override
		public void BindMsgId(int uiId, long msgId,long time) {
			if (logger!=null)
				logger.writeLog("KChatManager", "Begin BindMsgId finishBroadcast");
			System.out.println("begin BindMsgId beginBroadcast");
			int n = messageListeners.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try{
					IMessageListener listener = messageListeners.getBroadcastItem(i);
					if (listener != null) {
						try {
							listener.BindMsgId(uiId,msgId, time);
						} catch (RemoteException e) {
							if (logger!=null)
								logger.writeLog("KChatManager", "BindMsgId Error while diffusing message to listener"+e.toString());
							Log.w("KChatManager", "Error while diffusing message to listener",e);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					break;
				}
			}
			
			messageListeners.finishBroadcast();
			System.out.println("end BindMsgId finishBroadcast");
			if (logger!=null)
				logger.writeLog("KChatManager", "end BindMsgId finishBroadcast");
		}
		/**
		 * Passes on attachment upload details using the same broadcast pattern, without writing to
		 * the log.
		 */
		@Override
		public void AttachUpLoad(int uiid, int ver, String upUrl, String fileCrypt) {
			int n = messageListeners.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try{
					IMessageListener listener = messageListeners.getBroadcastItem(i);
					if (listener != null) {
						try {
							listener.AttachUpLoad(uiid, ver,  upUrl,  fileCrypt);
						} catch (RemoteException e) {
							if (logger!=null)
								logger.writeLog("KChatManager", "AttachUpLoad Error while diffusing message to listener"+e.toString());
							Log.w("KChatManager", "Error while diffusing message to listener",e);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					break;
				}
			}
			
			messageListeners.finishBroadcast();
		}
	}
}
