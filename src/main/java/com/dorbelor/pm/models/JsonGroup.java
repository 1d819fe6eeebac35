/*
 * Group payload split into an update list and a del list. Each list starts empty, so a response
 * missing either key still yields a list that can be iterated.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

public class JsonGroup extends JsonStatus {

	private ArrayList<Group> update = new ArrayList<Group>();
	private ArrayList<Group> del = new ArrayList<Group>();

	public ArrayList<Group> getUpdate() {
		return update;
	}

	public void setUpdate(ArrayList<Group> update) {
		this.update = update;
	}

	public ArrayList<Group> getDel() {
		return del;
	}

	public void setDel(ArrayList<Group> del) {
		this.del = del;
	}

}
