/*
 * Plain holder for one school news item: a long id, a title, an image address and a creation time,
 * all set through setters with no checks.
 */
package com.dorbelor.pm.models;

/**
 * 校园新闻
 */
public class SchoolNews {
	private long id;
	private String title;
	private String imageUrl;
	/**
	 * Creation time is kept as the server's raw string, not as a parsed date.
	 */
	private String createTime;

	public long getId() { return id; }

	public void setId(long id) { this.id = id; }

	public String getTitle() { return title; }

	public void setTitle(String title) { this.title = title; }

	public String getImageUrl() { return imageUrl; }

	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

	public String getCreateTime() { return createTime; }

	public void setCreateTime(String createTime) { this.createTime = createTime; }
}
