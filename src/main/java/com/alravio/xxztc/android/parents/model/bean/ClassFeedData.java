/*
 * Groups a list of MessageFeed items with a separate top list, a list of SchoolNewsBanner entries,
 * a total count and two int cursors, all set through plain accessors.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassFeedData implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<SchoolNewsBanner> banner;
    /**
     * total, nextCursor and preCursor are primitives, so each reads 0 when it was never set.
     */
    private int total;
    private int nextCursor;
    private int preCursor;
    /**
     * data and top are separate lists of the same MessageFeed type; both, like banner, stay null
     * until their setters run.
     */
    private ArrayList<MessageFeed> data;
    private ArrayList<MessageFeed> top;

    public ArrayList<SchoolNewsBanner> getBanner() {
        return banner;
    }

    public void setBanner(ArrayList<SchoolNewsBanner> banner) {
        this.banner = banner;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(int nextCursor) {
        this.nextCursor = nextCursor;
    }

    public int getPreCursor() {
        return preCursor;
    }

    public void setPreCursor(int preCursor) {
        this.preCursor = preCursor;
    }

    public ArrayList<MessageFeed> getData() {
        return data;
    }

    public void setData(ArrayList<MessageFeed> data) {
        this.data = data;
    }

    public ArrayList<MessageFeed> getTop() {
        return top;
    }

    public void setTop(ArrayList<MessageFeed> top) {
        this.top = top;
    }
}
