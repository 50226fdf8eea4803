/*
 * Read-only class id and name; PlazaDataClass extends it to add school details.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 班级Bean
 */
public class GradeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int classId;
    private String name;

    public int getClassId() {
        return classId;
    }

    public String getName() {
        return name;
    }
}
