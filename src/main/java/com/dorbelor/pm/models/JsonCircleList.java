/*
 * One page of circles, with the current page number and the total number of pages.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

/**
 * 圈子列表（分页）
 */
public class JsonCircleList {
	/**
	 * Starts empty rather than null; it holds this page's circles only.
	 */
	private ArrayList<Circle> data = new ArrayList<Circle>();
	private int page;// 当前页
	private int pagecount;// 总页数

	public ArrayList<Circle> getData() { return data; }

	public void setData(ArrayList<Circle> data) { this.data = data; }

	public int getPage() { return page; }

	public void setPage(int page) { this.page = page; }

	public int getPagecount() { return pagecount; }

	public void setPagecount(int pagecount) { this.pagecount = pagecount; }
}
