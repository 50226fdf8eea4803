/*
 * Extends BaseBean with one SchoolNewsVoteData in data, null until set.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class SchoolNewsVoteBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private SchoolNewsVoteData data;

	public SchoolNewsVoteData getData() {
		return data;
	}

	public void setData(SchoolNewsVoteData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// The label is a fixed literal, and a null data prints as the text null.
		return "SchoolNewsVoteDetailBean [data=" + data + "]";
	}
	
}
