/*
 * Status response carrying a list of schools; status and message come from JsonStatus.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

/**
 * 学校列表
 */
public class JsonSchoolList extends JsonStatus {
	private ArrayList<SchoolInfo> data = new ArrayList<SchoolInfo>();

	public ArrayList<SchoolInfo> getData() { return data; }

	public void setData(ArrayList<SchoolInfo> data) { this.data = data; }
}
