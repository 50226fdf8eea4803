/*
 * Holds a List of HeartBage entries named badge; it stays null until setBadge runs, and the stored
 * list is returned as-is.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 心跳包返回数据类
 */

public class HeartData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<HeartBage> badge;

    public List<HeartBage> getBadge() {
        return badge;
    }

    public void setBadge(List<HeartBage> badge) {
        this.badge = badge;
    }
}
