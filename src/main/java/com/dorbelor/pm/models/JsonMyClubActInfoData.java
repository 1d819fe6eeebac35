/*
 * One page of a circle's activities, with paging numbers and a total count.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

/**
 * 圈子的活动列表（分页）
 */
public class JsonMyClubActInfoData {
	private ArrayList<ActSimpleInfo> data = new ArrayList<ActSimpleInfo>();
	private int page;// 当前页
	private int pagecount;// 总页数
	/**
	 * actcount differs from data's size, because data holds one page only.
	 */
	private int actcount;// 活动总数

	public ArrayList<ActSimpleInfo> getData() { return data; }

	public void setData(ArrayList<ActSimpleInfo> data) { this.data = data; }

	public int getPage() { return page; }

	public void setPage(int page) { this.page = page; }

	public int getPagecount() { return pagecount; }

	public void setPagecount(int pagecount) { this.pagecount = pagecount; }

	public int getActcount() { return actcount; }

	public void setActcount(int actcount) { this.actcount = actcount; }
}
