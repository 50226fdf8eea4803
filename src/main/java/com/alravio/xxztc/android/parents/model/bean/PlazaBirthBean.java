/*
 * Adds no fields to BaseBean and only redeclares serialVersionUID.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 修改生日返回
 */
public class PlazaBirthBean extends BaseBean {

    private static final long serialVersionUID = 1L;
}
