/*
 * Feeds a grid of attachment thumbnails. Each cell loads the item's smallUrl through the shared
 * ImageLoader with a square display option. A tap collects the full url of every attachment in
 * list order and opens ImagePreviewActivitys at the tapped index. The list is held by reference,
 * so changes the caller makes to it show on the next redraw.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.MessageNFile;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.ImagePreviewActivitys;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息、作业详情里的多图九宫格：显示小图，点击某张打开大图浏览（从这张开始）
 */
public class CustomGradViewPicAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Shared with the caller and must be non-null, because getCount reads its size.
	 */
	private List<MessageNFile> mImages;

	public CustomGradViewPicAdapter(Context context, List<MessageNFile> images) {
		this.mContext = context;
		this.mImages = images;
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object getItem(int position) {
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// Inflated against the parent without attaching, so the grid's layout params apply;
			// recycled views skip this step.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_gridview_pic_item, parent, false);
		}
		// Looked up on every call because no holder is kept in the view's tag.
		imageView = (ImageView) convertView.findViewById(R.id.custom_gridview_pic_item_image);
		ImageLoader.getInstance().displayImage(mImages.get(position).getSmallUrl(), imageView,
				ImageLoadHelp.squareImageOption());
		// A new listener is set on each bind so a recycled cell opens the preview at its current
		// position, not the one it was first built for.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 大图浏览所有原图，从点击的这张开始
				ArrayList<String> urls = new ArrayList<String>();
				for (MessageNFile image : mImages) {
					urls.add(image.getUrl());
				}
				Intent intent = new Intent(mContext, ImagePreviewActivitys.class);
				// The preview gets original urls, not thumbnails, and the position indexes this
				// same list; tapping the third of five images passes position 2.
				intent.putExtra("urls", urls);
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
