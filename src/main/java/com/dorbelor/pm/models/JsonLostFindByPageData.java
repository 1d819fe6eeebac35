/*
 * One page of LostFind entries plus the CommentUser records they refer to, on top of the
 * JsonStatus fields. Both lists start empty, and the int total stays 0 when the response omits it.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

public class JsonLostFindByPageData extends JsonStatus {
	private ArrayList<CommentUser> users = new ArrayList<CommentUser>();
	private ArrayList<LostFind> list = new ArrayList<LostFind>();
	private int total;

	public ArrayList<CommentUser> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<CommentUser> users) {
		this.users = users;
	}

	public ArrayList<LostFind> getList() {
		return list;
	}

	public void setList(ArrayList<LostFind> list) {
		this.list = list;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
