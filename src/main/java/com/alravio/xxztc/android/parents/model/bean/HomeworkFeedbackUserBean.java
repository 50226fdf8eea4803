/*
 * Read-only view of feedback already given. Unlike the outgoing HomeworkFeedbackContentBean, it
 * has getters only, spells costTime rather than cost_time, and holds files as MessageNFile.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 家长的作业反馈
 */
public class HomeworkFeedbackUserBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int costTime;
    private int level;
    private String comment;
    private ArrayList<MessageNFile> files;

    public int getCostTime() {
        return costTime;
    }

    public int getLevel() {
        return level;
    }

    public String getComment() {
        return comment;
    }

    public ArrayList<MessageNFile> getFiles() {
        return files;
    }
}
