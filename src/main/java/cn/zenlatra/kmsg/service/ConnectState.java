/*
 * Holds plain int codes for connection progress, send results and message receive filters. Nothing
 * here keeps the codes unique, so callers can tell them apart only by value.
 */
package cn.zenlatra.kmsg.service;

public class ConnectState {
	// 状态定义
	public static final int STATE_UNINIT = 2;
	public static final int STATE_INITED = 3;
	public static final int STATE_APP_SUCCESS = 4; // 应用成功到达
	public static final int STATE_USER_VERIFY_SUCCESS = 5;  // 用户验证成功
	/**
	 * Shares the value 5 with STATE_USER_VERIFY_SUCCESS, so the two compare equal.
	 */
	public static final int ACTION_SUCCESS = 5;
	public static final int CONNECT_ERROR_VERIFY = 6; //连接服务器验证失败
	public static final int CONNECT_ERROR_NET = 7;  // 连接服务器网络出错
	public static final int CONNECT_NET_DISCONNECT = 16;  // 断网检测
	public static final int CONNECT_NET_CONNECT_BEGIN = 17; // 开始尝试连接
	public static final int CONNECT_NET_CONNECT_END = 18; // 连接服务器的结束
	public static final int CONNECT_NET_CONNECT_CLOSE = 19; // 连接服务器的关闭
	public static final int CONNECT_NET_ERROR = 20; // 连接服务器的出错
	
	/**
	 * Send results: zero means the message was sent, and a negative value gives the reason it was
	 * not.
	 */
	public static final int SEND_MSG_SUCCESS = 0;  //发送成功
	public static final int SEND_MSG_ERROR_NOT_INIT = -1;  //发送失败，MQ没建好
	public static final int SEND_MSG_ERROR_NOT_VERIFY = -2;  //连接服务器验证失败
	
	/**
	 * Values that select which kind of message is received.
	 */
	public static final int MSG_RECIEVE_TYPE_ALL = 0;  //接受所有的消息
	public static final int MSG_RECIEVE_TYPE_USER = 1;  //接受用户的消息
	public static final int MSG_RECIEVE_TYPE_PUSH = 2;  //接受推送的消息

}
