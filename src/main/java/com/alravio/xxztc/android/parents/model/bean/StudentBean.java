/*
 * A child with uid, name, class id and class object, plus two locally managed flags for selection
 * and delete mode, which are the only fields with setters.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 孩子
 */
public class StudentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long uid;
    private String name;
    /**
     * classId and clazz both describe the class; nothing here keeps the two in step.
     */
    private int classId;
    private PlazaDataClass clazz;
    /**
     * 是否为当前选中的孩子（本地状态）
     */
    private boolean bCheck;
    /**
     * 是否显示删除按钮（本地状态）
     */
    private boolean bDelete;

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public int getClassId() {
        return classId;
    }

    public PlazaDataClass getClazz() {
        return clazz;
    }

    public boolean getbCheck() {
        return bCheck;
    }

    public void setbCheck(boolean bCheck) {
        this.bCheck = bCheck;
    }

    public boolean getbDelete() {
        return bDelete;
    }

    public void setbDelete(boolean bDelete) {
        this.bDelete = bDelete;
    }
}
