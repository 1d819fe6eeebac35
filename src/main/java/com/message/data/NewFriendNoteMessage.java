/*
 * Plain-text note message that sets type 1; its content is the text itself, sent and received
 * unchanged as the KMessage body.
 */
package com.message.data;

import cn.zenlatra.kmsg.service.KMessage;

public class NewFriendNoteMessage extends BaseMessage {

	public String text;
	public int totalHeight;

	public NewFriendNoteMessage() {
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
		KMessage message = new KMessage(1, mUIId, from);
		message.setMsgBody(text);
		message.setGroupId(groupId);
		message.setSrcKid(to);
		return message;
	}


	/**
	 * Returns the same value as buildContent.
	 */
	public String getMsgBody()
	{
		return text;
	}

	@Override
	public void parseKMessage(KMessage message) {
		fillFromKMessage(message);
		text = message.getMsgBody();
	}

}
