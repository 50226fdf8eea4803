/*
 * Wraps an ArrayList of ClassHomeWorkBean on top of BaseBean, stored by reference; getData returns
 * null until setData has been called.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassHomeWorkListBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<ClassHomeWorkBean> data;

    public ArrayList<ClassHomeWorkBean> getData() {
        return data;
    }

    public void setData(ArrayList<ClassHomeWorkBean> data) {
        this.data = data;
    }

}
