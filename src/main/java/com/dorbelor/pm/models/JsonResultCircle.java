/*
 * Wraps a list of Circle as data; the list starts empty, so it can be iterated even before it is
 * set.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;

public class JsonResultCircle extends JsonStatus {
	private ArrayList<Circle> data = new ArrayList<Circle>();

	public ArrayList<Circle> getData() {
		return data;
	}

	public void setData(ArrayList<Circle> data) {
		this.data = data;
	}

}
