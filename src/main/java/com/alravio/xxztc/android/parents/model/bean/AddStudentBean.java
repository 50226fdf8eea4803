package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class AddStudentBean implements Serializable{
    private String name;
    private GradeBean clazz;
    private Long uid;
    private int classId;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    /**
     * uid is a boxed Long that stays null until setStuId runs; while it is null this
     * returns 0.
     */
    public long getStuId() {
        return uid != null ? uid : 0L;
    }

    public void setStuId(Long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GradeBean getClazz() {
        return clazz;
    }

    public void setClazz(GradeBean clazz) {
        this.clazz = clazz;
    }
}
