/*
 * Shows a paged list of favorite entries fetched from the favorite-list endpoint with type 1, and
 * caches the first page so it can be shown again without waiting for the network. onResume issues
 * a first-page request and then draws the cached page if one exists. Responses reach httpHandler
 * as Messages, and it hands the parsed CollectionData to updateData. The isTopFlush flag tells
 * updateData whether to replace the list (first page) or append to it (load-more), and cursor
 * carries the server's next position between requests. Tapping a row opens a detail screen chosen
 * by category and feed type; a long press marks one row for deletion.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.annotation.SuppressLint;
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

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.model.adapter.CollectionInfoFragmentAdapter;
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
 * 
 * 描述 收藏信息Fragment
 *
 */
public class CollectionInfoFragment extends Fragment implements CommonOperationInterface, XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private Activity activity;
	/** 收藏信息Fragment的布局View*/
	private View mContainerView;
	/** 信息列表*/
	private XListView xListView;
	
	/**
	 * Backing rows, changed in place rather than replaced and passed again to mAdapter.refresh
	 * after each change.
	 */
	private List<FavoriteData> mData;
	/** 收藏信息Adapter*/
	private CollectionInfoFragmentAdapter mAdapter;
	
	/**
	 * Fragment argument "info_id"; joined with "parent_info" it forms the cache key.
	 */
	private String tab_id;
	///分页查询
	private int cursor = 0;
	/**
	 * Fixed value sent as the "type" request parameter; CollectionMessageFragment sends 2 to the
	 * same URL.
	 */
	private int type = 1;
	/**
	 * Page size sent to the server; a first page with fewer rows than this is taken to be the
	 * whole list.
	 */
	private int count = 20;
	/**
	 * Most recent page, from the network or the cache; onLoadMore reads its next cursor to decide
	 * whether another page exists.
	 */
	private CollectionData mCollectionData;
	/**
	 * True when the pending or cached page is a first page that replaces the list, false when its
	 * rows are appended.
	 */
	private boolean isTopFlush = false;
	// A first-page request is in flight
	private boolean isRefreshing = false;

	/**
	 * 没有数据的时候显示的提示文字
	 */
	private LinearLayout mLayoutNoData;
	
	/** 没有网络显示的提示*/
	private LinearLayout mLayoutNotConnect;

	/**
	 * Holds the last first page under tab_id + "parent_info".
	 */
	private ACache aCache;
	// 网络请求回来的数据
	private CollectionBean bean;
	
	@SuppressLint("HandlerLeak")
	private Handler httpHandler = new Handler() {
		// Every message, success or not, ends by clearing isRefreshing and stopping both list
		// animations, so the list does not stay in a loading state.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 200 is the what value for a returned response; other values leave the rows
			// unchanged.
			case 200:// 网络请求有返回
				String result = NetUtils.getWebContent(msg);
				bean = GsonHelper.json2Bean(result, CollectionBean.class);
				int code = bean.getCode();
				// A code of 0 means success; any other code shows the server's desc text as a
				// toast and keeps the current rows.
				if (code == 0) {
					mCollectionData = bean.getData();
					if (mCollectionData != null) {
						updateData();
					}
				} else {
					IToastUtils.toast(activity, bean.getDesc());
				}
				break;
			default:
				break;
			}
			isRefreshing = false;
			xListView.stopLoadMore();
			xListView.stopRefresh();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tab_id = getArguments().getString("info_id");
		mData = new ArrayList<FavoriteData>();
		aCache = ACache.get(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContainerView = inflater.inflate(R.layout.collection_info_fragment, container, false);
		initViews(); // 初始化控件
		return mContainerView;
	}

	/**
	 * Merges mCollectionData into mData. For a first page it clears the list, caches the page and
	 * sets the footer from the row count: with count 20, a page of 20 rows enables pull-to-load
	 * with "查看更多" (see more), while 7 rows disables it with "没有更多数据" (no more data). For a later
	 * page it appends rows and moves cursor only when nextCursor is not -1, the value that marks
	 * the last page.
	 */
	protected void updateData() {
		if (isTopFlush) {
			if (mData == null) {
				mData = new ArrayList<FavoriteData>();
			}
			mData.clear();
			saveCache(tab_id, mCollectionData);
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
			// An empty first page shows the no-data layout; if the device is also offline the list
			// is hidden behind the not-connected layout and the method returns before fulshView.
			if (mData.size() == 0) {
				mLayoutNoData.setVisibility(View.VISIBLE);
				if (!NetUtils.isNetConnected(getActivity())) {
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
	 * With nothing cached it asks the list to start its refresh; otherwise it sets isTopFlush and
	 * renders the cached page through updateData at once.
	 */
	private void readCache(String tab_id) {
		CollectionData feedBean = (CollectionData) aCache
				.getAsObject(tab_id + "parent_info");
		if (feedBean == null) {
			xListView.startRefresh();
		} else {
			isTopFlush = true;
			mCollectionData = feedBean;
			updateData();
		}
	}

	private void saveCache(String tab_id, final Serializable value) {
		aCache.put(tab_id + "parent_info", value);
	}

	/**
	 * initData runs before readCache, so the network request is already pending when the cached
	 * page is drawn, and its response later replaces those rows as a first page.
	 */
	@Override
	public void onResume() {
		//友盟统计
		MobclickAgent.onPageStart(getActivity().getClass().getSimpleName());
		initData();
		readCache(tab_id);
		super.onResume();
	}

	@Override
	public void onPause() {
		//友盟统计
		MobclickAgent.onPageEnd(getActivity().getClass().getSimpleName());
		super.onPause();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void initViews() {
		mLayoutNoData = (LinearLayout) mContainerView.findViewById(R.id.collection_info_fragment_common_no_data);
		mLayoutNotConnect = (LinearLayout)mContainerView.findViewById(R.id.collection_info_fragment_common_error);
		xListView = (XListView) mContainerView.findViewById(R.id.collection_info_fragment_listview);
		mAdapter = new CollectionInfoFragmentAdapter(activity, mData);
		// 网络连接失败的界面
		mLayoutNotConnect = (LinearLayout) mContainerView.findViewById(R.id.common_error_ll_error);
		xListView.setAdapter(mAdapter);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setOnItemLongClickListener(new onItemInfoLongClickListener());
		mLayoutNotConnect.setOnClickListener(this);
		xListView.isShowUpdate(true,getActivity().getClass().getName());
	}

	@Override
	public void initData() {
		// Resets paging to the first page and sets isRefreshing so onLoadMore ignores pulls until
		// httpHandler receives the response.
		cursor = 0;
		isTopFlush = true;
		isRefreshing = true;
		String[] key = { "type", "cursor", "count" };
		String[] value = { "" + type, "" + cursor, "" + count};
		requestData(activity, key, value);
	}

	@Override
	public void fulshView() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
		String url = "http://api.school-app.example/feed/favorite-list";
		// Results come back as a Message on httpHandler rather than as a return value.
		NetUtils.getData(activity, httpHandler, url, key, value, true);
	}

	@Override
	public void onRefresh() {
		if (NetUtils.isNetConnected(getActivity())) {
			initData();
		} else {
			IToastUtils.toastNetwork(activity);
			xListView.stopRefresh();
			xListView.stopLoadMore();
		}
	}

	@Override
	public void onLoadMore() {
		// While a first-page request is in flight a load-more is dropped, since its rows could be
		// appended and then wiped when the first page clears mData.
		if (isRefreshing) {
			xListView.stopLoadMore();
			return;
		}
		if (NetUtils.isNetConnected(getActivity())) {
			// With nextCursor -1 no request is made; only the footer is set to "没有更多数据".
			if (mCollectionData.getNextCursor() != -1) {
				isTopFlush = false;
				String[] key = { "type", "cursor", "count"};
				String[] value = { "" + type, "" + cursor, "" + count};
				requestData(getActivity(), key, value);
			} else {
				xListView.stopRefresh();
				xListView.stopLoadMore();
				xListView.setPullLoadEnable(true);
				xListView.setFooterText("没有更多数据");
			}
		} else {
			IToastUtils.toastNetwork(activity);
			xListView.stopRefresh();
			xListView.stopLoadMore();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the not-connected layout retries only when the device is online, restoring the
		// list before starting its refresh.
		case R.id.common_error_ll_error:// 网络请求失败，点击重新加载一遍
			if (NetUtils.isNetConnected(getActivity())) {
				xListView.setVisibility(View.VISIBLE);
				mLayoutNotConnect.setVisibility(View.GONE);
				xListView.startRefresh();
			} else {
				IToastUtils.toastNetwork(activity);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions include header rows, so they are subtracted to index into mData.
		int headCount = xListView.getHeaderViewsCount();
		FavoriteData favoriteData = mData.get(position - headCount);
		typeInfoPage(favoriteData);
	}

	/**
	 * Maps category (0 or 1) and feed type (1 to 3) to a detail screen; feed type 3 opens
	 * SchoolNewsSurveyActivity in both categories. Any other pair leaves intent null and nothing
	 * opens; otherwise feed_id and category are passed as extras.
	 */
	private void typeInfoPage(FavoriteData favoriteData) {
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
	 * Clears the delete mark on every row the adapter reports and redraws, undoing a long press;
	 * does nothing before initViews has created mAdapter.
	 */
	public void infoflush(){
		if(mAdapter!=null){
			for(int i=0;i<mAdapter.getCount();i++){
				mData.get(i).setbDelete(false);;
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	class onItemInfoLongClickListener implements AdapterView.OnItemLongClickListener {

		/**
		 * Clears every row's delete mark first so at most one row is marked, then marks the row at
		 * position - 1 and returns true to consume the press so no item click follows.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			for(int i=0;i<mAdapter.getCount();i++){
				mData.get(i).setbDelete(false);
			}
			mData.get(position-1).setbDelete(true);
			mAdapter.notifyDataSetChanged();
			return true;
		}
	}
}
