/*
 * Integer constants for message kinds 0 to 5, -1 for unknown, and their count; BaseMessage.getType
 * returns MESSAGE_MYPOS for "map" and MESSAGE_UNKNOW for unrecognized names.
 */
package com.message.data;

public class MessageType {
	public static final int MESSAGE_TEXT = 0;
	public static final int MESSAGE_IMAGE = 1;
	public static final int MESSAGE_AUDIO = 2;
	public static final int MESSAGE_VIDEO = 3;
	public static final int MESSAGE_VCARD = 4;
	public static final int MESSAGE_MYPOS = 5;

	public static final int MESSAGE_UNKNOW = -1;

	//MessageCell类型数量
	public static final int MESSAGE_TYPE_COUNT = 6;

	public MessageType() {
	}

}
