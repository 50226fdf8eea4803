/*
 * Name change response carrying only the fields that BaseBean declares.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 修改姓名返回
 */
public class PlazaUserNameBean extends BaseBean {

    private static final long serialVersionUID = 1L;
}
