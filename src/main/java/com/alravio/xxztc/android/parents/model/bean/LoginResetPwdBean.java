/*
 * Adds no fields; only the inherited code and desc come back.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 重置密码Bean
 */
public class LoginResetPwdBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
