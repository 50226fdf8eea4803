/*
 * Extends BaseBean with one int field, push_on, which reads as 0 until set.
 */
package com.alravio.xxztc.android.parents.model.bean;

public class PlazaPushBean extends BaseBean{

	public int getPush_on() {
		return push_on;
	}

	public void setPush_on(int push_on) {
		this.push_on = push_on;
	}

	private int push_on;
}
