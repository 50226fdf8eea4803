/*
 * Leaf of the tab tree: an int id and a title, with no children of its own.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 登录Bean----子Tab
 */
public class LogonDataSubTabs implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
