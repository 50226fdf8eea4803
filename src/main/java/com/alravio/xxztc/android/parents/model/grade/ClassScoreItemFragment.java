/*
 * Shows the logged-in user's report cards in a pull-to-refresh list with paging, backed by a
 * per-user disk cache. onCreate sets up the cache and response handler, then the views (which also
 * read the user id), then reads the cache. Cached data is shown at once and then refreshed from
 * the server; otherwise a refresh is started. Refresh and load-more share one Handler, and the
 * state field tells it whether to replace the list and rewrite the cache or to append. nextCursor
 * carries the server's paging position between responses, and tapping a row opens
 * ScoreTableActivity with that report card.
 */
package com.alravio.xxztc.android.parents.model.grade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.model.adapter.ClassScoreAdapter;
import com.alravio.xxztc.android.parents.model.bean.ClassScoreBean;
import com.alravio.xxztc.android.parents.model.bean.ClassScoreData;
import com.alravio.xxztc.android.parents.model.bean.StuReportCard;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级-成绩--条目  
 */
public class ClassScoreItemFragment extends Activity implements AdapterView.OnItemClickListener, XListView.IXListViewListener, CommonOperationInterface,View.OnClickListener{
	/**
	 * Per-user disk cache: entries are keyed by CACHETAG plus "_" and userUid, so each user's
	 * cached first page is kept apart.
	 */
	private ACache aCache;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private Handler mHttpHandler;
	/**
	 * Backing list shared with mClassScoreAdapter; the handler clears it on refresh and appends
	 * each page to it.
	 */
	private List<StuReportCard> scoreEntitiesList = new ArrayList<StuReportCard>();
	private ClassScoreAdapter mClassScoreAdapter;
	private TextView tvNoContent;// 无内容提示
	private XListView xListView;
	/**
	 * Cursor returned with the last page; onLoadMore sends it as next_cursor. It is left unchanged
	 * when the server reports -1.
	 */
	private int nextCursor = 0; // 下页面索引
	/**
	 * Set just before each request; the handler reads it to decide whether to clear the list and
	 * rewrite the cache.
	 */
	private int state = 0; //0 表示初始态，1表示下拉刷新,2表示加载更多
	private Long userUid;//用户id
	private LinearLayout ll_error;//重新加载布局
	/**
	 * For this class the value is "ClassScoreItemFragmentperformance", so a user with uid 42 gets
	 * the key "ClassScoreItemFragmentperformance_42".
	 */
	private final String CACHETAG = getClass().getSimpleName()+"performance";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_score_main);
		// Order matters: initData creates aCache and the handler, initViews sets userUid and
		// xListView, and readCache needs all of them to build its key and fill the list.
		initData();
		initViews();
		readCache(CACHETAG);
	}
	
	
	/*
	 * 初始化试图(non-Javadoc)
	 * @see com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface#initViews()
	 */
	@Override
	public void initViews() {
		CommonApplication application = (CommonApplication) getApplication();
		userUid = application.getLogonBean().getData().getUser().getUid();
		
		((TextView)findViewById(R.id.action_left_text)).setText("成绩");
		LinearLayout mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		mActionLeftLayout.setOnClickListener(this);
		
		ll_error = (LinearLayout) findViewById(R.id.common_error_ll_error);
		tvNoContent = (TextView) findViewById(R.id.class_comm_score_tv_no_content);
		xListView = (XListView) findViewById(R.id.class_comm_score_xListView);
		xListView.isShowUpdate(true,getClass().getName());
		mClassScoreAdapter = new ClassScoreAdapter(this, scoreEntitiesList);
		xListView.setAdapter(mClassScoreAdapter);
		xListView.setXListViewListener(this);
		// Load-more stays off until a response or a cached page carries a cursor other than -1.
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);
		
		ll_error.setOnClickListener(this);
		
	}

	@Override
	public void initData() {
		aCache = ACache.get(this);
		mHttpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					String webContent = NetUtils.getWebContent(msg);
					ClassScoreBean scoreBean = GsonHelper.json2Bean(webContent, ClassScoreBean.class);
					int code = scoreBean.getCode();
					if (code == 0) {
						// Only a refresh replaces the list and the cache, so the cache holds just
						// the first page; a load-more response is appended.
						if (state == WHAT_DID_REFRESH) {
							scoreEntitiesList.clear();// 清空原始数据
							if (scoreBean.getData() != null) {
								saveCache(CACHETAG, scoreBean.getData());
							}
						}
						ArrayList<StuReportCard> data = scoreBean.getData() == null ? null : scoreBean.getData().getData();
						if (data == null || data.isEmpty()) {
							tvNoContent.setVisibility(View.VISIBLE);
						} else {
							tvNoContent.setVisibility(View.GONE);
							scoreEntitiesList.addAll(data);
							mClassScoreAdapter.setListData(scoreEntitiesList);
						}
						// 处理索引
						int cursorValue = scoreBean.getData() == null ? -1 : scoreBean.getData().getNextCursor();
						if (cursorValue == -1) { // 没有更多
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
							nextCursor = cursorValue;
						}
						break;
					} else {
						Toast.makeText(ClassScoreItemFragment.this,
								scoreBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					// The error layout replaces the list only when nothing is shown yet; with
					// items already visible, a failed request just shows a toast.
					if (scoreEntitiesList.isEmpty()) {
						xListView.setVisibility(View.INVISIBLE);
						ll_error.setVisibility(View.VISIBLE);
					}
					Toast.makeText(ClassScoreItemFragment.this,R.string.request_fail, Toast.LENGTH_SHORT).show();
					break;
				}
				// Reached after every handled response, success or failure, so both pull
				// indicators are reset whatever the outcome.
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}
		};
	}

	@Override
	public void fulshView() {
		mClassScoreAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onRefresh() {
		if (!NetUtils.isNetConnected(this)) {
			IToastUtils.toastNetwork(this);
			if (scoreEntitiesList.isEmpty()) {
				xListView.setVisibility(View.INVISIBLE);
				ll_error.setVisibility(View.VISIBLE);
				tvNoContent.setVisibility(View.GONE);
			}
			xListView.stopRefresh();
			return;
		} else {
			state = WHAT_DID_REFRESH;
			// No paging key, so a refresh asks for the first page.
			requestData(this, null, null);
		}
	}

	@Override
	public void onLoadMore() {
		if (!NetUtils.isNetConnected(this)) {
			IToastUtils.toastNetwork(this);
			xListView.stopLoadMore();
			return;
		} else {
			state = WHAT_DID_MORE;
			String[] key = { "next_cursor" };
			String[] value = { nextCursor + "" };
			requestData(ClassScoreItemFragment.this, key, value);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!NetUtils.isNetConnected(this)) {
			IToastUtils.toastNetwork(this);
		} else {
			int headerViewsCount = xListView.getHeaderViewsCount();
			// position counts the list's header views, so it is shifted to an adapter index; with
			// one header, position 1 is item 0.
			StuReportCard item = (StuReportCard) mClassScoreAdapter.getItem(position - headerViewsCount);
			Intent intent = new Intent(this, ScoreTableActivity.class);
			intent.putExtra("data", item);
			startActivity(intent);
		}
	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
		String url = "http://api.school-app.example/parent/stu-report-card-list";
		boolean isGet = true;
		NetUtils.getData(context, mHttpHandler, url, key, value, isGet);
	}

	//读取缓存
	private void readCache(String tab_id){
		// The cached object is the ClassScoreData that the handler saved after a successful
		// refresh.
		ClassScoreData importantNoticeData = (ClassScoreData) aCache.getAsObject(tab_id+"_"+userUid);
		if (importantNoticeData == null) {
			if (scoreEntitiesList != null) {
				scoreEntitiesList.clear();
			}
			xListView.startRefresh();
		} else {
			ArrayList<StuReportCard> data = importantNoticeData.getData();
			if (data == null || data.isEmpty()) {
				tvNoContent.setVisibility(View.VISIBLE);
			} else {
				tvNoContent.setVisibility(View.GONE);
				scoreEntitiesList.addAll(data);
				mClassScoreAdapter.setListData(scoreEntitiesList);
			}
			// 处理索引
			if (importantNoticeData.getNextCursor() == -1) { // 没有更多
				xListView.setPullLoadEnable(false);
			} else {
				xListView.setPullLoadEnable(true);
				nextCursor = importantNoticeData.getNextCursor();
			}
			// Cached items stay on screen while a fresh first page is requested; that refresh
			// clears the list before adding the new page.
			onRefresh();
		}
	}
	//保存缓存
	private void saveCache(String tab_id,Serializable value){
		aCache.put(tab_id+"_"+userUid,value);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout://左键
			finish();
			break;
		case R.id.common_error_ll_error://重新加载
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(this);
			} else {
				// The list is shown again before refreshing because onRefresh or the handler hid
				// it behind the error layout.
				xListView.setVisibility(View.VISIBLE);
				ll_error.setVisibility(View.GONE);
				xListView.startRefresh();
			}
			break;
		}
	}
}
