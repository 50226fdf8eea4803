/*
 * Feeds a list view with class message rows built from MessageFeed items. getView inflates a row
 * layout only when no recycled view is given, caches its child views in a ViewHolder kept as the
 * view's tag, and then fills the row from the item at that position: the unread marker, avatar,
 * title, teacher name and time. setListData swaps in a new list and asks the list view to redraw.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.MessageFeed;
import com.alravio.xxztc.android.parents.utils.DateUtils;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ClassMsgAdapter extends BaseAdapter {

	/**
	 * The constructor and setListData replace this list with the caller's own list object, so
	 * later changes the caller makes to it appear after notifyDataSetChanged.
	 */
	private ArrayList<MessageFeed> mData = new ArrayList<MessageFeed>();
	private LayoutInflater mInflater;
	private Context mContext;

	public ClassMsgAdapter(Context context, ArrayList<MessageFeed> data) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getView, which reads
		// mData without a null check, is not called.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// The item is read before the view branch so that both new and recycled rows bind the same
		// data.
		MessageFeed messageFeed = mData.get(position);

		// A recycled row already holds its ViewHolder in its tag, so findViewById runs once per
		// inflated row rather than on every bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.class_msg_news_item_main_adapter_item, null);
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.school_news_item_main_adapter_item_icon);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.school_news_item_main_adapter_item_title);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.school_news_item_main_adapter_item_time);
			holder.top_image = (ImageView) convertView
					.findViewById(R.id.school_news_item_main_adater_item_news_top_icon);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.school_news_item_main_adapter_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		//0,未读状态；1,已读状态
		switch (messageFeed.getRead()) {
		case 0:
			holder.top_image.setVisibility(View.VISIBLE);
			break;
		case 1:
			holder.top_image.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
		

		// If the avatar URL already has a file in the disk cache, it is shown with the loader's
		// default options. Otherwise, including when there is no disk cache, squareImageOption()
		// is passed.
		DiskCache discCache = ImageLoader.getInstance().getDiskCache();
		if (discCache != null) {
			File file = null;

			if (messageFeed.getUser().getAvatar() != null
					&& !TextUtils.isEmpty(messageFeed.getUser().getAvatar())) {
				file = discCache.get(messageFeed.getUser().getAvatar());
			}

			if (file != null && file.exists()) {
				ImageLoader.getInstance().displayImage(
						messageFeed.getUser().getAvatar(), holder.iv_icon);
			} else {
				ImageLoader.getInstance().displayImage(
						messageFeed.getUser().getAvatar(), holder.iv_icon,
						ImageLoadHelp.squareImageOption());
			}
		} else {
			ImageLoader.getInstance().displayImage(
					messageFeed.getUser().getAvatar(), holder.iv_icon,
					ImageLoadHelp.squareImageOption());
		}
		
		// 消息类型为2或3时检查执行与过期状态
		switch (messageFeed.getType()) {
		case 2:
			finishFlag(messageFeed, holder);
			break;
		case 3:
			finishFlag(messageFeed, holder);
			break;

		default:
			break;
		}

		holder.tv_title.setText(messageFeed.getTitle());

		
		//判断是否为定时消息 0为不是定时消息，1为定时消息
		if (messageFeed.getIsTiming() == 0) {
			int createTime = messageFeed.getCreateTime();
			String creatTiem = DateUtils.getClassFormatTime(createTime);
			SpannableString s = new SpannableString(messageFeed.getUser().getName()+"老师\t\t");
			s.setSpan(new ForegroundColorSpan(Color.parseColor("#FFAAAAAA")), 0,
					messageFeed.getUser().getName().length()+"老师".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_name.setText(s);
			holder.tv_time.setText(creatTiem);
		} else {
			int startTime = messageFeed.getStartTime();
			String creatTiem = DateUtils.getClassFormatTime(startTime);
			SpannableString s = new SpannableString(messageFeed.getUser().getName()+"老师\t\t");
			s.setSpan(new ForegroundColorSpan(Color.parseColor("#FFAAAAAA")), 0,
					messageFeed.getUser().getName().length()+"老师".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_name.setText(s);
			holder.tv_time.setText(creatTiem);
		}
		return convertView;
	}
	
	/**
	 * 按执行与过期状态区分消息，目前不改动视图
	 * @param messageFeed
	 * @param holder
	 */
	private void finishFlag(MessageFeed messageFeed, ViewHolder holder) {
		// Branches on acted and then on expired, but every case only breaks, so the call leaves
		// holder unchanged.
		switch (messageFeed.getActed()) {
		case 0://未执行
			switch (messageFeed.getExpired()) {
			case 0://0,未过期
				break;
			case 1://1,过期
				break;

			default:
				break;
			}
			break;
		case 1://已执行
			switch (messageFeed.getExpired()) {
			case 0:
				break;
			case 1:
				break;

			default:
				break;
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Holds the child views of one inflated row and rides along as that row's tag for reuse.
	 */
	class ViewHolder {
		ImageView iv_icon, top_image;
		TextView tv_title, tv_time, tv_name;
	}

	/**
	 * Replaces the whole list reference (null is allowed, see getCount) and triggers a redraw.
	 */
	public void setListData(ArrayList<MessageFeed> data) {
		mData = data;
		notifyDataSetChanged();
	}
}
