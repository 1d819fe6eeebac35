/*
 * Wraps a JsonActDetailList as data with the JsonStatus fields; data starts null.
 */
package com.dorbelor.pm.models;

public class JsonResultActDetailList extends JsonStatus {
	private JsonActDetailList data;

	public JsonActDetailList getData() {
		return data;
	}

	public void setData(JsonActDetailList data) {
		this.data = data;
	}
}
