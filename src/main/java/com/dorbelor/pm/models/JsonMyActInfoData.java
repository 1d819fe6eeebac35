/*
 * Paged wrapper around the user's activities; the payload is a JsonMyActInfoList rather than a
 * plain list.
 */
package com.dorbelor.pm.models;

/**
 * 我的活动（分页）
 */
public class JsonMyActInfoData {
	/**
	 * Starts as an empty JsonMyActInfoList, so getData() on a fresh instance is never null.
	 */
	private JsonMyActInfoList data = new JsonMyActInfoList();
	private int page;
	private int pagecount;

	public JsonMyActInfoList getData() { return data; }

	public void setData(JsonMyActInfoList data) { this.data = data; }

	public int getPage() { return page; }

	public void setPage(int page) { this.page = page; }

	public int getPagecount() { return pagecount; }

	public void setPagecount(int pagecount) { this.pagecount = pagecount; }
}
