/*
 * Lost-and-found post: title, status code, up to six image paths, the poster's id, text and
 * creation time, plus copies of the poster's name, nickname, icon and sex. It is
 * Java-serializable, and AppCache keeps one instance as the item a detail screen changed.
 */
package com.dorbelor.pm.models;

import java.io.Serializable;

/**
 * 失物招领
 */
public class LostFind implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private String title;
	private int itemStatu;// 0:寻物 1:招领(待认领) 2:已认领
	/**
	 * Six separate image fields rather than a list, each with its own getter and setter. Slots
	 * that are never set stay null, so callers check each one.
	 */
	private String imgPath1, imgPath2, imgPath3, imgPath4, imgPath5, imgPath6;
	/**
	 * A field of the same name on CommentUser is what links this post to its poster's profile.
	 */
	private long schoolUserId;
	private String content;
	/**
	 * Kept as the string received; it is never parsed.
	 */
	private String createTime;
	// 以下由客户端按 CommentUser 填入
	private long ownerid;
	private String name;
	/**
	 * Starts as empty rather than null, so it can be shown or compared before a profile is copied
	 * in. name and icon have no default and stay null until set.
	 */
	private String nickName = "";
	private String icon;
	private int sex;

	public long getId() { return id; }

	public void setId(long id) { this.id = id; }

	public String getTitle() { return title; }

	public void setTitle(String title) { this.title = title; }

	public int getItemStatu() { return itemStatu; }

	public void setItemStatu(int itemStatu) { this.itemStatu = itemStatu; }

	public String getImgPath1() { return imgPath1; }

	public void setImgPath1(String imgPath1) { this.imgPath1 = imgPath1; }

	public String getImgPath2() { return imgPath2; }

	public void setImgPath2(String imgPath2) { this.imgPath2 = imgPath2; }

	public String getImgPath3() { return imgPath3; }

	public void setImgPath3(String imgPath3) { this.imgPath3 = imgPath3; }

	public String getImgPath4() { return imgPath4; }

	public void setImgPath4(String imgPath4) { this.imgPath4 = imgPath4; }

	public String getImgPath5() { return imgPath5; }

	public void setImgPath5(String imgPath5) { this.imgPath5 = imgPath5; }

	public String getImgPath6() { return imgPath6; }

	public void setImgPath6(String imgPath6) { this.imgPath6 = imgPath6; }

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
