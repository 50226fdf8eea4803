/*
 * Report card summary: name, release time, display mode, score as text, rank and class size.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 成绩单
 */
public class StuReportCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private int releaseTime;
    /**
     * 0显示总分和排名
     */
    private int showType;
    /**
     * Kept as a string, so non-numeric scores pass through exactly as received.
     */
    private String score;
    private int ranking;
    private int studentCount;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getReleaseTime() {
        return releaseTime;
    }

    public int getShowType() {
        return showType;
    }

    public String getScore() {
        return score;
    }

    public int getRanking() {
        return ranking;
    }

    public int getStudentCount() {
        return studentCount;
    }
}
