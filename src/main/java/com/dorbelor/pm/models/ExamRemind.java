/*
 * Exam reminder that xUtils stores in the ExamRemind table through public fields, each tagged with
 * its column name, with id as the key. Serializable lets a whole instance be passed around.
 * hasRemind is the only field without a column annotation.
 */
package com.dorbelor.pm.models;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 考试提醒项
 * 
 * 
 */
@Table(name = "ExamRemind")
public class ExamRemind implements Serializable {
	@Id(column = "id")
	public int id;
	/**
	 * Owner id is a long, while the row key above is an int.
	 */
	@Column(column = "ownerid")
	public long ownerid;
	@Column(column = "type")
	/**
	 * 提醒项目在课程表中的类型ID
	 * 
	 */
	public int type;
	@Column(column = "remindType")
	/**
	 * 提醒类型，exam代表考试，..
	 */
	public String remindType;

	@Column(column = "remindContent")
	/**
	 * 提醒内容
	 */
	public String remindContent;
	@Column(column = "remindDate")
	/**
	 * 考试日期提醒
	 */
	public String remindDate;

	@Column(column = "remindWhere")
	/**
	 * 考试地点提醒
	 */
	public String remindWhere;

	@Column(column = "leftTime")
	/**
	 * 剩余考试时间
	 */
	public String leftTime;

	/**
	 * 是否已经提醒了
	 */
	public boolean hasRemind;

}
