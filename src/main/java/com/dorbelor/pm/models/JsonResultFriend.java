/*
 * Wraps a single Friend as data; it stays null until set.
 */
package com.dorbelor.pm.models;

public class JsonResultFriend extends JsonStatus {
	private Friend data;

	public Friend getData() {
		return data;
	}

	public void setData(Friend data) {
		this.data = data;
	}

}
