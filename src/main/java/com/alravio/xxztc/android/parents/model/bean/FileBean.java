/*
 * Outgoing file descriptor: fid and time can only be set, and type is the one field that can also
 * be read back.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 上传文件后发送的文件信息
 */
public class FileBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fid;
    private int type;
    private int time;

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
