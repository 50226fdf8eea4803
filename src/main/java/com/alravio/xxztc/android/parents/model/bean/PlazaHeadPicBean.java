/*
 * Avatar upload response whose only addition to BaseBean is the string data field.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 上传头像返回，data为新头像地址
 */
public class PlazaHeadPicBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String data;

    public String getData() {
        return data;
    }
}
