/*
 * Builds the fixed set of six HTTP headers sent with requests, filling in the app version, the OS
 * release and the session id of the logged-in user held by CommonApplication.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.os.Build;

import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.model.bean.LogonBean;

import org.apache.http.message.BasicHeader;

public class HeaderUtils {
	public static BasicHeader[] getHeaders(Context context){
		String sid = "0";
		// The application context must be a CommonApplication, or this cast throws
		// ClassCastException.
		CommonApplication application = (CommonApplication) context.getApplicationContext();
	
		LogonBean logonBean = application.getLogonBean();
		
		// With no LogonBean stored, the sid header is sent as "0".
		if(logonBean!=null){
			sid = logonBean.getData().getSid();
		}
		
		BasicHeader[] headers = {new BasicHeader("version", VersionUtils.getAppVersion(context)),
				new BasicHeader("platform", "3"),
				new BasicHeader("sys_version", Build.VERSION.RELEASE),
				new BasicHeader("app_type", "2"),
				new BasicHeader("sid", sid),
				new BasicHeader("app_id","20141001")};
		return headers;
	}
}
