/*
 * Status response carrying a list of users found by a search.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

/**
 * 搜索到的用户
 */
public class JsonResultFriendList extends JsonStatus {
	private ArrayList<Friend> data = new ArrayList<Friend>();

	public ArrayList<Friend> getData() { return data; }

	public void setData(ArrayList<Friend> data) { this.data = data; }
}
