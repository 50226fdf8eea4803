/*
 * Shows the user's favorited feed items as list rows and lets the user remove a favorite through a
 * server request. getView fills each row with the user's name, a title for feed types 1 and 2, a
 * formatted time and a type icon. It also shows the delete button only while the item's delete
 * flag is set, and confirming deletion stores the item in currentItem and passes its id through
 * deleteInfo to requestData. requestData shows a loading dialog and sends the request with a
 * per-request Handler that hands the reply to httpHandler. On server code 0, httpHandler removes
 * the item from mData and redraws.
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

public class CollectionInfoFragmentAdapter extends BaseAdapter {
	private Context mContext;
	private List<FavoriteData> mData;
	private LayoutInflater mInflater;
	/**
	 * Set by requestData and closed by httpHandler, so only the most recent loading dialog is
	 * tracked.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * The item whose deletion is pending; httpHandler removes this object from mData on success.
	 */
	private FavoriteData currentItem;
	private Long uid;

	/**
	 * The Activity's application must be a CommonApplication or the cast throws, and a null
	 * anywhere in the logon chain throws NullPointerException. The list is kept by reference, so
	 * successful deletions also shrink the caller's list.
	 */
	public CollectionInfoFragmentAdapter(Activity context,
			List<FavoriteData> data) {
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
		final FavoriteData data = mData.get(position);
		// Child views are looked up only for a newly inflated row; a recycled row reuses the
		// ViewHolder kept in its tag.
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
			holder.deleteInfo = (Button) convertView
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

			// 根据类型区别设置内容
			int feedType = favoriteData.getFeedType();
			// Only types 1 and 2 set the content text. Other types clear mContent, so a recycled
			// row does not keep its earlier text.
			switch (feedType) {
			case 1: // 学校通知
				holder.mContent.setText(favoriteData.getTitle());
				break;
			case 2: // 投票
				holder.mContent.setText(favoriteData.getTitle());
				break;
			default:
				holder.mContent.setText("");
				break;
			}
		}

		// 转换时间
		int time = mData.get(position).getTime();
		String convertTimeFormat = DateUtils.getCollectionFormatTime(time);
		holder.mTime.setText(convertTimeFormat);

		// getIcon returns -1 for types with no icon, and the view is then GONE. VISIBLE must be
		// set again otherwise, because a recycled row may have hidden it. Example: type 3 shows
		// the questionnaire icon, type 4 hides it.
		int icon = getIcon(data, holder);
		if (icon == -1) {
			holder.mIcon.setVisibility(View.GONE);
		} else {
			holder.mIcon.setVisibility(View.VISIBLE);
			holder.mIcon.setImageResource(icon);
		}

		boolean delete = data.getbDelete();
		// INVISIBLE keeps the button's space, so the row layout does not shift when the flag
		// changes.
		if (delete) {
			holder.deleteInfo.setVisibility(View.VISIBLE);
		} else {
			holder.deleteInfo.setVisibility(View.INVISIBLE);
		}
		// 设置取消按钮
		holder.deleteInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("确定删除收藏？");
				builder.setConfirmButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no network, the dialog stays open after the toast so the user can
						// retry or cancel.
						if (!NetUtils.isNetConnected(mContext)) {
							IToastUtils.toastNetwork(mContext);
						} else {
							// Saved before the request because the reply handler removes this
							// row's item.
							currentItem = mData.get(position);
							deleteInfo(mData.get(position).getId());
							dialog.dismiss();
						}
					}
				});
				builder.setBackButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the flag and redrawing hides this row's delete button again.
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
	 * @param infoId
	 */
	private void deleteInfo(int infoId) {
		// Example: infoId 42 becomes the single parameter id="42".
		String[] key = { "id" };
		String[] value = { infoId + "" };
		requestData(mContext, key, value);
	}

	/**
	 * 访问网络获取数据
	 */
	private void requestData(Context context, String[] key, String[] value) {
		mProgressDialog = Utils.showLoadingDialog(mContext);
		String url = "http://api.collection-service.example/feed/cancel-favorite";
		boolean isGet = false;
		// Captured per request: if a second deletion starts before this reply arrives, currentItem
		// would point at the newer item, so the wrapper restores this one first.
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
		Button deleteInfo;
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
			// Dismissed for every reply, so a failed request also closes the loading dialog.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			switch (msg.what) {
			// Only a message whose what is 200 is parsed. The body becomes a BaseBean, and code 0
			// is taken as success, so currentItem is dropped with List.remove equality. Any other
			// what leaves the list as it is.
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
