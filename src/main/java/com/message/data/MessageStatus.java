/*
 * Status codes for a message's progress; initWithMessage sets STATUS_CREATE.
 */
package com.message.data;

public class MessageStatus {
	public static final int STATUS_CREATE = 0;
	public static final int STATUS_UPLOAD_SUCCESS = 1;
	public static final int STATUS_SUCCESS = 2;
	public MessageStatus() {
	}

}
