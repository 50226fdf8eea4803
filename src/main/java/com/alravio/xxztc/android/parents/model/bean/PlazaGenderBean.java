/*
 * Gender change response; it carries only what BaseBean declares, with no payload.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 修改性别返回
 */
public class PlazaGenderBean extends BaseBean {

    private static final long serialVersionUID = 1L;
}
