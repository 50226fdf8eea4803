/*
 * Holds the status code and message shared by the response beans that extend it; only getters
 * exist, so nothing in this class sets them.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 接口返回的公共部分：code为0表示成功，desc为说明
 */
public class BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;

    private String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
