/*
 * Extends GradeBean's class id and name with school information held in two forms: a plain
 * schoolName string and a nested School object with its own name. Nothing here keeps the two in
 * step.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 孩子所在班级（含学校）
 */
public class PlazaDataClass extends GradeBean {

    private static final long serialVersionUID = 1L;

    private String schoolName;
    private School school;

    public String getSchoolName() {
        return schoolName;
    }

    public School getSchool() {
        return school;
    }

    /**
     * 学校
     */
    public static class School implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;

        public String getName() {
            return name;
        }
    }
}
