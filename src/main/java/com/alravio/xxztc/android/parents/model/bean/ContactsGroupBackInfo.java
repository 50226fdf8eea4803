/*
 * Wraps one ContactsGroup payload on BaseBean; data has package access, so same-package code can
 * reach it without the accessors.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class ContactsGroupBackInfo extends BaseBean implements Serializable {
    ContactsGroup data;
    public ContactsGroup getData() {
        return data;
    }
    public void setData(ContactsGroup data) {
        this.data = data;
    }
}
