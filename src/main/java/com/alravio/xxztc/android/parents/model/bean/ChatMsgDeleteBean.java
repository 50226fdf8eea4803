/*
 * Wraps one ChatMsgDeleteData payload on top of BaseBean; getData returns null until setData has
 * stored a value.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 会话消息删除类bean
 */
public class ChatMsgDeleteBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private ChatMsgDeleteData data;

    public ChatMsgDeleteData getData() {
        return data;
    }

    public void setData(ChatMsgDeleteData data) {
        this.data = data;
    }


}
