/*
 * One subject's name and score; only the score has a setter and can be replaced locally.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 成绩单中一门科目的成绩
 */
public class StuReportCardInfoData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subjectName;
    private String score;

    public String getSubjectName() {
        return subjectName;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
