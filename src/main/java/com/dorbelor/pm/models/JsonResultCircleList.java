/*
 * Wraps a JsonCircleList as data with the JsonStatus fields; data starts null.
 */
package com.dorbelor.pm.models;

public class JsonResultCircleList extends JsonStatus {
	private JsonCircleList data;

	public JsonCircleList getData() {
		return data;
	}

	public void setData(JsonCircleList data) {
		this.data = data;
	}

}
