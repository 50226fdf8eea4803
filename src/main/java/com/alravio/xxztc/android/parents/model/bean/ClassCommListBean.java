/*
 * Wraps one ClassDynamicData payload on BaseBean; unlike most wrappers here, it does not itself
 * declare Serializable.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 评论后返回的当前列表
 */

public class ClassCommListBean extends BaseBean {

    private ClassDynamicData data;

    public ClassDynamicData getData() {
        return data;
    }

    public void setData(ClassDynamicData data) {
        this.data = data;
    }
}
