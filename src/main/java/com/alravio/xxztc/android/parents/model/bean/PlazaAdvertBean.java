package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 广场横幅广告
 */
public class PlazaAdvertBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }
}
