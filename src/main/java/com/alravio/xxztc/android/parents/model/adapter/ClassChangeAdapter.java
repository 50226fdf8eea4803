/*
 * Adds nothing of its own: the constructor hands the context and student list straight to
 * CurricuLumChangeChildAdapter, so any change to that parent alters both dialogs.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.content.Context;

import com.alravio.xxztc.android.parents.model.bean.StudentBean;
import com.alravio.xxztc.android.parents.model.grade.CurricuLumChangeChildAdapter;

import java.util.List;

/**
 * 班级页"选择孩子"对话框的列表，与课程表的选择孩子列表相同
 */
public class ClassChangeAdapter extends CurricuLumChangeChildAdapter {

	public ClassChangeAdapter(Context context, List<StudentBean> children) {
		super(context, children);
	}
}
