/*
 * Process-local callbacks for network state, login end, kmsg state, upgrade notices and
 * authentication result. None of them returns a value.
 */
package com.message.net;

/**
 * 连接与登录的监听器（进程内，IConnectListener 之外还有网络状态）
 */
public interface ConnectListener {
	public void NetStateChange(int state);

	public void LoginEnd(int endType, String userId, String kid, String auth, String type, long ruid);

	public void KMsgStateChange(int state);

	public void KMsgUpgrade(int upgradeType, String url, String upgradeNotes);

	public void AuthEnd(boolean success, String kid);
}
