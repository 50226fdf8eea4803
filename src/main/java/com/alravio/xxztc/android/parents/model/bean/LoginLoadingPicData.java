/*
 * Holds one read-only url string, with no setter.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 开机动画地址
 */
public class LoginLoadingPicData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }
}
