/*
 * Signature change response with no fields beyond what BaseBean provides.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 修改签名返回
 */
public class PlazaSignaTureBean extends BaseBean {

    private static final long serialVersionUID = 1L;
}
