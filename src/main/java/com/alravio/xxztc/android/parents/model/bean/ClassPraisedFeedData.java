/*
 * Holds an int praised value alongside a List of UserBean entries, with plain accessors and no
 * checks between the two.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 点赞接口  未读化成功返回接口
 */
public class ClassPraisedFeedData implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Primitive int, so it reads 0 when never set, while praisedUserList instead stays null.
     */
    private int praised;
    private List<UserBean> praisedUserList;

    public int getPraised() {
        return praised;
    }

    public void setPraised(int praised) {
        this.praised = praised;
    }

    public List<UserBean> getPraisedUserList() {
        return praisedUserList;
    }

    public void setPraisedUserList(List<UserBean> praisedUserList) {
        this.praisedUserList = praisedUserList;
    }
}
