/*
 * A callback contract whose single method gives the implementer one
 * SchoolInfoMessageInfoWindow.IMessageType value.
 */
package com.alravio.xxztc.android.parents.model.interfaces;

import com.alravio.xxztc.android.parents.custom.popview.SchoolInfoMessageInfoWindow;

/**
 * 班级类型接口监听
 * 
 * @ClassName: ClassMessageInfoListener
 * @Description: 班级类型回调接口类
 * 
 */

public interface ClassMessageInfoListener {
	void onBtnSelected(SchoolInfoMessageInfoWindow.IMessageType type);
}
