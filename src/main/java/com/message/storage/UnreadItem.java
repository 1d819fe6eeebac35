package com.message.storage;

public class UnreadItem {
	public String buddy;
	public int groupid;
	public int count;
}
