/*
 * Wraps one ClassScoreData payload on BaseBean; data is null until setData is called, so callers
 * must check it.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class ClassScoreBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private ClassScoreData data;

    public ClassScoreData getData() {
        return data;
    }

    public void setData(ClassScoreData data) {
        this.data = data;
    }
}
