/*
 * Extends BaseBean with one SchoolNewsSurveyData in data, null until set.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class SchoolNewsSurveyBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private SchoolNewsSurveyData data;

	public SchoolNewsSurveyData getData() {
		return data;
	}

	public void setData(SchoolNewsSurveyData data) {
		this.data = data;
	}
	@Override
	public String toString() {
		// The label is a fixed literal, so renaming the class leaves this output unchanged.
		return "SchoolNewsQuestionBean [data=" + data + "]";
	}
}
