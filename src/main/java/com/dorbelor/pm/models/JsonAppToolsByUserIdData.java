/*
 * Payload holding AppTool entries on top of the JsonStatus fields; the list starts empty, not
 * null.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

public class JsonAppToolsByUserIdData extends JsonStatus {
	private ArrayList<AppTool> list = new ArrayList<AppTool>();

	public ArrayList<AppTool> getList() {
		return list;
	}

	public void setList(ArrayList<AppTool> list) {
		this.list = list;
	}

}
