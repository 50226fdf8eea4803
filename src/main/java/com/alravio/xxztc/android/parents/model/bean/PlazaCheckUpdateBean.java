/*
 * Extends BaseBean with one PlazaVersionUpdateData field, read and written through getData and
 * setData, and null until set.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class PlazaCheckUpdateBean extends BaseBean implements Serializable{
	private PlazaVersionUpdateData data;

	public PlazaVersionUpdateData getData() {
		return data;
	}

	public void setData(PlazaVersionUpdateData data) {
		this.data = data;
	}
	

}
