/*
 * Wraps the single message entry returned after forwarding; it has only a getter, so callers read
 * it but never replace it.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 转发消息返回数据
 */
public class ClassDispenseMessageData implements Serializable {

    private static final long serialVersionUID = 1L;

    private MessageEntry message;

    public MessageEntry getMessage() {
        return message;
    }
}
