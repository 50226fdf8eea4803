/*
 * Holds an ArrayList of HomeworkInfoData that starts empty, so getData returns a list rather than
 * null unless setData replaces it with null.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassWorkDetailsData implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<HomeworkInfoData> data = new ArrayList<HomeworkInfoData>();

    public ArrayList<HomeworkInfoData> getData() {
        return data;
    }

    public void setData(ArrayList<HomeworkInfoData> data) {
        this.data = data;
    }

}
