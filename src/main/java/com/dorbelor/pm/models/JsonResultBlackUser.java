/*
 * Status response carrying the black list inside a nested data object.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

/**
 * 黑名单
 */
public class JsonResultBlackUser extends JsonStatus {
	private Data data = new Data();

	public Data getData() { return data; }

	public void setData(Data data) { this.data = data; }

	/**
	 * Wraps the list one level deeper to mirror how the response nests it; both levels start
	 * non-null.
	 */
	public static class Data {
		private ArrayList<BlackListFriend> data = new ArrayList<BlackListFriend>();

		public ArrayList<BlackListFriend> getData() { return data; }

		public void setData(ArrayList<BlackListFriend> data) { this.data = data; }
	}
}
