/*
 * Subscribe toggle response whose data is an int count, left at 0 when the response has none.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 订阅或取消订阅返回，data为订阅人数
 */
public class PlazaResourceSubscribeCountBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private int data;

    public int getData() {
        return data;
    }
}
