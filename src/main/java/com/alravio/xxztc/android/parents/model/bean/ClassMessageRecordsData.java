/*
 * One page of chat history: data holds the entries, and preCursor is the long cursor paired with
 * this page.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 聊天记录返回数据
 */
public class ClassMessageRecordsData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long preCursor;
    private ArrayList<MessageEntry> data;

    public long getPreCursor() {
        return preCursor;
    }

    public ArrayList<MessageEntry> getData() {
        return data;
    }
}
