/*
 * Answer count for one question, keyed by that question's id.
 */
package com.dorbelor.pm.models;

/**
 * 问题的回答数
 */
public class AnswerNum {
	private long id;// 问题编号
	private int counts;

	public long getId() { return id; }

	public void setId(long id) { this.id = id; }

	public int getCounts() { return counts; }

	public void setCounts(int counts) { this.counts = counts; }
}
