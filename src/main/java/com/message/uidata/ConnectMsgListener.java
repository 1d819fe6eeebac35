/*
 * Callbacks a message connection makes into its listener: incoming messages, group lists, unread
 * counts, server-id binding, state changes and upload results.
 */
package com.message.uidata;

import cn.zenlatra.kmsg.service.GroupMsgList;
import cn.zenlatra.kmsg.service.KMessage;

public interface ConnectMsgListener {

    boolean NewMessageCome(KMessage newMsg, boolean bPush);

    boolean GroupMsgCome(GroupMsgList msgs, int count);

    boolean GroupMsgCount(int groupId, int count);

    void BindMsgId(int uiId, long msgId, long time, int groupSubid);

    void MsgStateChange(long msgId, int uiid, int state);

    void AttachUpLoad(int uiid, int version, String upUrl, String crypt);
}
