/*
 * Message holding the KMessage body as content; its constructor sets no type.
 */
package com.message.data;

import cn.zenlatra.kmsg.service.KMessage;

public class XMLContentMessage extends BaseMessage {
	public String content;

	@Override
	public void parseKMessage(KMessage msg) {
		fillFromKMessage(msg);
		
		content = msg.getMsgBody();
	}
	
	public String getMsgBody() {
		return content;
	}
}
