/*
 * Extends BaseBean with a data field holding a list of PlazaChildStuList entries; the list is null
 * until setData is called.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

public class PlazaChildListBean extends BaseBean implements Serializable {

	private List<PlazaChildStuList> data;

	public List<PlazaChildStuList> getData() {
		return data;
	}

	public void setData(List<PlazaChildStuList> data) {
		this.data = data;
	}
}
