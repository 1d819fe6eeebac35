/*
 * Status response whose payload nests one page of activity members with paging numbers.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

/**
 * 活动成员列表（分页）
 */
public class JsonResultActMember extends JsonStatus {
	private Data data = new Data();

	public Data getData() { return data; }

	public void setData(Data data) { this.data = data; }

	/**
	 * Mirrors the nested data object of the response. Both it and its list start non-null, so a
	 * fresh instance never returns null.
	 */
	public static class Data {
		private ArrayList<ActMember> data = new ArrayList<ActMember>();
		private int page;
		private int pagecount;

		public ArrayList<ActMember> getData() { return data; }

		public void setData(ArrayList<ActMember> data) { this.data = data; }

		public int getPage() { return page; }

		public void setPage(int page) { this.page = page; }

		public int getPagecount() { return pagecount; }

		public void setPagecount(int pagecount) { this.pagecount = pagecount; }
	}
}
