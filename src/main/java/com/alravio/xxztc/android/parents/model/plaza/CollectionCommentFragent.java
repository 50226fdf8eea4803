/*
 * Shows the user's collected comments as a paged XListView, loaded from a favorite-list endpoint
 * with type 3, a cursor and a page size of 20. Requests go out through NetUtils, and replies come
 * back on httpHandler, which parses them into a CollectionBean and hands the data to
 * updateCommnetData. The isCommentPush flag picks the mode: a first page (from initData or the
 * cache) replaces the list and is cached under the info_id argument, while onLoadMore pages are
 * appended. A long press marks one row for deletion and a tap or infoflush clears every mark.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.app.Activity;
import android.content.Context;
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
import com.alravio.xxztc.android.parents.model.adapter.CollectionCommentAdapter;
import com.alravio.xxztc.android.parents.model.bean.CollectionBean;
import com.alravio.xxztc.android.parents.model.bean.CollectionData;
import com.alravio.xxztc.android.parents.model.bean.FavoriteData;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollectionCommentFragent  extends Fragment implements CommonOperationInterface , XListView.IXListViewListener,View.OnClickListener{
	private Activity activity;
	private LinearLayout mLayoutNoData;
	private LinearLayout mLayoutNotConnect;
	private View mContainerView;
	private XListView xListView;
	private CollectionCommentAdapter mAdapter;
	private ACache aCache;
	
	private String comment_id;
	
	private List<FavoriteData> mData;
	private CollectionBean bean;
	private CollectionData  mCollectionData;
	/**
	 * Cursor sent with each request: 0 for a first page, then the server's nextCursor after each
	 * response.
	 */
	private int cursor = 0; // 这个就是next_cursor
	private int type = 3;
	/**
	 * Page size, also used as a threshold: a first page with fewer than 20 items disables
	 * load-more.
	 */
	private int count = 20;
	/**
	 * true means the next response replaces mData (initData, readCache); false means it is
	 * appended (onLoadMore).
	 */
	private boolean isCommentPush = false;
	// A first-page request is in flight
	private boolean isRefreshing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mData = new ArrayList<FavoriteData>();
		
		Bundle bundle = getArguments();
		// Arguments must be set by the host or this throws NullPointerException; the value is the
		// ACache key for this list.
		comment_id = bundle.getString("info_id");
		
		// activity is assigned in onAttach, which runs before onCreate, so it is non-null here.
		aCache = ACache.get(activity);
		initData();		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mContainerView = inflater.inflate(R.layout.collection_comment_fragment, container, false);

		initViews();
		return mContainerView;
	}

	@Override
	public void initViews() {
		
		mLayoutNoData = (LinearLayout) mContainerView.findViewById(R.id.collection_comm_fragment_common_no_data);
		mLayoutNotConnect = (LinearLayout) mContainerView.findViewById(R.id.collection_comm_fragment_common_error);
		xListView = (XListView) mContainerView.findViewById(R.id.collection_comment_fragment_listview);
		
		mAdapter = new CollectionCommentAdapter(activity, mData);
		xListView.setAdapter(mAdapter);
		xListView.setPullLoadEnable(false); // 首先不允许加载更多，因为默认没有数据
		xListView.setXListViewListener(this);
		mLayoutNotConnect.setOnClickListener(this);
		xListView.setOnItemLongClickListener(new  ComOnItemLongClickListener());
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// Bounds the loop by the adapter count, which assumes the adapter holds exactly
				// mData's items.
				for(int i=0;i<mAdapter.getCount();i++)
				    mData.get(i).setbDelete(false);
				mAdapter.notifyDataSetChanged();
			}	
		});
		xListView.isShowUpdate(true, getActivity().getClass().getName());
	}

	class  ComOnItemLongClickListener implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) 
		{
			for(int i=0;i<mAdapter.getCount();i++)
			    mData.get(i).setbDelete(false);
			// Maps the list position to an mData index by subtracting one, so position 1 marks the
			// first item.
			mData.get(position-1).setbDelete(true);
			mAdapter.notifyDataSetChanged();
			// Returning true consumes the long press, so the click listener that clears marks does
			// not also fire.
			return true;
		}
		
	}

	
	@Override
	public void initData() {

		// Resets to a first-page request: cursor 0, replace mode and the in-flight flag, giving
		// type=3, cursor=0, count=20.
		cursor = 0;
		isCommentPush = true;
		isRefreshing = true;
		String key[] = { "type", "cursor", "count" };
		String value[] = { type+ "", cursor + "", count + "" };
		requestData(activity, key, value);
	}
	
	// TODO 读取缓存
	private void readCache(String comment_id)
	{
      // With no cached entry the list falls back to a pull refresh; otherwise the cached first
      // page is shown at once in replace mode.
      CollectionData bean = (CollectionData) aCache.getAsObject(comment_id);
      if(bean == null)   
         xListView.startRefresh();
      else
      {
    	 isCommentPush = true; 
    	 mCollectionData = bean;
    	 updateCommnetData();
      }
	}
	// TODO 保存缓存
	private void saveCache(String comment_id,Serializable serializable)
	{
		aCache.put(comment_id, serializable);
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getActivity().getClass().getSimpleName());
		// Sends a fresh first-page request and also shows any cached page; the network reply later
		// replaces the cached rows.
		initData(); 
		// TODO 读取缓存
		readCache(comment_id);
		super.onResume();
	}
	
	@Override
	public void fulshView() {
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	
	Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 200 carries a response body; every other what value is handled as a failed request.
			case 200:
				String result = NetUtils
						.getWebContent(msg);
				bean = GsonHelper.json2Bean(result,
						CollectionBean.class);
				int code = bean.getCode();
				// A code of 0 means success; any other code only shows the server's desc text and
				// leaves the list as it is.
				if (code == 0) {
					
					mCollectionData = bean.getData();
					updateCommnetData();
				} else {
					IToastUtils.toast(activity, bean.getDesc());
				}
				break;
			default:
				// The error layout replaces the list only when nothing has loaded yet; rows
				// already shown stay visible.
				if (mCollectionData == null) {
					xListView.setVisibility(View.GONE);
					mLayoutNotConnect.setVisibility(View.VISIBLE);
				}
				Toast.makeText(activity, R.string.request_fail,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs after every reply, success or failure, so the load-more guard is released and
			// both list spinners stop.
			isRefreshing = false;
			xListView.stopLoadMore();
			xListView.stopRefresh();
		};
	};

	
	
	@Override
	public void requestData(Context context, String[] key, String[] value) {
		String url = "http://api.service.example/feed/favorite-list";
		// httpHandler is passed as the receiver for the result, so each reply arrives in
		// handleMessage on the main thread.
		NetUtils.getData(activity, httpHandler, url, key, value, true);
	}

	@Override
	public void onRefresh() 
	{
		// When offline, stops the spinners and sends no request; the error layout appears only if
		// nothing has loaded yet.
		if (!NetUtils.isNetConnected(activity)) {
			IToastUtils.toastNetwork(activity);
			if (mCollectionData == null) // 根据服务器数据判断是否是第一次加载
			{
				xListView.setVisibility(View.INVISIBLE);
				mLayoutNotConnect.setVisibility(View.VISIBLE);
			}
			xListView.stopLoadMore();
			xListView.stopRefresh();
			return;
		}
		initData();
	}
	// TODO 下拉刷新 和 加载更多
	protected void updateCommnetData()
	{
		if(isCommentPush)
		{
		  if(mData == null)
		     mData = new ArrayList<FavoriteData>();
		  
		  // Clears the list before refilling so a refresh never duplicates rows; the raw response
		  // is cached even when its data list is empty.
		  mData.clear();
		  
		  saveCache(comment_id, mCollectionData);
		  
	      if (mCollectionData.getData() != null) 
	      {
			mData.addAll(mCollectionData.getData());
			mAdapter.refresh(mData);
		  } 
	      
		  int cursorValue = mCollectionData.getNextCursor();
		  
		  // Example: 20 items returned enables "查看更多" load-more; 7 items disables it and shows
		  // "没有更多数据".
		  if(mData.size() < count)
		  {
			  xListView.setPullLoadEnable(false);
			  xListView.setFooterText("没有更多数据");
		  }
		  else
		  {
			  xListView.setPullLoadEnable(true);
			  xListView.setFooterText("查看更多");
		  }
		  cursor = cursorValue;
		  // An empty first page shows the no-data layout; if the device is also offline, the error
		  // layout is shown and the method returns before fulshView.
		  if (mData.size() == 0) 
		  {
			  mLayoutNoData.setVisibility(View.VISIBLE);
			  if (!NetUtils.isNetConnected(getActivity())) {
				 xListView.setVisibility(View.INVISIBLE);
				 mLayoutNotConnect.setVisibility(View.VISIBLE);
				 xListView.stopRefresh();
				 xListView.stopLoadMore();
				 return;
				}
			} 
			else 
			{
				mLayoutNoData.setVisibility(View.GONE);
			}		
		}
		else
		{
			int nextCursor = mCollectionData.getNextCursor();
			// A nextCursor of -1 is treated as the end; cursor then keeps its last value.
			if (nextCursor == -1) 
			{
				if(mData.size() < count)// 显示的为底部的下拉
				    xListView.setPullLoadEnable(false);
				else
				{
					// With a full page shown, load-more stays enabled with an end footer, so
					// further pulls reach onLoadMore's -1 branch and only reset the footer.
					xListView.setPullLoadEnable(true);
					xListView.setFooterText("没有更多数据");
				}
			} 
			else 
			{
				cursor = nextCursor;
				xListView.setPullLoadEnable(true);
			}
			if (mCollectionData.getData() != null) 
			{
				mData.addAll(mCollectionData.getData());
				mAdapter.refresh(mData);
			}
		}
		fulshView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collection_comm_fragment_common_error: // 点击重试
			// Retry does nothing but warn while offline; when online it restores the list and
			// starts a pull refresh.
			if (!NetUtils.isNetConnected(getActivity())) {
				IToastUtils.toastNetwork(activity);
				return;
			} else {
				xListView.setVisibility(View.VISIBLE);
				mLayoutNotConnect.setVisibility(View.GONE);
				xListView.startRefresh();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoadMore() 
	{
		// Skips load-more while a first-page request is in flight, because initData has reset
		// cursor to 0, and a page sent now would append rows the refresh is about to replace.
		if (isRefreshing) {
			xListView.stopLoadMore();
			return;
		}
		if (!NetUtils.isNetConnected(activity)) {
			IToastUtils.toastNetwork(activity);
			xListView.stopLoadMore();
			xListView.stopRefresh();
		} else if (mCollectionData.getNextCursor() != -1) 
		{
			isCommentPush = false;	
			String key[] = { "type", "cursor", "count" };
			String value[] = { type+ "", cursor + "", count + "" };
			requestData(activity, key, value);
		} 
		else 
		{
			xListView.stopLoadMore();
			xListView.stopRefresh();
			xListView.setPullLoadEnable(true);
			xListView.setFooterText("没有更多数据");	
		}
	}
	
	/**
	 * Called by the host when this page is selected to clear all delete marks; before
	 * onCreateView, mAdapter is null and nothing happens.
	 */
	public void infoflush()
	{
		if (mAdapter != null) 
		{
			for(int i=0;i<mAdapter.getCount();i++)
				mData.get(i).setbDelete(false);
			mAdapter.notifyDataSetChanged();
		}
	}
	
}
