/*
 * One page of circle members, with the current page number and the total number of pages.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

/**
 * 圈子成员列表（分页）
 */
public class JsonResultCircleUserList {
	/**
	 * Starts empty rather than null; it holds this page's members only.
	 */
	private ArrayList<CircleUser> data = new ArrayList<CircleUser>();
	private int page;// 当前页
	private int pagecount;// 总页数

	public ArrayList<CircleUser> getData() { return data; }

	public void setData(ArrayList<CircleUser> data) { this.data = data; }

	public int getPage() { return page; }

	public void setPage(int page) { this.page = page; }

	public int getPagecount() { return pagecount; }

	public void setPagecount(int pagecount) { this.pagecount = pagecount; }
}
