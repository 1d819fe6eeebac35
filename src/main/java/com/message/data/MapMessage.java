/*
 * Location message, type 5, whose body is "latitude, longitude" text parsed by parseMapHint;
 * cacheBitmap and isNetworking are held for callers and not touched here.
 */
package com.message.data;

import android.graphics.Bitmap;

import cn.zenlatra.kmsg.service.KMessage;

import com.message.util.tools.LocationCoordinate2D;

public class MapMessage extends BaseMessage {

	public LocationCoordinate2D coordinate; 
	public Bitmap cacheBitmap;
	public boolean isNetworking;
	
	public MapMessage(){
		type = 5;
	}

	public void parseKMessage(KMessage message) {
		super.fillFromKMessage(message);
		String content = message.getMsgBody();
		coordinate = parseMapHint(content);
	}
	
	public void parseContent(String content) {
		coordinate = parseMapHint(content);
	}
	
	public String buildContent() {
		return coordinate.latitude + ", " + coordinate.longitude;
	}
	
	/**
	 * Builds a type-5 KMessage from mUIId and from, with the coordinate text as body, so
	 * coordinate must be non-null.
	 */
	public KMessage buildSendMessage() {
		KMessage message = new KMessage(5, mUIId, from);
		message.setMsgBody(buildContent());
		message.setGroupId(groupId);
		message.setSrcKid(to);
		return message;
	}
}
