/*
 * Adds a clear icon to an EditText as its right compound drawable. updateClearIcon() shows or
 * hides the icon and runs on construction, on every text change and on every focus change.
 * onTouchEvent empties the text when a finger lifts over the right padding while the icon is
 * showing.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.alravio.xxztc.android.parents.R;

/**
 * 带清除图标的输入框：有焦点且有内容时右侧显示清除图标，点它清空内容
 */
public class CustomDelEditText extends EditText {
	private Drawable mClearDrawable;

	public CustomDelEditText(Context context) {
		this(context, null);
	}

	public CustomDelEditText(Context context, AttributeSet attrs) {
		// Passing android.R.attr.editTextStyle keeps the platform EditText look when no style is
		// given.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public CustomDelEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mClearDrawable = getResources().getDrawable(R.drawable.custom_del_edit_clear);
		// setCompoundDrawables uses the drawable's own bounds, so they are set here to the
		// intrinsic size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateClearIcon();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Syncs the icon with any text applied during super construction, before the watcher was
		// attached.
		updateClearIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	/**
	 * 有焦点且有内容才显示清除图标，其余三个方向的图标保持不变
	 */
	private void updateClearIcon() {
		// Example: focused with empty text hides the icon, typing one character shows it, and
		// losing focus hides it again.
		boolean show = isFocused() && getText().length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		// Index 2 is the right drawable, and the left, top and bottom drawables are passed back
		// unchanged.
		setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP is checked, so clearing happens on the finger lift.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 点在清除图标所在的右侧区域
			if (event.getX() >= getWidth() - getTotalPaddingRight()) {
				// setText("") fires onTextChanged, which hides the icon, and returning true
				// consumes the lift.
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
