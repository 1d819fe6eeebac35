/*
 * Wraps one ActDetailInfo as data alongside the JsonStatus fields; data starts null.
 */
package com.dorbelor.pm.models;

public class JsonResultActDetailInfo extends JsonStatus {
	private ActDetailInfo data;

	public ActDetailInfo getData() {
		return data;
	}

	public void setData(ActDetailInfo data) {
		this.data = data;
	}

}
