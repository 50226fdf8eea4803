/*
 * Favourite response whose data is an int id, 0 when the response has none.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 收藏返回，data为收藏id
 */
public class SchoolNewsCollectBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private int data;

    public int getData() {
        return data;
    }
}
