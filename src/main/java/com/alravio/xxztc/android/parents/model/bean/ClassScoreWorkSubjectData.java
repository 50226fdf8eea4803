/*
 * One timetable day: dayOfWeek is a label string, and data lists that day's subject names in the
 * order received.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 课程表------每天的课程
 */
public class ClassScoreWorkSubjectData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dayOfWeek;
    private List<String> data;

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public List<String> getData() {
        return data;
    }
}
