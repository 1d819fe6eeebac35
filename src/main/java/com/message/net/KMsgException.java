package com.message.net;

/**
 * 连接、登录出错时抛出
 */
public class KMsgException extends Exception {
}
