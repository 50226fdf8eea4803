/*
 * Empty subclass, so it deserializes exactly like PlazaAddItemCategoryInfo under its own type
 * name.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 资源分类，与PlazaAddItemCategoryInfo是同一数据
 */
public class PlazaResourceCategory extends PlazaAddItemCategoryInfo {

    private static final long serialVersionUID = 1L;
}
