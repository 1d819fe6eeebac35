/*
 * Status response whose payload nests a post count and the posts themselves inside an inner Data
 * object.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

/**
 * 活动的帖子列表和帖子总数
 */
public class JsonActivityNotice extends JsonStatus {
	private Data data = new Data();

	public Data getData() { return data; }

	public void setData(Data data) { this.data = data; }

	/**
	 * Mirrors the nested data object of the response. Both this object and its list start
	 * non-null, so getData().getData() is safe on a fresh instance.
	 */
	public static class Data {
		private int noticecount;
		private ArrayList<CricleNotice> data = new ArrayList<CricleNotice>();

		public int getNoticecount() { return noticecount; }

		public void setNoticecount(int noticecount) { this.noticecount = noticecount; }

		public ArrayList<CricleNotice> getData() { return data; }

		public void setData(ArrayList<CricleNotice> data) { this.data = data; }
	}
}
