/*
 * Wraps one LogonData payload on BaseBean; getData returns null until setData has stored a value.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 登录Bean
 */

public class LogonBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private LogonData data;

    public LogonData getData() {
        return data;
    }

    public void setData(LogonData data) {
        this.data = data;
    }
}
