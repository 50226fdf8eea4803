/*
 * Collects device details sent at login: IMEI, IMSI and ANDROID_ID, each turned into "" when
 * missing, plus the model, the OS release and a fixed channel name.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 登录时上报的设备参数
 */
public class LoginParams {

	/** 渠道号 */
	private static final String CHANNEL = "official";

	/**
	 * 获取设备IMEI，取不到（无电话模块或没有读取权限）时为""
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// getDeviceId needs the phone-state permission, so a SecurityException is caught
				// and the method falls back to "".
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			// 新系统不再允许普通应用读取IMEI
			e.printStackTrace();
		}
		return imei == null ? "" : imei;
	}

	/**
	 * 获取SIM卡IMSI，取不到（无SIM卡或没有读取权限）时为""
	 */
	public static String getIMSI(Context context) {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// A missing SIM gives null here, which becomes "".
				imsi = tm.getSubscriberId();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return imsi == null ? "" : imsi;
	}

	/**
	 * 获取ANDROID_ID
	 */
	public static String getAID(Context context) {
		// ANDROID_ID is read from secure settings and needs no permission.
		String aid = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return aid == null ? "" : aid;
	}

	/**
	 * 手机型号
	 */
	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * 系统版本号
	 */
	public static String getSysver() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 渠道号
	 */
	public static String getChannel() {
		return CHANNEL;
	}
}
