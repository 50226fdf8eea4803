/*
 * Feedback response with no fields of its own beyond those inherited from BaseBean.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 意见反馈返回
 */
public class PlazaFeedbackCategoryBean extends BaseBean {

    private static final long serialVersionUID = 1L;
}
