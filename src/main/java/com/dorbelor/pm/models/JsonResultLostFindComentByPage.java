/*
 * Envelope around JsonLostFindComentByPageData, which also extends JsonStatus, so both levels
 * carry status fields; data starts as an empty instance, not null.
 */
package com.dorbelor.pm.models;

public class JsonResultLostFindComentByPage extends JsonStatus {
	private JsonLostFindComentByPageData data = new JsonLostFindComentByPageData();

	public JsonLostFindComentByPageData getData() {
		return data;
	}

	public void setData(JsonLostFindComentByPageData data) {
		this.data = data;
	}

}
