/*
 * A CustomDelEditText whose constructors all funnel into the three-argument one, which forces
 * single-line input and the send action key.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import com.alravio.xxztc.android.parents.utils.CustomDelEditText;

/**
 * 订阅号搜索框：单行、带清除图标；软键盘的动作键为"发送"(IME_ACTION_SEND = 4)，
 * 搜索界面收到这个动作（或回车）就开始搜索
 */
public class SearchEditText extends CustomDelEditText {

	public SearchEditText(Context context) {
		this(context, null);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		// Passes the platform edit text style attribute, so the view looks like a standard
		// EditText when inflated without a style.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEND);
	}
}
