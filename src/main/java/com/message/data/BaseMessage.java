/*
 * Base for chat message types. It holds the routing, timing, type and status fields that the
 * subclasses share, and static helpers that map between numeric type codes, type names and
 * subclass names. Other helpers parse the content hints of image, audio and map messages.
 * Subclasses override parseContent, buildContent, buildSendMessage and parseKMessage; the base
 * versions assert and then do nothing or return null. Received messages copy their header fields
 * through fillFromKMessage before a subclass decodes the body.
 */
package com.message.data;

import android.util.Log;

import cn.zenlatra.kmsg.service.KMessage;

import com.message.util.tools.CGSize;
import com.message.util.tools.LocationCoordinate2D;

import java.util.Date;

public class BaseMessage {
	public String from;
	public String to;
	public Date time;
	
	public int groupId;
	public boolean bSendOut;

	public int type;
	public long msgId;
	public int mUIId;

	public int status;

	public boolean showTime;
	public boolean error;
	
	public BaseMessage() {
	}
	
	public void setShowTime(boolean bshow) {
		this.showTime = bshow;
	}

	/**
	 * Resets status to STATUS_CREATE and turns time display on; to, type, groupId and the ids keep
	 * whatever values they already had.
	 */
	public void initWithMessage(String f, Date t) {
		from = f;
		time = t;
		status = MessageStatus.STATUS_CREATE;
		showTime = true;
	}

	public void parseContent(String hint) {
		assert false;
	}

	public String buildContent() {
		assert false;
		return null;
	}

	public KMessage buildSendMessage() {
		assert false;
		return null;
	}
	
	public void parseKMessage(KMessage message) {
		assert false;
	}
	
	/**
	 * Copies only the header fields, leaving body decoding to the caller; getMsgTime goes to new
	 * Date(long), so it is read as epoch milliseconds.
	 */
	protected void fillFromKMessage(KMessage message) {
		from = message.getSrcKid();
		to = message.getDesKid();
		type = message.getMsgType();
		mUIId = message.getUIMsgId();
		msgId = message.getMsgId();
		status = message.getStatus();
		bSendOut = message.isSendOut();
		groupId = message.getGroupId();
		time = new Date(message.getMsgTime());
	}

	/**
	 * Returns a fixed 17, not derived from the codes handled by the switches below.
	 */
	public static int getAllTypeCount() {
		int allType = 17;
		return allType;
	}
	
	/**
	 * Only codes 2 to 6 and 13 have names, so text (1) is not named; any other code fails the
	 * assertion when assertions are enabled and otherwise returns an empty string.
	 */
	public static String getTypeString(int type) {
		switch (type) {
		case 2:
			return "image";
		case 3:
			return "audio";
		case 4:
			return "video";
		case 6:
			return "vcard";
		case 5:
			return "map";
		case 13:
			return "teacher";
		default:
			assert false;
			return "";
		}
	}

	/**
	 * Inverse of getTypeString for the five media names; "teacher" or any other string gives
	 * MESSAGE_UNKNOW (-1), and a null argument throws NullPointerException from equals.
	 */
	public static int getType(String type) {
		if (type.equals("image")) {
			return 2;
		} else if (type.equals("audio")) {
			return 3;
		} else if (type.equals("video")) {
			return 4;
		} else if (type.equals("vcard")) {
			return 6;
		}  else if (type.equals("map")) {
			return MessageType.MESSAGE_MYPOS;
		}
		else { 
			return MessageType.MESSAGE_UNKNOW;
		}
	}

	/**
	 * Maps a type code to a fully qualified subclass name, for example 9 gives HtmlMessage because
	 * 8, 9 and 10 share it; an unmapped code such as 13 returns null once the assertion is passed
	 * or disabled.
	 */
	public static String getMessageClassName(int type) {
		String className = null;
		if (type == 1) {
			className = "com.message.data.TextMessage";
		} else if (type == 2) {
			className = "com.message.data.ImageMessage";
		} else if (type == 3) {
			className = "com.message.data.AudioMessage";
		} else if (type == 4) {
			className = "com.message.data.VideoMessage";
		} else if (type == 6) {
			className = "com.message.data.ContactMessage";
		} else if (type == 5) {
			className = "com.message.data.MapMessage";
		} else if (type == 8||type==9||type==10) {
			className = "com.message.data.HtmlMessage";
		} else if (type == 14) {
			className = "com.message.data.ReturnMessage";
		} else if (type == 15) {
			className = "com.message.data.ReturnMessageResult";
		} else if (type == 16) {
			className = "com.message.data.NewFriendNoteMessage"; 
		} else {
			assert false;
		}

		return className;
	}
	
	/**
	 * Expects "WIDTHxHEIGHT": "120 x 80" splits into "120 " and " 80", which trim to a 120 by 80
	 * size; a piece count other than two or a non-numeric piece falls back to 60 by 60.
	 */
	public static CGSize parseImageHint(String hint) {
		String[] sizeList = hint.split("x");
		if(sizeList.length != 2) {
			return new CGSize(60, 60);
		} else {
			try {
				int width = Integer.parseInt(sizeList[0].trim());
				int height = Integer.parseInt(sizeList[1].trim());
				CGSize size = new CGSize(width, height);
				return size;
			}
			catch(NumberFormatException ex) {
				Log.e("BaseMessage", "parseImageHint error!");
				ex.printStackTrace();
			}
		}
		return new CGSize(60, 60);
	}
	
	/**
	 * Parses the trimmed hint, so " 15 " gives 15; unparseable text logs an error and yields 0.
	 */
	public static int parseAudioHint(String hint) {
		try {
			int duration = Integer.parseInt(hint.trim());
			return duration;
		}
		catch(NumberFormatException ex) {
			Log.e("BaseMessage", "parseAudioHint error!");
			ex.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Expects "lat,lng", the form MapMessage.buildContent writes: "31.2, 121.5" trims back to 31.2
	 * and 121.5, while malformed input gives 0.0, 0.0.
	 */
	public static LocationCoordinate2D parseMapHint(String hint) {
		String[] sizeList = hint.split(",");
		if(sizeList.length != 2) {
			return new LocationCoordinate2D(0.0, 0.0);
		} else {
			try {
				double latitude = Double.parseDouble(sizeList[0].trim());
				double longitude = Double.parseDouble(sizeList[1].trim());
				LocationCoordinate2D coordinate = new LocationCoordinate2D(latitude, longitude);
				return coordinate;
			}
			catch(NumberFormatException ex) {
				Log.e("BaseMessage", "parseMapHint error!");
				ex.printStackTrace();
			}
		}
		return new LocationCoordinate2D(0.0, 0.0);
	}
	
}
