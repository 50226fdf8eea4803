/*
 * Shows favorited feed items in the same row layout and removes a favorite through the server on
 * request. getView sets the user's name, the formatted time, the item's title and a type icon on
 * each row. It shows the delete button only while the item's delete flag is set. Confirming
 * deletion records the item in currentItem and sends its id via deleteMsg and requestData, whose
 * per-request Handler restores that item and passes the reply to httpHandler. On server code 0,
 * httpHandler removes the item from mData and redraws.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.model.bean.BaseBean;
import com.alravio.xxztc.android.parents.model.bean.FavoriteData;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.DateUtils;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;

import java.util.List;

/**
 * 收藏内容列表的adapter
 * 
 */
public class CollectionMsgAdapter extends BaseAdapter {
	private Context mContext;
	private List<FavoriteData> mData;
	private LayoutInflater mInflater;
	/**
	 * Created in requestData and dismissed when any reply reaches httpHandler.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * The item httpHandler removes when the server reports code 0.
	 */
	private FavoriteData currentItem;
	private Long uid;

	/**
	 * Needs an Activity whose application is a CommonApplication; a null in the logon chain throws
	 * NullPointerException. The list is held by reference, so deletions also change the caller's
	 * list.
	 */
	public CollectionMsgAdapter(Activity context, List<FavoriteData> data) {
		CommonApplication application = (CommonApplication) context
				.getApplication();
		uid = application.getLogonBean().getData().getUser().getUid();
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Only new rows are inflated and searched for child views; recycled rows read their
		// ViewHolder from the tag.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.collection_info_fragment_item, null);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView
					.findViewById(R.id.collection_info_fragment_item_image);
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.collection_info_fragment_item_title);
			holder.mContent = (TextView) convertView
					.findViewById(R.id.collection_info_fragment_item_content);
			holder.mTime = (TextView) convertView
					.findViewById(R.id.collection_info_fragment_item_time);
			holder.deleteMsg = (Button) convertView
					.findViewById(R.id.collection_info_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FavoriteData favoriteData = mData.get(position);
		if (favoriteData != null) {
			if (uid.longValue() == favoriteData.getUser().getUid()) {
				holder.mTitle.setText(favoriteData.getUser().getName());
			} else {
				holder.mTitle.setText(favoriteData.getUser().getName());
			}
			
			//转换时间
			int time = favoriteData.getTime();
			String convertTimeFormat = DateUtils.getCollectionFormatTime(time);
			holder.mTime.setText(convertTimeFormat);
			
			//设置内容
			favoriteData.getFeedType();
			// Every feed type gets its title here, unlike the feed-type switch used elsewhere.
			holder.mContent.setText(favoriteData.getTitle());
		}
		final FavoriteData msgf = mData.get(position);
		// A result of -1 hides the icon with GONE, and other results set it VISIBLE again because
		// the row may be recycled. Example: type 1 shows the news icon, type 7 hides it.
		int icon = getIcon(msgf, holder);
		if (icon == -1) {
			holder.mIcon.setVisibility(View.GONE);
		} else {
			holder.mIcon.setVisibility(View.VISIBLE);
			holder.mIcon.setImageResource(icon);
		}
		boolean delete = msgf.getbDelete();
		if (delete) {
			holder.deleteMsg.setVisibility(View.VISIBLE);
		} else {
			// GONE collapses the button's space, so rows without deletion lay out narrower
			// content.
			holder.deleteMsg.setVisibility(View.GONE);
		}
		// 设置取消按钮
		holder.deleteMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("确定删除收藏？");
				builder.setConfirmButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no network only a toast is shown and the dialog is left open.
						if (!NetUtils.isNetConnected(mContext)) {
							IToastUtils.toastNetwork(mContext);
						} else {
							// Saved before the request because the reply handler removes this
							// row's item.
							currentItem = mData.get(position);
							deleteMsg(mData.get(position).getId());
							dialog.dismiss();
						}
					}
				});
				builder.setBackButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the flag and redrawing hides the delete button on this row.
						mData.get(position).setbDelete(false);
						notifyDataSetChanged();
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		return convertView;
	}

	/**
	 * 删除该消息
	 * 
	 * @param feedId
	 */
	private void deleteMsg(int feedId) {
		// Example: feedId 42 becomes id="42".
		String[] key = { "id" };
		String[] value = { feedId + "" };
		requestData(mContext, key, value);
	}

	/**
	 * 访问网络获取数据
	 */
	private void requestData(Context context, String[] key, String[] value) {
		mProgressDialog = Utils.showLoadingDialog(context);
		String url = "http://api.collection-service.example/feed/cancel-favorite";
		boolean isGet = false;
		// Captured so that a reply to this request removes this item even if another deletion
		// changed currentItem in the meantime.
		final FavoriteData target = currentItem;
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				currentItem = target;
				httpHandler.handleMessage(msg);
			}
		};
		NetUtils.getData(context, handler, url, key, value, isGet);
	}

	// 根据类型去设置消息的图标
	private int getIcon(FavoriteData msgf, ViewHolder holder) {
		int icon;
		int feedType = msgf.getFeedType();
		switch (feedType) {
		case 1: // news
			icon = R.drawable.school_news_item_main_adapter_item_top;
			break;
		case 2: // Vote
			icon = R.drawable.vote_icon;
			break;
		case 3: // 问卷
			icon = R.drawable.questionnaire_icon;
			break;
		case 4:
			icon = -1;
			break;
		default:
			icon = -1;
			break;
		}
		return icon;
	}

	class ViewHolder {
		ImageView mIcon;
		TextView mTitle;
		TextView mContent;
		TextView mTime;
		Button deleteMsg;
	}

	/**
	 * 刷新adapter显示的数据
	 * 
	 * @param list
	 */
	public void refresh(List<FavoriteData> list) {
		this.mData = list;
		notifyDataSetChanged();
	}

	/**
	 * 访问网络获得数据 的消息处理
	 */
	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closed first for every reply, whatever its status.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			switch (msg.what) {
			// Only status 200 is parsed. Code 0 in the BaseBean counts as success and removes
			// currentItem by List.remove equality, and other codes leave the rows unchanged.
			case 200:
				String webContent = NetUtils.getWebContent(msg);
				BaseBean bean = GsonHelper.json2Bean(webContent,
						BaseBean.class);
				int code = bean.getCode();
				if (code == 0) {
					mData.remove(currentItem);
					notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};
}
