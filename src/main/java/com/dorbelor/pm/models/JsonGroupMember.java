/*
 * GroupMember payload split into an update list and a del list, on top of the JsonStatus fields.
 * Each list starts empty, so a missing key still gives an iterable list.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

public class JsonGroupMember extends JsonStatus {
	private ArrayList<GroupMember> update = new ArrayList<GroupMember>();
	private ArrayList<GroupMember> del = new ArrayList<GroupMember>();

	public ArrayList<GroupMember> getUpdate() {
		return update;
	}

	public void setUpdate(ArrayList<GroupMember> update) {
		this.update = update;
	}

	public ArrayList<GroupMember> getDel() {
		return del;
	}

	public void setDel(ArrayList<GroupMember> del) {
		this.del = del;
	}

}
