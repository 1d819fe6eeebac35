/*
 * Wraps a single Group as data; it stays null until set.
 */
package com.dorbelor.pm.models;

public class JsonResultGroup extends JsonStatus {
	private Group data;

	public Group getData() {
		return data;
	}

	public void setData(Group data) {
		this.data = data;
	}

}
