/*
 * Wraps a single Team as data; it stays null until set.
 */
package com.dorbelor.pm.models;

public class JsonResultTeam extends JsonStatus {
	private Team data;

	public Team getData() {
		return data;
	}

	public void setData(Team data) {
		this.data = data;
	}

}
