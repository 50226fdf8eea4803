/*
 * Resolves a storage root and builds app directories under it. getPath sets the shared static
 * SDCARD_PATH to external storage when it is mounted, and otherwise to the app cache directory.
 * Both getDefault methods call getPath first, so the root is recomputed on every call.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FilePath {
	
	/**
	 * Holds the root chosen by the most recent getPath call.
	 */
	public static String SDCARD_PATH;

	public static void getPath(Context context) {
		// 如果没有sdcard，则使用缓存目录作为数据存储目录
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {

			SDCARD_PATH = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

		} else {
			SDCARD_PATH = context.getCacheDir().getPath();

		}
	}

	/**
	 * 获取默认的缓存数据存储位置
	 */
	public static String getDefaultDataPath(Context context) {
		String defaultDataPath = null;
		getPath(context);
		if (context != null && SDCARD_PATH != null) {
			// Yields "<root>/alravio". The directories are created on demand, and a failed mkdirs
			// is not reported.
			defaultDataPath = SDCARD_PATH + File.separator
					+ "alravio";
			File f = new File(defaultDataPath);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
		return defaultDataPath;
	}
	
	/**
	 * 获取默认图片的存储位置
	 */
	public static String getDefaultImagePath(Context context) {
		String defaultDataPath = null;
		getPath(context);
		if (context != null && SDCARD_PATH != null) {
			// Yields "<root>/<package name>/image/" with a trailing slash, so callers can use it
			// as a parent directory for new File; stays null if context or the root is null.
			defaultDataPath = SDCARD_PATH + "/"
					+context.getPackageName()+"/image/";
			File f = new File(defaultDataPath);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
		return defaultDataPath;
	}
}
