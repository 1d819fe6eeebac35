/*
 * Wraps one CricleNotice as data, pre-filled with an empty instance so getData returns non-null
 * until it is set.
 */
package com.dorbelor.pm.models;

public class JsonCircleNoticeDetail extends JsonStatus {
	private CricleNotice data = new CricleNotice();

	public CricleNotice getData() {
		return data;
	}

	public void setData(CricleNotice data) {
		this.data = data;
	}

}
