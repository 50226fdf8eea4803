/*
 * Extends BaseBean with one data field holding a PlazaBeanData; the field is null until setData
 * assigns it.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class PlazaBean extends BaseBean implements Serializable{
	private static final long serialVersionUID = 1L;

	private PlazaBeanData data;

	public PlazaBeanData getData() {
		return data;
	}

	public void setData(PlazaBeanData data) {
		this.data = data;
	}
}
