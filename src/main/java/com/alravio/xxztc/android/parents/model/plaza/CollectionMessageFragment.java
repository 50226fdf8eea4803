/*
 * Shows a paged list of favorites from the same favorite-list endpoint as CollectionInfoFragment,
 * but requested with type 2 and cached under the raw "info_id" argument. onResume requests the
 * first page and then draws any cached copy. httpHandler parses each response into mCollectionData
 * and calls updateMsgData, which replaces the list when isMessagePush is true and appends
 * otherwise. Failed requests, and offline refreshes with nothing loaded, swap the list for a
 * not-connected layout that retries on tap. Tapping a row opens a detail screen by category and
 * feed type; a long press marks one row for deletion.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.model.adapter.CollectionMsgAdapter;
import com.alravio.xxztc.android.parents.model.bean.CollectionBean;
import com.alravio.xxztc.android.parents.model.bean.CollectionData;
import com.alravio.xxztc.android.parents.model.bean.FavoriteData;
import com.alravio.xxztc.android.parents.model.grade.ClassInformationDetailActivity;
import com.alravio.xxztc.android.parents.model.grade.ClassVoteDetailActivity;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsInformationDetailActivity;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsSurveyActivity;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsVoteDetailActivity;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏消息
 */
public class CollectionMessageFragment extends Fragment implements CommonOperationInterface, XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private final static int WHAT_DID_REFRESH = 1;
	private final static int WHAT_DID_MORE = 2;
	
	private static int state = 0;
	/**
	 * 没有数据的时候显示的提示文字
	 */
	private LinearLayout mLayoutNoData;
	/**
	 * Shown in place of the list when no page has been loaded and a request fails or the device is
	 * offline; its click handler retries.
	 */
	private LinearLayout mLayoutNotConnect;

	private Activity mActivity;
	private View mContainerView;
	private XListView xListView;
	/**
	 * Backing rows, cleared and refilled in place and passed to mAdapter.refresh after each
	 * change.
	 */
	private List<FavoriteData> mData;
	private CollectionMsgAdapter mAdapter;
	/**
	 * Fragment argument "info_id", used unchanged as the cache key.
	 */
	private String msg_id;
	
	/** 缓存 */
	private ACache aCache;
	/**
	 * Last page received or read from the cache; it stays null until the first success, which is
	 * how the offline and failure paths tell that nothing is on screen.
	 */
	private CollectionData mCollectionData;
	/**
	 * Next position to request, taken from the server's nextCursor after each page.
	 */
	private int cursor = 0;
	private int count = 20;
	/**
	 * Sent as the "type" parameter; the info fragment sends 1 to the same URL.
	 */
	private int type = 2;
	/**
	 * True when the next page replaces the list, false when a load-more appends it.
	 */
	private boolean isMessagePush = false;
	// A first-page request is in flight
	private boolean isRefreshing = false;
	// 网络请求回来的数据
	private CollectionBean bean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mData = new ArrayList<FavoriteData>();
		msg_id = getArguments().getString("info_id");
		// onAttach runs before onCreate, so mActivity is already set for the cache lookup.
		aCache = ACache.get(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContainerView = inflater.inflate(R.layout.collection_msg_fragment, container, false);
		initViews(); // 初始化控件
		return mContainerView;
	}
	
	@Override
	public void onPause() {
		//友盟统计
		MobclickAgent.onPageEnd(getActivity().getClass().getSimpleName());
		super.onPause();
	}

	@Override
	public void initViews() {
		mLayoutNoData = (LinearLayout) mContainerView.findViewById(R.id.collection_msg_fragment_common_no_data);
		mLayoutNotConnect = (LinearLayout)mContainerView.findViewById(R.id.collection_msg_fragment_common_error);
		xListView = (XListView) mContainerView.findViewById(R.id.collection_msg_fragment_listview);
		mAdapter = new CollectionMsgAdapter(mActivity, mData);
		xListView.setAdapter(mAdapter);
		// Pull-to-load stays off until updateMsgData has seen a full first page.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		//网络连接失败的界面
		mLayoutNotConnect.setOnClickListener(this);
		xListView.setOnItemLongClickListener(new onItemMsgLongClickListener());
		xListView.isShowUpdate(true,getActivity().getClass().getName());
	}

	@Override
	public void initData() {
		// Restarts paging at cursor 0 and sets isRefreshing so load-more pulls are ignored until
		// the response arrives.
		cursor = 0;
		isMessagePush = true;
		isRefreshing = true;
		String[] key = { "type", "cursor", "count"};
		String[] value = { "" + type, "" + cursor, "" + count };
		requestData(mActivity, key, value);
	}

	/**
	 * A first page clears mData, caches the page and sets the footer: 20 rows (equal to count)
	 * enable pull-to-load with "查看更多", fewer disable it with "没有更多数据". A later page appends its
	 * rows; a nextCursor of -1 leaves cursor unchanged, and any other value becomes the cursor for
	 * the next request, e.g. 40 if the server reports 40 after the second page.
	 */
	protected void updateMsgData() {
		if (isMessagePush) {
			if (mData == null) {
				mData = new ArrayList<FavoriteData>();
			}
			mData.clear();
			saveCache(msg_id, mCollectionData);
			if (mCollectionData.getData() != null) {
				mData.addAll(mCollectionData.getData());
				mAdapter.refresh(mData);
			}
			int cursor_value = mCollectionData.getNextCursor();
			if (mData.size() < count) {
				xListView.setPullLoadEnable(false);
				xListView.setFooterText("没有更多数据");
			} else {
				xListView.setPullLoadEnable(true);
				xListView.setFooterText("查看更多");
			}
			cursor = cursor_value;
			// For an empty first page the no-data layout is shown, and when offline the list is
			// hidden behind the not-connected layout, skipping fulshView.
			if (mData.size() == 0) {
				mLayoutNoData.setVisibility(View.VISIBLE);
				if(!NetUtils.isNetConnected(getActivity())){
					xListView.setVisibility(View.INVISIBLE);
					mLayoutNotConnect.setVisibility(View.VISIBLE);
					xListView.stopRefresh();
					xListView.stopLoadMore();
					return;
				}
			} else {
				mLayoutNoData.setVisibility(View.GONE);
			}
		} else {
			int nextCursor = mCollectionData.getNextCursor();
			if (nextCursor == -1) {
				// On the last page a short list disables pull-to-load; a list of at least count
				// rows keeps it enabled with the no-more-data footer.
				if (mData.size() < count) {
					xListView.setPullLoadEnable(false);
				} else {
					xListView.setPullLoadEnable(true);
					xListView.setFooterText("没有更多数据");
				}
			} else {
				cursor = nextCursor;
				xListView.setPullLoadEnable(true);
			}
			if (mCollectionData.getData() != null) {
				mData.addAll(mCollectionData.getData());
				mAdapter.refresh(mData);
			}
		}
		fulshView();
	}

	/**
	 * A cache hit sets isMessagePush and draws the cached page at once; a miss asks the list to
	 * start its refresh.
	 */
	private void readCache(String msg_id) {
		CollectionData feedBean = (CollectionData) aCache.getAsObject(msg_id);
		if (feedBean == null) {
			xListView.startRefresh();
		} else {
			isMessagePush = true;
			mCollectionData = feedBean;
			updateMsgData();
		}
	}

	private void saveCache(String msg_id, final Serializable value) {
		aCache.put(msg_id, value);
	}

	/**
	 * initData is called before readCache, so a cached page shows while the request is pending and
	 * is replaced when the response arrives.
	 */
	@Override
	public void onResume() {
		//友盟统计
		MobclickAgent.onPageStart(getActivity().getClass().getSimpleName());
		initData();
		readCache(msg_id);
		super.onResume();
	}

	@Override
	public void onRefresh() {
		if (NetUtils.isNetConnected(mActivity)) {
			initData();
		} else {
			IToastUtils.toastNetwork(mActivity);
			// Offline with nothing ever loaded: the list is hidden behind the not-connected layout
			// so the screen is not left blank.
			if (mCollectionData == null) {
				xListView.setVisibility(View.INVISIBLE);
				mLayoutNotConnect.setVisibility(View.VISIBLE);
			}
			xListView.stopLoadMore();
			xListView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		// A load-more during a first-page request is dropped, because the first page clears mData
		// and would discard appended rows.
		if (isRefreshing) {
			xListView.stopLoadMore();
			return;
		}
		if(NetUtils.isNetConnected(mActivity)){
			// A nextCursor of -1 means the last page was reached, so only the footer changes and
			// no request is sent.
			if (mCollectionData.getNextCursor() != -1) {
				isMessagePush = false;
				String[] key = { "type", "cursor", "count"};
				String[] value = { "" + type, "" + cursor, "" + count };
				requestData(mActivity, key, value);
			} else {
				xListView.stopLoadMore();
				xListView.stopRefresh();
				xListView.setPullLoadEnable(true);
				xListView.setFooterText("没有更多数据");
			}
		}else{
			IToastUtils.toastNetwork(mActivity);
			xListView.stopLoadMore();
			xListView.stopRefresh();
		}
	}

	@Override
	public void fulshView() {
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void requestData(Context context, String[] key, String[]value) {
		String url = "http://api.school-app.example/feed/favorite-list";
		NetUtils.getData(mActivity, httpHandler, url, key, value, true);
	}

	/**
	 * Receives NetUtils results as Messages; what 200 carries a response body, and any other value
	 * is handled as a failure.
	 */
	private Handler httpHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:// 网络请求有返回
				String result = NetUtils.getWebContent(msg);
				bean = GsonHelper.json2Bean(result, CollectionBean.class);
				int code = bean.getCode();
				// Code 0 means success; otherwise the server's desc is shown as a toast and the
				// current rows are kept.
				if (code == 0) {
					mCollectionData = bean.getData();
					if (mCollectionData != null) {
						updateMsgData();
					}
				} else {
					IToastUtils.toast(mActivity, bean.getDesc());
				}
				break;
			default:
				// A failure before any page was loaded replaces the list with the not-connected
				// layout; with data present only the toast appears.
				if(mCollectionData == null){
					xListView.setVisibility(View.GONE);
					mLayoutNotConnect.setVisibility(View.VISIBLE);
				}
				Toast.makeText(mActivity, R.string.request_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			// Every outcome clears isRefreshing and stops both list animations, which lets
			// load-more requests through again.
			isRefreshing = false;
			xListView.stopRefresh();
			xListView.stopLoadMore();
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retries only when online, making the list visible again before starting its refresh.
		case R.id.collection_msg_fragment_common_error:// 网络请求失败，点击重新加载一遍
			if(NetUtils.isNetConnected(getActivity())){
				xListView.setVisibility(View.VISIBLE);
				mLayoutNotConnect.setVisibility(View.GONE);
				xListView.startRefresh();
			}else IToastUtils.toastNetwork(mActivity);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are counted in position, so they are subtracted to index into mData.
		int headCount = xListView.getHeaderViewsCount();
		FavoriteData favoriteData = mData.get(position - headCount);
		typeSkipToPage(favoriteData);
	}

	/**
	 * Category 0 or 1 with feed type 1 to 3 picks the detail screen, and type 3 opens
	 * SchoolNewsSurveyActivity in both. Other pairs leave intent null and nothing opens; otherwise
	 * feed_id and category go along as extras.
	 */
	private void typeSkipToPage(FavoriteData favoriteData) {
		Intent intent = null;
		switch (favoriteData.getCategory()) {
		case 0:
			switch (favoriteData.getFeedType()) {
			case 1:
				intent = new Intent(getActivity(), ClassInformationDetailActivity.class);
				break;
			case 2:
				intent = new Intent(getActivity(), ClassVoteDetailActivity.class);
				break;
			case 3:
				intent = new Intent(getActivity(), SchoolNewsSurveyActivity.class);
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (favoriteData.getFeedType()) {
			case 1:
				intent = new Intent(getActivity(), SchoolNewsInformationDetailActivity.class);
				break;
			case 2:
				intent = new Intent(getActivity(), SchoolNewsVoteDetailActivity.class);
				break;
			case 3:
				intent = new Intent(getActivity(), SchoolNewsSurveyActivity.class);
				break;
			default:
				break;
			}
			break;
		}
		if (intent == null) {
			return;
		}
		intent.putExtra("feed_id", favoriteData.getFeedId());
		intent.putExtra("category", favoriteData.getCategory());
		startActivity(intent);
	}
	
	/**
	 * Clears the delete mark on every adapter row and redraws; does nothing before initViews has
	 * created mAdapter.
	 */
	public void infoflush(){
		if(mAdapter!=null){
			for(int i=0;i<mAdapter.getCount();i++){
				mData.get(i).setbDelete(false);;
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	class onItemMsgLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			for(int i=0;i<mAdapter.getCount();i++){
				mData.get(i).setbDelete(false);;
			}
			mData.get(position-1).setbDelete(true);
			mAdapter.notifyDataSetChanged();
			return true;
		}
	}
}
