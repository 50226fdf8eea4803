/*
 * Attachment record shared by messages and feedback: type, full url, small url, a time value, a
 * middle-size url with its width and height, size and fileId. CustomGradViewPicAdapter shows
 * smallUrl in grid cells and passes url to the preview.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 消息附件Bean（图片、语音、文件）
 */
public class MessageNFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private String url;
    private String smallUrl;
    private int time;
    /**
     * The middle-size fields, size and fileId have getters only; type, url, smallUrl and time can
     * also be set.
     */
    private String middleUrl;
    private int middleWidth;
    private int middleHeight;
    private int size;
    private int fileId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getMiddleUrl() {
        return middleUrl;
    }

    public int getMiddleWidth() {
        return middleWidth;
    }

    public int getMiddleHeight() {
        return middleHeight;
    }

    public int getSize() {
        return size;
    }

    public int getFileId() {
        return fileId;
    }
}
