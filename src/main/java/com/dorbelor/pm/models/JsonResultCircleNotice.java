/*
 * Wraps a JsonCircleNoticeList as data next to the JsonStatus fields; data starts null.
 */
package com.dorbelor.pm.models;

public class JsonResultCircleNotice extends JsonStatus {
	private JsonCircleNoticeList data;

	public JsonCircleNoticeList getData() {
		return data;
	}

	public void setData(JsonCircleNoticeList data) {
		this.data = data;
	}

}
