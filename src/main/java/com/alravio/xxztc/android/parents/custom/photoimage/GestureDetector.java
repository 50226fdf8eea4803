/*
 * Touch-handling contract: it takes motion events, reports whether a scale is in progress, and
 * notifies one gesture listener.
 */
package com.alravio.xxztc.android.parents.custom.photoimage;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean isScaling();

	boolean onTouchEvent(MotionEvent ev);

	void setOnGestureListener(OnGestureListener listener);
}
