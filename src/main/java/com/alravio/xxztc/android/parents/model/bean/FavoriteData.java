/*
 * One favorite entry. Identifiers, category and type codes, title, an int time, the posting user
 * and a reply chain are all read-only, and bDelete is the only field callers can change.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 收藏项
 */
public class FavoriteData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int feedId;
    private int category;
    private int feedType;
    private String title;
    private int time;
    private UserBean user;
    private SchoolNewsInfoDataPostReplyChain replies;
    /**
     * Defaults to false, so a newly built item starts unmarked until setbDelete changes it.
     */
    private boolean bDelete;

    public int getId() {
        return id;
    }

    public int getFeedId() {
        return feedId;
    }

    public int getCategory() {
        return category;
    }

    public int getFeedType() {
        return feedType;
    }

    public String getTitle() {
        return title;
    }

    public int getTime() {
        return time;
    }

    public UserBean getUser() {
        return user;
    }

    public SchoolNewsInfoDataPostReplyChain getReplies() {
        return replies;
    }

    public boolean getbDelete() {
        return bDelete;
    }

    public void setbDelete(boolean bDelete) {
        this.bDelete = bDelete;
    }
}
