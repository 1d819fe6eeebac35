/*
 * Wraps JsonMyClubActInfoData as data with the JsonStatus fields; data starts null until set.
 */
package com.dorbelor.pm.models;

public class JsonResultMyClubActInfo extends JsonStatus {
	private JsonMyClubActInfoData data;

	public JsonMyClubActInfoData getData() {
		return data;
	}

	public void setData(JsonMyClubActInfoData data) {
		this.data = data;
	}
}
