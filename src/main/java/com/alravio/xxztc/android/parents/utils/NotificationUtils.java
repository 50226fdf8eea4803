/*
 * Fills in the title, text and click intent of an existing Notification. It builds a throwaway
 * notification with the same small icon and copies that one's extras and the content intent
 * across.
 */
package com.alravio.xxztc.android.parents.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * 通知的标题、内容和点击意图（代替新系统里已经没有的Notification.setLatestEventInfo）
 */
public class NotificationUtils {

	public static void setLatestEventInfo(Notification notification, Context context,
			CharSequence title, CharSequence text, PendingIntent contentIntent) {
		Notification built = new Notification.Builder(context)
				.setSmallIcon(notification.icon)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(contentIntent)
				.build();
		notification.extras.putAll(built.extras);
		notification.contentIntent = contentIntent;
	}
}
