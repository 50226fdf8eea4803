/*
 * Lists chat conversations, one row per ChatRecordData: the other party's name and avatar, a
 * formatted time, a preview chosen by message type, and a red dot when the record is unread. The
 * other party is found by comparing the record's target id with the uids of its from and to users.
 * refresh swaps in a new list and redraws.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.ChatRecordData;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.DateUtils;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PrivateMsgAdapter extends BaseAdapter {
	
	private List<ChatRecordData> mData = new ArrayList<ChatRecordData>();
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ACache mCache;
	public PrivateMsgAdapter(Context context,List<ChatRecordData> data){
		// Replaces the initial empty list with the caller's list, which may be null; getCount
		// handles that case.
		this.mData = data;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list becomes an empty one, so the adapter shows no rows instead of failing.
		if (mData == null) {
			mData = new ArrayList<ChatRecordData>();
		}
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void refresh(List<ChatRecordData> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chating_records_item, null);
			
			holder.redDot = (ImageView) convertView.findViewById(R.id.school_news_item_main_adater_item_news_top_icon);
			holder.icon = (ImageView) convertView.findViewById(R.id.chat_record_list_icon);
			holder.name = (TextView) convertView.findViewById(R.id.chat_record_list_name);
			holder.time = (TextView) convertView.findViewById(R.id.chat_record_list_time);
			holder.content = (TextView) convertView.findViewById(R.id.chat_record_list_content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Sets the sender's name by default; the target check below overwrites it. If the target
		// matches neither uid, this name stays and the avatar keeps the recycled row's image.
		holder.name.setText(mData.get(position).getFrom().getName());
		
		// createTime is formatted by DateUtils.getClassFormatTime.
		String creatTime = DateUtils.getClassFormatTime(mData.get(position).getCreateTime());

		holder.time.setText(creatTime);
		
		int type = mData.get(position).getType();		
		// 0 shows the text itself, 1 and 2 show fixed image and voice labels, and any other type
		// leaves the recycled row's text.
		if (type == 0) {
			holder.content.setText(mData.get(position).getContent());
		} else if (type == 1) {
			holder.content.setText("[图片]");
		} else if (type == 2) {
			holder.content.setText("[语音]");
		}
		
		// 显示会话对方的名字和头像
		long targetId = mData.get(position).getTargetId();
		UserBean from = mData.get(position).getFrom();
		UserBean to = mData.get(position).getTo();
		// from is checked first, so if both uids equal the target, the sender's name and avatar
		// are shown.
		if (targetId == from.getUid()) {
			holder.name.setText(mData.get(position).getFrom().getName());
			
			String avatarUrl = mData.get(position).getFrom().getAvatar();
			
			if (mCache != null && mCache.havaCache(avatarUrl)) {
				mImageLoader.displayImage(avatarUrl, holder.icon);
			} else {
				mImageLoader.displayImage(avatarUrl, holder.icon,ImageLoadHelp.squareImageOption());
			}
		} else if (targetId == to.getUid()) {
			holder.name.setText(mData.get(position).getTo().getName());
			
			String avatarUrl = mData.get(position).getTo().getAvatar();
			
			if (mCache != null && mCache.havaCache(avatarUrl)) {
				mImageLoader.displayImage(avatarUrl, holder.icon);
			} else {
				mImageLoader.displayImage(avatarUrl, holder.icon,ImageLoadHelp.squareImageOption());
			}
		}
		
		//未读红点
		if (mData.get(position).getRead() != 0) { // 已读
			holder.redDot.setVisibility(View.GONE);
		} else { // 0 表示未读
			holder.redDot.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView redDot;
		ImageView icon;
		TextView name;
		TextView time;
		TextView content;
	}

	/**
	 * Treats time as seconds, multiplies by 1000 to get the milliseconds Date expects, and formats
	 * it as two-digit year, month and day in the default time zone.
	 */
	private String getDateStr(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd",
				Locale.CHINA);
		Date date = new Date(time * 1000);
		return sdf.format(date);
	}

}
