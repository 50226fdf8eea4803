/*
 * Read-only record of one conversation message, apart from the read flag, which setRead lets
 * callers change after loading.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 会话记录数据
 */
public class ChatRecordData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long targetId;
    private UserBean from;
    private UserBean to;
    /**
     * Stored as an int, while MessageEntry keeps createTime as a long.
     */
    private int createTime;
    private int type;
    private String content;
    /**
     * read is an int flag rather than a boolean, and setRead is the only setter in the class.
     */
    private int read;
    private long cursor;

    public long getTargetId() {
        return targetId;
    }

    public UserBean getFrom() {
        return from;
    }

    public UserBean getTo() {
        return to;
    }

    public int getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public long getCursor() {
        return cursor;
    }
}
