/*
 * Type-13 message whose body is passed through unchanged as text, both when parsing a KMessage and
 * when building one to send.
 */
package com.message.data;

import cn.zenlatra.kmsg.service.KMessage;

public class TeacherMessage extends BaseMessage {

	public String text;
	
	public int totalHeight;
	
	public TeacherMessage() {
		type = 13;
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
		KMessage msg = new KMessage(13, mUIId, from);
		msg.setMsgBody(text);
		return msg;
	}
	
	public String getMsgBody() {
		return text;
	}

	/// ============================================ 真正接口返回消息中提取出需要的数据 
	@Override
	public void parseKMessage(KMessage msg) {
		fillFromKMessage(msg);
		text = msg.getMsgBody();
	}
}
