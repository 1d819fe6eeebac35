/*
 * Per-chat callbacks: delivered messages, plus server-id binding, state changes and upload results
 * for messages identified by UI id.
 */
package com.message.uidata;

import cn.zenlatra.kmsg.service.KMessage;

public interface MessageListener {

    void processMessage(Chat chat, KMessage message);

    void BindMsgId(int uiId, long msgId, long time);

    void MsgStateChange(long realMsgId, int msgId, int state);

    void AttachUpLoad(int uiid, int version, String upUrl, String crypt);
}
