/*
 * Small UI helpers: a spinner dialog the caller must dismiss, screen size and dp conversion from
 * display metrics, and a compact count label.
 */
package com.alravio.xxztc.android.parents.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.alravio.xxztc.android.parents.R;

/**
 * 通用工具：加载对话框、屏幕尺寸、dp 转 px、订阅人数显示
 */
public class Utils {

	/**
	 * 显示"加载中"对话框，调用者在请求返回后 dismiss
	 */
	public static ProgressDialog showLoadingDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(context.getString(R.string.loading_dialog_message));
		// Outside taps do not close the dialog, but the back key still can.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * 获取屏幕宽度（px）。View 里也会调用，所以用 Context 而不是 ScreenUtils 的 Activity
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取屏幕高度（px）
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(float dpValue, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 gives 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 订阅人数显示：一万以下原样显示，一万及以上显示为"x.x万"（如 12345 → 1.2万）
	 */
	public static String transOrderNum(int num) {
		if (num < 10000) {
			return String.valueOf(num);
		}
		// Counts in thousands, so the decimal is truncated rather than rounded: 12345 → 12 →
		// "1.2万", 19999 → "1.9万", 20000 → "2万".
		int tenth = num / 1000; // 以千为单位，保留一位小数
		if (tenth % 10 == 0) {
			return (tenth / 10) + "万";
		}
		return (tenth / 10) + "." + (tenth % 10) + "万";
	}
}
