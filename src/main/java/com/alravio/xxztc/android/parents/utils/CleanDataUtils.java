/*
 * Deletes everything under the app's internal and external cache directories, recursing into
 * subdirectories, but leaves the internal ACache folder in place.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;

import java.io.File;

/**
 * 清理应用缓存
 */
public class CleanDataUtils {

	/**
	 * 清除应用的缓存：内部缓存目录 /data/data/包名/cache 和外部缓存目录 Android/data/包名/cache。
	 * 
	 * ACache所在的目录不在这里删除：设置界面清理缓存时要先从ACache取出登录信息，
	 * 再由它自己清空ACache并写回登录信息。数据库、SharedPreferences和files目录不动。
	 */
	public static void cleanApplicationData(Context context) {
		File internal = context.getCacheDir();
		File[] files = internal.listFiles();
		if (files != null) {
			for (File f : files) {
				// Matched by name against ACache.CACHE_DIR_NAME, so renaming that constant keeps
				// the two in step.
				if (!f.getName().equals(ACache.CACHE_DIR_NAME)) {
					deleteFile(f);
				}
			}
		}
		File external = context.getExternalCacheDir();
		// getExternalCacheDir can return null when external storage is unavailable, and then only
		// the internal cache is cleaned.
		if (external != null) {
			File[] externalFiles = external.listFiles();
			if (externalFiles != null) {
				for (File f : externalFiles) {
					deleteFile(f);
				}
			}
		}
	}

	/** 删除文件或整个目录 */
	private static void deleteFile(File file) {
		// Children are deleted first because File.delete cannot remove a non-empty directory.
		// Results of delete are not checked.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}
}
