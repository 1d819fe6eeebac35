/*
 * Wraps JsonSchoolQuestionByPageData as data with the JsonStatus fields; data starts as an empty
 * instance, so getData is non-null before it is set.
 */
package com.dorbelor.pm.models;

public class JsonResultSchoolQuestionByPage extends JsonStatus {
	private JsonSchoolQuestionByPageData data = new JsonSchoolQuestionByPageData();

	public JsonSchoolQuestionByPageData getData() {
		return data;
	}

	public void setData(JsonSchoolQuestionByPageData data) {
		this.data = data;
	}

}
