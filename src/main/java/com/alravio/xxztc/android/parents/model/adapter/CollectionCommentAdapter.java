/*
 * Lists the user's favorited comments, each row showing the reply author, the reply content, the
 * time, the favorite's title and a delete button that appears when the item is flagged. Deleting
 * goes from the button to a confirm dialog, then to a network check, then to a request to the
 * cancel-favorite endpoint with the item's id. A per-request Handler puts back the item captured
 * when the request was sent and forwards the reply to httpHandler. httpHandler dismisses the
 * progress dialog and removes that item when the response code is 0.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.model.bean.BaseBean;
import com.alravio.xxztc.android.parents.model.bean.FavoriteData;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsFeedReply;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsInfoDataPostReplyChain;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.DateUtils;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;

import java.util.List;

public class CollectionCommentAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The logged-in user's id, read once when the adapter is built.
	 */
	private Long uid;
	private List<FavoriteData> mData;
	private ProgressDialog mProgressDialog;
	/**
	 * The item whose deletion is pending. It is set just before a request and restored from the
	 * request's own capture when its reply arrives.
	 */
	private FavoriteData currentItem;

	public CollectionCommentAdapter(Activity context, List<FavoriteData> mData) {
		// The Activity's application must be a CommonApplication with a logon bean whose data and
		// user are non-null, or construction fails.
		CommonApplication application = (CommonApplication) context
				.getApplication();
		uid = application.getLogonBean().getData().getUser().getUid();
		this.mContext = context;
		this.mData = mData;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.colletion_comment_fragment_item, null);
			holder = new ViewHolder();

			holder.commnetTitle = (TextView) convertView
					.findViewById(R.id.colletion_comment_fragment_item_title);
			holder.commnetContent = (TextView) convertView
					.findViewById(R.id.colletion_comment_fragment_item_content);
			holder.commnetTime = (TextView) convertView
					.findViewById(R.id.colletion_comment_fragment_item_time);
			holder.commnetTest = (TextView) convertView
					.findViewById(R.id.colletion_comment_fragment_item_test);
			holder.deteleView = (Button) convertView
					.findViewById(R.id.collection_info_delete);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		FavoriteData favoriteData = mData.get(position);

		// With exactly two replies, the row shows the second (nested) reply's content and author.
		// Otherwise it shows the first reply's. The time always comes from the first reply's
		// chainTime.
		SchoolNewsInfoDataPostReplyChain replie = favoriteData.getReplies();
		List<SchoolNewsFeedReply> replies = replie != null ? replie.getReplies() : null;
		if (replie != null && replies != null && !replies.isEmpty()) {
			int chainTime = replies.get(0).getChainTime();
			if (replies != null) {
				if (replies.size() == 2) {// 二级评论
					String content = replies.get(1).getContent();
					holder.commnetContent.setText(content);
					UserBean user = replies.get(1).getUser();
					if (user != null) {
						// Whether or not the author is the logged-in user, the title is set to the
						// reply author's name. A null user leaves the title from a recycled row.
						if (uid.longValue() == user.getUid()) {
							holder.commnetTitle.setText(user.getName());
						} else {
							String teacherName = replies.get(1).getUser()
									.getName();
							holder.commnetTitle.setText(teacherName);
						}
					}

				} else {// 一级评论
					String content = replies.get(0).getContent();
					holder.commnetContent.setText(content);
					UserBean user = replies.get(0).getUser();
					if (user != null) {
						if (uid.longValue() == user.getUid()) {
							holder.commnetTitle.setText(user.getName());
						} else {
							String teacherName = replies.get(0).getUser()
									.getName();
							holder.commnetTitle.setText(teacherName);
						}
					}
				}
			}

			String chainTimeformat = DateUtils
					.getCollectionFormatTime(chainTime);
			holder.commnetTime.setText(chainTimeformat);
		} else {
			// Clearing the three fields keeps a recycled row from showing the previous item's
			// reply data when this favorite has no replies.
			holder.commnetTitle.setText("");
			holder.commnetContent.setText("");
			holder.commnetTime.setText("");
		}
		if (favoriteData != null) {

			String title = favoriteData.getTitle();
			holder.commnetTest.setText(title);
		}

		// The per-item bDelete flag, set outside this adapter, decides whether the delete button
		// is visible.
		boolean isDetele = mData.get(position).getbDelete();
		if (isDetele) {
			holder.deteleView.setVisibility(View.VISIBLE);
		} else {
			holder.deteleView.setVisibility(View.GONE);
		}
		// The listener is set again on every bind, so it always captures the position currently
		// shown by this row.
		holder.deteleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						mContext);
				builder.setTitle("提示");
				builder.setMessage("确定删除收藏？");
				builder.setConfirmButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Without a network connection, only a toast is shown and the
								// dialog stays open.
								if (!NetUtils.isNetConnected(mContext)) {
									IToastUtils.toastNetwork(mContext);
								} else {
									// Saved before the request because the reply handler removes this
									// row's item.
									currentItem = mData.get(position);
									deleteCommen(mData.get(position).getId());
									dialog.dismiss();
								}

							}
						});
				builder.setBackButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling clears the item's delete flag and redraws, which
								// hides the button again.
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
	 * Sends the favorite's id as the single "id" parameter.
	 */
	private void deleteCommen(int commenId) {
		String[] key = { "id" };
		String[] value = { "" + commenId };
		requestData(mContext, key, value);
	}

	private void requestData(Context context, String[] key, String[] value) {
		mProgressDialog = Utils.showLoadingDialog(mContext);
		String url = "http://api.school-app.example/feed/cancel-favorite";
		boolean isGet = false;
		// The item is captured per request so that a second delete, which overwrites currentItem
		// before this reply arrives, cannot make this reply remove the wrong item.
		final FavoriteData target = currentItem;
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				currentItem = target;
				httpHandler.handleMessage(msg);
			}
		};
		// NetUtils delivers the result to the wrapper handler, not to httpHandler directly.
		NetUtils.getData(context, handler, url, key, value, isGet);
	}

	/**
	 * Reached only through the per-request wrapper, which has already set currentItem. It
	 * dismisses the loading dialog whatever the result.
	 */
	@SuppressLint("HandlerLeak")
	private Handler httpHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			switch (msg.what) {
			// Only what == 200 is parsed. A body code of 0 removes the stored item from the
			// list, and any other code leaves the list unchanged.
			case 200:
				String dataString = NetUtils.getWebContent(msg);

				BaseBean bean = GsonHelper.json2Bean(dataString,
						BaseBean.class);
				int code = bean.getCode();

				if (code == 0) {
					// List.remove(Object) drops the first element equal to the stored item, then
					// the list redraws.
					mData.remove(currentItem);
					notifyDataSetChanged();
				}

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Replaces the favorites list and redraws. A pending delete reply will then remove its item
	 * from this new list.
	 */
	public void refresh(List<FavoriteData> data) {
		mData = data;
		notifyDataSetChanged();
	}

	/**
	 * Caches one row's child views, stored as the row's tag for reuse.
	 */
	class ViewHolder {
		TextView commnetTitle;
		TextView commnetTest;
		TextView commnetContent;
		TextView commnetTime;
		Button deteleView;
	}

}
