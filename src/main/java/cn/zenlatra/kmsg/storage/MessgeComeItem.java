/*
 * Holds one arrived-message row: its message id, app id and target string.
 */
package cn.zenlatra.kmsg.storage;

public class MessgeComeItem {
	public long msgId;
	public int appId;
	public String kid;
}
