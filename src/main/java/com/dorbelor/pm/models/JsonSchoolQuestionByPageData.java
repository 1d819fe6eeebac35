/*
 * One page of questions, with the users who posted them, the answer count of each question and a
 * total.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

/**
 * 问题列表（分页），nos 为各问题的回答数
 */
public class JsonSchoolQuestionByPageData {
	private ArrayList<CommentUser> users = new ArrayList<CommentUser>();
	private ArrayList<Question> list = new ArrayList<Question>();
	/**
	 * Each AnswerNum carries its own question id, so a count can be found by id rather than by its
	 * position in this list.
	 */
	private ArrayList<AnswerNum> nos = new ArrayList<AnswerNum>();
	/**
	 * The total covers every question, not only this page's list.
	 */
	private int total;

	public ArrayList<CommentUser> getUsers() { return users; }

	public void setUsers(ArrayList<CommentUser> users) { this.users = users; }

	public ArrayList<Question> getList() { return list; }

	public void setList(ArrayList<Question> list) { this.list = list; }

	public ArrayList<AnswerNum> getNos() { return nos; }

	public void setNos(ArrayList<AnswerNum> nos) { this.nos = nos; }

	public int getTotal() { return total; }

	public void setTotal(int total) { this.total = total; }
}
