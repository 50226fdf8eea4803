/*
 * Declares no fields, so an instance carries no data beyond its type.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 评论后返回的当前列表数据
 */
public class ClassDynamicData implements Serializable {

    private static final long serialVersionUID = 1L;
}
