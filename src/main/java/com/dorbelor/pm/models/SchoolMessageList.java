/*
 * Holds one page of school notices plus a total count; the two are set separately, so total need
 * not equal the list size.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园通知（分页）
 */
public class SchoolMessageList {
	/**
	 * Starts as an empty list, so a freshly built page has no null list to guard against.
	 */
	private List<SchoolMessage> list = new ArrayList<SchoolMessage>();
	private int total;

	public List<SchoolMessage> getList() { return list; }

	public void setList(List<SchoolMessage> list) { this.list = list; }

	public int getTotal() { return total; }

	public void setTotal(int total) { this.total = total; }
}
