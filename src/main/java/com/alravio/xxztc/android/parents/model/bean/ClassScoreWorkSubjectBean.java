/*
 * Wraps one ClassScoreSyllabusData payload on BaseBean, so the subject list is reached through
 * getData().getData() once both levels are non-null.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class ClassScoreWorkSubjectBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private ClassScoreSyllabusData data;

    public ClassScoreSyllabusData getData() {
        return data;
    }

    public void setData(ClassScoreSyllabusData data) {
        this.data = data;
    }
}
