/*
 * Pairs a PushData in aps with a PushInfo in info, without extending BaseBean; both fields start
 * null until set.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class PushInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private PushData aps;
	private PushInfo info;

	public PushData getAps() {
		return aps;
	}

	public void setAps(PushData aps) {
		this.aps = aps;
	}

	public PushInfo getInfo() {
		return info;
	}

	public void setInfo(PushInfo info) {
		this.info = info;
	}

}
