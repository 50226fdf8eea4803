/*
 * Common lifecycle steps for a screen: set up views, set up data, send a request built from
 * parallel key and value arrays, and refresh.
 */
package com.alravio.xxztc.android.parents.model.interfaces;

import android.content.Context;

/**
 * 通用拥有接口类
 * 
 * 
 */

public interface CommonOperationInterface {

    void initViews();

    void initData();

    void requestData(Context context, String[] key, String[] value);

    void fulshView();
}
