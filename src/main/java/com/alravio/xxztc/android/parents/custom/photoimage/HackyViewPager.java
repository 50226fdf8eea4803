/*
 * A ViewPager that returns false from the intercept check when its superclass throws
 * IllegalArgumentException, so that touch event goes on to the child view.
 */
package com.alravio.xxztc.android.parents.custom.photoimage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放PhotoView的ViewPager: 双指缩放时ViewPager取手指下标可能抛IllegalArgumentException,
 * 这里吞掉它, 这一次不拦截。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The trace is only printed, and the gesture continues in the child view.
			e.printStackTrace();
			return false;
		}
	}
}
