/*
 * Read-only pair of school name and class name; with no setters, both keep whatever values the
 * instance was built with.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 联系人所在班级
 */
public class DataClassBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String schoolName;
    private String name;

    public String getSchoolName() {
        return schoolName;
    }

    public String getName() {
        return name;
    }
}
