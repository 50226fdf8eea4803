/*
 * Read-only profile fields: avatar, name, nickname and mobile as strings, and birth as an int
 * rather than a date object, so callers convert it themselves.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 个人资料
 */
public class PersonUserDataBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String avatar;
    private String name;
    private String nickname;
    private String mobile;
    private int birth;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public int getBirth() {
        return birth;
    }
}
