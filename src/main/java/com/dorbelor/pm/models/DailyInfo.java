/*
 * Plain record of one daily-behaviour entry.
 */
package com.dorbelor.pm.models;

/**
 * 日常行为记录：事项、得分、时间、说明
 */
public class DailyInfo {
	private String title;
	/**
	 * A plain int; nothing here limits its range or sign.
	 */
	private int score;
	/**
	 * Kept as the string received; it is never parsed into a date.
	 */
	private String createtime;
	private String content;

	public String getTitle() { return title; }

	public void setTitle(String title) { this.title = title; }

	public int getScore() { return score; }

	public void setScore(int score) { this.score = score; }

	public String getCreatetime() { return createtime; }

	public void setCreatetime(String createtime) { this.createtime = createtime; }

	public String getContent() { return content; }

	public void setContent(String content) { this.content = content; }
}
