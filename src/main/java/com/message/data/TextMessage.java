/*
 * Plain type-1 text message: the body is stored in text, and a KMessage built for sending also
 * carries groupId and uses to as the source id.
 */
package com.message.data;

import cn.zenlatra.kmsg.service.KMessage;

/**
 * 文本消息
 */
public class TextMessage extends BaseMessage {
    public String text;
    public int totalHeight;

    public TextMessage() {
        type = 1;
    }

    @Override
    public void parseContent(String content) {
        text = content;
    }

    @Override
    public String buildContent() {
        return text;
    }

    @Override
    public KMessage buildSendMessage() {
        KMessage msg = new KMessage(1, mUIId, from);
        msg.setMsgBody(text);
        msg.setGroupId(groupId);
        // The recipient field to is sent as srcKid.
        msg.setSrcKid(to);

        return msg;
    }
    
    public String getMsgBody() {
    	return text;
    }
    
    @Override
    public void parseKMessage(KMessage msg) {
    	fillFromKMessage(msg);
    	text = msg.getMsgBody();
    }
}
