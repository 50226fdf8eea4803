/*
 * One homework row. releaseTime and subjects are read-only strings, while status, time and num
 * have setters so a list can update them in place without reloading.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 班级作业列表项
 */
public class ClassHomeWorkBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A String here, not an int timestamp like the time fields in other beans.
     */
    private String releaseTime;
    private String subjects;
    private int status;
    private int time;
    private int num;

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getSubjects() {
        return subjects;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
