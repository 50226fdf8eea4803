/*
 * A callback that tells its implementer the new boolean mode through onModeChange.
 */
package com.alravio.xxztc.android.parents.model.interfaces;

/**
 * 广场item响应回调接口
 * 
 * 
 */

public interface PlazaItemChagneListener {

    void onModeChange(boolean mAppMode);
}
