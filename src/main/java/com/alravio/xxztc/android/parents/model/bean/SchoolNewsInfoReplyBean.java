/*
 * Extends BaseBean with one SchoolNewsInfoRepliesData in data; unlike a fresh
 * SchoolNewsInfoRepliesData, this field is null until setData runs.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class SchoolNewsInfoReplyBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private SchoolNewsInfoRepliesData data;

	public SchoolNewsInfoRepliesData getData() {
		return data;
	}

	public void setData(SchoolNewsInfoRepliesData data) {
		this.data = data;
	}

}
