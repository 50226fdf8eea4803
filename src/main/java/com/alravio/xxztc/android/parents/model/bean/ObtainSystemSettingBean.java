/*
 * Wraps one SystemConfigData payload on BaseBean; getData returns null until setData stores a
 * value.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

public class ObtainSystemSettingBean extends BaseBean implements Serializable {
    private SystemConfigData data;

    public SystemConfigData getData() {
        return data;
    }

    public void setData(SystemConfigData data) {
        this.data = data;
    }
}
