/*
 * Current user's profile: the fields of Friend plus a nickname, signature, phone number, sex,
 * school and subject. xUtils maps it to its own NewUserInfo table.
 */
package com.dorbelor.pm.models;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 当前用户的资料（Friend 的字段 + 昵称、签名、手机、性别、学校、专业）
 */
@Table(name = "NewUserInfo")
public class NewUserInfo extends Friend {
	/**
	 * Serial version for the Java serialization this class takes on through Friend.
	 */
	private static final long serialVersionUID = 1L;
	@Column(column = "nickname")
	private String nickname;
	@Column(column = "info")
	private String info;// 个性签名
	/**
	 * Kept as a string, so leading zeros and symbols survive as entered.
	 */
	@Column(column = "mobile")
	private String mobile;
	@Column(column = "sex")
	private int sex;// 0:女 1:男
	@Column(column = "schoolName")
	private String schoolName;
	@Column(column = "subjectName")
	private String subjectName;

	public String getNickname() { return nickname; }

	public void setNickname(String nickname) { this.nickname = nickname; }

	public String getInfo() { return info; }

	public void setInfo(String info) { this.info = info; }

	public String getMobile() { return mobile; }

	public void setMobile(String mobile) { this.mobile = mobile; }

	public int getSex() { return sex; }

	public void setSex(int sex) { this.sex = sex; }

	public String getSchoolName() { return schoolName; }

	public void setSchoolName(String schoolName) { this.schoolName = schoolName; }

	public String getSubjectName() { return subjectName; }

	public void setSubjectName(String subjectName) { this.subjectName = subjectName; }
}
