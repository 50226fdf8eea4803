/*
 * One answer to upload: the question id plus either the chosen option ids or typed content.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.util.ArrayList;

/**
 * 提交问卷时每道题的答案，转成json上传
 */
public class SchoolNewsSubmitSurveyData {

    private int subject_id;
    /**
     * Starts empty so options can be added through the getter; setOption_ids replaces the list
     * reference instead of adding to it.
     */
    private ArrayList<Integer> option_ids = new ArrayList<Integer>();
    private String content;

    public void setSubject_id(int subject_id) {
        this.subject_id = subject_id;
    }

    public ArrayList<Integer> getOption_ids() {
        return option_ids;
    }

    public void setOption_ids(ArrayList<Integer> option_ids) {
        this.option_ids = option_ids;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
