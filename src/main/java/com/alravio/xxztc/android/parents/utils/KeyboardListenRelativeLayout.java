/*
 * Detects the soft keyboard opening or closing from height changes of this layout and reports
 * KEYBOARD_STATE_SHOW or KEYBOARD_STATE_HIDE from onSizeChanged. Without a listener set through
 * setOnKeyboardStateChangedListener, size changes are ignored.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的 RelativeLayout。
 * 界面用 adjustResize 时，键盘弹出布局变矮，收起恢复原高，据此回调状态。
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	/** 软键盘已收起 */
	public static final int KEYBOARD_STATE_HIDE = -2;
	/** 软键盘已弹出 */
	public static final int KEYBOARD_STATE_SHOW = -3;

	private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only one listener is kept: a later call replaces it, and null stops callbacks.
	 */
	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.onKeyboardStateChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 第一次布局（oldh 为 0）和横竖屏切换（宽度变化）不算键盘变化
		if (oldh == 0 || w != oldw || h == oldh || onKeyboardStateChangedListener == null) {
			return;
		}
		// 高度变化超过屏幕高度的 1/5 才认为是键盘，避免小幅度布局变化误报
		int threshold = getResources().getDisplayMetrics().heightPixels / 5;
		// On a 1920px-high screen the threshold is 384: shrinking from 1800 to 1000 reports SHOW,
		// growing back reports HIDE, and a 200px change reports nothing.
		if (oldh - h > threshold) {
			onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
		} else if (h - oldh > threshold) {
			onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
		}
	}

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}
}
