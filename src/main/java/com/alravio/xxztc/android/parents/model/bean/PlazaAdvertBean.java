/*
 * Read-only banner ad with a title string and a detail-page url; neither field has a setter.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 广场横幅广告
 */
public class PlazaAdvertBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * 详情页地址
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
