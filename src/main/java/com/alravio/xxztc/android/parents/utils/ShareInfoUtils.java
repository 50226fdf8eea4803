/*
 * Builds share text starting with PaId. A message of at most 30 characters is included whole; a
 * longer one is cut to its first 30 characters, followed by "...". A null msgContent throws.
 */
package com.alravio.xxztc.android.parents.utils;

public class ShareInfoUtils {
	public static String getShareInfo(String PaId, String msgContent) {
		String shareContent = "";
		if (msgContent.length() <= 30)
			shareContent = PaId + "家长向您分享一条信息:" + msgContent
					+ ".详细内容请下载客户端查看,下载地址: http://www.download.example";
		else
			shareContent = PaId + "家长向您分享一条信息:"
					+ msgContent.substring(0, 30)
					+ "...详细内容请下载客户端查看,下载地址: http://www.download.example";
		return shareContent;
	}
}
