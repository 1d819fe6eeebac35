/*
 * Friend sync reply: the update and delete payload together with its timestamp.
 */
package com.dorbelor.pm.models;

/**
 * 好友增量同步：{timestamp, data:{update, del}}，timestamp 下次请求时带上
 */
public class JsonFriendList {
	/**
	 * A plain long; this class neither saves nor compares it.
	 */
	private long timestamp;
	private JsonFriend data = new JsonFriend();

	public long getTimestamp() { return timestamp; }

	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

	public JsonFriend getData() { return data; }

	public void setData(JsonFriend data) { this.data = data; }
}
