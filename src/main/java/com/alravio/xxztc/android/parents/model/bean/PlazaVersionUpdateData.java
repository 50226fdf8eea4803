/*
 * Version check result: a description, a download url and a version string, plus two int flags
 * that decide whether an update is offered and whether it is forced.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class PlazaVersionUpdateData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String desc;
    private String url;
    private String version;
    /**
     * 0表示有新版本，1表示已是最新
     */
    private int lasted;
    /**
     * 1表示强制更新
     */
    private int forced;

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The sense is inverted: 0, not 1, means a newer version exists.
     */
    public int getLasted() {
        return lasted;
    }

    public int getForced() {
        return forced;
    }
}
