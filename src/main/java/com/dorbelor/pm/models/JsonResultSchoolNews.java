/*
 * Wraps a SchoolNewsList as data with the JsonStatus fields; data starts null.
 */
package com.dorbelor.pm.models;

public class JsonResultSchoolNews extends JsonStatus {
	private SchoolNewsList data;

	public SchoolNewsList getData() {
		return data;
	}

	public void setData(SchoolNewsList data) {
		this.data = data;
	}

}
