/*
 * Binds to the messaging service and manages one chat with one contact for a screen. connect
 * stores the target group id or kid and a DoneCallback, then binds the service, or, if already
 * bound, goes straight to onConnected. Once the facade arrives, onConnected either attaches a
 * listener for all chats when no target is given, or resolves the Contact, opens its chat through
 * switchContact and calls onDone; if the contact cannot be resolved it asks the connection to
 * reconnect instead. The create methods build a message addressed to the contact's group or kid,
 * stamp the sender kid and save it to local storage before sendMessage hands it to the chat.
 * disconnect undoes listeners, the chat and the binding.
 */
package cn.zenlatra.base;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.service.ServerMessage;
import cn.zenlatra.media.ImageEncoder;
import cn.zenlatra.media.ThumbnailLoader;
import cn.zenlatra.message.DoneCallback;

import com.lidroid.xutils.util.LogUtils;
import com.message.kmsg.ConnectKMsgObject;
import com.message.net.GroupMsgListener;
import com.message.service.Contact;
import com.message.service.aidl.IChat;
import com.message.service.aidl.IChatManager;
import com.message.service.aidl.IChatManagerListener;
import com.message.service.aidl.IKMsgFacade;
import com.message.service.aidl.IMessageListener;
import com.message.storage.ChatMessageStorage;
import com.message.util.tools.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ChatConnection {
	Context context;
	ChatMessageStorage storage;

	public ChatConnection(Context context){
		this.context = context;
		// Storage is taken once from the constructor's context and used by every create method.
		this.storage = ChatMessageStorage.getInstance(context);
	}
	
	public void setGroupMsgListener(GroupMsgListener groupMsgListener) {
		if(groupMsgListener!=null){
			// Registered immediately when non-null; the field is also kept so later chat setup and
			// disconnect can add or remove it again.
			ConnectKMsgObject kmsgObject = ConnectKMsgObject.getInstance(null);
			kmsgObject.addGroupMsgListener(groupMsgListener);
		}
		this.groupMsgListener = groupMsgListener;
	}
	private DoneCallback chatListener;
	private int groupId = 0;
	private String kidString = null;
	private IChat chat;
	private IChatManager chatManager;
	private Contact contact;
	private boolean bound;
	IKMsgFacade facade;
	/**
	 * One instance for the object's life, so unbindService receives the same connection that
	 * bindService got.
	 */
	private final ServiceConnection serviceConnection = new ChatServiceConnection();
	
	public void setMessageListener(IMessageListener mMessageListener) {
		this.messageListener = mMessageListener;
		// With no contact the listener goes to the chat manager for all chats; with a contact it
		// is added only to an open chat, otherwise it is just stored for switchContact or
		// createChat to use.
		if(contact == null){
			try {
				chatManager.addMessageListener(mMessageListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else if(mMessageListener!=null && chat!=null){
			try {
				chat.addMessageListener(mMessageListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	private IMessageListener messageListener = null;
	private GroupMsgListener groupMsgListener = null;
	
	public IChat getChat() {
		return chat;
	}

	public IChatManager getChatManager() {
		return chatManager;
	}

	public Contact getContact() {
		return contact;
	}

	public boolean isBound() {
		return bound;
	}

	/**
	 * Each call replaces the target and callback; a contact already resolved is kept because
	 * onConnected only looks one up when none is cached.
	 */
	public void connect(int groupId,String kidString,DoneCallback baseChatListener){
		this.groupId = groupId;
		this.kidString = kidString ;
		this.chatListener = baseChatListener;
		if(!this.bound){
			Intent it = ConnectKMsgObject.getKmsgServiceIntent();
			// Falls back to an implicit intent with the service action when the connection holds
			// no service intent.
			if(it == null){
				it = new Intent();
				it.setAction("com.message.service.KMsgService");
			}
			// bound records whether binding was accepted; onConnected runs later from the
			// ServiceConnection callback.
			this.bound = context.bindService(it, serviceConnection, Service.BIND_AUTO_CREATE);
		}else{
			onConnected();
		}
	}
	
	public void disconnect(){
		// Steps are in separate try blocks so a failure in one still lets the chat be destroyed
		// and the service unbound.
		try {
			if(chat != null){
				chat.setOpen(false);
				chat.removeMessageListener(messageListener);
			}
			if(chatManager != null){
				chatManager.removeMessageListener(messageListener);
				chatManager.removeChatCreationListener(chatManagerListener);
			}
		} catch (RemoteException e) {
			LogUtils.e(e.getMessage()+"");
		}
		try {
			// The broad catch also covers a chat manager that was never set.
			chatManager.destroyChat(chat);
		} catch (Exception e) {
			LogUtils.e(e.getMessage()+"");
		}
		if(this.bound){
			try {
				this.context.unbindService(serviceConnection);
			} catch (Exception e) {
			}
		}
		try {
			ConnectKMsgObject kmsgObject = ConnectKMsgObject.getInstance(null);
			kmsgObject.removeGroupMsgListener(groupMsgListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onConnected(){
		try{
			// Requires facade, which onServiceConnected sets before calling this.
			chatManager = facade.getChatManager();
			// No kid and group 0 means no target: listen to the manager for all chats rather than
			// opening one.
			if(kidString == null&&groupId==0){
				if(chatManager != null){
					chatManager.addMessageListener(messageListener);
					ConnectKMsgObject kmsgObject = ConnectKMsgObject.getInstance(null);
					kmsgObject.addGroupMsgListener(groupMsgListener);
					chatListener.onDone();
				}
			}else{
				if(contact==null && chatManager!=null){
					contact = chatManager.getContact(kidString, groupId);
				}
				// On this path onDone is not called; Reconnect is given no callback.
				if( (chatManager==null || contact==null)){
					ConnectKMsgObject kmsgObject = ConnectKMsgObject.getInstance(null);
					if(kmsgObject != null){
						LogUtils.d("__________________get kmsgObject reconnect");
						kmsgObject.Reconnect(null);
					}
				}else{
					chatManager.addChatCreationListener(chatManagerListener);
					switchContact(contact);
					//以下回调
					chatListener.onDone();
				}
			}
		}catch(RemoteException ex){
			LogUtils.e(ex.getMessage()+"");
		}
	}
	
	/**
	 * Closes the previous chat, then reuses the manager's chat for the contact, or creates one
	 * with the listener attached. An existing chat also gets its notification cleared. Finally the
	 * contact is refreshed from the manager, keeping the passed one when the lookup returns null.
	 */
	private void switchContact(Contact contact) throws RemoteException{
		if(this.chat!= null){
			this.chat.setOpen(false);
			this.chat.removeMessageListener(messageListener);
		}
		if(contact != null){
			this.chat = this.chatManager.getChat(contact);
			if(this.chat == null){
				// createChat receives the field, which equals the parameter when called from
				// onConnected.
				this.chat = this.chatManager.createChat(this.contact,messageListener);
				this.chat.setOpen(true);
			}else{
				this.chat.setOpen(true);
				this.chat.addMessageListener(messageListener);
				ConnectKMsgObject kmsgObject = ConnectKMsgObject.getInstance(null);
				kmsgObject.addGroupMsgListener(groupMsgListener);
				this.chatManager.deleteChatNotification(chat);
			}
			this.contact = this.chatManager.getContact(contact.getKID(), contact.getGroupId());
			if(this.contact == null){
				this.contact = contact;
			}
		}
	}
	/**
	 * 发送消息
	 * 
	 * @param kMessage
	 */
	public void sendMessage(KMessage kMessage) {
		try {
			// Creates and opens a chat on demand when none is held.
			if(this.chat == null){
				this.chat = this.chatManager.createChat(contact,messageListener);
				this.chat.setOpen(true);
			}
			this.chat.sendMessage(kMessage);
		} catch (RemoteException ex) {
			LogUtils.e(ex.getMessage()+"");
			ex.printStackTrace();
		}
	}
	/**
	 * 创建 text message
	 * 
	 * @param text
	 * @return
	 */
	public KMessage createTextMessage(String text){
		// Type 1; a nonzero group id addresses the group, otherwise the contact's kid, e.g. group
		// 0 with kid "abc" sets the destination kid "abc".
		KMessage msgToSend = KMessage.createKMsg(1);
		if(this.contact.getGroupId() != 0){
			msgToSend.setGroupId(this.contact.getGroupId());
		}else{
			msgToSend.setDesKid(this.contact.getKID());
		}
		msgToSend.setMsgBody(text);
		try {
			String kidStr = this.chatManager.getUserKid();
			msgToSend.setSrcKid(kidStr);
			int uiid = this.storage.saveMessage(msgToSend,true,"",0);
			// Only a positive id from saveMessage is set on the message; on failure the message is
			// still returned.
			if(uiid>0){
				msgToSend.setUIMsgId(uiid);
			}
		} catch (RemoteException ex) {
			LogUtils.e(ex.getMessage()+"");
			ex.printStackTrace();
		}
		return msgToSend;
	}
	/**
	 * 创建 loacation message
	 * @param lat
	 * @param lng
	 * @return
	 */
	public KMessage createLocationMessage(double lat,double lng){
		// Type 5, with body "lat,lng", e.g. 31.2 and 121.5 give "31.2,121.5".
		KMessage msgToSend = KMessage.createKMsg(5);
		if(this.contact.getGroupId() != 0){
			msgToSend.setGroupId(this.contact.getGroupId());
		}else{
			msgToSend.setDesKid(this.contact.getKID());
		}
		msgToSend.setMsgBody(""+lat+","+lng);
		try {
			String kidStr = this.chatManager.getUserKid();
			msgToSend.setSrcKid(kidStr);
			int uiid = this.storage.saveMessage(msgToSend,true,"",0);
			if(uiid>0){
				msgToSend.setUIMsgId(uiid);
			}
		} catch (RemoteException ex) {
			LogUtils.e(ex.getMessage()+"");
			ex.printStackTrace();
		}
		return msgToSend;
	}
	/**
	 * 创建 media message
	 * @param type
	 * @param filepath
	 * @return
	 */
	public KMessage createMediaMessage(int type,String filepath){
		// Null when the file is missing or cannot be read, and that null is returned to the
		// caller.
		ServerMessage msgToSend = buildFileMessage(filepath, type);
		if(msgToSend ==null){
			return null;
		}else{
			if(contact.getGroupId() != 0){
				msgToSend.setGroupId(contact.getGroupId());
			}else{
				msgToSend.setDesKid(contact.getKID());
			}
			try {
				// Type 2 sends the whole file Base64 encoded as the extend message; type 4 sends a
				// 60 by 60 thumbnail, built with argument 3, encoded the same way.
				if (msgToSend.getMsgType() == 2){
					ImageEncoder fEncoder = new ImageEncoder();
					String base64 = fEncoder.encodeFile(msgToSend.getAttachPath());						
					msgToSend.setExtendMsg(base64);
				}else if(msgToSend.getMsgType() == 4){
					ThumbnailLoader thumbnailLoader = new ThumbnailLoader();
					Bitmap thumbnail = ThumbnailLoader.createThumbnail(msgToSend.getAttachPath(), 
							60,60, 3);
					ImageEncoder fEncoder = new ImageEncoder();
					String base64 =  fEncoder.encodeBitmap(thumbnail); 
					msgToSend.setExtendMsg(base64);
				}				
				String kidStr = this.chatManager.getUserKid();
				msgToSend.setSrcKid(kidStr);
				// Passes 256 where text and location messages pass 0.
				int uiid = this.storage.saveMessage(msgToSend,true,"",256);
				if(uiid>0){
					msgToSend.setUIMsgId(uiid);
				}
			} catch (RemoteException e) {
				LogUtils.e(e.getMessage()+"");
				// Unlike the text and location creators, a remote failure here returns null
				// instead of the message.
				return null;
			}
		}
		return msgToSend;
	}
	/**
	 * build 发送的 extend meesage 
	 * 
	 * @param filename
	 * @param type
	 * @return
	 */
	public ServerMessage buildFileMessage(String filename,int type){
		// Streams the file in 8192-byte chunks into an MD5 digest, so a 20000-byte file reads
		// 8192, 8192 and 3616 bytes and records size 20000. The hex digest becomes the message
		// body along with the path and size.
		File f = new File(filename);
		if (!f.exists()) {
			return null;
		}else{
			try {
				// Command 114 with the caller's type; setCmd then sets the same command.
				ServerMessage  message =ServerMessage.createServerMsgByCmd(114, type);
				message.setCmd(114);
				MessageDigest digester = MessageDigest.getInstance("MD5");
				FileInputStream fin = new FileInputStream(f);
				byte[] bytes = new byte[8192];
				int byteCount;
				int fileSize = 0;
				// 通过流读取计算MD5，防止大文件读入内存		
				while ((byteCount = fin.read(bytes)) > 0) {
					fileSize += byteCount;
					digester.update(bytes, 0, byteCount);
				}
				if (byteCount > 0) {// finalize the length read in
					fileSize += byteCount;
				}
				//强制计算hash
				byte[] hash = digester.digest();
				fin.close();
				
				String CRC = StringUtils.encodeHex(hash);
				System.out.print(CRC);
				message.setMsgBody(CRC);
				message.setAttachPath(filename);
				message.setFileSize(fileSize);
				return message;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				// A missing MD5 algorithm becomes an unchecked exception; every other failure is
				// logged and ends in the null return.
				throw new RuntimeException("Huh, MD5 should be supported?", e);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private final IChatManagerListener chatManagerListener = new ChatManagerListener();
	private final class ChatServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Stored before onConnected, which reads it.
			facade = IKMsgFacade.Stub.asInterface(service);
			onConnected();
		}

		public void onServiceDisconnected(ComponentName name) {
			try{
				if(chatManager != null){
					chatManager.removeChatCreationListener(chatManagerListener);
				}
			}catch (RemoteException ex) {
				LogUtils.e(ex.getMessage()+"");
			}
			// Clears binding state so the next connect binds again; connect overwrites groupId and
			// kidString, and contact becomes null so it is looked up afresh.
			bound = false;
			facade = null;
			chat = null;
			chatManager = null;
			groupId = 0;
			kidString = "";
			contact =null;
		}
	}
	private class ChatManagerListener extends IChatManagerListener.Stub{
		public ChatManagerListener() {
		}
		@Override
		public void chatCreated(IChat chat, boolean locally){
			// Only chats created remotely are handled; one whose participant kid equals the
			// contact's kid replaces the current chat, gets the listeners and has its notification
			// cleared.
			if(!locally){
				try{
					final String contactJid = contact.getKID();
					final String chatJid = chat.getParticipant().getKID();
					if(chatJid.equals(contactJid)){
						if(ChatConnection.this.chat != null){
							ChatConnection.this.chat.setOpen(false);
							ChatConnection.this.chat.removeMessageListener(messageListener);
						}
						ChatConnection.this.chat = chat;
						ChatConnection.this.chat.setOpen(true);
						ChatConnection.this.chat.addMessageListener(messageListener);
						
						ConnectKMsgObject kmsgObject = ConnectKMsgObject.getInstance(null);
						if(groupMsgListener!=null){
							kmsgObject.addGroupMsgListener(groupMsgListener);
						}
						chatManager.deleteChatNotification(ChatConnection.this.chat);
					}
				}catch (RemoteException ex){
					LogUtils.e("A remote exception occurs during the creation of a chat",ex);
				}
			}
		}
	}
}
