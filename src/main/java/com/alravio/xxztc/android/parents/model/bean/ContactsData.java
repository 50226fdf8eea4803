/*
 * Groups four contact lists: ContactsGroup entries, teachers and others as UserBean lists, and
 * classContacts as ContactsParent entries.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 老师联系人返回数据类Data
 */

public class ContactsData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * None of the four lists is initialized, so each getter returns null until its setter runs;
     * the setters keep the caller's list reference, not a copy.
     */
    private List<ContactsGroup> groups;

    private List<UserBean> teachers;

    private List<ContactsParent> classContacts;

    private List<UserBean> others;

    public List<ContactsGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<ContactsGroup> groups) {
        this.groups = groups;
    }

    public List<UserBean> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<UserBean> teachers) {
        this.teachers = teachers;
    }

    public List<ContactsParent> getClassContacts() {
        return classContacts;
    }

    public void setClassContacts(List<ContactsParent> classContacts) {
        this.classContacts = classContacts;
    }

    public List<UserBean> getOthers() {
        return others;
    }

    public void setOthers(List<UserBean> others) {
        this.others = others;
    }

}
