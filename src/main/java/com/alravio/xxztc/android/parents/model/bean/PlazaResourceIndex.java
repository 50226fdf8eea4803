/*
 * One plaza resource as listed in PlazaResourceList. Identity and display text are read-only,
 * while only subscribeCount and liked have setters and can change after loading.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 广场资源
 */
public class PlazaResourceIndex implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private String subTitle;
    private String imgUrl;
    private String intro;
    private String tel;
    /**
     * 订阅人数
     */
    private int subscribeCount;
    /**
     * 0未订阅，1已订阅
     */
    private int liked;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIntro() {
        return intro;
    }

    public String getTel() {
        return tel;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }

    /**
     * Takes a plain count and checks nothing; nothing here keeps it consistent with liked, so
     * callers must update both together.
     */
    public void setSubscribeCount(int subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    public int getLiked() {
        return liked;
    }

    /**
     * Expects 0 or 1, as the field comment describes; any other value is stored unchecked.
     */
    public void setLiked(int liked) {
        this.liked = liked;
    }
}
