/*
 * Keeps a service restarted with a repeating alarm that starts it through a PendingIntent. Start
 * and stop build the same PendingIntent from class and action, so stop cancels the alarm that
 * start set.
 */
package com.alravio.xxztc.android.parents.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 用闹钟定时启动服务，服务被系统杀掉后还能再起来
 */
public class ProtectServiceUtils {

	/**
	 * 开启轮询：每隔seconds秒启动一次服务（服务已在运行时只会再收到一次onStartCommand）
	 * 
	 * @param seconds 间隔秒数
	 * @param cls 服务类
	 * @param action 服务的action
	 */
	public static void startPollingService(Context context, int seconds,
			Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getPendingIntent(context, cls, action);
		// Multiplying by 1000L avoids int overflow; the first start comes one interval from now.
		long triggerAtTime = SystemClock.elapsedRealtime() + seconds * 1000L;
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime,
				seconds * 1000L, pendingIntent);
	}

	/**
	 * 停止轮询，参数要与开启时相同
	 */
	public static void stopPollingService(Context context, Class<?> cls,
			String action) {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = getPendingIntent(context, cls, action);
		manager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	private static PendingIntent getPendingIntent(Context context,
			Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// Request code 0 with FLAG_UPDATE_CURRENT makes calls with the same class and action reuse
		// one PendingIntent, so a new start replaces the old schedule.
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
