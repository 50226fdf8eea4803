/*
 * Top-level tab with an int id, a title and a list of LogonDataSubTabs, which together form a
 * two-level tab tree.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 登录Bean----Tab
 */
public class LogonDataTabs implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    /**
     * Starts as null; nothing here sets it to an empty list.
     */
    private List<LogonDataSubTabs> subTabs;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<LogonDataSubTabs> getSubTabs() {
        return subTabs;
    }
}
