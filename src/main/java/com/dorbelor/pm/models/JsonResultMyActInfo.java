/*
 * Wraps JsonMyActInfoData as data with the JsonStatus fields; data starts null.
 */
package com.dorbelor.pm.models;

public class JsonResultMyActInfo extends JsonStatus {
	private JsonMyActInfoData data;

	public JsonMyActInfoData getData() {
		return data;
	}

	public void setData(JsonMyActInfoData data) {
		this.data = data;
	}
}
