/*
 * Wraps one SchoolMessage as data with the JsonStatus fields; it stays null until set.
 */
package com.dorbelor.pm.models;

public class JsonResultSchoolMsgDetail extends JsonStatus {
	private SchoolMessage data;

	public SchoolMessage getData() {
		return data;
	}

	public void setData(SchoolMessage data) {
		this.data = data;
	}

}
