/*
 * Declares no fields, so instances carry nothing but their type.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 广场轮播图（暂未使用）
 */
public class PlazaBannerBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
