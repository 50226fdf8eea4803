/*
 * One banner slide, holding an id, a kind, an image and a title. SchoolNewsItemFragment uses the
 * id as the pager item id and shows one SchoolNewsItemTopFragment per slide.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 校园消息轮播图
 */
public class SchoolNewsBanner implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * 1通知 2投票 3问卷
     */
    private int type;
    private String imgSrc;
    private String title;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public String getTitle() {
        return title;
    }
}
