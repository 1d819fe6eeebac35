/*
 * Wraps a JsonResultCircleUserList as data with the JsonStatus fields; data starts null.
 */
package com.dorbelor.pm.models;

public class JsonResultCircleUser extends JsonStatus {
	private JsonResultCircleUserList data;

	public JsonResultCircleUserList getData() {
		return data;
	}

	public void setData(JsonResultCircleUserList data) {
		this.data = data;
	}

}
