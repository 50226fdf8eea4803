/*
 * One page of favorites: data holds FavoriteData items, and nextCursor, an int, comes back
 * alongside them.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的收藏列表数据
 */
public class CollectionData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int nextCursor;
    private List<FavoriteData> data;

    public int getNextCursor() {
        return nextCursor;
    }

    public List<FavoriteData> getData() {
        return data;
    }
}
