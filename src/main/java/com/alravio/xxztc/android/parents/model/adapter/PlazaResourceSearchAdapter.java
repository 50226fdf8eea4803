/*
 * Shows plaza search results with the same add and remove toggle as the plaza list, and marks the
 * search keyword inside each title. refresh(data, filter) sets both the list and the keyword, and
 * getView colours every literal match of the keyword in the title red. Tapping the button stores
 * the row position, shows a loading dialog and sends the entry id to the add or remove URL, with
 * httpHandler as the callback. The response body is not parsed: on status 200, any non-empty body
 * just flips the liked flag of the stored row, and the shown subscriber count stays as it was.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.PlazaResourceIndex;
import com.alravio.xxztc.android.parents.model.bean.PlazaResourceSearchResultBean;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlazaResourceSearchAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<PlazaResourceIndex> mData;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Not read or written anywhere in this class.
	 */
	private PlazaResourceSearchResultBean mInfo;
	/**
	 * Stays null until refresh is called; while it is null, titles are shown without marking.
	 */
	private String mFilter;
	private ProgressDialog mLoadingDialog;
	/**
	 * Written on each tap and read by httpHandler when the response arrives; it holds one position
	 * only.
	 */
	private int mCurrentPositon; // 当前点击的item的position
	
	public PlazaResourceSearchAdapter(Context context, List<PlazaResourceIndex> data) {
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Replaces the list and the keyword together, so the marked text always matches the current
	 * results.
	 */
	public void refresh(List<PlazaResourceIndex> data, String filter) {
		mData = data;
		mFilter = filter;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up the views only for new rows; recycled rows reuse the holder kept
		// in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.plaza_additem_list_item, null);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.plaza_additem_list_item_icon);
			holder.mTitle = (TextView) convertView.findViewById(R.id.plaza_additem_list_item_title);
			holder.mSubTitle = (TextView) convertView.findViewById(R.id.plaza_additem_list_item_sub_title);
			holder.mOrderNum = (TextView) convertView.findViewById(R.id.plaza_additem_list_item_ordernum);
			holder.mStateButton = (ImageButton) convertView.findViewById(R.id.plaza_additem_list_item_state_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener captures the id of the entry bound to this row.
		final PlazaResourceIndex bean = mData.get(position);
		
		String title = bean.getTitle();
		SpannableString s = new SpannableString(title);
		if (mFilter != null) {
			// 搜索关键字按字面匹配，高亮标题中的关键字
			Pattern p = Pattern.compile(Pattern.quote(mFilter)); 
			Matcher m = p.matcher(s);
			// find() moves past each match, so the marked ranges never overlap and every
			// occurrence is coloured.
			while (m.find()) {  
				int start = m.start();
				int end = m.end();
				s.setSpan(new ForegroundColorSpan(Color.RED), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} 
		}
		holder.mTitle.setText(s); // 标题
		holder.mSubTitle.setText(bean.getSubTitle()); // 副标题
		mImageLoader.displayImage(bean.getImgUrl(), holder.mIcon, ImageLoadHelp.circleImageOption()); // 图片
		holder.mOrderNum.setText(Utils.transOrderNum(bean.getSubscribeCount()) + "人"); // 数量
		
		int state = mData.get(position).getLiked();
		// Values other than 1 or 0 leave the previous background of a recycled button.
		if (state == 1) {
			holder.mStateButton.setBackgroundResource(R.drawable.plaza_additem_list_item_add_button_ok);
		} else if (state == 0) {
			holder.mStateButton.setBackgroundResource(R.drawable.plaza_additem_list_item_add_button_no);
		}
		
		// Replaced on every bind; it checks liked at click time from mData rather than using the
		// value drawn above.
		holder.mStateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mData.get(position).getLiked() == 0) { // 未添加
					mCurrentPositon = position;
					mLoadingDialog = Utils.showLoadingDialog(mContext);
					requestAddItem(mContext, new String[]{"id"}, new String[]{String.valueOf(bean.getId())});
				} else if (mData.get(position).getLiked() == 1) { // 已经添加了
					mCurrentPositon = position;
					mLoadingDialog = Utils.showLoadingDialog(mContext);
					requestRemoveItem(mContext, new String[]{"id"}, new String[]{String.valueOf(bean.getId())});
				}
			}
		});

		return convertView;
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
	 * Bound to the looper of the thread that creates the adapter, because no Looper is passed in.
	 */
	Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the loading dialog before any branch runs, whatever the outcome.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			// The cast requires msg.obj to be a String URL; any other URL skips both branches.
			String requestUrl = (String) msg.obj;	// 这里拿到请求了那个url
			if (requestUrl.equals("http://api.parents-app.example/parent/add-to-square")) { // 添加栏目的url
				switch (msg.what) {
				case 200:
					String content = NetUtils.getWebContent(msg);
					// Any non-empty 200 body counts as success, so its content is never checked.
					if (!TextUtils.isEmpty(content)) {
						mData.get(mCurrentPositon).setLiked(1);
						notifyDataSetChanged();
						IToastUtils.toast(mContext, "添加成功，请在订阅号页面查看！");
					} else {
						IToastUtils.toast(mContext, "添加失败，请重试！");
					}
					
					break;

				default:
					IToastUtils.toast(mContext, "添加失败，请重试！");
					break;
				}
			} else if (requestUrl.equals("http://api.parents-app.example/parent/del-from-square")) { // 删除Item的url
				// Same as the add branch with liked reset to 0, and no toast when it succeeds.
				switch (msg.what) {
				case 200:
					String content = NetUtils.getWebContent(msg);
					if (!TextUtils.isEmpty(content)) {
						mData.get(mCurrentPositon).setLiked(0);
						notifyDataSetChanged();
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
		ImageView mIcon;
		TextView mTitle;
		TextView mSubTitle;
		TextView mOrderNum;
		ImageButton mStateButton;
	}
}
