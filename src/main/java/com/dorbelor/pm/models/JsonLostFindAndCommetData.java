/*
 * Payload for one LostFind together with its comments and the CommentUser records they refer to,
 * on top of the JsonStatus fields. users, lostFind and coments start as empty objects, so a
 * response missing any of them still yields non-null values. total is a plain int that stays 0
 * when absent.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

public class JsonLostFindAndCommetData extends JsonStatus {
	private ArrayList<CommentUser> users = new ArrayList<CommentUser>();
	private LostFind lostFind = new LostFind();
	private ArrayList<LostFindComent> coments = new ArrayList<LostFindComent>();
	private int total;

	public ArrayList<CommentUser> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<CommentUser> users) {
		this.users = users;
	}

	public LostFind getLostFind() {
		return lostFind;
	}

	public void setLostFind(LostFind lostFind) {
		this.lostFind = lostFind;
	}

	public ArrayList<LostFindComent> getComents() {
		return coments;
	}

	public void setComents(ArrayList<LostFindComent> coments) {
		this.coments = coments;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
