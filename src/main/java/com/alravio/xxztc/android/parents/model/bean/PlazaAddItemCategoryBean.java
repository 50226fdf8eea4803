/*
 * Wraps a List of PlazaAddItemCategoryInfo on BaseBean; the list is stored by reference and stays
 * null until setData runs.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

public class PlazaAddItemCategoryBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<PlazaAddItemCategoryInfo> data;

    public List<PlazaAddItemCategoryInfo> getData() {
        return data;
    }

    public void setData(List<PlazaAddItemCategoryInfo> data) {
        this.data = data;
    }
}
