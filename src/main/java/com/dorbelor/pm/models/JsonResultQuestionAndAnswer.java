/*
 * Wraps JsonQuestionAndAnswerData as data with the JsonStatus fields; data starts as an empty
 * instance rather than null.
 */
package com.dorbelor.pm.models;

public class JsonResultQuestionAndAnswer extends JsonStatus {
	private JsonQuestionAndAnswerData data = new JsonQuestionAndAnswerData();

	public JsonQuestionAndAnswerData getData() {
		return data;
	}

	public void setData(JsonQuestionAndAnswerData data) {
		this.data = data;
	}

}
