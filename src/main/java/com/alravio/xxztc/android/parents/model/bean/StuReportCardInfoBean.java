/*
 * Extends BaseBean with an ArrayList of StuReportCardInfoData in data, which stays null until
 * setData assigns it.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.util.ArrayList;

public class StuReportCardInfoBean extends BaseBean {
	private ArrayList<StuReportCardInfoData> data;

	public ArrayList<StuReportCardInfoData> getData() {
		return data;
	}

	public void setData(ArrayList<StuReportCardInfoData> data) {
		this.data = data;
	}

}
