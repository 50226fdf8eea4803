/*
 * Holds the values returned on login: a sid string, the UserBean user, three server address
 * strings, the disable_reply_feed int and a list of LogonDataTabs. All are plain fields behind
 * accessors with no checks.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录Bean----Data
 */

public class LogonData implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * sid, user and the server address strings stay null until their setters run.
     */
    private String sid;
    private UserBean user;

    /**
     * 文件服务器地址
     */
    private String file_server;
    /**
     * 广场服务器地址
     */
    private String plaza_sever;

    /**
     * 推送服务器地址
     */
    private String push_token_server;

    /**
     * disableReplyFeed        学生是否禁止回复。禁止后不用显示回复功能
     */
    private int disable_reply_feed;

    /**
     * Starts as an empty list, so getTabs returns a list unless setTabs is given null; the getter
     * returns this same instance, so callers that change it change the bean.
     */
    private List<LogonDataTabs> tabs = new ArrayList<LogonDataTabs>();

    public String getPlaza_sever() {
        return plaza_sever;
    }

    public void setPlaza_sever(String plaza_sever) {
        this.plaza_sever = plaza_sever;
    }

    public List<LogonDataTabs> getTabs() {
        return tabs;
    }

    public void setTabs(List<LogonDataTabs> tabs) {
        this.tabs = tabs;
    }

    /**
     * Primitive int, so it reads 0 when never set; this class does not interpret the value.
     */
    public int getDisable_reply_feed() {
        return disable_reply_feed;
    }

    public void setDisable_reply_feed(int disable_reply_feed) {
        this.disable_reply_feed = disable_reply_feed;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getFile_server() {
        return file_server;
    }

    public void setFile_server(String file_server) {
        this.file_server = file_server;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public String getPush_token_server() {
        return push_token_server;
    }

    public void setPush_token_server(String push_token_server) {
        this.push_token_server = push_token_server;
    }
}
