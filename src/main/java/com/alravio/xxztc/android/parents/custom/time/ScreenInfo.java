/*
 * Reads the default display's pixel height once, when constructed, from the given activity.
 */
package com.alravio.xxztc.android.parents.custom.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸信息，时间选择器按屏幕高度决定文字大小。
 */
public class ScreenInfo {
	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The value is captured only here; later size or rotation changes are not seen.
		height = metric.heightPixels;
	}

	/**
	 * @return 屏幕高度(像素)
	 */
	public int getHeight() {
		return height;
	}
}
