/*
 * Top of a three-level chain: this bean holds ClassWorkDetailsData entries, and each of those
 * holds HomeworkInfoData items.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassWorkDetailsBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty list, so getData returns a list rather than null unless setData is passed
     * null.
     */
    private ArrayList<ClassWorkDetailsData> data = new ArrayList<ClassWorkDetailsData>();

    public ArrayList<ClassWorkDetailsData> getData() {
        return data;
    }

    public void setData(ArrayList<ClassWorkDetailsData> data) {
        this.data = data;
    }

}
