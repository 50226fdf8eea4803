/*
 * One subscription entry with a long id, title, image url, def marker and detail url. Title and
 * image url have setters, so a shown item can be updated in place; id, def and url stay as loaded.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 我的广场中的订阅项
 */
public class PlazaCommBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private String imgUrl;
    /**
     * 1表示固定项，不可删除
     */
    private int def;
    /**
     * 详情页地址
     */
    private String url;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getDef() {
        return def;
    }

    public String getUrl() {
        return url;
    }
}
