/*
 * Adds nothing to BaseBean; the reply is just code and desc.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 修改昵称Bean
 */
public class NickNameBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
