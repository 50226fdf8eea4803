/*
 * Starts background HTTP requests through HttpThread, reads results out of a handler Message's
 * Bundle by key, checks connectivity and uploads raw bytes to a file server. postFile runs on the
 * calling thread and blocks until the reply is read. It then reports to the handler through what
 * and the bundle.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求入口：请求在HttpThread中执行，结果以Message发给Handler
 */
public class NetUtils {

	/**
	 * @param isGet true为GET，false为POST
	 */
	public static void getData(Context context, Handler handler, String url,
			String[] key, String[] value, boolean isGet) {
		// The URL and parameters are set before start so the thread has them when it runs.
		HttpThread thread = new HttpThread(context, handler, false, false, isGet);
		thread.setUrl(url);
		thread.setKey(key);
		thread.setValue(value);
		thread.start();
	}

	/** 返回内容 */
	public static String getWebContent(Message msg) {
		return msg.getData().getString("webContent");
	}

	/** 请求的第一个参数值，用来区分是哪一次请求 */
	public static long getErrorValue(Message msg) {
		return Long.parseLong(msg.getData().getString("errorvalue"));
	}

	public static boolean isNetConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, so being offline returns false.
		return info != null && info.isConnected();
	}

	/**
	 * 上传文件到文件服务器。成功时what为200，webContent为返回内容（data为文件id）；
	 * 失败时what为-1，errorvalue为time
	 */
	public static void postFile(String fileServer, byte[] data, String type,
			String fid, Handler handler, long time) {
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		try {
			String url = fileServer + (fileServer.indexOf('?') == -1 ? "?" : "&")
					+ "type=" + type + "&fid=" + fid;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			msg.what = conn.getResponseCode();
			bundle.putString("webContent", HttpPostRequest.read(conn));
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = -1;
		}
		// Every status other than 200, including -1 from an exception, ends as -1 with time
		// attached, so the handler can tell which upload failed.
		if (msg.what != 200) {
			msg.what = -1;
			bundle.putLong("errorvalue", time);
		}
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
