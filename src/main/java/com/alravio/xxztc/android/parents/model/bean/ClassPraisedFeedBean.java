/*
 * Wraps one ClassPraisedFeedData payload on BaseBean; getData returns null until setData has
 * stored a value.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class ClassPraisedFeedBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private ClassPraisedFeedData data;

    public ClassPraisedFeedData getData() {
        return data;
    }

    public void setData(ClassPraisedFeedData data) {
        this.data = data;
    }
}
