/*
 * Lists plaza resources: each row shows an icon, a title, a subtitle, a formatted subscriber count
 * and a toggle button drawn from the row's liked flag (1 or 0). Tapping the button stores the row
 * position in mCurrentPositon, shows a loading dialog and sends the entry id to an add or a remove
 * URL through NetUtils, with httpHandler as the callback. httpHandler closes the dialog and picks
 * its branch from the URL returned in msg.obj. On status 200 with a parsed body, it writes the
 * returned count and the new liked flag into the row at mCurrentPositon and redraws the list. So
 * getView, the click listener and the handler all share mData and mCurrentPositon.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.PlazaResourceIndex;
import com.alravio.xxztc.android.parents.model.bean.PlazaResourceSubscribeCountBean;
import com.alravio.xxztc.android.parents.utils.CircleImageView;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PlazaResourceAdpater extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<PlazaResourceIndex> mData;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ProgressDialog mLoadingDialog;
	/**
	 * Set on each tap and read later by httpHandler; it holds one position, so a response updates
	 * the row tapped most recently.
	 */
	private int mCurrentPositon; // 当前点击的item的position

	public PlazaResourceAdpater(Context context,
			List<PlazaResourceIndex> data, int checkId) {
		mContext = context;
		// Keeps a reference to the caller's list rather than a copy; refresh swaps in another
		// list.
		mData = data;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Views are inflated and looked up only when there is no recycled row; recycled rows carry
		// their holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.plaza_additem_list_item,
					null);
			holder.mIcon = (CircleImageView) convertView
					.findViewById(R.id.plaza_additem_list_item_icon);
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.plaza_additem_list_item_title);
			holder.mSubTitle = (TextView) convertView
					.findViewById(R.id.plaza_additem_list_item_sub_title);
			holder.mOrderNum = (TextView) convertView
					.findViewById(R.id.plaza_additem_list_item_ordernum);
			holder.mStateButton = (ImageButton) convertView
					.findViewById(R.id.plaza_additem_list_item_state_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Captured as final so the click listener sends the id of the entry this row was bound to.
		final PlazaResourceIndex bean = mData.get(position);

		holder.mTitle.setText(bean.getTitle());// 标题
		holder.mSubTitle.setText(bean.getSubTitle());// 副标题
		mImageLoader.displayImage(bean.getImgUrl(), holder.mIcon,
				ImageLoadHelp.circleImageOption());// 图片
		holder.mOrderNum.setText(Utils.transOrderNum(bean.getSubscribeCount())
				+ "人"); // 人数

		// Only the values 1 and 0 set a background; any other value leaves whatever image the
		// recycled button last had.
		int state = mData.get(position).getLiked();
		if (state == 1) {
			holder.mStateButton
					.setBackgroundResource(R.drawable.plaza_additem_list_item_add_button_ok);
		} else if (state == 0) {
			holder.mStateButton
					.setBackgroundResource(R.drawable.plaza_additem_list_item_add_button_no);
		}

		// A new listener replaces the old one on every bind, and it reads liked again from mData
		// when clicked, so it acts on the row's current state.
		holder.mStateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mData.get(position).getLiked() == 0) { // 未添加
					mCurrentPositon = position;
					mLoadingDialog = Utils.showLoadingDialog(mContext);
					requestAddItem(mContext, new String[] { "id" },
							new String[] { String.valueOf(bean.getId()) });
				} else if (mData.get(position).getLiked() == 1) { // 已经添加了
					mCurrentPositon = position;
					mLoadingDialog = Utils.showLoadingDialog(mContext);
					requestRemoveItem(mContext, new String[] { "id" },
							new String[] { String.valueOf(bean.getId()) });
				}
			}
		});

		return convertView;
	}

	public void refresh(List<PlazaResourceIndex> data) {
		mData = data;
		notifyDataSetChanged();
	}

	// 请求添加栏目，结果在httpHandler中处理
	private void requestAddItem(Context context, String[] key, String[] value) {
		String url = "http://api.parents-app.example/parent/add-to-square";
		boolean isGet = false;
		NetUtils.getData(context, httpHandler, url, key, value, isGet);
	}

	// 请求移除栏目，结果在httpHandler中处理
	private void requestRemoveItem(Context context, String[] key, String[] value) {
		String url = "http://api.parents-app.example/parent/del-from-square";
		boolean isGet = false;
		NetUtils.getData(context, httpHandler, url, key, value, isGet);
	}

	/**
	 * Built without a Looper argument, so it is bound to the looper of the thread that creates the
	 * adapter, and handleMessage runs on that thread.
	 */
	Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs first, so the dialog closes on every response, failures included.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			// msg.obj must be the request URL as a String; a URL matching neither branch changes
			// nothing else.
			String requestUrl = (String) msg.obj; // 这里拿到请求了那个url
			if (requestUrl.equals("http://api.parents-app.example/parent/add-to-square")) { // 添加栏目的url
				switch (msg.what) {
				case 200:
					String content = NetUtils.getWebContent(msg);
					// An empty body shows the failure toast, but a body that does not parse into a
					// bean (null) shows nothing.
					if (!TextUtils.isEmpty(content)) {
						PlazaResourceSubscribeCountBean bean = GsonHelper
								.json2Bean(content,
										PlazaResourceSubscribeCountBean.class);
						if (bean != null) {
							// The server returns the new subscriber total; for example, if the row
							// showed 41 and the add returns 42, the row shows 42 and the button
							// switches to the added image.
							int num = bean.getData();
							mData.get(mCurrentPositon).setSubscribeCount(num);
							mData.get(mCurrentPositon).setLiked(1);
							notifyDataSetChanged();
							IToastUtils.toast(mContext, "添加成功，请在订阅号页面查看！");
						}
					} else {
						IToastUtils.toast(mContext, "添加失败，请重试！");
					}

					break;

				default:
					IToastUtils.toast(mContext, "添加失败，请重试！");
					break;
				}
			} else if (requestUrl.equals("http://api.parents-app.example/parent/del-from-square")) { // 删除Item的url
				// Mirrors the add branch with liked set to 0, but shows no toast on success.
				switch (msg.what) {
				case 200:
					String content = NetUtils.getWebContent(msg);
					if (!TextUtils.isEmpty(content)) {
						PlazaResourceSubscribeCountBean bean = GsonHelper
								.json2Bean(content,
										PlazaResourceSubscribeCountBean.class);
						if (bean != null) {
							int num = bean.getData();
							mData.get(mCurrentPositon).setSubscribeCount(num);
							mData.get(mCurrentPositon).setLiked(0);
							notifyDataSetChanged();
						}
					} else {
						IToastUtils.toast(mContext, "移除失败，请重试！");
					}

					break;

				default:
					IToastUtils.toast(mContext, "移除失败，请重试！");
					break;
				}
			}
		};
	};

	class ViewHolder {
		CircleImageView mIcon;
		TextView mTitle;
		TextView mSubTitle;
		TextView mOrderNum;
		ImageButton mStateButton;
	}
}
