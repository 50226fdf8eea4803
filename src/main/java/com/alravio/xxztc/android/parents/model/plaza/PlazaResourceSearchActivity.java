/*
 * Searches the resource square by keyword and shows pages of results in an XListView, opening a
 * detail screen for a tapped row. A search action from the edit box starts a fresh query at cursor
 * 0, while pull-to-load-more sends the current text with the cursor from the last reply. Both go
 * through requestData, whose GET reply arrives in httpHandler. The handler replaces or appends to
 * mData depending on isMore, stores the next cursor and refreshes the adapter. When a detail
 * screen returns, its resource replaces the row at the returned position, so the added state and
 * count shown stay current.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.model.adapter.PlazaResourceSearchAdapter;
import com.alravio.xxztc.android.parents.model.bean.PlazaResourceIndex;
import com.alravio.xxztc.android.parents.model.bean.PlazaResourceSearchResultBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页搜索界面
 */
public class PlazaResourceSearchActivity extends Activity implements CommonOperationInterface,View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener{

	// 上层布局
	private LinearLayout mActionLeftLayout;
	private TextView mActionLeftText;
	private SearchEditText mSearchEdit;
	
	// ListView
	private XListView mListView;
	private PlazaResourceSearchAdapter mAdapter;
	
	// 数据源
	private List<PlazaResourceIndex> mData;
	// 游标控制
	private int cursor=0;
	/**
	 * True while a load-more reply is expected, so httpHandler appends; each new search sets it
	 * false and onLoadMore sets it true.
	 */
	private Boolean isMore=false;
	@SuppressLint("HandlerLeak")
	Handler httpHandler =new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Only status 200 is handled; other statuses are dropped with no message.
			switch (msg.what) {
				case 200:
					String info = NetUtils.getWebContent(msg);
					PlazaResourceSearchResultBean info_bean=GsonHelper.json2Bean(info, PlazaResourceSearchResultBean.class);
					//解析数据返回码
					int code=info_bean.getCode();
					// Code 0 means success; any other code shows the server's desc text.
					if(code==0){
						// Load-more appends; a new search clears first, so old results vanish even
						// when the new page is empty.
						if(isMore==true){
							if(!info_bean.getData().getData().isEmpty())mData.addAll(info_bean.getData().getData());
						}else{
							mData.clear();
							if(!info_bean.getData().getData().isEmpty())mData.addAll(info_bean.getData().getData());
						}
						//请求数据成功时，判断游标过程，显示‘没有更多数据’
						int nextCursor=info_bean.getData().getNextCursor();
						// A next cursor of -1 marks the last page. With 12 items in all, pull-load
						// is turned off. With 45 it stays on with the 没有更多数据 footer, and
						// onLoadMore, seeing cursor -1, only sets that footer again.
						if(nextCursor!=-1){
							cursor=nextCursor;
							mListView.setPullLoadEnable(true);
						}else{
							cursor=nextCursor;
							//判断是否有一下个其他页码区域
							if(mData.size()<20){//自动改为false
								mListView.setPullLoadEnable(false);
							}else{
								mListView.setPullLoadEnable(true);
								mListView.setFooterText("没有更多数据");
							}
						}
						
						if(mData.isEmpty()){
							IToastUtils.toast(PlazaResourceSearchActivity.this, "无搜索结果，请重试！");
						}
						
						// The adapter receives the current box text along with the list.
						mAdapter.refresh(mData, mSearchEdit.getText().toString());
						//更新后隐藏掉输入框架
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
					}else{
						IToastUtils.toast(PlazaResourceSearchActivity.this, info_bean.getDesc());
					}
					break;

				default:
					break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plaza_add_item_search_activity);
		initData();
		initViews();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);          //统计时长
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void initViews() {
		mActionLeftLayout = (LinearLayout)findViewById(R.id.action_left_layout);
		mActionLeftText = (TextView)findViewById(R.id.action_left_text);
		mActionLeftLayout.setOnClickListener(this);
		mActionLeftText.setText("搜索");
		
		mListView = (XListView)findViewById(R.id.plaza_add_item_search_activity_xlistview);
		mListView.setOnItemClickListener(this);
		
		mSearchEdit = (SearchEditText)findViewById(R.id.plaza_add_item_search_activity_edit);
		mSearchEdit.requestFocus();
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Fires for editor action id 4 or an Enter key event; returning false leaves the
				// event unconsumed.
				if (actionId == 4 || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String keyword = mSearchEdit.getText().toString().trim();//这里可能对方各种空格
				    if (TextUtils.isEmpty(keyword.trim())) {
				         IToastUtils.toast(PlazaResourceSearchActivity.this, "请输入搜索内容");
				    } else {
				    	  // A new search restarts at cursor 0 and replaces the list.
				    	  isMore=false;
				    	  String[] key = new String[] { "keyword","cursor" };
						  String[] value = new String[] { keyword,"0" };
						  requestData(PlazaResourceSearchActivity.this, key, value);
				      }
				}
		        return false;  
			}
		});
		
		// The adapter gets this same mData instance, so onActivityResult can set a row and only
		// needs to notify.
		mAdapter = new PlazaResourceSearchAdapter(this, mData);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);	// 默认第一次不让上拉
		mListView.setPullRefreshEnable(false);	// 默认下拉刷新不可用
	}

	@Override
	public void initData() {
		// Must run before initViews, which hands this list to the adapter.
		mData = new ArrayList<PlazaResourceIndex>();
	}

	@Override
	public void fulshView() {
		
	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
		// Sent as a GET (last argument true) with keyword and cursor parameters.
		String url="http://api.service.example/parent/square-search";
		NetUtils.getData(context, httpHandler, url, key, value,true);
	}

	@Override
	public void onClick(View v) {
		// Only the back layout registers this activity as its click listener, so any click here
		// closes the screen.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// 跳转到详情
		int headerViewsCount = mListView.getHeaderViewsCount();
		Intent intent = new Intent();
		intent.setClass(this, PlazaResourceDetailActivity.class);
		// List positions include header views, so those are subtracted: with one header, tapping
		// position 3 opens mData index 2. That index travels as position and comes back in
		// onActivityResult.
		intent.putExtra("content", mData.get(arg2 - headerViewsCount));
		intent.putExtra("position", arg2 - headerViewsCount);
		startActivityForResult(intent, 10);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 matches the one used in onItemClick.
		if (requestCode == 10) {// 来自详细页面的结果
			if (data != null){
				int pos = data.getIntExtra("position", 0);
				PlazaResourceIndex dataInfo = (PlazaResourceIndex) data.getSerializableExtra("content");
				// The result is applied whatever the resultCode is, and pos falls back to 0 when
				// missing.
				mData.set(pos, dataInfo);
				mAdapter.notifyDataSetChanged();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onRefresh() {
		
	}
	
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		//请求更多数据
		isMore=true;
		// cursor is -1 once httpHandler has seen the last page; then no request is sent and only
		// the footer is set again.
		if(cursor!=-1){
			//搜索词
			String	keyword=mSearchEdit.getText().toString();
			String[] key = new String[] { "keyword","cursor" };
			// Uses the untrimmed box text, unlike the search action, together with the stored
			// cursor.
			String[] value = new String[] { keyword,""+cursor };
			requestData(this, key, value);
		}else{
			mListView.setPullLoadEnable(true);
			mListView.setFooterText("没有更多数据");
		}
	}

}
