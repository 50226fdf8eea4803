/*
 * Wraps one ClassFeedData payload on BaseBean; getData yields null until setData stores it, so
 * callers check it before reading feed fields.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 班级动态Bean
 */

public class ClassFeedBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
     private ClassFeedData data;

    public ClassFeedData getData() {
        return data;
    }

    public void setData(ClassFeedData data) {
        this.data = data;
    }
}
