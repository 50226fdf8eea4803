/*
 * One page of plaza resources: the total, the cursor for the next page, and the items.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广场资源列表
 */
public class PlazaResourceList implements Serializable {

    private static final long serialVersionUID = 1L;

    private int total;
    /**
     * -1表示没有更多
     */
    private int nextCursor;
    /**
     * Stays null when the response omits the array, so check it before iterating.
     */
    private List<PlazaResourceIndex> data;

    public int getTotal() {
        return total;
    }

    public int getNextCursor() {
        return nextCursor;
    }

    public List<PlazaResourceIndex> getData() {
        return data;
    }
}
