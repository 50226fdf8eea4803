/*
 * Subscription id and sort position with setters only; the values are read back solely when the
 * object is turned into JSON.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 广场订阅项排序，转成json上传
 */
public class PlazaOrderBean {

    private long id;
    private int order;

    public void setId(long id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
