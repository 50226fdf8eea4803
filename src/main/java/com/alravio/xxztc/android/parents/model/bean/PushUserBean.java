/*
 * User info response: the BaseBean fields plus a UserBean in data.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 用户信息返回
 */
public class PushUserBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    private UserBean data;

    public UserBean getData() {
        return data;
    }
}
