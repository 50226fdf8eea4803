/*
 * Shows the message centre's list of private conversations for one tab. On creation it reads a
 * cached list, keyed by tab id and user uid, from ACache; if there is none, it starts a
 * pull-to-refresh that fetches the list over the network. Both the list request and the delete
 * request reply to the same httpHandler, which tells them apart by request URL. A long press
 * offers a delete that, on success, drops the row, fetches the list again and removes local
 * database rows on a background thread. A tap marks the row read, saves it to the cache and opens
 * the chat screen through the parent fragment.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.common.Constants;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.db.dao.ChatDao;
import com.alravio.xxztc.android.parents.model.adapter.PrivateMsgAdapter;
import com.alravio.xxztc.android.parents.model.bean.ChatRecordBean;
import com.alravio.xxztc.android.parents.model.bean.ChatRecordData;
import com.alravio.xxztc.android.parents.model.bean.ChatRecordDeleteBean;
import com.alravio.xxztc.android.parents.model.bean.ChatRecordDeleteData;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.grade.ChatMsgActivity;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心的私信对话
 * 
 * 
 */
public class PrivateMsgActivity extends Fragment implements
		CommonOperationInterface, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/** activity */
	private Activity mActivity;
	/** contentView */
	private View contentView;

	/** 对话信息列表 */
	private XListView xListView;
	/** 空数据占位控件 */
	private LinearLayout mLayoutEmptyData;
	/** 对话信息的JavaBean */
	private ChatRecordBean bean;
	/** 对话信息列表数据 */
	private List<ChatRecordData> mData;
	/** 对话信息列表适配器 */
	private PrivateMsgAdapter mAdapter;
	/** 加载框提示框 */
	private ProgressDialog showLoadingDialog;

	/** 标签页id，用作缓存键 */
	private String tab_id;

	private ACache aCache;
	private Long userUid;

	/** 数据库操作对象 */
	private ChatDao chatDao;

	/**
	 * Receives the replies posted by NetUtils.getData for both requests below. Only what 200 is
	 * handled, and msg.obj carries the request URL. Every message, handled or not, ends the list's
	 * refresh animation.
	 */
	@SuppressLint("HandlerLeak")
	android.os.Handler httpHandler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				final String url = (String) msg.obj;
				String webContent = NetUtils.getWebContent(msg);

				System.out.println("webContent = " + webContent);

				if (showLoadingDialog != null) {
					showLoadingDialog.dismiss();
				}

				// The URL must match requestData's string exactly; any other URL is treated as a
				// delete result.
				if (url.equals("https://api.parents-app.example/chat/conversations")) {

					if (!TextUtils.isEmpty(webContent)) {// 如果有数据反馈

						// The whole bean is cached before mData is replaced, so reopening this tab
						// shows the last fetched list without the network.
						bean = GsonHelper.json2Bean(webContent,
								ChatRecordBean.class);

						// 缓存数据
						saveCache(tab_id, bean);

						mData = bean.getData();

						if (mData != null && mData.size() > 0) {
							mLayoutEmptyData.setVisibility(View.GONE);
							fulshView();// 刷新列表
						} else {
							mLayoutEmptyData.setVisibility(View.VISIBLE);
						}

					}

				} else {// 删除聊天记录的返回结果

					if (!TextUtils.isEmpty(webContent)) {

						ChatRecordDeleteBean deleteBean = GsonHelper
								.json2Bean(webContent,
										ChatRecordDeleteBean.class);

						// Only code 0 counts as a successful delete; any other code just shows the
						// failure toast.
						int code = deleteBean.getCode();

						if (code == 0) {// 有效数据

							// 完全删除聊天的会话数据

							ChatRecordDeleteData delData = deleteBean.getData();

							final long target_id = delData.getTarget_id();

							// Stays -1 if no row has that target id, and then only the success
							// toast is shown.
							int pos = -1;// 默认为无效的脚标

							for (int i = 0; i < mData.size(); i++) {

								ChatRecordData chatRecordData = mData.get(i);

								if (chatRecordData.getTargetId() == target_id) {
									// 查找移除指定的脚标
									pos = i;
									break;
								}

							}

							if (pos >= 0) {
								mData.remove(pos);

								// Keeps bean holding the trimmed list so the next saveCache writes
								// it without the deleted row.
								bean.setData(mData);

								// Fetches the list again from the server if the network is up.
								onRefresh();
								mAdapter.notifyDataSetChanged();

								// 删除本地数据库对应的数据
								new Thread(new Runnable() {
									@Override
									public void run() {
										int deleteConversionByTargetId = chatDao
												.deleteConversionByTargetId(target_id);
										System.out
												.println("==========删除会话 = "
														+ deleteConversionByTargetId);
									}
								}).start();
							}

							IToastUtils.toast(getActivity(), "会话删除成功");

						} else {
							IToastUtils.toast(getActivity(), "会话删除失败");
						}

					}

				}

				break;

			default:
				break;
			}
			
			// 结束加载
			if (xListView != null) {
				xListView.stopRefresh();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments must hold "tab_id"; it forms part of the cache key and of the key passed
		// to the list's isShowUpdate.
		tab_id = getArguments().getString("tab_id");

		aCache = ACache.get(getActivity());

		// Creates the empty list before onCreateView, so the adapter built in initViews gets a
		// non-null list.
		initData();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.private_msg_activity, null);
		initViews();

		// 检查当前tab是否有本地缓存
		readCache(tab_id);

		return contentView;
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getActivity().getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(getActivity().getClass().getSimpleName());
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void initViews() {

		CommonApplication application = (CommonApplication) mActivity
				.getApplication();
		// userUid is part of the cache key, so initViews must run before readCache, as
		// onCreateView does.
		userUid = application.getLogonBean().getData().getUser().getUid();

		xListView = (XListView) contentView
				.findViewById(R.id.private_msg_activity_list);
		xListView.isShowUpdate(true, getClass().getName() + tab_id);
		xListView.setOnItemClickListener(this);
		mAdapter = new PrivateMsgAdapter(mActivity, mData);
		xListView.setAdapter(mAdapter);
		xListView.setXListViewListener(this);
		// Pull-up loading is turned off, which matches the empty onLoadMore.
		xListView.setPullLoadEnable(false);
		xListView.setOnCreateContextMenuListener(mXListViewMenuCreateListener);

		// 空数据占位提示
		mLayoutEmptyData = (LinearLayout) contentView
				.findViewById(R.id.private_msg_activity_ll_desc);

		final CommonApplication app = (CommonApplication) getActivity()
				.getApplication();
		final long uid = app.getLogonBean().getData().getUser().getUid();
		final long stuId = app.getLogonBean().getData().getUser().getStuId();

		// uid and stuId are added as numbers, not joined as text: uid 100 and stuId 5 give 105.
		chatDao = new ChatDao(getActivity(), uid + stuId);

	}

	/**
	 * Builds the key as tab_id + "00" + userUid; tab "2" with uid 35 gives "20035". A miss starts
	 * a refresh; a hit with null data leaves the list as it is.
	 */
	private void readCache(String tab_id) {
		if (aCache == null) {
			if (mActivity == null) {
				return;
			}
			aCache = ACache.get(mActivity);
		}

		ChatRecordBean chatRecordBean = (ChatRecordBean) aCache
				.getAsObject(tab_id + "00" + userUid);

		// 无缓存时从网络刷新
		if (chatRecordBean == null) {
			xListView.startRefresh();
		} else {
			if (chatRecordBean.getData() != null) {
				mData = chatRecordBean.getData();
				bean = chatRecordBean;
				// 开始加载数据
				fulshView();
			}
		}
	}

	/**
	 * Must use the same key format as readCache, or cached lists are never found.
	 */
	private void saveCache(String tab_id, Serializable value) {
		aCache.put(tab_id + "00" + userUid, value);
	}

	@Override
	public void initData() {
		mData = new ArrayList<ChatRecordData>();
	}

	/**
	 * 刷新对话信息列表
	 */
	@Override
	public void fulshView() {
		// Hands the current mData to the adapter; callers must assign mData first.
		mAdapter.refresh(mData);
	}

	/**
	 * 对话信息列表
	 * 
	 */
	@Override
	public void requestData(Context context, String[] key, String[] value) {
		// A GET request whose reply reaches httpHandler on the main thread.
		String url = "https://api.parents-app.example/chat/conversations";
		boolean isGet = true;
		NetUtils.getData(context, httpHandler, url, key, value, isGet);
	}

	/**
	 * 删除会话
	 * 
	 */
	public void requestDeleteData(Context context, String[] key, String[] value) {
		// A POST request whose reply also reaches httpHandler; the URL sends it to the delete
		// branch.
		String url = "https://api.parents-app.example/chat/delete-message";
		boolean isGet = false;
		NetUtils.getData(context, httpHandler, url, key, value, isGet);
	}

	/**
	 * 进入聊天会话
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Subtracts the header rows so that position indexes mData.
		position = position - xListView.getHeaderViewsCount();

		// 进入聊天页面之前清空未读

		mData.get(position).setRead(1);

		final long targetId = mData.get(position).getTargetId();

		final UserBean from = mData.get(position).getFrom();

		final UserBean to = mData.get(position).getTo();

		final Intent intent = new Intent(mActivity, ChatMsgActivity.class);

		// Passes the participant whose uid equals targetId to the chat screen; if neither matches,
		// no "bean" extra is added.
		if (targetId == from.getUid()) {
			intent.putExtra("bean", from);
		} else if (targetId == to.getUid()) {
			intent.putExtra("bean", to);
		}

		// 修改本地缓存中的已读状态
		if (mData != null && mData.size() > position) {
			// Marks the same row read in bean and saves it, so the read flag survives a cache
			// reload.
			bean.getData().get(position).setRead(1);
			saveCache(tab_id, bean);
		}

		Fragment parentFragment = getParentFragment();
		if (parentFragment != null) {
			// Request code 17 sends the result back to the parent fragment; with no parent,
			// nothing is opened.
			parentFragment.startActivityForResult(intent, 17);
		}

	}

	/**
	 * 下拉刷新列表
	 */
	@Override
	public void onRefresh() {

		// Without a network it only shows a toast and stops the list's animations.
		if (!NetUtils.isNetConnected(mActivity)) {
			IToastUtils.toastNetwork(mActivity);
			if (xListView != null) {
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}
		} else {

			// 1.将标志位置为false
			Constants.PUSH_INTO_MSG_FLAG = false;

			// 2.如果该条红点存在，删除红点(主界面有标志位显示)
			ArrayList<Integer> redPointArr = Constants.redPointArr;

			// Removes the first 3 from the shared red-dot list, then has the parent redraw by
			// calling onHiddenChanged(false).
			if (redPointArr.contains(3)) {

				int pos = -1;

				for (int i = 0; i < redPointArr.size(); i++) {
					if (redPointArr.get(i).intValue() == 3) {
						pos = i;
						break;
					}
				}

				if (pos >= 0) {
					// pos is an int, so this removes by index, not by value.
					redPointArr.remove(pos);
				}

			}

			// 重新显示
			Fragment parentFragment = getParentFragment();
			if (parentFragment != null) {
				parentFragment.onHiddenChanged(false);
			}

			requestData(mActivity, null, null);
		}

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * 对话信息ListView 长按监听
	 */
	private final View.OnCreateContextMenuListener mXListViewMenuCreateListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			if (menuInfo != null) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

				// The menu position is shifted down by one before the adapter item is looked up.
				ChatRecordData data = (ChatRecordData) mAdapter.getItem(info.position - 1);

				ChatMsgMenuClickListener menuClickListener = new ChatMsgMenuClickListener(data);

				String titleName;

				// The title is the name of whichever participant matches the target id, the
				// receiver if both match.
				if (data.getTo().getUid() == data.getTargetId()) {// 对方的姓名
					titleName = data.getTo().getName();
				} else {// 本人的姓名
					titleName = data.getFrom().getName();
				}

				
				menu.setHeaderTitle(titleName);
				
				// Item id 1 matches the delete case in ChatMsgMenuClickListener.
				menu.add(0, 1, 0, "删除").setOnMenuItemClickListener(menuClickListener);
			}
		}
	};

	/**
	 * 长按菜单点击监听
	 */
	private final class ChatMsgMenuClickListener implements MenuItem.OnMenuItemClickListener {
		/**
		 * Holds the row chosen at long-press time, so the delete uses that row even if the list
		 * changes before the tap.
		 */
		private final ChatRecordData mChatData;

		ChatMsgMenuClickListener(ChatRecordData chatData) {
			mChatData = chatData;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {

			case 1:// 删除数据

				// httpHandler dismisses this dialog when the reply arrives.
				showLoadingDialog = Utils.showLoadingDialog(getActivity());

				// The server gets the target id and the row's cursor, both sent as strings.
				String[] key = new String[] { "target_id", "id" };

				String[] value = new String[] { "" + mChatData.getTargetId(),
						"" + mChatData.getCursor() };

				requestDeleteData(getActivity(), key, value);

				return true;

			default:
				break;
			}
			return false;
		}

	}

	/**
	 * 重新读取缓存并按返回状态刷新会话列表
	 */
	public void onActivityResultData(int flag, Intent data) {

		// 检查当前tab是否有本地缓存
		readCache(tab_id);

		// Runs after readCache, so read flags saved by the chat screen show first. Both 0x45 and
		// 0x75 fetch the list again, and other flags only reload the cache.
		switch (flag) {
		case 0x45:
			onRefresh();
			break;
		case 0x75:
			onRefresh();
			break;

		default:
			break;
		}

	}

}
