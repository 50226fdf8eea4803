/*
 * A named group of users; the name is fixed once loaded, while setUsers lets callers replace the
 * whole member list without rebuilding the group.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 班级联系人（家长）分组
 */
public class ContactsParent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private List<UserBean> users;

    public String getName() {
        return name;
    }

    public List<UserBean> getUsers() {
        return users;
    }

    public void setUsers(List<UserBean> users) {
        this.users = users;
    }
}
