/*
 * Caches display metrics in static fields, which initScreen fills from the activity's default
 * display when a getter finds its value still zero. All four values are read together, so one
 * getter call fills the others. Once set, they are not read again, so later size changes such as
 * rotation do not show up.
 */
package com.alravio.xxztc.android.parents.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static float density = 0;
	private static int densityDIP = 0;

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Activity activity) {
		if (screenWidth == 0) {
			initScreen(activity);
		}

		return screenWidth;

	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight(Activity activity) {
		if (screenHeight == 0) {
			initScreen(activity);
		}

		return screenHeight;

	}

	/**
	 * Widths and heights are in pixels; densityDpi is dots per inch, so a 480 dpi screen has a
	 * density of 3.0.
	 */
	private static void initScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		densityDIP = dm.densityDpi;
	}

	/**
	 * @return the density
	 */
	public static float getDensity(Activity activity) {
		if (density == 0) {
			initScreen(activity);
		}
		return density;
	}

	/**
	 * @return the densityDIP
	 */
	public static int getDensityDIP(Activity activity) {
		if (densityDIP == 0) {
			initScreen(activity);
		}
		return densityDIP;
	}

}
