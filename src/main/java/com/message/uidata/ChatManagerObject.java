/*
 * Routes callbacks from a KMsgConnection to per-conversation Chat objects and mirrors message
 * events into ChatMessageStorage. The constructor registers the object as the connection's
 * ConnectMsgListener, so incoming messages, server-id bindings, state changes and upload results
 * all arrive through the overridden callbacks. Chats live in chatsByKid under a conversation key.
 * kidByUiId maps a local UI message id to that key; it is filled by sendMessage and
 * sendServerMessage so later callbacks for that id reach the right Chat. Each new chat is
 * announced to the registered ChatManagerListeners.
 */
package com.message.uidata;

import android.os.RemoteException;
import android.util.Log;

import cn.zenlatra.kmsg.data.KID;
import cn.zenlatra.kmsg.service.GroupMsgList;
import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.service.ServerMessage;
import cn.zenlatra.kmsg.utils.ZLog;

import com.message.data.ReturnMessageResult;
import com.message.kmsg.ConnectKMsgObject;
import com.message.net.KMsgConnection;
import com.message.storage.ChatMessageStorage;
import com.message.util.collections.ReferenceMap;
import com.message.util.tools.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatManagerObject implements ConnectMsgListener {

    private static String sessionSalt = StringUtils.randomString(5);

    private static long counter = 0L;

    /**
     * BindMsgId, MsgStateChange and sendMessageState call this without a null check, so it must be
     * set before they run; AttachUpLoad fills it from ChatMessageStorage.getInstance(null) when
     * still null.
     */
    ChatMessageStorage messageStorage = null;

    public void setChatMessageStorage(ChatMessageStorage store) {
        messageStorage = store;
    }

    ZLog log;

    /**
     * Keyed by the peer's kid string for one-to-one chats, or by "_" plus the group id for group
     * chats (group 42 gives "_42"); the synchronized wrapper makes each single get or put atomic.
     */
    private Map<String, Chat> chatsByKid = Collections.synchronizedMap(new ReferenceMap<String, Chat>(0, 2));

    /**
     * Lets BindMsgId, MsgStateChange and AttachUpLoad find the chat of a message this object sent.
     */
    private Map<Integer, String> kidByUiId = Collections.synchronizedMap(new ReferenceMap<Integer, String>(0, 2));

    /**
     * Iteration works on a snapshot, so listeners may add or remove listeners while being
     * notified.
     */
    private Set<ChatManagerListener> chatListeners = new CopyOnWriteArraySet<ChatManagerListener>();

    private KMsgConnection connection;

    public ChatManagerObject(KMsgConnection connection) {
        this.connection = connection;
        // Registration happens before log is assigned; every log write checks log for null.
        this.connection.addMessageListener(this);

        log = ZLog.getDefaultLog(null);
    }

    /**
     * Routes an upload result to the chat of message uiid. When version is 0 and both upUrl and
     * crypt are null, the stored message's id is first set to -2, with time and group sub-id 0.
     * Routing uses kidByUiId only, with no fallback lookup in storage.
     */
    @Override
    public void AttachUpLoad(int uiid, int version, String upUrl, String crypt) {
        if (version == 0 && upUrl == null && crypt == null) {
            if (messageStorage == null)
                messageStorage = ChatMessageStorage.getInstance(null);
            messageStorage.updateMsgId(uiid, -2, 0, 0);
        }

        String kid = kidByUiId.get(uiid);
        if (log != null) {
            log.writeLog("ChatManagerObject", "AttachUpLoad " + kid + " uiid = " + uiid + " version = " +  version +" "+upUrl);
        }
        if (kid != null) {
            Chat chat = chatsByKid.get(kid);
            if (chat != null) {
                chat.dispatchAttachUpLoad(uiid, version,upUrl, crypt);
            }
        }
    }

    /**
     * Stores the group's unread count for the current user's kid when a storage instance exists,
     * and returns true in every case.
     */
    @Override
    public boolean GroupMsgCount(int groupId, int count) {
        ChatMessageStorage chatMessageStorage = ChatMessageStorage.getInstance(null);
        if (chatMessageStorage != null) {
            String myKidStr = connection.getUserKid();
            chatMessageStorage.updateGroupUnreadCount(myKidStr, groupId, count);
        }
        return true;
    }

    /**
     * Reports group message lists as handled without processing them.
     */
    @Override
    public boolean GroupMsgCome(GroupMsgList msgs, int groupId) {
        return true;
    }

    /**
     * A state change goes on to messageStorage and the chat only when UpdateMsgState returns more
     * than 0; if getInstance returns null, bValid stays true and it goes on anyway. The chat key
     * comes from kidByUiId, else from storage via loadMessageKid, which covers messages not sent
     * through this object or ids dropped by clearData.
     */
    @Override
    public void MsgStateChange(long msgId, int uiid,  int state) {

        ChatMessageStorage chatMessageStorage = ChatMessageStorage.getInstance(null);
        boolean bValid = true; 
        if (chatMessageStorage != null) {
            if (chatMessageStorage.UpdateMsgState(msgId, uiid, state) <= 0)
                bValid = false;
        }
        if (bValid) {
            messageStorage.updateMessageStatus(uiid, state);
            String kid = kidByUiId.get(uiid);
            if (kid != null) {
                Chat chat = chatsByKid.get(kid);
                if (chat != null) {
                    chat.dispatchMsgStateChange(msgId, uiid, state);
                }
            } else {
                if (messageStorage != null) {
                    kid = messageStorage.loadMessageKid(uiid);
                    if (kid != null) {
                        Chat chat = chatsByKid.get(kid);
                        if (chat != null) {
                            chat.dispatchMsgStateChange(msgId,uiid, state);
                        }
                    }
                }
            }
        }
    }

    /**
     * Persists server id, time and group sub-id under the UI id, then finds the chat as
     * MsgStateChange does; groupSubid is not passed on to the chat.
     */
    @Override
    public void BindMsgId(int uiId, long msgId, long time, int groupSubid) {
        messageStorage.updateMsgId(uiId, msgId, time, groupSubid);

        String kid = kidByUiId.get(uiId);
        if (kid != null) {
            Chat chat = chatsByKid.get(kid);
            if (chat != null) {
                chat.dispatchBindMsgId(uiId, msgId, time);
            }
        } else {
            if (messageStorage != null) {
                kid = messageStorage.loadMessageKid(uiId);
                if (kid != null) {
                    Chat chat = chatsByKid.get(kid);
                    if (chat != null) {
                        chat.dispatchBindMsgId(uiId, msgId, time);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the message was saved and dispatched to a chat; push deliveries are
     * refused before any work.
     */
    @Override
    public boolean NewMessageCome(KMessage newMsg, boolean bPush) {
        if (bPush) {
            return false;
        }
        if (log != null) {
            log.writeLog("ChatManagerObject", "NewMessageCome "+ newMsg.getSrcKid()+" "+ newMsg.getDesKid()+" "+newMsg.getMsgBody());
        }
        String tokid = newMsg.getSrcKid();

        KID kid = new KID(tokid);

        // 获取自己的kid

        String myKidStr = connection.getUserKid();

        KID myKid = new KID(myKidStr);

        // A sender from another app is kept only when its appId4 equals the connection's connect
        // app id, and its kid is then rebuilt under this user's appId4. Example: own appId4 7,
        // sender 9, connect id 9 gives source KID(7, senderUser, senderExtend) and destination the
        // own kid; with connect id 8 the message is dropped.
        if (myKid.getAppId4() != kid.getAppId4()) {
            if (kid.getAppId4() != connection.getConnectAppId()) {
                if (log != null) {
                    log.writeLog("ChatManagerObject", "error myKid.getAppId4() != kid.getAppId4() " + myKid.getAppId4() + " " + kid.getAppId4());
                }
                Log.d("ChatManagerObject", "myKid.getAppId4() != kid.getAppId4() " + myKid.getAppId4() + " " + kid.getAppId4());
                return false;
            } else {
                KID tempKID = new KID(myKid.getAppId4(), kid.getUserId(), kid.getExtend());
                newMsg.setSrcKid(tempKID.toString());
                newMsg.setDesKid(myKidStr);
                tokid = tempKID.toString();
            }
        }

        // msgid 判断
        ChatMessageStorage chatMessageStorage = ChatMessageStorage.getInstance(null);
        if (chatMessageStorage != null) {
            // Every type other than 15 is recorded by server id; a result of 0 or less from
            // InserMsgIdCome means the id was seen before and the message is dropped. With
            // m_bSendOut set, the source kid is passed as mykid; otherwise the destination is.
            if (newMsg.getMsgType() != 15) {
                long msgid = newMsg.getMsgId();
                int groupid = newMsg.getGroupId();
                long time = newMsg.getMsgTime();
                String mykid, msgkid;
                if (newMsg.m_bSendOut) {
                    mykid = newMsg.getSrcKid();
                    msgkid = newMsg.getDesKid();
                } else {
                    mykid = newMsg.getDesKid();
                    msgkid = newMsg.getSrcKid();
                }
                if (chatMessageStorage.InserMsgIdCome(msgid, mykid, msgkid, groupid, time) <= 0) {
                    if (log != null) {
                        log.writeLog("ChatManagerObject", "msgId is same " + newMsg.getMsgId());
                    }
                    return false;
                }
            }
        }
        boolean bFilter = false;
        ConnectKMsgObject kmsgObject = ConnectKMsgObject.getInstance(null);
        if (kmsgObject != null) {
            bFilter = kmsgObject.isFilterUser();
        }

        if (log != null) {
            log.writeLog("ChatManagerObject", "msgId is to " + kid.debugString()+" "+ newMsg.getMsgBody());
        }
        // With user filtering on, a destination in another app is rejected when the original
        // sender's appId4 equals the connect app id. A destination whose user id differs from the
        // own one is saved and reported to the server with state 20, but it is not dispatched and
        // false is returned.
        if (bFilter) {
            String srckid = newMsg.getDesKid();

            KID SrcKid = new KID(srckid);

            if (myKid.getAppId4() != SrcKid.getAppId4()) {
                if (kid.getAppId4() == connection.getConnectAppId()) {
                    if (log != null) {
                        log.writeLog("ChatManagerObject", "error myKid.getAppId4() != kid.getAppId4() " + myKid.getAppId4() + " " + kid.getAppId4());
                    }
                    Log.d("ChatManagerObject", "myKid.getAppId4() != kid.getAppId4() " + myKid.getAppId4() + " " + kid.getAppId4());
                    return false;
                }
            }
            if (myKid.getUserId() != SrcKid.getUserId())
            {
                if (log != null) {
                    log.writeLog("ChatManagerObject", "error myKid.getUserId()!=SrcKid.getUserId()||myKid.getDid()!=SrcKid.getDid()" + myKid.getAppId4() + " " + kid.getAppId4());
                }
                try {
                    int uiid = chatMessageStorage.saveMessage(newMsg, false, "", 20);
                    newMsg.setUIMsgId(uiid);
                    connection.sendMessageState(newMsg.getMsgId(), 20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }
        // Group messages are saved with state 30 and go to the chat keyed "_" plus the group id,
        // which is created when absent; this path reports no state to the server.
        if (newMsg.isGroupMsg()) {
            try {
                int uiid = chatMessageStorage.saveMessage(newMsg, false, "", 30);
                newMsg.setUIMsgId(uiid);
                String key = "_" + Integer.toString(newMsg.getGroupId());
                Chat chat = chatsByKid.get(key);
                if (chat != null) {
                    chat.dispatchMessage(newMsg);
                } else {
                    chat = createChat(key, newMsg.getGroupId());
                    if (chat != null)
                        chat.dispatchMessage(newMsg);
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (tokid != null) {
                try {
                    
                    // A type-15 message is saved, merged into its source message by
                    // handleReturnMessage, and then the copy reloaded by server id is dispatched.
                    // Any other message is saved with state 30 and state 30 is reported to the
                    // server.
                    if(newMsg.getMsgType()==15){
                        
                        int uiid = chatMessageStorage.saveMessage(newMsg, false, "", 30);
                        newMsg.setUIMsgId(uiid);  
                        handleReturnMessage(newMsg);
                        newMsg=chatMessageStorage.loadMessageByServerMsgid(newMsg.m_msgId);
                        
                    }else{
                        
                        int uiid = chatMessageStorage.saveMessage(newMsg, false, "", 30);
                        newMsg.setUIMsgId(uiid);
                        connection.sendMessageState(newMsg.getMsgId(), 30);
                    }
                    // 单聊
                    Chat chat = chatsByKid.get(tokid);
                    if (chat != null) {
                        chat.dispatchMessage(newMsg);
                    } else {
                        // The first message from a peer with no chat creates one with group id 0
                        // and notifies the listeners before dispatch.
                        Chat chat1 = createChat(tokid, 0);
                        if (chat1 != null)
                            chat1.dispatchMessage(newMsg);
                    }
                    
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when tokid is null, or when saving or dispatching threw.
        return false;
    }

    /**
     * Parses the operation id with ReturnMessageResult.FormatReturnMessage and loads the stored
     * message with that id. It copies the incoming body's "msgReturnResult" value into that
     * message's JSON body and writes the body back under its UI id; a JSON error skips the write.
     */
    private void handleReturnMessage(KMessage message) {
        
        if(message.getMsgType()==15){
            ChatMessageStorage chatMessageStorage = ChatMessageStorage.getInstance(null);
            ReturnMessageResult returnMessageResult=ReturnMessageResult.FormatReturnMessage(message);
            KMessage sourceKmsg=chatMessageStorage.loadReturnMessageByOperationId(returnMessageResult.getOperationId());
            try {
                JSONObject sourceJsonObject=new JSONObject(sourceKmsg.getMsgBody());
                sourceJsonObject.put("msgReturnResult", new JSONObject(message.getMsgBody()).get("msgReturnResult"));
                chatMessageStorage.updateMessageBody(sourceKmsg.getUIMsgId(), sourceJsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listeners and the connection registration stay, so later messages create chats again and
     * state callbacks fall back to storage lookups.
     */
    public void clearData() {
        chatsByKid.clear();
        kidByUiId.clear();
    }

    public String getUserKid() {
        return connection.getUserKid();
    }

    /**
     * put replaces any chat already under the same key; listeners are then notified on the calling
     * thread.
     */
    private Chat createChatInternal(String kid, int groupid, boolean createdLocally) {
        Chat chat = new Chat(this, kid, groupid);
        chatsByKid.put(kid, chat);

        for (ChatManagerListener listener : chatListeners) {
            listener.chatCreated(chat, createdLocally);
        }
        return chat;
    }

    /**
     * Creates a new {@link Chat} with a specified user or group and notifies the
     * chat listeners.
     * 
     * @param kid the user the chat is with.
     * @param groupid the group ID, or 0 for a one-to-one chat.
     * @return the created chat.
     */
    public Chat createChat(String kid, int groupid) {
        {
            return createChatInternal(kid, groupid, false);
        }
    }

    /**
     * Creates a new {@link Chat} with a message received from the remote user.
     *
     * @param msg the message whose sender the chat is with.
     * @return the created chat.
     */
    public Chat createChat( KMessage  msg) {
        // Keys the chat by the message's source kid and uses the message's group id.
        String  userKid = msg.getSrcKid();
        
        boolean bFilter = false;
        ConnectKMsgObject kmsgObject = ConnectKMsgObject.getInstance(null);
        if (kmsgObject != null) {
            bFilter = kmsgObject.isFilterUser();
        }

        return createChatInternal(userKid, msg.getGroupId(), false);
    }

    /**
     * Adds a new listener for {@link Chat} creation events.
     * 
     * @param listener a listener to add.
     */
    public void addChatListener(ChatManagerListener listener) {
        chatListeners.add(listener);
    }

    /**
     * Removes a listener for {@link Chat} creation events.
     * 
     * @param listener a listener to remove.
     */
    public void removeChatListener(ChatManagerListener listener) {
        chatListeners.remove(listener);
    }

    /**
     * Returns an unmodifiable collection of all of the listeners registered with this ChatManager.
     * 
     * @return a collection of chat listeners.
     */
    public Collection<ChatManagerListener> getChatListeners() {
        return Collections.unmodifiableCollection(chatListeners);
    }

    /**
     * Delivers a locally created message to the given chat's message listeners.
     * 
     * @param chat the chat to send the message to.
     * @param message the message.
     */
    public void deliverMessage(Chat chat, KMessage message) {
        chat.dispatchMessage(message);
    }

    /**
     * The UI id to destination kid mapping is stored before the send, so the callbacks for this
     * message can find the chat even if SendMessage throws. The source is set to the current
     * user's kid.
     */
    void sendMessage(Chat chat, KMessage message) throws RemoteException {
        String fromKid = connection.getUserKid();

        int uiid = message.getUIMsgId();
        String toKid = message.getDesKid();

        kidByUiId.put(uiid, toKid);

        message.setSrcKid(fromKid);

        if (log != null) {
            log.writeLog("ChatManagerObject", "sendMessage from:"+ message.getSrcKid()+" to:"+ message.getDesKid() +" content:"+ message.getMsgBody());
        }
        connection.SendMessage(message);
    }

    /**
     * The local status changes by server id before the remote call, so it stays changed even if
     * that call throws RemoteException.
     */
    public void sendMessageState(long msgId, int state) throws RemoteException {
        if (log != null) {
            log.writeLog("ChatManagerObject", "sendMessageState msgId "+msgId+" state:"+ state);
        }
        Log.d("ChatManagerObject", "sendMessageState msgId "+msgId+" state:"+ state);
        messageStorage.updateMessageStatusByServerMsgId(msgId, state);
        connection.sendMessageState(msgId, state);
    }

    /**
     * Group messages map to "_" plus the group id, so their callbacks reach the group chat.
     */
    void sendServerMessage(Chat chat, ServerMessage message) throws RemoteException {
        String toKid = message.getDesKid();

        int uiid = message.getUIMsgId();
        if (message.isGroupMsg()) {
            kidByUiId.put(uiid, "_" + message.getGroupId());
        } else {
            kidByUiId.put(uiid, toKid);
        }

        String fromKid = connection.getUserKid();
        message.setSrcKid(fromKid);
        if (log != null) {
            log.writeLog("ChatManagerObject", "sendServerMsg cmd "+message.getCmd()+" from:"+ message.getSrcKid()+" to:"+ message.getDesKid() +" content:"+ message.getMsgBody());
        }
        Log.d("ChatManagerObject", "sendServerMsg cmd "+message.getCmd()+" from:"+ message.getSrcKid()+" to:"+ message.getDesKid() +" content:"+ message.getMsgBody());
        connection.SendServerMessage(message);
    }


}
