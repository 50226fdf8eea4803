/*
 * Extends BaseBean with one PlazaResourceList in its data field, read through getData and null
 * until setData assigns it.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class PlazaResourceSearchResultBean extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private PlazaResourceList data;

	public PlazaResourceList getData() {
		return data;
	}

	public void setData(PlazaResourceList data) {
		this.data = data;
	}
}
