/*
 * Image attachment message, type 2, whose content string is the thumbnail size as "WIDTHxHEIGHT"
 * and whose thumbnail data travels in the KMessage extend field, read on receipt and set again on
 * send.
 */
package com.message.data;

import cn.zenlatra.kmsg.service.KMessage;

import com.message.util.tools.CGSize;

public class ImageMessage extends AttachedMessage {

	public CGSize thumbSize;
	public String thumbData;
	
	public ImageMessage() {
		type = 2;
	}

	@Override
	public String getDataExtension() {
		return "png";
	}

	@Override
	public String getThumbExtension() {
		return "png";
	}
	
	@Override
	public void parseKMessage(KMessage message) {
		super.parseKMessage(message);
		thumbData = message.getExtendMsg();
	}

	@Override
	public void parseContent(String content) {
		thumbSize = parseImageHint(content);
	}

	/**
	 * thumbSize must already be set, for example by parseContent, or this throws
	 * NullPointerException.
	 */
	@Override
	public String buildContent() {
		return Integer.toString(thumbSize.width) + "x"
				+ Integer.toString(thumbSize.height);
	}

	@Override
	public KMessage buildSendMessage() {
		KMessage message = buildSendMessage(type);
		message.setExtendMsg(thumbData);
		return message;
	}
}
