/*
 * Read-only pair of ints, tabId and type, carried for a heartbeat badge.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 心跳包角标
 */
public class HeartBage implements Serializable {

    private static final long serialVersionUID = 1L;

    private int tabId;
    private int type;

    public int getTabId() {
        return tabId;
    }

    public int getType() {
        return type;
    }
}
