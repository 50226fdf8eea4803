/*
 * Wraps one ContactInfoData payload on BaseBean; data stays null until setData stores a value.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 单聊界面传递过来的信息
 */

public class ContactInfoBean extends BaseBean implements Serializable{

    private ContactInfoData data;

    public ContactInfoData getData() {
        return data;
    }

    public void setData(ContactInfoData data) {
        this.data = data;
    }
}
