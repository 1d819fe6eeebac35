/*
 * Holds one lesson of the timetable as values fixed at construction, read back through getters for
 * name, room, weekday, first period and number of periods in a row.
 */
package com.dorbelor.pm.models;

/**
 * 课程表里的一节课
 */
public class Course {
	private String name;
	private String room;
	private int day;// 星期几 1..7
	private int start;// 第几节开始
	private String teacher;
	private String teacherId;
	private int step;// 连上几节

	/**
	 * The weekday is the last argument though it is the third field: new Course(n, r, 3, 2, t, id,
	 * 5) is a two-period lesson on weekday 5, from period 3 through period 4.
	 */
	public Course(String name, String room, int start, int step, String teacher, String teacherId, int day) {
		this.name = name;
		this.room = room;
		this.day = day;
		this.start = start;
		this.teacher = teacher;
		this.teacherId = teacherId;
		this.step = step;
	}

	public String getName() { return name; }

	public String getRoom() { return room; }

	public int getDay() { return day; }

	public int getStart() { return start; }

	public int getStep() { return step; }
}
