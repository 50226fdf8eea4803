/*
 * Wraps one CollectionData payload on BaseBean; getData is null until setData runs.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class CollectionBean extends BaseBean implements Serializable {
    private CollectionData data;


    public CollectionData getData() {
        return data;
    }

    public void setData(CollectionData data) {
        this.data = data;
    }
}
