/*
 * Tracks open activities in one process-wide list so they can all be finished together. It also
 * offers two static queries of the system ActivityManager: whether this process is in the
 * foreground, and whether a given service class is running. The list methods share the singleton's
 * lock, and the static checks use no shared state.
 */
package com.alravio.xxztc.android.parents.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面，以及查询应用和服务的运行状态
 */
public class ActivityManagerUtils {

	private static ActivityManagerUtils instance;

	private final List<Activity> activityList = new LinkedList<Activity>();

	private ActivityManagerUtils() {
	}

	public static synchronized ActivityManagerUtils getInstance() {
		if (instance == null) {
			instance = new ActivityManagerUtils();
		}
		return instance;
	}

	/**
	 * 记录一个界面，exit()时一起关闭
	 */
	public synchronized void addActivity(Activity activity) {
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			Activity old = it.next();
			// Finishing or destroyed entries are pruned before adding. isDestroyed exists only
			// from API 17 (JELLY_BEAN_MR1), so older devices rely on isFinishing alone.
			if (old.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && old.isDestroyed())) {
				it.remove();
			}
		}
		activityList.add(activity);
	}

	/**
	 * 关闭记录过的全部界面（已经关闭的跳过）
	 */
	public synchronized void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is emptied after finishing, so later addActivity calls start from nothing.
		activityList.clear();
	}

	/**
	 * 本应用是否在前台
	 */
	public static boolean isCurrentApp(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am
				.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		// Matches this process by pid, and a process absent from the list counts as not in the
		// foreground.
		int pid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.pid == pid) {
				// Only IMPORTANCE_FOREGROUND counts, so any lower importance returns false.
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * 服务是否在运行
	 * 
	 * @param className 服务的完整类名
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am
				.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			// Compares the full class name exactly, so a simple name without its package never
			// matches.
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
