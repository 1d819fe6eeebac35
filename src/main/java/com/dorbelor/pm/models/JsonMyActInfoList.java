/*
 * Groups activities into three ActSimpleInfo lists: new, not yet started and past. Each list
 * starts empty rather than null. Unlike the Json* response wrappers here, it does not extend
 * JsonStatus, so it carries no status fields inherited from there.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

/**
 * 约列表
 */

public class JsonMyActInfoList {
	private ArrayList<ActSimpleInfo> newacts = new ArrayList<ActSimpleInfo>();// 最新的活动
	private ArrayList<ActSimpleInfo> notacts = new ArrayList<ActSimpleInfo>();// 未开始的活动
	private ArrayList<ActSimpleInfo> oldacts = new ArrayList<ActSimpleInfo>();// 历史活动
	private int type = 0;// 活动类型

	public ArrayList<ActSimpleInfo> getNewacts() {
		return newacts;
	}

	public void setNewacts(ArrayList<ActSimpleInfo> newacts) {
		this.newacts = newacts;
	}

	public ArrayList<ActSimpleInfo> getNotacts() {
		return notacts;
	}

	public void setNotacts(ArrayList<ActSimpleInfo> notacts) {
		this.notacts = notacts;
	}

	public ArrayList<ActSimpleInfo> getOldacts() {
		return oldacts;
	}

	public void setOldacts(ArrayList<ActSimpleInfo> oldacts) {
		this.oldacts = oldacts;
	}

}
