/*
 * Extends BaseBean with two string fields, ori_password and new_password, each reached through its
 * own getter and setter; both are null until set.
 */
package com.alravio.xxztc.android.parents.model.bean;

public class PlazaPasswordBean extends BaseBean{
	private String ori_password;

	public String getOri_password() {
		return ori_password;
	}

	public void setOri_password(String ori_password) {
		this.ori_password = ori_password;
	}

	public String getNew_password() {
		return new_password;
	}

	public void setNew_password(String new_password) {
		this.new_password = new_password;
	}

	private String new_password;
}
