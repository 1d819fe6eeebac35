/*
 * Wraps a list of DailyInfo entries with two totals, a score sum and a participation count, which
 * are stored as given and not computed from the list here.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 日常服务
 *
 */
public class DailyListInfo {
	/**
	 * Starts as an empty list so getList is non-null unless setList(null) is called.
	 */
	private List<DailyInfo> list = new ArrayList<DailyInfo>();
	/**
	 * 志愿币总分数
	 */
	private int totalScore;
	/**
	 * 所有参与总数
	 */
	private int total;
	public List<DailyInfo> getList() {
		return list;
	}
	public void setList(List<DailyInfo> list) {
		this.list = list;
	}
	public int getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
}
