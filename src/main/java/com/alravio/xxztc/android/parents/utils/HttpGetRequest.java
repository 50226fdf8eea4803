/*
 * Sends a GET through HttpPostRequest's shared helpers, which add the common headers and read the
 * reply into webContext for getWebContext.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;

import java.net.HttpURLConnection;

/**
 * GET请求：参数拼在url后面，带上公共请求头
 */
public class HttpGetRequest {

	private String webContext;

	/**
	 * @return HTTP状态码，连接失败时为0
	 */
	public int requestHttp(Context context, String url, String[] key, String[] value) {
		String query = HttpPostRequest.encode(key, value);
		if (query.length() > 0) {
			// Joins with "?" or "&" depending on whether the URL already has a query, e.g.
			// "/a?p=2" plus "x=1" gives "/a?p=2&x=1".
			url += (url.indexOf('?') == -1 ? "?" : "&") + query;
		}
		try {
			HttpURLConnection conn = HttpPostRequest.open(context, url);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			webContext = HttpPostRequest.read(conn);
			return code;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public String getWebContext() {
		return webContext;
	}
}
