/*
 * Envelope around JsonLostFindByPageData, which also extends JsonStatus, so both levels carry
 * status fields; data starts as an empty instance.
 */
package com.dorbelor.pm.models;

public class JsonResultLostFindByPage extends JsonStatus {
	private JsonLostFindByPageData data = new JsonLostFindByPageData();

	public JsonLostFindByPageData getData() {
		return data;
	}

	public void setData(JsonLostFindByPageData data) {
		this.data = data;
	}

}
