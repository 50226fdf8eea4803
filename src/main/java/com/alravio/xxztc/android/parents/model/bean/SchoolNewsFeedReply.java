/*
 * A comment or reply within a chain: its author, text and time, a deleted flag, and a favourite
 * state. That favourite state (liked plus favId) is the only part with setters.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 评论或回复
 */
public class SchoolNewsFeedReply implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int chainId;
    private UserBean user;
    private String content;
    private int time;
    /**
     * 1表示已删除
     */
    private int status;
    /**
     * 0未收藏，1已收藏
     */
    private int liked;
    /**
     * Favourite id paired with liked; it is 0 by default and changes only through setFavId.
     */
    private int favId;
    private int chainTime;

    public int getId() {
        return id;
    }

    public int getChainId() {
        return chainId;
    }

    public UserBean getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getFavId() {
        return favId;
    }

    public void setFavId(int favId) {
        this.favId = favId;
    }

    public int getChainTime() {
        return chainTime;
    }
}
