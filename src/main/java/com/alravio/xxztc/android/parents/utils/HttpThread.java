/*
 * Runs one GET or POST request on a background thread and reports the result back through a
 * Handler. Callers construct it with the request kind, set url, key and value through the setters,
 * then call start(). run picks HttpGetRequest or HttpPostRequest by isGetRequest, passes the
 * context, url, key and value, and sends exactly one Message to the handler. That message carries
 * the response code in what, the url in obj, and a Bundle with the body under "webContent" and the
 * first value under "errorvalue".
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 执行GET或POST请求并把结果发送给Handler的线程
 * 
 */
public class HttpThread extends Thread {

	private Handler mHandler;
	/**参数一*/
	private String[] key;
	/**
	 * Parameter values, handed to requestHttp alongside the key array.
	 */
	private String[] value;
	/**参数二*/
	private ArrayList<String> valueList;

	private String url;
	/**
	* 该请求是否含有图片
	*/
	private boolean mIsImgs;

	private boolean mIsFiles;

	private Map<String, String> params;

	private ArrayList<File> files;

	/**
	 * Must not be null: run unboxes it in its if test.
	 */
	private Boolean isGetRequest;

	private Context context;

	public HttpThread(Context context, Handler handler, boolean isImgs,
			boolean isFiles, Boolean isGetRequest) {
		this.mHandler = handler;
		this.mIsImgs = isImgs;
		this.mIsFiles = isFiles;
		this.isGetRequest = isGetRequest;
		this.context=context;
	}

	@Override
	public void run() {
		// Taken from the handler's message pool up front so either branch fills in the same
		// Message.
		Message msg = this.mHandler.obtainMessage();

		// get
		if (this.isGetRequest) {
			HttpGetRequest httpGetRequest = new HttpGetRequest();
			int responeCode = httpGetRequest.requestHttp(context, this.url,
					this.key, this.value);
			System.out.println("url:"+url);
			String webContent=httpGetRequest.getWebContext();
			// Appending "" makes a null body log as the text "null" instead of passing null to
			// Log.d.
			Log.d("get response data", webContent+"");
			Bundle bundle=new Bundle();
			bundle.putString("webContent", webContent);
			// Only the first element is copied; a non-null but empty array throws
			// ArrayIndexOutOfBoundsException here.
			if(this.value!=null){
				bundle.putString("errorvalue", this.value[0]);
			}
			msg.setData(bundle);
			// Receivers get the response code in what and the request url in obj.
			msg.what = responeCode;
			msg.obj = this.url;
			this.mHandler.sendMessage(msg);
		}
		// post
		else {
			// Mirrors the GET branch apart from the request class used.
			HttpPostRequest httpPostRequest = new HttpPostRequest();
			int responeCode = httpPostRequest.requestHttp(context, this.url,
					this.key, this.value);
			System.out.println("url:"+ url);
			String webContent=httpPostRequest.getWebContext();
			Log.d("get response data", webContent+"");
			Bundle bundle=new Bundle();
			bundle.putString("webContent", webContent);
			if(this.value!=null){
				bundle.putString("errorvalue", this.value[0]);
			}
			msg.setData(bundle);
			msg.obj = this.url;
			msg.what = responeCode;
			this.mHandler.sendMessage(msg);
		}
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return the valueList
	 */
	public ArrayList<String> getValueList() {
		return valueList;
	}

	/**
	 * @param valueList
	 *            the valueList to set
	 */
	public void setValueList(ArrayList<String> valueList) {
		this.valueList = valueList;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the key
	 */
	public String[] getKey() {
		return key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String[] key) {
		this.key = key;
	}

	/**
	 * @return the value
	 */
	public String[] getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the values to set
	 */
	public void setValue(String[] value) {
		this.value = value;
	}

	/**
	 * @return the files
	 */
	public ArrayList<File> getFiles() {
		return files;
	}

	/**
	 * @param files
	 *            the files to set
	 */
	public void setFiles(ArrayList<File> files) {
		this.files = files;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
