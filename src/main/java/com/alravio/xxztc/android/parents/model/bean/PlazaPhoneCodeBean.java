/*
 * SMS code response adding nothing beyond the fields declared in BaseBean.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 获取短信验证码返回
 */
public class PlazaPhoneCodeBean extends BaseBean {

    private static final long serialVersionUID = 1L;
}
