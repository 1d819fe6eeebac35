/*
 * Comment on a lost-and-found post: the commenter's id, text and time, plus copies of the
 * commenter's name, nickname, icon and sex.
 */
package com.dorbelor.pm.models;

/**
 * 失物招领的评论
 */
public class LostFindComent {
	/**
	 * Same field as on CommentUser, which is what links this comment to a profile.
	 */
	private long schoolUserId;
	private String content;
	private String createTime;
	// 以下由客户端按 CommentUser 填入
	private long ownerid;
	private String name;
	/**
	 * Starts as empty rather than null, while name and icon stay null until set.
	 */
	private String nickName = "";
	private String icon;
	private int sex;

	public long getSchoolUserId() { return schoolUserId; }

	public void setSchoolUserId(long schoolUserId) { this.schoolUserId = schoolUserId; }

	public long getOwnerid() { return ownerid; }

	public void setOwnerid(long ownerid) { this.ownerid = ownerid; }

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getNickName() { return nickName; }

	public void setNickName(String nickName) { this.nickName = nickName; }

	public String getIcon() { return icon; }

	public void setIcon(String icon) { this.icon = icon; }

	public int getSex() { return sex; }

	public void setSex(int sex) { this.sex = sex; }

	public String getContent() { return content; }

	public void setContent(String content) { this.content = content; }

	public String getCreateTime() { return createTime; }

	public void setCreateTime(String createTime) { this.createTime = createTime; }
}
