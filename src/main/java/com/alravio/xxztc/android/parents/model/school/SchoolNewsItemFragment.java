/*
 * One school news tab: a banner pager above a paged XListView of notices, votes and surveys.
 * readCache shows the cached first page for the current tab and child, then onRefresh calls
 * initData, which requests cursor 0; onLoadMore requests the stored cursor instead. Responses
 * arrive in mHttpHandler, which stores classFeedData and calls loadTopView, where isTopFlush
 * decides between replacing the list, banners and cache or appending. Item clicks open detail
 * pages through the parent fragment, and onActivityResultData applies the returned counts to the
 * row at newPosition.
 */
package com.alravio.xxztc.android.parents.model.school;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.common.Constants;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.adapter.ClassMsgAdapter;
import com.alravio.xxztc.android.parents.model.bean.ClassFeedBean;
import com.alravio.xxztc.android.parents.model.bean.ClassFeedData;
import com.alravio.xxztc.android.parents.model.bean.MessageFeed;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsBanner;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.ReadCacheUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 校园小喇叭的一个子栏目 <br/>
 * 顶部是轮播图，下面是学校的通知、投票、问卷列表，按游标分页；首页按栏目和孩子缓存
 */
public class SchoolNewsItemFragment extends Fragment implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener, CommonOperationInterface, View.OnClickListener {
	private Activity mActivity;
	private View contentView;

	/**
	 * Cursor for the next page; initData resets it to 0, and loadTopView advances it to each
	 * page's nextCursor.
	 */
	private int cursor = 0;
	/**
	 * Page size sent with every request.
	 */
	private int count = 20;
	/** true：刷新首页（替换列表、轮播图和缓存）；false：加载更多 */
	private Boolean isTopFlush = false;
	/** 当前孩子的id，缓存按它区分 */
	private Long mChildID;
	/**
	 * Cache store for first pages, keyed by tab_id and child id; for example, tab 3 and child 42
	 * give the key 3_42.
	 */
	private ACache aCache;

	private LinearLayout ll_error;
	private ClassMsgAdapter mClassMsgAdapter;
	private String tab_id;

	/**
	 * Shared with mClassMsgAdapter and rebuilt on every initViews, so a recreated view starts with
	 * an empty list.
	 */
	private ArrayList<MessageFeed> messageFeeds;
	private XListView xListView;
	private TextView tvNoContent;

	/** 轮播图 */
	private ViewPager bannerPager;
	/**
	 * The list the banner adapter reads from; only loadBanner clears and refills it.
	 */
	private ArrayList<SchoolNewsBanner> banners;
	private BannerAdapter mBannerAdapter;

