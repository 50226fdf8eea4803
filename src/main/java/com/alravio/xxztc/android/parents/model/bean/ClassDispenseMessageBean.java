/*
 * Wraps an ArrayList of ClassDispenseMessageData on top of BaseBean.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassDispenseMessageBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Null until setData runs; getData hands back the stored list itself, so changes a caller
     * makes to it show up in this bean.
     */
    private ArrayList<ClassDispenseMessageData> data;

    public ArrayList<ClassDispenseMessageData> getData() {
        return data;
    }

    public void setData(ArrayList<ClassDispenseMessageData> data) {
        this.data = data;
    }
}
