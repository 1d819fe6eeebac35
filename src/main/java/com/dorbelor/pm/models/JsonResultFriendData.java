/*
 * Wraps a JsonFriendList as data, pre-filled with an empty instance rather than null.
 */
package com.dorbelor.pm.models;

public class JsonResultFriendData extends JsonStatus {
	private JsonFriendList data = new JsonFriendList();

	public JsonFriendList getData() {
		return data;
	}

	public void setData(JsonFriendList data) {
		this.data = data;
	}

}
