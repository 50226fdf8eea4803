package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

public class PlazaChildListBean extends BaseBean implements Serializable {

	/**
	 * Null, not an empty list, until setData is called.
	 */
	private List<StudentBean> data;

	public List<StudentBean> getData() {
		return data;
	}

	public void setData(List<StudentBean> data) {
		this.data = data;
	}
}
