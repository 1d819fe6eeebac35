/*
 * Plain record of one campus notice: id, title, text and publish time.
 */
package com.dorbelor.pm.models;

/**
 * 校园通知
 */
public class SchoolMessage {
	/**
	 * An int id, unlike the long ids of Circle and LostFind.
	 */
	private int id;
	private String title;
	private String content;
	/**
	 * Kept as the string received; it is never parsed.
	 */
	private String publishTime;

	public int getId() { return id; }

	public void setId(int id) { this.id = id; }

	public String getTitle() { return title; }

	public void setTitle(String title) { this.title = title; }

	public String getContent() { return content; }

	public void setContent(String content) { this.content = content; }

	public String getPublishTime() { return publishTime; }

	public void setPublishTime(String publishTime) { this.publishTime = publishTime; }
}
