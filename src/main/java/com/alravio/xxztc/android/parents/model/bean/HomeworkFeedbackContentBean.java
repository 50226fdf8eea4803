/*
 * Payload for a homework feedback submission: every field has a setter and none has a getter, so
 * it is filled in piece by piece and used as a whole.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 作业反馈提交内容
 */
public class HomeworkFeedbackContentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String comment;
    private int cost_time;
    /**
     * Each FileBean entry carries a fid, type and time set by the caller.
     */
    private ArrayList<FileBean> files;
    private int level;
    private int id;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCost_time(int cost_time) {
        this.cost_time = cost_time;
    }

    public void setFiles(ArrayList<FileBean> files) {
        this.files = files;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setId(int id) {
        this.id = id;
    }
}
