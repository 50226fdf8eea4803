/*
 * Empty subclass of PlazaPushBean, giving the same shape a distinct type name.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 推送开关设置返回，与PlazaPushBean是同一返回
 */
public class PlazaSytemConfigBean extends PlazaPushBean {

    private static final long serialVersionUID = 1L;
}
