/*
 * Group sync reply: the update and delete payload together with its timestamp.
 */
package com.dorbelor.pm.models;

/**
 * 群组增量同步：{timestamp, data:{update, del}}，timestamp 下次请求时带上
 */
public class JsonGroupList {
	/**
	 * A plain long; nothing here stores it.
	 */
	private long timestamp;
	private JsonGroup data = new JsonGroup();

	public long getTimestamp() { return timestamp; }

	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

	public JsonGroup getData() { return data; }

	public void setData(JsonGroup data) { this.data = data; }
}
