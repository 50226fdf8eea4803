/*
 * One class feed row with an int id, type code, title, poster and int times. read and acted have
 * getters and setters, so they can change after loading; the other fields are read-only apart from
 * replySum and submitSum.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 班级动态列表项
 */
public class MessageFeed implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int type;
    private String title;
    private int read;
    private UserBean user;
    private int isTiming;
    private int createTime;
    private int startTime;
    private int acted;
    private int expired;
    /**
     * replySum and submitSum have setters but no getters here, so values written to them cannot be
     * read back through this class.
     */
    private int replySum;
    private int submitSum;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public UserBean getUser() {
        return user;
    }

    public int getIsTiming() {
        return isTiming;
    }

    public int getCreateTime() {
        return createTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getActed() {
        return acted;
    }

    public void setActed(int acted) {
        this.acted = acted;
    }

    public int getExpired() {
        return expired;
    }

    public void setReplySum(int replySum) {
        this.replySum = replySum;
    }

    public void setSubmitSum(int submitSum) {
        this.submitSum = submitSum;
    }
}
