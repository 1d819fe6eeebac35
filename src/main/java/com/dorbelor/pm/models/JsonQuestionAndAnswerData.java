/*
 * Question details together with its first page of answers, the users behind both, and the answer
 * total.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

/**
 * 问题详情和第一页回答
 */
public class JsonQuestionAndAnswerData {
	private ArrayList<CommentUser> users = new ArrayList<CommentUser>();
	/**
	 * Has no initial value and stays null until it is set, unlike the lists beside it.
	 */
	private Question question;
	private ArrayList<Answer> answers = new ArrayList<Answer>();
	/**
	 * Counts every answer, so it can exceed the size of answers.
	 */
	private int total;// 回答总数

	public ArrayList<CommentUser> getUsers() { return users; }

	public void setUsers(ArrayList<CommentUser> users) { this.users = users; }

	public Question getQuestion() { return question; }

	public void setQuestion(Question question) { this.question = question; }

	public ArrayList<Answer> getAnswers() { return answers; }

	public void setAnswers(ArrayList<Answer> answers) { this.answers = answers; }

	public int getTotal() { return total; }

	public void setTotal(int total) { this.total = total; }
}
