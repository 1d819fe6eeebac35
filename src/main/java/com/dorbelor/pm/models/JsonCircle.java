/*
 * Wraps one Circle as data; an empty Circle stands in until it is set.
 */
package com.dorbelor.pm.models;

public class JsonCircle extends JsonStatus {
	private Circle data = new Circle();

	public Circle getData() {
		return data;
	}

	public void setData(Circle data) {
		this.data = data;
	}

}
