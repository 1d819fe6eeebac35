/*
 * Envelope around JsonLostFindAndCommetData, which also extends JsonStatus, so both levels carry
 * status fields; data starts as an empty instance.
 */
package com.dorbelor.pm.models;

public class JsonResultLostFindAndCommet extends JsonStatus {
	private JsonLostFindAndCommetData data = new JsonLostFindAndCommetData();

	public JsonLostFindAndCommetData getData() {
		return data;
	}

	public void setData(JsonLostFindAndCommetData data) {
		this.data = data;
	}

}
