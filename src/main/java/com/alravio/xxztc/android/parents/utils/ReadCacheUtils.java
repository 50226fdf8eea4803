/*
 * Wraps ACache for activities: each key is the tag's string form followed by "eduparent", so tag 5
 * reads and writes "5eduparent". isCache reports whether readCache would return a non-null object.
 */
package com.alravio.xxztc.android.parents.utils;

import android.app.Activity;

import java.io.Serializable;

public class ReadCacheUtils {

	public static Object readCache(Activity activity, Object tag) {

		ACache mCache = ACache.get(activity);
		return mCache.getAsObject(tag + "eduparent");
	}

	public static void saveCache(Activity activity, Object tag, Serializable obj) {

		ACache mCache = ACache.get(activity);
		mCache.put(tag + "eduparent", obj);
	}
	
	public static Boolean isCache(Activity activity, Object tag) {
		ACache mCache = ACache.get(activity);
		Object obj = mCache.getAsObject(tag + "eduparent");
		if(obj != null) {
			return true;
		} else {
			return false;
		}
	}

}
