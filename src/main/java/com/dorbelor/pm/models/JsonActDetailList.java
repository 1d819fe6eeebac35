package com.dorbelor.pm.models;

import java.util.ArrayList;

/**
 * 活动列表（分页）
 */
public class JsonActDetailList {
	/**
	 * Starts as an empty list, so a fresh instance never returns null here. The list holds only
	 * the current page, not every activity.
	 */
	private ArrayList<ActDetailInfo> data = new ArrayList<ActDetailInfo>();
	/**
	 * Unlike this list's size, page and pagecount describe where this page sits in the whole
	 * result.
	 */
	private int page;// 当前页
	private int pagecount;// 总页数

	public ArrayList<ActDetailInfo> getData() { return data; }

	public void setData(ArrayList<ActDetailInfo> data) { this.data = data; }

	public int getPage() { return page; }

	public void setPage(int page) { this.page = page; }

	public int getPagecount() { return pagecount; }

	public void setPagecount(int pagecount) { this.pagecount = pagecount; }
}
