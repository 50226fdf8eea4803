/*
 * A one-method callback interface that gives its implementer a
 * SchoolCollectionMessageInfoWindow.IMessageType value through onBtnSelecter.
 */
package com.alravio.xxztc.android.parents.model.interfaces;

import com.alravio.xxztc.android.parents.custom.popview.SchoolCollectionMessageInfoWindow;

/**
 * 班级收集类型接口监听
 * 
 * @ClassName: ClassCollectionMessageInfoListener
 * @Description: 班级收集类型回调接口类
 * 
 */

public interface ClassCollectionMessageInfoListener {
	void onBtnSelecter(SchoolCollectionMessageInfoWindow.IMessageType type);
}
