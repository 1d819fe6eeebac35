/*
 * Response carrying DailyListInfo as data; unlike some sibling wrappers, data starts null.
 */
package com.dorbelor.pm.models;

public class JsonDaily extends JsonStatus {
	private DailyListInfo data;

	public DailyListInfo getData() {
		return data;
	}

	public void setData(DailyListInfo data) {
		this.data = data;
	}

}
