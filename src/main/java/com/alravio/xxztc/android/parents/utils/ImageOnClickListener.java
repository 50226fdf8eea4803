/*
 * Click listener for a message's media view that either plays a voice clip or opens an image
 * preview, depending on type. Type 2 hands the url to PlayVoiceUtilsNew together with the view,
 * isComMsg and flag. Any other type starts ImagePreviewActivitys with the url list and position
 * when urls is set, and otherwise ImagePreviewActivity with a single url and the MessageEntry. The
 * shorter constructor leaves urls null, so for non-voice types it always leads to the single-image
 * preview.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alravio.xxztc.android.parents.model.bean.MessageEntry;

import java.util.ArrayList;

/**
 * 图片点击放大，语音则点击播放
 * 
 */
public class ImageOnClickListener implements View.OnClickListener {
	private int type;
	private String url;
	private MessageEntry bean;
	private Context context;
	private ImageView imageView;
	private int flag;
	private boolean isComMsg;
	private ArrayList<String> urls;
	private int position;

	public ImageOnClickListener(Context context, int type, MessageEntry bean,
			String url, ImageView imageView, boolean isComMsg, int flag) {
		this.imageView = imageView;
		this.context = context;
		this.isComMsg = isComMsg;
		this.url = url;
		this.type = type;
		this.bean = bean;
		this.flag = flag;
	}
	
	/**
	 * postion is the index into urls that the multi-image preview receives as "position".
	 */
	public ImageOnClickListener(Context context, int type, MessageEntry bean,
			String url, ImageView imageView, boolean isComMsg, int flag,ArrayList<String> urls,int postion) {
		this.imageView = imageView;
		this.context = context;
		this.isComMsg = isComMsg;
		this.url = url;
		this.type = type;
		this.bean = bean;
		this.flag = flag;
		this.urls = urls;
		this.position=postion;
	}

	@Override
	public void onClick(View v) {
		if (type == 2) {
			// A null or empty url makes a voice click do nothing.
			if (TextUtils.isEmpty(url)) {
				return;
			}
			imageView.setTag(-10);
			// 播放声音
			PlayVoiceUtilsNew.getInstance().playVoice(url, context, imageView,
					isComMsg, flag);
			return;
		} else {
			// 打开图片预览
			if(urls!=null){
				Intent intent = new Intent(context, ImagePreviewActivitys.class);
				intent.putExtra("urls", urls);
				intent.putExtra("position", position);
				context.startActivity(intent);
			}else{
				Intent intent = new Intent(context, ImagePreviewActivity.class);
				// With no urls and an empty url, the intent is built but never started, so the
				// click does nothing.
				if (!TextUtils.isEmpty(url)) {
					intent.putExtra("url", url);
					intent.putExtra("bean", bean);
					context.startActivity(intent);
				}
			}
			
		}
	}
}
