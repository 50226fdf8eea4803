/*
 * Extends BaseBean with one SchoolNewsInfoData in its data field, which stays null until setData
 * assigns it.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class SchoolNewsInfoBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private SchoolNewsInfoData data;

	public SchoolNewsInfoData getData() {
		return data;
	}

	public void setData(SchoolNewsInfoData data) {
		this.data = data;
	}

}
