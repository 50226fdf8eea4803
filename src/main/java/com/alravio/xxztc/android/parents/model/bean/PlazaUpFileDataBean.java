/*
 * File upload response: BaseBean plus a single string data field, which is null if absent.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 上传文件返回，data为文件id
 */
public class PlazaUpFileDataBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String data;

    public String getData() {
        return data;
    }
}
