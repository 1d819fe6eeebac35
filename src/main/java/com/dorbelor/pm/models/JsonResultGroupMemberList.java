/*
 * Wraps a JsonGroupMemberList as data with the JsonStatus fields, starting as an empty instance
 * rather than null.
 */
package com.dorbelor.pm.models;

public class JsonResultGroupMemberList extends JsonStatus {
	private JsonGroupMemberList data = new JsonGroupMemberList();

	public JsonGroupMemberList getData() {
		return data;
	}

	public void setData(JsonGroupMemberList data) {
		this.data = data;
	}

}
