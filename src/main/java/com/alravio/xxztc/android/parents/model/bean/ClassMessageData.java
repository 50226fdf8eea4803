/*
 * Reply to sending a message: the send time as a long plus the stored message entry, both
 * read-only.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 发送消息返回数据
 */
public class ClassMessageData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long sendTime;
    private MessageEntry message;

    public long getSendTime() {
        return sendTime;
    }

    public MessageEntry getMessage() {
        return message;
    }
}
