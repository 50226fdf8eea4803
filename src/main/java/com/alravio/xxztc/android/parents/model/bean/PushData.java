/*
 * Holds the alert text of a push; alert is null if the payload lacked it.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 推送消息的提示部分
 */
public class PushData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String alert;

    public String getAlert() {
        return alert;
    }
}
