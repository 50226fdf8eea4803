/*
 * Keeps the screen on with one static wake lock. startScreenOn releases any lock still held before
 * acquiring a new bright-screen lock, so repeated calls do not stack locks, and closeScreenOn
 * releases it if it is held.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.os.PowerManager;

public class ScreenOnUtils {
	static PowerManager.WakeLock wakeLock;
	/**
	 * 保持屏幕常亮
	 */
	public static void startScreenOn(Context context){
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		closeScreenOn();
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "屏幕不待机");
		wakeLock.acquire();
	}
	/**
	 * 关闭当前唤醒屏幕
	 */
	public static void closeScreenOn(){
		if(wakeLock == null || !wakeLock.isHeld()){return;}
		wakeLock.release();
	}
}
