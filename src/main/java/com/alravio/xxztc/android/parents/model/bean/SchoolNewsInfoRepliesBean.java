/*
 * Extends BaseBean with one SchoolNewsInfoRepliesData in data, null until set.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class SchoolNewsInfoRepliesBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private SchoolNewsInfoRepliesData data;

	public SchoolNewsInfoRepliesData getData() {
		return data;
	}

	public void setData(SchoolNewsInfoRepliesData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// A null data prints as the text null rather than throwing.
		return "SchoolNewsInformationRepliesBean [data=" + data + "]";
	}

}
