/*
 * Outer envelope around JsonAppToolsByUserIdData, which itself also extends JsonStatus; data
 * starts null.
 */
package com.dorbelor.pm.models;

public class JsonResultAppToolsByUserId extends JsonStatus {
	private JsonAppToolsByUserIdData data;

	public JsonAppToolsByUserIdData getData() {
		return data;
	}

	public void setData(JsonAppToolsByUserIdData data) {
		this.data = data;
	}

}
