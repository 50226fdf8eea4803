/*
 * Carries a single long as its data payload plus an int disable_reply_feed flag, on top of
 * BaseBean.
 */
package com.alravio.xxztc.android.parents.model.bean;

public class ClassSwitchChildBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so it reads 0 when no value was set.
     */
    private long data;
    /**
     * 是否禁止评论
     * disableReplyFeed        学生是否禁止回复。禁止后不用显示回复功能
     */
    private int disable_reply_feed;

    public int getDisable_reply_feed() {
        return disable_reply_feed;
    }

    public void setDisable_reply_feed(int disable_reply_feed) {
        this.disable_reply_feed = disable_reply_feed;
    }

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }
}
