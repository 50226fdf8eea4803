/*
 * Carries a list of StudentBean entries on top of BaseBean; the list stays null until setData is
 * called.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BoundChildBean extends BaseBean implements Serializable {

    private List<StudentBean> data;

    public List<StudentBean> getData() {
        return data;
    }

    /**
     * The setter only accepts an ArrayList, while getData hands the same object back as a plain
     * List.
     */
    public void setData(ArrayList<StudentBean> data) {
        this.data = data;
    }
}
