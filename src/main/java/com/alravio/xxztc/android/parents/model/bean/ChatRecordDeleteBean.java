/*
 * Wraps one ChatRecordDeleteData payload on top of BaseBean, with serialVersionUID pinned at 1
 * like the other serializable wrappers here.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 会话记录删除的类bean
 */

public class ChatRecordDeleteBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private ChatRecordDeleteData data;

    public ChatRecordDeleteData getData() {
        return data;
    }

    public void setData(ChatRecordDeleteData data) {
        this.data = data;
    }
}
