/*
 * Wraps an ArrayList of MessageEntry on BaseBean; the list is null until setData runs, and getData
 * returns the same list instance that was stored.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassGetNewMessageBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<MessageEntry> data;

    public ArrayList<MessageEntry> getData() {
        return data;
    }

    public void setData(ArrayList<MessageEntry> data) {
        this.data = data;
    }
}
