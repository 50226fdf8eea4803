/*
 * Display-only row for the favourites list. It is not Serializable and has no setters, so no shown
 * code assigns its fields; each getter returns whatever the fields hold.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 我的收藏列表项（本地显示用）
 */
public class PlazaMyCollcetionBean {

    /**
     * 图标资源id
     */
    private int titleImage;
    private String title;
    private String username;
    private String date;
    private String time;
    private boolean delete;

    public int getTitleImage() {
        return titleImage;
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public boolean getDelete() {
        return delete;
    }
}
