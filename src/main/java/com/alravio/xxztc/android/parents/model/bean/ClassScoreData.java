/*
 * One page of student report cards; nextCursor is an int, unlike the long cursors used by the
 * message beans.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 学生成绩列表数据
 */
public class ClassScoreData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int nextCursor;
    private ArrayList<StuReportCard> data;

    public int getNextCursor() {
        return nextCursor;
    }

    public ArrayList<StuReportCard> getData() {
        return data;
    }
}
