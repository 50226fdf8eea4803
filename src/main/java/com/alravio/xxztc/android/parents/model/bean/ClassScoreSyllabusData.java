/*
 * Pairs a GradeBean clazz and an intro string with a List of ClassScoreWorkSubjectData; all three
 * are plain references that stay null until their setters run.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 学生成绩(课程表)------科目
 */

public class ClassScoreSyllabusData implements Serializable {

    private static final long serialVersionUID = 1L;

    private GradeBean clazz;

    private String intro;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public GradeBean getClazz() {
        return clazz;
    }

    public void setClazz(GradeBean clazz) {
        this.clazz = clazz;
    }

    /**
     * Its place below the accessors has no effect; it is an ordinary instance field like clazz and
     * intro.
     */
    private List<ClassScoreWorkSubjectData> data;

    public List<ClassScoreWorkSubjectData> getData() {
        return data;
    }

    public void setData(List<ClassScoreWorkSubjectData> data) {
        this.data = data;
    }
}
