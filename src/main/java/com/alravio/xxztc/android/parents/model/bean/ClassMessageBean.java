/*
 * Wraps one ClassMessageData payload on BaseBean; data stays null until setData runs, so code
 * reading it must guard against null.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 班级消息Bean
 */

public class ClassMessageBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private ClassMessageData data;

    public ClassMessageData getData() {
        return data;
    }

    public void setData(ClassMessageData data) {
        this.data = data;
    }
}
