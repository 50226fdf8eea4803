/*
 * Returns the app's versionName from its own package info, or an empty string when the context is
 * null or the package lookup fails.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtils {
    /**
     * 获取程序版本号
     * @return 当前应用的版本号
     */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packinfo = null;
        try {
            // Flags 0 request only the basic package info, which already includes versionName.
            packinfo = pm.getPackageInfo(context.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        String version = packinfo.versionName;
        return version;
    }
}
