/*
 * Wraps JsonAnswerByPageData with the JsonStatus fields; data starts as an empty instance, not
 * null.
 */
package com.dorbelor.pm.models;

public class JsonResultAnswerByPage extends JsonStatus {
	private JsonAnswerByPageData data = new JsonAnswerByPageData();

	public JsonAnswerByPageData getData() {
		return data;
	}

	public void setData(JsonAnswerByPageData data) {
		this.data = data;
	}

}
