/*
 * Immutable wrapper holding one KMessage, set once at construction.
 */
package com.message.service;

import cn.zenlatra.kmsg.service.KMessage;

/**
 * 服务里保存的一条消息
 */
public class Message {
	private final KMessage message;

	public Message(KMessage message) {
		this.message = message;
	}
}
