/*
 * Wraps one HeartData payload on BaseBean; getData returns null until setData stores a value, so
 * callers guard against that.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 心跳包返回数据类bean
 */

public class HeartBeatBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private HeartData data;

    public HeartData getData() {
        return data;
    }

    public void setData(HeartData data) {
        this.data = data;
    }
}
