/*
 * Wraps one ContactsData payload on BaseBean; data is null until setData is called.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 老师联系人返回数据类Bean
 */

public class ContactsBean extends BaseBean implements Serializable {

	private ContactsData data;


	private static final long serialVersionUID = 1L;

	public ContactsData getData() {
		return data;
	}

	public void setData(ContactsData data) {
		this.data = data;
	}

}
