/*
 * A category with an int id and a display name; PlazaResourceCategoryAdapter shows getName in each
 * row.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 广场资源分类
 */
public class PlazaAddItemCategoryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name; // 分类名称

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
