/*
 * Adds a PersonUserDataBean payload to BaseBean's shared fields, exposed through a plain data
 * getter and setter.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class UserBaseInfo extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private PersonUserDataBean data;

	public PersonUserDataBean getData() {
		return data;
	}

	public void setData(PersonUserDataBean data) {
		this.data = data;
	}

}
