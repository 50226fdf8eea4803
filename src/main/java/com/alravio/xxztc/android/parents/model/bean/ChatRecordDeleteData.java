/*
 * Carries target_id and id as primitive longs, so each reads 0 until set; its shape matches
 * ChatMsgDeleteData, but the two types are not interchangeable.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 历史记录删除的类bean
 */

public class ChatRecordDeleteData implements Serializable{
    private static final long serialVersionUID = 1L;

    private long target_id;
    private long id;

    public long getTarget_id() {
        return target_id;
    }

    public void setTarget_id(long target_id) {
        this.target_id = target_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
