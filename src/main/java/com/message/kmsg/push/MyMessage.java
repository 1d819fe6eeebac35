/*
 * Mutable holder for one message: an integer type with a descriptive string, the body text, a
 * time, sender, recipient and message id, each read and written through its own getter and setter,
 * with no validation.
 */
package com.message.kmsg.push;

public class MyMessage {
	private int type;
	private String typeDesString;
	private String msg;
	/**
	 * time and msgid are boxed Long values, so they stay null until set, unlike type, which
	 * defaults to 0.
	 */
	private Long time;
	private String from;
	private String to;
	private Long msgid;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeDesString() {
		return typeDesString;
	}

	public void setTypeDesString(String typeDesString) {
		this.typeDesString = typeDesString;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public Long getMsgid() {
		return msgid;
	}

	public void setMsgid(Long msgid) {
		this.msgid = msgid;
	}

}
