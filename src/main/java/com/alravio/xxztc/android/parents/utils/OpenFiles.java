/*
 * Opens a file with an installed app, guessing the MIME type from the extension. openFile asks
 * getMimeType, which looks the lower-cased extension up in MIME_TYPES. It then sends an
 * ACTION_VIEW intent and shows a toast when no app can handle it.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按文件类型用手机上的应用打开已下载的附件
 */
public class OpenFiles {

	/** 扩展名 → MIME类型 */
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

	static {
		// 文档
		MIME_TYPES.put("doc", "application/msword");
		MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		MIME_TYPES.put("xls", "application/vnd.ms-excel");
		MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
		MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		MIME_TYPES.put("pdf", "application/pdf");
		MIME_TYPES.put("txt", "text/plain");
		MIME_TYPES.put("chm", "application/x-chm");
		MIME_TYPES.put("htm", "text/html");
		MIME_TYPES.put("html", "text/html");
		// 图片
		MIME_TYPES.put("jpg", "image/*");
		MIME_TYPES.put("jpeg", "image/*");
		MIME_TYPES.put("png", "image/*");
		MIME_TYPES.put("gif", "image/*");
		MIME_TYPES.put("bmp", "image/*");
		// 音频
		MIME_TYPES.put("mp3", "audio/*");
		MIME_TYPES.put("amr", "audio/*");
		MIME_TYPES.put("wav", "audio/*");
		MIME_TYPES.put("m4a", "audio/*");
		MIME_TYPES.put("ogg", "audio/*");
		// 视频
		MIME_TYPES.put("mp4", "video/*");
		MIME_TYPES.put("3gp", "video/*");
		MIME_TYPES.put("avi", "video/*");
		MIME_TYPES.put("rmvb", "video/*");
		// 安装包和压缩包
		MIME_TYPES.put("apk", "application/vnd.android.package-archive");
		MIME_TYPES.put("zip", "application/zip");
		MIME_TYPES.put("rar", "application/x-rar-compressed");
	}

	private Context mContext;

	public OpenFiles(Context context) {
		mContext = context;
	}

	/**
	 * 打开文件；类型不认识时交给系统按任意类型选择应用，没有应用能打开时提示
	 */
	public void openFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent start from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			IToastUtils.toast(mContext, "没有可以打开此文件的应用");
		}
	}

	private String getMimeType(String name) {
		// The last dot is used, so "a.tar.zip" looks up "zip".
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			// Locale.US keeps lower-casing independent of the device language, e.g. "REPORT.PDF"
			// finds "pdf".
			String type = MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.US));
			if (type != null) {
				return type;
			}
		}
		return "*/*";
	}
}
