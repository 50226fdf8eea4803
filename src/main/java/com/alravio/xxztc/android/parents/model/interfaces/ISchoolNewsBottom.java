/*
 * A callback that reports a SchoolNewsBottomWindowNew.SelctType together with a collect flag.
 */
package com.alravio.xxztc.android.parents.model.interfaces;

import com.alravio.xxztc.android.parents.model.school.SchoolNewsBottomWindowNew;

/**
 * 班级通知类型选择回调接口
 * 
 * 
 */

public interface ISchoolNewsBottom {

	void onPicSelected(SchoolNewsBottomWindowNew.SelctType type, Boolean isCollect);
}
