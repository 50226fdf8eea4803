/*
 * Thin wrappers that show short toasts from a string or a string resource id. toastNetwork shows
 * the network-failure string and, unlike the other methods, does nothing when context is null.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;

public class IToastUtils {
	/**
	 * @Description 在屏幕底部显示字符串信息提示
	 */
	public static void toast(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();

	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Behaves the same as toast(Context, String).
	 */
	public static void toast_test(Context context, String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 网络状态异样提示
	 */
	public static void toastNetwork(Context context) {
		if (context != null) {
			Toast.makeText(context, R.string.network_fail, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
