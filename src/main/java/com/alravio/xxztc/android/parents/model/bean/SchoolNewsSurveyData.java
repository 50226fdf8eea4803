/*
 * Survey details: the acted and expired flags, the author, intro, title, creation time and
 * participant count, and the list of questions.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 问卷详情
 */
public class SchoolNewsSurveyData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 1表示已参与
     */
    private int acted;
    /**
     * 1表示已过期
     */
    private int expired;
    private UserBean user;
    private String intro;
    private String title;
    /**
     * Integer timestamps, like the time fields in the other beans of this package.
     */
    private int createTime;
    private int actorSum;
    /**
     * Each subject carries its own type and options; this list is null if the response lacks the
     * array.
     */
    private ArrayList<SchoolNewsSurveyDataSurveySubject> subjects;

    public int getActed() {
        return acted;
    }

    public int getExpired() {
        return expired;
    }

    public UserBean getUser() {
        return user;
    }

    public String getIntro() {
        return intro;
    }

    public String getTitle() {
        return title;
    }

    public int getCreateTime() {
        return createTime;
    }

    public int getActorSum() {
        return actorSum;
    }

    public ArrayList<SchoolNewsSurveyDataSurveySubject> getSubjects() {
        return subjects;
    }
}
