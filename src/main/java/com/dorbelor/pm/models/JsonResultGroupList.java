/*
 * Wraps a JsonGroupList as data, starting as an empty instance rather than null.
 */
package com.dorbelor.pm.models;

public class JsonResultGroupList extends JsonStatus {
	private JsonGroupList data = new JsonGroupList();

	public JsonGroupList getData() {
		return data;
	}

	public void setData(JsonGroupList data) {
		this.data = data;
	}

}
