package com.message.uidata;

import android.os.RemoteException;

import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.service.ServerMessage;

import com.message.net.KMsgException;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Chat {

    private ChatManagerObject chatManager;

    private final Set<MessageListener> listeners = new CopyOnWriteArraySet<MessageListener>();

    private boolean group;

    private String groupKey;

    private int groupId;

    private String kid;

    Chat(ChatManagerObject chatManager, String toKid, int groupid) {
        this.chatManager = chatManager;
        this.kid = toKid;
        this.groupId = groupid;
        if (this.groupId > 0) {
            group = true;
            groupKey = "_" + Integer.toString(groupid);
        } else {
            group = false;
        }
    }

    public int getGroupId() {
        return groupId;
    }

    public boolean isGroup() {
        return group;
    }

    public String getKid() {
        return kid;
    }

    public void sendMessage(String text) throws KMsgException {
        KMessage message = KMessage.createKMsg(1);
        message.setGroupId(groupId);
        message.setMsgBody(text);
        try {
            chatManager.sendMessage(this, message);
        } catch (RemoteException remoteException) {
        }
    }

    public void sendMessage(KMessage message) throws KMsgException {
        message.setDesKid(kid);
        message.setGroupId(groupId);
        try {
            chatManager.sendMessage(this, message);
        } catch (RemoteException remoteException) {
        }
    }

    public void sendMessageState(long msgId, int state) throws KMsgException {
        try {
            chatManager.sendMessageState(msgId, state);
        } catch (RemoteException remoteException) {
        }
    }

    /**
     * Sends a server message within this chat. The message's group ID is set
     * to the chat's group ID; send errors are ignored.
     * 
     * @param message the message to send.
     */
    public void sendServerMsg(ServerMessage message) throws RemoteException {
        try {
            message.setGroupId(groupId);
            chatManager.sendServerMessage(this, message);
        } catch (RemoteException remoteException) {
        }
    }

    /**
     * Adds a message listener that will be notified of new messages in this
     * chat.
     * 
     * @param listener a message listener.
     */
    public void addMessageListener(MessageListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Removes a message listener.
     * 
     * @param listener a chat message listener.
     */
    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns an unmodifiable collection of all of the listeners registered with this Chat.
     * 
     * @return a collection of message listeners.
     */
    public Collection<MessageListener> getListeners() {
        return Collections.unmodifiableCollection(listeners);
    }

    void dispatchMessage(KMessage message) {
        for (MessageListener listener : listeners) {
            listener.processMessage(this, message);
        }
    }

    void dispatchBindMsgId( int uiId ,long msgId, long time)
    {
        for (MessageListener listener : listeners) {
            listener.BindMsgId(uiId,msgId,time);
        }
    }
    void dispatchAttachUpLoad( int uiid,int version, String upUrl, String crypt) {
        for (MessageListener listener : listeners) {
            listener.AttachUpLoad( uiid ,version,upUrl,crypt);
        }
    }
    
    void dispatchMsgStateChange( long realMsgId, int msgId,  int state ) {
        for (MessageListener listener : listeners) {
            listener.MsgStateChange(realMsgId,msgId,state);
        }
    }
    
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Chat)) {
            return false;
        }
        return this.kid.equals(((Chat) obj).getKid());
    }

}
