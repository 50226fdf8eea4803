/*
 * Sends form-encoded POST requests and provides the helpers that HttpGetRequest reuses. encode
 * builds the query string, and open creates a connection with timeouts and the headers from
 * HeaderUtils. read drains the response into a UTF-8 string and disconnects. requestHttp chains
 * open, the body write, the status read and read, and keeps the body in webContext.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;

import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * POST请求：参数以表单提交，带上公共请求头
 */
public class HttpPostRequest {

	/**
	 * Holds the body of the last request whose read succeeded; a failing request leaves the
	 * earlier value in place.
	 */
	private String webContext;

	/**
	 * @return HTTP状态码，连接失败时为0
	 */
	public int requestHttp(Context context, String url, String[] key, String[] value) {
		try {
			HttpURLConnection conn = open(context, url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			// The form body has to be written and closed before getResponseCode completes the
			// exchange.
			OutputStream out = conn.getOutputStream();
			out.write(encode(key, value).getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			webContext = read(conn);
			return code;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public String getWebContext() {
		return webContext;
	}

	/** 参数名和参数值按顺序配对，编码为a=1&b=2 */
	static String encode(String[] key, String[] value) {
		StringBuilder builder = new StringBuilder();
		if (key == null || value == null) {
			return "";
		}
		try {
			// Pairing stops at the shorter array and a null value is sent as empty, e.g. keys
			// {a,b} with values {"1 2"} give "a=1+2".
			for (int i = 0; i < key.length && i < value.length; i++) {
				if (builder.length() > 0) {
					builder.append('&');
				}
				builder.append(URLEncoder.encode(key[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(value[i] == null ? "" : value[i], "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	static HttpURLConnection open(Context context, String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15 * 1000);
		conn.setReadTimeout(15 * 1000);
		for (BasicHeader header : HeaderUtils.getHeaders(context)) {
			conn.setRequestProperty(header.getName(), header.getValue());
		}
		return conn;
	}

	/** 读出返回内容，失败的返回读错误流 */
	static String read(HttpURLConnection conn) throws Exception {
		// A status of 400 or above is read from the error stream, which may be null and then
		// leaves the result null.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		String content = null;
		try {
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				try {
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				content = out.toString("UTF-8");
			}
		} finally {
			conn.disconnect();
		}
		return content;
	}
}
