/*
 * Bundles an int directMessage value with a DataClassBean clazz, a UserBean user and an intro
 * string, each set and read through plain accessors.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class ContactInfoData implements Serializable {

    /**
     * Primitive int, so it reads 0 when never set, while the three reference fields below stay
     * null.
     */
    private int directMessage;
    private DataClassBean clazz;
    private UserBean user;
    private String intro;

    public int getDirectMessage() {
        return directMessage;
    }

    public void setDirectMessage(int directMessage) {
        this.directMessage = directMessage;
    }

    public DataClassBean getClazz() {
        return clazz;
    }

    public void setClazz(DataClassBean clazz) {
        this.clazz = clazz;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
