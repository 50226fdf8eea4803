/*
 * Wraps a List of ChatRecordData on top of BaseBean; the list is kept by reference and stays null
 * until setData runs, so callers must check it.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 会话记录数据类bean
 */

public class ChatRecordBean extends BaseBean implements Serializable{
    private static final long serialVersionUID = 1L;
    private List<ChatRecordData> data;


    public List<ChatRecordData> getData() {
        return data;
    }

    public void setData(List<ChatRecordData> data) {
        this.data = data;
    }

}
