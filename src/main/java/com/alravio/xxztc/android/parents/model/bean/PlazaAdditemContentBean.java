/*
 * Wraps a PlazaResourceListData payload in the data field on top of BaseBean; data stays null
 * until setData is called.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class PlazaAdditemContentBean extends BaseBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private PlazaResourceListData data;

	public PlazaResourceListData getData() {
		return data;
	}

	public void setData(PlazaResourceListData data) {
		this.data = data;
	}
}