	/** 最后点开的那一行在messageFeeds里的位置 */
	private int newPosition;
	/** 最近一次返回的那一页 */
	private ClassFeedData classFeedData;
	/** 缓存着的首页，点开后的已读状态也写回它 */
	private ClassFeedData firstPageData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments holding tab_id.
		tab_id = getArguments().getString("tab_id");
		aCache = ACache.get(getActivity());
		banners = new ArrayList<SchoolNewsBanner>();
		// 轮播图的页面是子Fragment，适配器跟着本页走，界面重建时沿用
		mBannerAdapter = new BannerAdapter(getChildFragmentManager());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for Context use and for the MainActivity check in onRefresh.
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the container's layout params are not applied.
		contentView = inflater.inflate(R.layout.school_news_item_fragment_main, null);
		initViews();
		CommonApplication application = (CommonApplication) mActivity.getApplication();
		// Requires the application's login data to hold a user, whose stuId chooses which cached
		// page is shown.
		readCache(application.getLogonBean().getData().getUser().getStuId());
		return contentView;
	}

	@Override
	public void onResume() {
		// Logs the host activity's class name, so every tab reports under the same page name.
		MobclickAgent.onPageStart(getActivity().getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(getActivity().getClass().getSimpleName());
		super.onPause();
	}

	@Override
	public void initViews() {
		messageFeeds = new ArrayList<MessageFeed>();

		ll_error = (LinearLayout) contentView.findViewById(R.id.common_error_ll_error);
		tvNoContent = (TextView) contentView.findViewById(R.id.school_news_item_fragment_tv_no_content);
		bannerPager = (ViewPager) contentView.findViewById(R.id.school_news_item_fragment_banner);
		bannerPager.setAdapter(mBannerAdapter);
		// Banners outlive the view, so a rebuilt view shows the pager if the last load returned
		// any.
		if (!banners.isEmpty()) {
			bannerPager.setVisibility(View.VISIBLE);
		}
		xListView = (XListView) contentView.findViewById(R.id.school_news_item_fragment_listview);
		//适配器
		mClassMsgAdapter = new ClassMsgAdapter(mActivity, messageFeeds);
		xListView.setAdapter(mClassMsgAdapter);
		// 有下一页时才允许加载更多
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		ll_error.setOnClickListener(this);
		xListView.isShowUpdate(true, getClass().getName() + tab_id);
	}

	/**
	 * 读缓存，先显示缓存的首页再刷新；没有缓存就直接刷新。<br/>
	 * SchoolNewsFrament回到本栏目时对每一页都会调用，界面还没建好的页在onCreateView里再读
	 *
	 * @param stuId 当前孩子的id
	 */
	public void readCache(long stuId) {
		// Stored even when the view is not built yet, so later requests and cache keys use this
		// child.
		mChildID = stuId;
		if (xListView == null) {
			return;
		}
		// For example, tab_id 7 and child 1001 read entry 7_1001, so switching children never
		// shows another child's list.
		ClassFeedData feedBean = (ClassFeedData) aCache.getAsObject(tab_id + "_" + mChildID);
		if (feedBean == null) {
			classFeedData = null;
			firstPageData = null;
			// With no cache both pages are cleared, so a failed request shows the error view;
			// onRefresh and mHttpHandler check classFeedData for null to decide that.
			xListView.startRefresh();
		} else {
			// The cached page is shown as a full refresh, which rewrites the same cache entry and
			// the banners, and a network refresh follows.
			isTopFlush = true;
			classFeedData = feedBean;
			loadTopView();
			onRefresh();
		}
	}

	/**
	 * 存缓存：首页按栏目和孩子存
	 */
	private void saveCache(ClassFeedData data) {
		// Also kept in memory, so onItemClick can save read states back into the same object.
		firstPageData = data;
		aCache.put(tab_id + "_" + mChildID, data);
	}

	@Override
	public void onRefresh() {
		// 刷新了校园列表，底部校园的小红点去掉
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).updateBottomTip("school");
		}
		// Offline: any data already shown is kept, the error view appears only when nothing has
		// loaded, and both spinners end.
		if (!NetUtils.isNetConnected(mActivity)) {
			IToastUtils.toastNetwork(mActivity);
			if (classFeedData == null) {
				// 显示错误界面
				xListView.setVisibility(View.INVISIBLE);
				ll_error.setVisibility(View.VISIBLE);
			}
			xListView.stopRefresh();
			xListView.stopLoadMore();
		} else {
			initData();
		}
	}

	@Override
	public void onLoadMore() {
		if (!NetUtils.isNetConnected(mActivity)) {
			IToastUtils.toastNetwork(mActivity);
			xListView.stopRefresh();
			xListView.stopLoadMore();
		} else {
			// 下一页游标为-1时没有更多
			if (classFeedData != null && classFeedData.getNextCursor() != -1) {
				// Append mode, so loadTopView adds this page below the existing rows.
				isTopFlush = false;
				String[] key = {"tab_id", "cursor", "count"};
				// cursor holds the last page's nextCursor; for example, it is 20 after a first
				// page that reported 20.
				String[] values = {tab_id, cursor + "", count + ""};
				requestData(mActivity, key, values);
			} else {
				// With no further pages, the spinners stop and pulling up is turned off, so this
				// branch is not reached again.
				xListView.stopRefresh();
				xListView.stopLoadMore();
				xListView.setPullLoadEnable(false);
			}
		}
	}

	@Override
	public void initData() {
		// 从头取首页
		cursor = 0;
		// Replace mode, so the response clears the list and rewrites the cache and banners.
		isTopFlush = true;
		String[] key = {"tab_id", "cursor", "count"};
		String[] values = {tab_id, cursor + "", count + ""};
		requestData(mActivity, key, values);
	}

	@Override
	public void requestData(Context context, String[] key, String[] values) {
		// The response comes back as a message to mHttpHandler.
		NetUtils.getData(context, mHttpHandler, Constants.SCHOOL_NEWS_LIST, key, values, true);
	}

	@Override
	public void fulshView() {
		// Guards against calls made before initViews has built the adapter.
		if (mClassMsgAdapter != null) {
			mClassMsgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 把classFeedData显示出来：刷新时替换列表和轮播图并存缓存，加载更多时接在后面
	 */
	public void loadTopView() {
		// Reads classFeedData, which both callers assign immediately before calling.
		if (isTopFlush) {
			//如果刷新清空数据
			messageFeeds.clear();
			// Every replace, including the one from readCache, writes classFeedData back under the
			// current key.
			saveCache(classFeedData);
			loadBanner();
		}
		if (classFeedData.getData() != null) {
			// A page with null data adds no rows but still updates the cursor below.
			messageFeeds.addAll(classFeedData.getData());
		}
		//判断cursor服务器端设置
		int nextCursor = classFeedData.getNextCursor();
		if (nextCursor == -1) {
			xListView.setPullLoadEnable(false);
		} else {
			// For example, a page returning nextCursor 40 makes the next onLoadMore request cursor
			// 40.
			cursor = nextCursor;
			xListView.setPullLoadEnable(true);
		}
		// The empty hint shows only when both rows and banners are empty, so a tab with only
		// banners shows no hint.
		if (messageFeeds.isEmpty() && banners.isEmpty()) {
			tvNoContent.setVisibility(View.VISIBLE);
		} else {
			tvNoContent.setVisibility(View.GONE);
		}
		// Passes the same list the adapter already holds, then notifies it.
		mClassMsgAdapter.setListData(messageFeeds);
		fulshView();
	}

	/**
	 * 轮播图：每张图一页SchoolNewsItemTopFragment，没有图时不显示
	 */
	private void loadBanner() {
		banners.clear();
		if (classFeedData.getBanner() != null) {
			banners.addAll(classFeedData.getBanner());
		}
		// Together with POSITION_NONE in the adapter, this drops and rebuilds every banner page.
		mBannerAdapter.notifyDataSetChanged();
		if (banners.isEmpty()) {
			bannerPager.setVisibility(View.GONE);
		} else {
			bannerPager.setVisibility(View.VISIBLE);
		}
	}

	private class BannerAdapter extends FragmentPagerAdapter {

		public BannerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			SchoolNewsItemTopFragment fragment = new SchoolNewsItemTopFragment();
			Bundle arguments = new Bundle();
			// Each page receives its own SchoolNewsBanner through its arguments.
			arguments.putSerializable("banner", banners.get(position));
			fragment.setArguments(arguments);
			return fragment;
		}

		/**
		 * Banner ids are ints widened to long, and the stored page is found by this id, so two
		 * banners with the same id would share one page.
		 */
		@Override
		public long getItemId(int position) {
			// 页面按轮播图的id留在子FragmentManager里，本页的界面重建后照样找回
			return banners.get(position).getId();
		}

		@Override
		public int getItemPosition(Object object) {
			// 刷新后轮播图可能全换了，旧页面都重建
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount() {
			return banners.size();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
		// 减去列表头（下拉刷新的头）才是messageFeeds里的位置
		newPosition = pos - xListView.getHeaderViewsCount();
		// Clicks on the header or footer fall outside the list and are ignored.
		if (newPosition < 0 || newPosition >= messageFeeds.size()) {
			return;
		}
		MessageFeed msgf = messageFeeds.get(newPosition);
		// The feed is marked read inside this call, before the cache check below, so the saved
		// copy includes the new state.
		typeSkipToPage(msgf);
		// 首页里的已读状态写回缓存
		if (firstPageData != null && firstPageData.getData() != null
				&& firstPageData.getData().contains(msgf)) {
			// First-page feeds are the same objects shown in the list, so contains finds them and
			// their changed read state is saved.
			saveCache(firstPageData);
		}
	}

	/**
	 * 按类型打开通知、投票或问卷详情，结果由SchoolNewsFrament转回onActivityResultData
	 *
	 * @param messageFeed
	 */
	private void typeSkipToPage(MessageFeed messageFeed) {
		// Stays null for unknown types, which the check below uses to skip navigation.
		Intent intent = null;
		switch (messageFeed.getType()) {
		case SchoolNewsCommonParams.INFOMATION:
			intent = new Intent(mActivity, SchoolNewsInformationDetailActivity.class);
			break;
		case SchoolNewsCommonParams.VOTE:
			intent = new Intent(mActivity, SchoolNewsVoteDetailActivity.class);
			break;
		case SchoolNewsCommonParams.SURVEY:
			intent = new Intent(mActivity, SchoolNewsSurveyActivity.class);
			break;
		default:
			break;
		}
		// 未知类型不跳转
		if (intent == null) {
			return;
		}
		// 详情有缓存时没网也能打开
		if (ReadCacheUtils.isCache(mActivity, messageFeed.getId() + "," + SchoolNewsCommonParams.SCHOOL_CATEGORY)
				|| NetUtils.isNetConnected(mActivity)) {
			/*设置要查看的消息ID*/
			intent.putExtra("feed_id", messageFeed.getId());
			// The category sent here is always the school one.
			intent.putExtra("category", SchoolNewsCommonParams.SCHOOL_CATEGORY);
			// Marked read only when the page will actually open.
			messageFeed.setRead(SchoolNewsCommonParams.READ);
			fulshView();
			// Needs a parent fragment, since the request is started from it.
			getParentFragment().startActivityForResult(intent, SchoolNewsCommonParams.REQUEST_FLAG);
		} else {
			IToastUtils.toastNetwork(mActivity);
		}
	}

	/**
	 * 详情页返回35时，把最后点开的那一行的回复数或参与数、参与状态改成返回的值
	 */
	public void onActivityResultData(int resultCode, Intent data) {
		switch (resultCode) {
		case SchoolNewsCommonParams.RESPONSE_FINISH_FLAG:
			// Applies to whatever row is at newPosition now, which is the clicked row only while
			// the list has not changed.
			if (messageFeeds != null && data != null && newPosition < messageFeeds.size()) {
				MessageFeed messageFeed = messageFeeds.get(newPosition);
				switch (messageFeed.getType()) {
				case SchoolNewsCommonParams.INFOMATION:
					// A missing showCount extra stores 0.
					messageFeed.setReplySum(data.getIntExtra("showCount", 0));
					break;
				case SchoolNewsCommonParams.VOTE:
				case SchoolNewsCommonParams.SURVEY:
					// This result only ever sets acted; it never clears it.
					if (data.getBooleanExtra("showState", false)) {
						messageFeed.setActed(SchoolNewsCommonParams.PARTICIPATION);
					}
					messageFeed.setSubmitSum(data.getIntExtra("showCount", 0));
					break;
				default:
					break;
				}
				fulshView();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_error_ll_error:
			// Retries only with a network; the list view is restored before startRefresh.
			if (!NetUtils.isNetConnected(mActivity)) {
				IToastUtils.toastNetwork(mActivity);
			} else {
				xListView.setVisibility(View.VISIBLE);
				ll_error.setVisibility(View.GONE);
				xListView.startRefresh();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Bound to the looper of the thread that builds the fragment; every message other than 200
	 * counts as a failure.
	 */
	private Handler mHttpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200: {
				String json = NetUtils.getWebContent(msg);
				// Parsed even for failure codes, so desc can be shown.
				ClassFeedBean _feedBean = GsonHelper.json2Bean(json, ClassFeedBean.class);
				int code = _feedBean.getCode();
				// Code 0 marks success; classFeedData then holds this page for loadTopView.
				if (code == 0) {
					classFeedData = _feedBean.getData();
					loadTopView();
				} else {
					// A non-zero code keeps the current list and shows the server's desc.
					Toast.makeText(mActivity, _feedBean.getDesc(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				// 还没有显示过数据时才换成错误界面
				if (classFeedData == null) {
					// 显示错误界面
					xListView.setVisibility(View.INVISIBLE);
					ll_error.setVisibility(View.VISIBLE);
				}
				// Shown for every failure, even when earlier data stays on screen.
				Toast.makeText(mActivity, R.string.request_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs for every message, so both spinners stop whatever the outcome.
			xListView.stopRefresh();
			xListView.stopLoadMore();
		}
	};
}
