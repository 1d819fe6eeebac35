/*
 * A department name with its phone numbers.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园电话：部门名和号码
 */
public class CampusTel {
	private String name;
	/**
	 * Starts empty and has no setter, so numbers are added through the list that getTelList
	 * returns.
	 */
	private List<String> telList = new ArrayList<String>();

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public List<String> getTelList() { return telList; }
}
