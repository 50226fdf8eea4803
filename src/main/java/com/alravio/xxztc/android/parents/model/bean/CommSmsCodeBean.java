/*
 * Adds a single string data field to the code and desc inherited from BaseBean.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 获取验证码Bean
 */
public class CommSmsCodeBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String data;

    public String getData() {
        return data;
    }
}
