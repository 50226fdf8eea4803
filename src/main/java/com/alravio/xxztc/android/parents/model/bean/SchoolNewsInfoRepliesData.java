/*
 * Holds one page of reply chains with a nextCursor and a total count; the constructor fills data
 * with an empty list so getData is non-null on a new object.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolNewsInfoRepliesData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int nextCursor;
	private int total;
	private ArrayList<SchoolNewsInfoDataPostReplyChain> data;
	public int getNextCursor() {
		return nextCursor;
	}
	public void setNextCursor(int nextCursor) {
		this.nextCursor = nextCursor;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public ArrayList<SchoolNewsInfoDataPostReplyChain> getData() {
		return data;
	}
	public void setData(ArrayList<SchoolNewsInfoDataPostReplyChain> data) {
		this.data = data;
	}
	
	/**
	 * Running this constructor is what keeps data non-null at first; setData can still store null.
	 */
	public SchoolNewsInfoRepliesData(){
		data = new ArrayList<SchoolNewsInfoDataPostReplyChain>();
	}

}
