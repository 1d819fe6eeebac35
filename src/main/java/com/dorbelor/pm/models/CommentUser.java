/*
 * Profile of a poster, sent as a separate list beside lost-and-found and question data. Its name,
 * nickname, icon and sex match the poster fields that LostFind and LostFindComent carry.
 */
package com.dorbelor.pm.models;

/**
 * 失物招领、答疑列表里附带的发布者资料（按 schoolUserId 对应）
 */
public class CommentUser {
	/**
	 * Two distinct ids; the posts in this document carry a schoolUserId field, not a userId.
	 */
	private long schoolUserId;
	private long userId;
	private String name;
	private String nickName;
	private String icon;
	private int sex;

	public long getSchoolUserId() { return schoolUserId; }

	public void setSchoolUserId(long schoolUserId) { this.schoolUserId = schoolUserId; }

	public long getUserId() { return userId; }

	public void setUserId(long userId) { this.userId = userId; }

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getNickName() { return nickName; }

	public void setNickName(String nickName) { this.nickName = nickName; }

	public String getIcon() { return icon; }

	public void setIcon(String icon) { this.icon = icon; }

	public int getSex() { return sex; }

	public void setSex(int sex) { this.sex = sex; }
}
