/*
 * Resolves an image Uri to a file path: file URIs give their path directly, and any other URI is
 * looked up in the DATA column through the content resolver.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片工具
 */
public class ImageHelper {

	/**
	 * 由图片的Uri得到文件路径：file://直接取路径，content://到媒体库查询DATA列
	 * 
	 * @return 文件路径，查不到时为null
	 */
	public static String loadFilePathByUri(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);
		// A null cursor or one without rows returns null, and the cursor is closed even if the
		// column lookup throws.
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		return path;
	}
}
