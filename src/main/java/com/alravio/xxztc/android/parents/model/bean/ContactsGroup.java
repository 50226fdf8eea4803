/*
 * Declares no fields, so instances hold only their type.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 联系人分组
 */
public class ContactsGroup implements Serializable {

    private static final long serialVersionUID = 1L;
}
