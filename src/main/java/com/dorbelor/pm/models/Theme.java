/*
 * Describes one question in a poll: its text, whether it takes one or several answers, whether an
 * extra "other" choice is offered, and its options.
 */
package com.dorbelor.pm.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 投票的题目
 */
public class Theme implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private int type;// 0:单选 1:多选
	private int other;// 1:带“其他”选项
	/**
	 * Starts empty, so a new question has no options until some are added or the list is replaced.
	 */
	private ArrayList<Option> options = new ArrayList<Option>();

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public int getType() { return type; }

	public void setType(int type) { this.type = type; }

	public int getOther() { return other; }

	public void setOther(int other) { this.other = other; }

	public ArrayList<Option> getOptions() { return options; }

	public void setOptions(ArrayList<Option> options) { this.options = options; }
}
