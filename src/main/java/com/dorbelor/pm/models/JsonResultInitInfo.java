/*
 * Wraps JsonInitInfoData as data with the JsonStatus fields; data starts as an empty instance, not
 * null.
 */
package com.dorbelor.pm.models;

public class JsonResultInitInfo extends JsonStatus {private JsonInitInfoData data = new JsonInitInfoData();

public JsonInitInfoData getData() {
	return data;
}

public void setData(JsonInitInfoData data) {
	this.data = data;
}

}
