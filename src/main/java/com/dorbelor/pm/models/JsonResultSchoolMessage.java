/*
 * Wraps a SchoolMessageList as data with the JsonStatus fields; data starts null.
 */
package com.dorbelor.pm.models;

public class JsonResultSchoolMessage extends JsonStatus {
	private SchoolMessageList data;

	public SchoolMessageList getData() {
		return data;
	}

	public void setData(SchoolMessageList data) {
		this.data = data;
	}
}
