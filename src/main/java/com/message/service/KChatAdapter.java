package com.message.service;

import android.os.Environment;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import cn.zenlatra.kmsg.service.KMessage;
import cn.zenlatra.kmsg.service.ServerMessage;
import cn.zenlatra.kmsg.utils.ZLog;

import com.message.net.KMsgException;
import com.message.service.aidl.IChat;
import com.message.service.aidl.IMessageListener;
import com.message.storage.ChatMessageStorage;
import com.message.uidata.Chat;
import com.message.uidata.MessageListener;
import com.message.util.tools.SortedList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class KChatAdapter extends IChat.Stub {
    private final Chat adaptee;
    private final ComparatorMsgByCreated<KMessage> comparator = new ComparatorMsgByCreated<KMessage>();
    private final List<KMessage> messages = new SortedList<KMessage>(
            new LinkedList<KMessage>(), comparator);
    private final RemoteCallbackList<IMessageListener> listeners = new RemoteCallbackList<IMessageListener>();
    private final Contact participant;
    private final MsgListener msgListener = new MsgListener();
    ChatMessageStorage storage;
    private int groupId;
    private boolean group;
    private String myKid;
    private boolean msgDataLoaded;
    private boolean open;
    private int unreadCount;

    private boolean history;
    private File historyPath;

    private String accountUser;
    ZLog logger;

    public KChatAdapter(Chat chat, String mAccountUserName, int groupid) {
        adaptee = chat;
        participant = new Contact(chat.getKid(), groupid);
        msgDataLoaded = false;
        adaptee.addMessageListener(msgListener);
        storage = ChatMessageStorage.getInstance(null);
        myKid = mAccountUserName;
        group = groupId > 0;
        this.groupId = groupid;

        logger = ZLog.getDefaultLog(null);
        String msgkid = participant.getKID();
        List<KMessage> msgs = storage.loadMessages(myKid, msgkid, groupId, 0, 50);
        if (msgs != null && msgs.size() > 0) {
            messages.addAll(msgs);
        }
        unreadCount = storage.getUnreadCount(myKid, msgkid, groupId);
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public boolean isLoadedMsgData() {
        return msgDataLoaded;
    }

    @Override
    public void loadMsgData(List<KMessage> msgList) {
        if (!msgDataLoaded) {
            msgDataLoaded = true;
            if (msgList != null) {
                messages.addAll(msgList);
            }
        }
    }


    public Contact getParticipant() throws RemoteException {
        participant.setUnreadMsg(unreadCount);
        return participant;
    }

    public void sendMessage(KMessage message) throws RemoteException {
        participant.setLastMsgDate(message.getMsgTime());
        KMessage encrypted = encrypt(message);
        try {
            adaptee.sendMessage(encrypted);
        } catch (KMsgException e) {
            e.printStackTrace();
        }

        storeMessage(encrypted);
    }

    public void sendMessageState(long msgId, int state) throws RemoteException {
        try {
            synchronized (messages) {
                int size = messages.size();
                KMessage kmsg;
                for (int i = 0; i < size; i++) {
                    kmsg = messages.get(i);
                    if (kmsg.getMsgId() == msgId) {
                        kmsg.setStatus(state);
                        break;
                    }
                }
            }
            adaptee.sendMessageState(msgId, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendServerMsg(ServerMessage message) throws RemoteException {
        try {
            adaptee.sendServerMsg(message);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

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

    public Chat getAdaptee() {
        return adaptee;
    }

    public void setOpen(boolean isOpen) {
        this.open = isOpen;
        if (isOpen) {//此会话是打开状态，未读消息为0
            unreadCount = 0;
        }
        String buddy = participant.getKID();
        storage.updateUnreadCount(myKid, buddy, participant.getGroupId(),
                0);
        if (participant != null) {
            participant.setUnreadMsg(0);
        }
    }

    public boolean isOpen() {
        return open;
    }

    public List<KMessage> getMessages() throws RemoteException {
        if (messages == null || messages.size() == 0) {
            String msgkid = participant.getKID();
            List<KMessage> msgs = storage.loadMessages(myKid, msgkid, groupId, 0, 50);
            if (msgs != null && msgs.size() > 0) {
                messages.addAll(msgs);
            }
            unreadCount = storage.getUnreadCount(myKid, msgkid, groupId);
        }
        synchronized (messages) {
            return Collections.unmodifiableList(messages);
        }

    }

    public void deleteMsg(int uiid) throws RemoteException {
        synchronized (messages) {
            int size = messages.size();
            KMessage kmsg;
            for (int i = 0; i < size; i++) {
                kmsg = messages.get(i);
                if (kmsg.getUIMsgId() == uiid) {
                    messages.remove(kmsg);
                    break;
                }
            }
        }

        storage.deleteMessage(uiid);
    }

    public void clearMsg() {
        messages.clear();
    }

    public void deleteMsgs(IntHash delMsgObjs) throws RemoteException {
        final Hashtable<Integer, Integer> delMsgs = delMsgObjs.getHashtable();
        synchronized (messages) {
            final ArrayList<KMessage> delKMsgs = new ArrayList<KMessage>();
            int size = messages.size();
            KMessage kmsg;
            for (int i = 0; i < size; i++) {
                kmsg = messages.get(i);
                if (delMsgs.containsKey(kmsg.getUIMsgId())) {
                    delKMsgs.add(kmsg);
                }
            }
            size = delKMsgs.size();
            for (int i = 0; i < size; i++) {
                kmsg = delKMsgs.get(i);
                messages.remove(kmsg);
                storage.deleteMessage(kmsg.getUIMsgId());
            }
        }
    }

    private void storeMessage(KMessage msg) {

        if (msg.getMsgBody() == null) {
            return;
        }

        if (messages.size() == 50) {
            messages.remove(0);
        }
        long msgId = msg.getMsgId();
        int msgListSize = messages.size();
        for (int i = 0; i < msgListSize; i++) {
            if (msgId == messages.get(i).getMsgId()) {
                break;
            }
            if (i == msgListSize - 1) {
                messages.add(msg);
            }
        }

        if (!isOpen()) {
            unreadCount++;
        }
        String buddy = participant.getKID();
        storage.updateUnreadCount(myKid, buddy, participant.getGroupId(),
                unreadCount);

        if (participant != null) {
            participant.setUnreadMsg(unreadCount);
        }

        if ("".equals(msg.getMsgBody()) || msg.getMsgBody() == null) {
            return;
        }

        saveHistoryIfMounted(msg);

    }


    public void saveHistory(KMessage msg, String contactName) {
        getHistoryPath();
    }

    public void setHistory(boolean isHisory) {
        this.history = isHisory;
    }

    public boolean getHistory() {
        return this.history;
    }

    public void setAccountUser(String accountUser) {
        this.accountUser = accountUser;
    }

    public String getAccountUser() {
        return accountUser;
    }

    public void setHistoryPath(File historyPath) {
        this.historyPath = historyPath;
    }

    public File getHistoryPath() {
        return historyPath;
    }

    private void saveHistoryIfMounted(KMessage message) {
        String state = Environment.getExternalStorageState();
        if (history && Environment.MEDIA_MOUNTED.equals(state)) {
            saveHistory(message, accountUser);
        }
    }

    // No encryption is applied; the message is passed through unchanged.
    private KMessage encrypt(KMessage unencrypted) {
        return unencrypted;
    }

    public int getUnreadMessageCount() throws RemoteException {
        return unreadCount;
    }

    public void setUnreadMessageCount(int mUnreadMsgCount)
    throws RemoteException {
        this.unreadCount = mUnreadMsgCount;
    }

    private class MsgListener implements MessageListener {

        public void AttachUpLoad(int uiId, int per, String mUrl, String sn) {

            try {
                final int n = listeners.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    try {
                        final IMessageListener listener = listeners.getBroadcastItem(i);
                        if (listener != null) {
                            try {
                                listener.AttachUpLoad(uiId, per, mUrl, sn);
                            } catch (RemoteException e) {
                                Log.w("ChatAdapter", "Error while diffusing message to listener", e);
                                continue;
                            }
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            listeners.finishBroadcast();
        }

        public void processMessage(Chat chat, KMessage message) {
            Log.d("ChatAdapter", "new msg " + message.getMsgBody());
            if (logger != null) {
                logger.writeLog("ChatAdapter", "new msg form:" + message.getSrcKid() + " to：" + message.getDesKid()
                        + "\ncontent:" + message.getMsgBody());
            }
            storeMessage(message);
            final int n = listeners.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    final IMessageListener listener = listeners.getBroadcastItem(i);
                    if (listener != null) {
                        try {
                            listener.processMessage(KChatAdapter.this, message);
                        } catch (RemoteException e) {
                            Log.w("ChatAdapter", "Error while diffusing message to listener", e);
                            continue;
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                    break;
                }
            }
            listeners.finishBroadcast();
        }

        public void BindMsgId(int uiId, long msgId, long time) {
            if (logger != null) {
                logger.writeLog("ChatAdapter", "BindMsgId " + "uiid:" + uiId + "Msgid:" + msgId);
            }
            try {
                final int n = listeners.beginBroadcast();
                for (int i = 0; i < n; i++) {
                    final IMessageListener listener = listeners.getBroadcastItem(i);
                    if (listener != null) {
                        try {
                            listener.BindMsgId(uiId, msgId, time);
                        } catch (RemoteException e) {
                            Log.w("ChatAdapter", "Error while diffusing message to listener", e);
                            continue;
                        }
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            listeners.finishBroadcast();
        }

        public void MsgStateChange(long msgId, int uiId, int state) {
            if (logger != null) {
                logger.writeLog("ChatAdapter", "MsgStateChange " + "uiid:" + uiId + "Msgid:" + msgId + " state:" + state);
            }
            final int n = listeners.beginBroadcast();

            for (int i = 0; i < n; i++) {
                try {
                    final IMessageListener listener = listeners.getBroadcastItem(i);

                    try {
                        listener.MsgStateChange(KChatAdapter.this, msgId, uiId, state);
                    } catch (RemoteException e) {
                        String message = e.getMessage();
                        Log.w("ChatAdapter", message);
                        continue;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

            }
            listeners.finishBroadcast();
        }

    }

    private static class ComparatorMsgByCreated<T> implements Comparator<T> {
        public int compare(T t1, T t2) {
            final KMessage c1 = (KMessage) t1;
            final KMessage c2 = (KMessage) t2;
            if (c1.isGroupMsg() || c1.isGroupMsg()) {
                if (c1.getMsgTime() < c2.getMsgTime()) {
                    return -1;
                } else if (c1.getMsgTime() != c2.getMsgTime()) {
                    return 1;
                }
                return 0;
            } else {
                if (c1.getMsgId() == c2.getMsgId()) {
                    Log.d("ChatAdapter", "c1.getMsgId() == c2.getMsgId()");
                    return 0;
                }
                if (c1.getUIMsgId() < 0) {
                    Log.d("ChatAdapter", "<0" + c1.getUIMsgId() + " " + c2.getUIMsgId());
                    return 1;
                }
                if (c1.getUIMsgId() < c2.getUIMsgId()) {
                    Log.d("ChatAdapter", "-1" + c1.getUIMsgId() + " " + c2.getUIMsgId());
                    return -1;
                }
                Log.d("ChatAdapter", "1" + c1.getUIMsgId() + " " + c2.getUIMsgId());
                return 1;
            }
        }
    }
}
