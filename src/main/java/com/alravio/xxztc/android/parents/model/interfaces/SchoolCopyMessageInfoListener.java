/*
 * A single-method callback that gives its implementer a SchoolCopyMessageInfoWindow.IMessageType
 * value.
 */
package com.alravio.xxztc.android.parents.model.interfaces;

import com.alravio.xxztc.android.parents.custom.popview.SchoolCopyMessageInfoWindow;

/**
 * 班级抄写类型接口监听
 * 
 * 
 */

public interface SchoolCopyMessageInfoListener {
	void onBtnSelected(SchoolCopyMessageInfoWindow.IMessageType type);
}
