/*
 * Wraps one LoginLoadingPicData payload on BaseBean; data stays null until setData runs, so
 * callers check it before use.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 登录时获取开机动画地址类bean
 */

public class LoginLoadingPicBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private LoginLoadingPicData data;

    public LoginLoadingPicData getData() {
        return data;
    }

    public void setData(LoginLoadingPicData data) {
        this.data = data;
    }
}
