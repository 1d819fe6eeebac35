/*
 * Note kept in the local Note table through xUtils. It holds a category mark, text, a publish time
 * as a string and up to six image paths. It is also Java-serializable, so a whole note can be
 * written and read back as one object.
 */
package com.dorbelor.pm.models;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 笔记（只存本地）
 */
@Table(name = "Note")
public class Note implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The table key; this class has no accessor for it, so here only the database mapping reads or
	 * sets it.
	 */
	@Id
	@Column(column = "_id")
	protected long _id;
	@Column(column = "mark")
	private String mark;// 课堂 / 事务
	/**
	 * Starts as empty rather than null, so a new note stored without text gets an empty string
	 * rather than null. mark and publishTime have no default.
	 */
	@Column(column = "content")
	private String content = "";
	/**
	 * Kept as a string column; it is never parsed, so any sorting on it is by text.
	 */
	@Column(column = "publishTime")
	private String publishTime;
	/**
	 * Six fixed image columns, each with its own getter and setter; unused slots stay null.
	 */
	@Column(column = "imgPath1")
	private String imgPath1;
	@Column(column = "imgPath2")
	private String imgPath2;
	@Column(column = "imgPath3")
	private String imgPath3;
	@Column(column = "imgPath4")
	private String imgPath4;
	@Column(column = "imgPath5")
	private String imgPath5;
	@Column(column = "imgPath6")
	private String imgPath6;

	public String getMark() { return mark; }

	public void setMark(String mark) { this.mark = mark; }

	public String getContent() { return content; }

	public void setContent(String content) { this.content = content; }

	public String getPublishTime() { return publishTime; }

	public void setPublishTime(String publishTime) { this.publishTime = publishTime; }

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
}
