/*
 * One page of posts, with the current page number and the total number of pages.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

/**
 * 帖子列表（分页）
 */
public class JsonCircleNoticeList {
	/**
	 * Starts empty rather than null; it holds this page's posts only.
	 */
	private ArrayList<CricleNotice> data = new ArrayList<CricleNotice>();
	private int page;// 当前页
	private int pagecount;// 总页数

	public ArrayList<CricleNotice> getData() { return data; }

	public void setData(ArrayList<CricleNotice> data) { this.data = data; }

	public int getPage() { return page; }

	public void setPage(int page) { this.page = page; }

	public int getPagecount() { return pagecount; }

	public void setPagecount(int pagecount) { this.pagecount = pagecount; }
}
