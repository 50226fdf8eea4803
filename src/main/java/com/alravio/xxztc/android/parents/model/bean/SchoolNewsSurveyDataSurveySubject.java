/*
 * One survey question: its id, kind, title and options, plus the submitted answer and the text
 * being typed for fill-in questions.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 问卷题目
 */
public class SchoolNewsSurveyDataSurveySubject implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * 1单选 2多选 3填空
     */
    private int type;
    private String title;
    private ArrayList<SchoolNewsSurveyDataSurveyOption> options;
    /**
     * 填空题已提交的答案
     */
    private String answerContent;
    /**
     * 填空题正在输入的内容
     */
    private String content;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<SchoolNewsSurveyDataSurveyOption> getOptions() {
        return options;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public String getContent() {
        return content;
    }

    /**
     * The only setter, so the draft text is the one field changed locally; answerContent stays as
     * received.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
