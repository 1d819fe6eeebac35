/*
 * Friend payload split into an update list and a del list. Each list starts empty, so a response
 * missing either key still yields a list that can be iterated.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

public class JsonFriend extends JsonStatus {

	private ArrayList<Friend> update = new ArrayList<Friend>();
	private ArrayList<Friend> del = new ArrayList<Friend>();

	public ArrayList<Friend> getUpdate() {
		return update;
	}

	public void setUpdate(ArrayList<Friend> update) {
		this.update = update;
	}

	public ArrayList<Friend> getDel() {
		return del;
	}

	public void setDel(ArrayList<Friend> del) {
		this.del = del;
	}

}
