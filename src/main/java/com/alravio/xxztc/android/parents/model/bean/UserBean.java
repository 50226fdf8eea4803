/*
 * A user: server fields for identity, contact, children and type, plus a local sort key. Most
 * fields have setters, so an instance can be updated in place.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户
 */
public class UserBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long uid;
    private String name;
    private String avatar;
    private String mobile;
    private String cid;
    /**
     * 当前默认孩子的uid
     */
    private long stuId;
    /**
     * Each StudentBean holds its own selection flag; setChildren swaps the list reference without
     * copying it.
     */
    private List<StudentBean> children;
    private int type;
    /**
     * 通讯录排序首字母（本地）
     */
    private String sortLetters;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCid() {
        return cid;
    }

    public long getStuId() {
        return stuId;
    }

    public void setStuId(long stuId) {
        this.stuId = stuId;
    }

    public List<StudentBean> getChildren() {
        return children;
    }

    public void setChildren(List<StudentBean> children) {
        this.children = children;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    /**
     * Set locally for contact ordering; nothing here derives it from the other fields.
     */
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
