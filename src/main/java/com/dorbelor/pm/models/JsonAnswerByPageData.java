/*
 * One page of answers to a question, with the users who posted them and the total number of
 * answers.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

/**
 * 问题的回答（分页）
 */
public class JsonAnswerByPageData {
	/**
	 * Users arrive as their own list beside the answers, so each answer's poster has to be looked
	 * up in this list.
	 */
	private ArrayList<CommentUser> users = new ArrayList<CommentUser>();
	private ArrayList<Answer> list = new ArrayList<Answer>();
	/**
	 * The total counts all answers, not only this page's list.
	 */
	private int total;

	public ArrayList<CommentUser> getUsers() { return users; }

	public void setUsers(ArrayList<CommentUser> users) { this.users = users; }

	public ArrayList<Answer> getList() { return list; }

	public void setList(ArrayList<Answer> list) { this.list = list; }

	public int getTotal() { return total; }

	public void setTotal(int total) { this.total = total; }
}
