/*
 * Group-member sync reply: the update and delete payload together with its timestamp.
 */
package com.dorbelor.pm.models;

/**
 * 群成员增量同步：{timestamp, data:{update, del}}，timestamp 下次请求时带上
 */
public class JsonGroupMemberList {
	/**
	 * A plain long; this class does not keep it between replies.
	 */
	private long timestamp;
	private JsonGroupMember data = new JsonGroupMember();

	public long getTimestamp() { return timestamp; }

	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

	public JsonGroupMember getData() { return data; }

	public void setData(JsonGroupMember data) { this.data = data; }
}
