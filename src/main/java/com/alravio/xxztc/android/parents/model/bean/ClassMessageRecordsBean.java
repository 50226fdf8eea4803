/*
 * Wraps one ClassMessageRecordsData payload on BaseBean, pinning serialVersionUID at 1 so the
 * serialized form does not depend on the computed default.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class ClassMessageRecordsBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private ClassMessageRecordsData data;

    public ClassMessageRecordsData getData() {
        return data;
    }

    public void setData(ClassMessageRecordsData data) {
        this.data = data;
    }

}
