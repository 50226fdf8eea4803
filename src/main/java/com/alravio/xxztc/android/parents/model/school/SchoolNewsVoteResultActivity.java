/*
 * Shows one school-news vote: a header with the question, its options and, where allowed,
 * per-option result bars, above a pull-to-refresh list of reply threads. Every network call goes
 * through NetUtils.getData with mHttpHandler. The handler reads the request URL from msg.obj,
 * parses the matching bean and updates the shared fields schoolNewsInfoData, schoolNewsVoteoptions
 * and replyChains. loadTopView redraws the header and the first reply page from
 * schoolNewsInfoData, flushReplyData merges later reply pages, and the two adapters read those
 * shared lists. The flags isTopFlush and isIndexCollect and the paging cursor carry state from a
 * request to its response.
 */
package com.alravio.xxztc.android.parents.model.school;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.common.Constants;
import com.alravio.xxztc.android.parents.custom.listview.MyListView;
import com.alravio.xxztc.android.parents.custom.popview.MessageInfoWindowNew;
import com.alravio.xxztc.android.parents.custom.popview.SchoolCopyMessageInfoWindow;
import com.alravio.xxztc.android.parents.custom.progressview.ProgressView;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.model.bean.BaseBean;
import com.alravio.xxztc.android.parents.model.bean.MessageNFile;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsCollectBean;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsFeedReply;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsInfoDataPostReplyChain;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsInfoRepliesData;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsInfoReplyBean;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsVoteBean;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsVoteData;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsVoteOption;
import com.alravio.xxztc.android.parents.model.grade.ChatMsgActivity;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.model.interfaces.IMessageInfoListener;
import com.alravio.xxztc.android.parents.model.interfaces.ISchoolNewsBottom;
import com.alravio.xxztc.android.parents.model.interfaces.SchoolCopyMessageInfoListener;
import com.alravio.xxztc.android.parents.utils.DateUtils;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.ImagePreviewActivity;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.ReadCacheUtils;
import com.alravio.xxztc.android.parents.utils.ShareInfoUtils;
import com.alravio.xxztc.android.parents.utils.SpannableUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the shared init/request/refresh contract, the click handler for the title bar, bottom
 * bar and header, and the refresh and load-more callbacks of the reply list. Reply rows, header
 * author views and listeners compare authors against the logged-in uid so the user is never
 * offered a chat with themselves.
 */
public class SchoolNewsVoteResultActivity extends FragmentActivity implements
		CommonOperationInterface, View.OnClickListener, XListView.IXListViewListener {

	/*** 评论页返回的结果码 */
	private static final int COMMENT_RESPONSE_CODE = 10;
	/**
	 * Both ids come from the launching intent, default to 0, and are sent with every request for
	 * this feed.
	 */
	private int category, feed_id;
	/**
	 * cursor is the next page position returned by the server, reset to 0 on refresh. count is the
	 * page size sent with load-more, and it also decides whether a final page still needs a "no
	 * more data" footer.
	 */
	private int cursor = 0, count = 20;
	private XListView xlistview;
	private SchoolNewsVoteAdaper voteDetailAdapter;
	private LinearLayout error;
	private CustomHeaderAdapter headerAdapter;
	/**
	 * Backing list of SchoolNewsVoteAdaper, one entry per reply thread. It is cleared and refilled
	 * on full loads and appended to on load-more.
	 */
	private ArrayList<SchoolNewsInfoDataPostReplyChain> replyChains;
	private ProgressDialog showLoadingDialog;
	private RelativeLayout rlAll;
	private CommonApplication application;

	private View header;
	private TextView sendDate, teacherName, back, imageFlag, participation,
			isComment, title;
	private ImageView icon, ivCollect;
	private RelativeLayout submitLayout;
	/**
	 * isTopFlush is true after a pull-to-refresh; it suppresses the loading dialog and makes
	 * flushReplyData replace rather than append. isIndexCollect records whether the pending
	 * favourite request targets the feed itself (true) or the single reply held in replie (false).
	 */
	private Boolean isTopFlush = false, isIndexCollect = false;
	/**
	 * Reply targeted by the last reply-level favourite action; the favourite handlers update its
	 * liked flag and favourite id when the response arrives.
	 */
	private SchoolNewsFeedReply replie = new SchoolNewsFeedReply();
	private SchoolNewsVoteData schoolNewsInfoData;
	/**
	 * Read from the intent; when true the title-bar back button sets a global notice flag instead
	 * of returning a result.
	 */
	private boolean isPush;
	private LinearLayout ll_result, comment, collect, share, privateLetter; // 选票结果

	/**
	 * Options drawn by CustomHeaderAdapter. The user's picks live in each option's radio and
	 * checkbox flags, which the submit click reads back.
	 */
	private ArrayList<SchoolNewsVoteOption> schoolNewsVoteoptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_news_details_vote_main);
		application = (CommonApplication) getApplication();
		// uid identifies the current user and is read before any view or listener that compares
		// reply authors against it.
		uid = application.getLogonBean().getData().getUser().getUid();
		// Views must exist before initData, because a cached vote is drawn into them straight
		// away.
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		// Reports page start and resume to the analytics agent; onPause closes the same page.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Receives every response. what 200 means the request returned, msg.obj holds the request URL
	 * and the body is read through NetUtils.getWebContent; any other what is treated as a failure
	 * for that URL. The loading dialog is dismissed first for every message.
	 */
	private Handler mHttpHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
			}
			String urlInfomation = null;
			switch (msg.what) {
			case 200:
				String url = (String) msg.obj; // 获取到是哪个请求url的回传信息
				String webContent = NetUtils.getWebContent(msg);
				// On code 0 the vote data and its options replace the current ones, are cached
				// under feed_id and category, and the header is redrawn. Any other code swaps the
				// main area for the error placeholder, which a tap can retry.
				if (url.equals("http://api.school-news.example/feed/feed-info")) { // 首页信息
					SchoolNewsVoteBean infoBean = GsonHelper.json2Bean(
							webContent, SchoolNewsVoteBean.class);
					int code = infoBean.getCode();
					if (code == 0) {
						schoolNewsVoteoptions = infoBean.getData().getOptions();
						schoolNewsInfoData = infoBean.getData();
						ReadCacheUtils.saveCache(SchoolNewsVoteResultActivity.this, feed_id
								+ "," + category, schoolNewsInfoData);
						loadTopView();
					} else {
						rlAll.setVisibility(View.GONE);
						error.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(),
								infoBean.getDesc(), Toast.LENGTH_SHORT).show();// Toast
					}
				}
				// The new page replaces the replies held in the vote data, and flushReplyData then
				// replaces or appends it depending on isTopFlush.
				if (url.equals("http://api.school-news.example/feed/vote-replies")) {// 回复数据
					SchoolNewsInfoReplyBean replyInfoBean = GsonHelper
							.json2Bean(webContent, SchoolNewsInfoReplyBean.class);
					int code = replyInfoBean.getCode();
					if (code == 0) {
						schoolNewsInfoData.setReplies(replyInfoBean.getData());
						// 刷新回复区域
						flushReplyData();
					} else {
						Toast.makeText(
								getApplicationContext(),
								replyInfoBean.getDesc(),
								Toast.LENGTH_SHORT).show();// Toast
					}
				}
				// After a successful vote a fresh copy of this screen is opened for the same feed
				// so it loads the voted state. The caller gets showState true and the participant
				// count raised by one, e.g. 12 before submitting gives 13.
				if (url.equals("http://api.school-news.example/feed/submit-vote")) { // 提交后返回状态
					BaseBean infoBean = GsonHelper.json2Bean(webContent,
							BaseBean.class);
					int code = infoBean.getCode();
					if (code == 0) {
						Intent intent = new Intent(getApplicationContext(),
								SchoolNewsVoteResultActivity.class);
						intent.putExtra("feed_id", feed_id);
						intent.putExtra("category", category);
						startActivity(intent);
						Intent intenta = new Intent();
						intenta.putExtra("showState", true);
						intenta.putExtra("showCount", schoolNewsInfoData.getSubmitSum() + 1);
						setResult(SchoolNewsCommonParams.RESPONSE_FINISH_FLAG, intenta);
						finish();
						finish();
					} else {
						Toast.makeText(
								getApplicationContext(),
								infoBean.getDesc(),
								Toast.LENGTH_SHORT).show();// Toast
					}
				}
				// isIndexCollect, set by whoever sent the request, decides whether the feed or the
				// stored reply gets liked 1 and the returned favourite id. Only the feed path
				// redraws the bottom-bar icon.
				if (url.equals("http://api.school-news.example/feed/favorite")) { // 收藏
					SchoolNewsCollectBean infoBean = GsonHelper.json2Bean(
							webContent, SchoolNewsCollectBean.class);
					int code = infoBean.getCode();
					if (code == 0) {
						if (isIndexCollect) {
							// 吐出 收藏成功
							schoolNewsInfoData.setLiked(1);
							schoolNewsInfoData.setFavId(infoBean.getData());
							flushIndexCollect();
						} else {
							replie.setLiked(1);
							replie.setFavId(infoBean.getData());
						}
						IToastUtils.toast(getApplicationContext(), "收藏成功，请至<我的收藏>中查看！");
					} else {
						// 吐出 操作失败
						Toast.makeText(getApplicationContext(),
								"收藏失败，请稍后重试！",
								Toast.LENGTH_SHORT).show();// Toast
					}
				}
				// Same split as the favourite branch, setting liked to 0; the stored favourite id
				// is left as it was.
				if (url.equals("http://api.school-news.example/feed/cancel-favorite")) { // 取消收藏
					SchoolNewsCollectBean infoBean = GsonHelper.json2Bean(
							webContent, SchoolNewsCollectBean.class);
					int code = infoBean.getCode();
					if (code == 0) {
						if (isIndexCollect) {
							// 吐出 取消成功
							schoolNewsInfoData.setLiked(0);
							flushIndexCollect();
						} else {
							replie.setLiked(0);
						}
						IToastUtils.toast(getApplicationContext(),
								"取消收藏成功");
					} else {
						// 吐出 操作失败
						Toast.makeText(getApplicationContext(),
								"取消收藏失败！请稍后重试",
								Toast.LENGTH_SHORT).show();// Toast
					}
				}

				// A successful delete triggers a list refresh so the deleted reply is redrawn from
				// server data.
				if (url.equals("http://api.school-news.example/feed/delete-feed-reply")) { // 删除回复
					BaseBean infoBean = GsonHelper.json2Bean(webContent,
							BaseBean.class);
					int code = infoBean.getCode();
					if (code == 0) {
						xlistview.startRefresh();
						Toast.makeText(getApplicationContext(),
								"删除回复成功", Toast.LENGTH_SHORT).show();
					} else {
						// 吐出 操作失败
						Toast.makeText(getApplicationContext(),
								"删除回复失败！请稍后重试",
								Toast.LENGTH_SHORT).show();// Toast
					}
				}
				break;

			// Failed favourite and delete requests toast and return early, which also skips the
			// stopRefresh and stopLoadMore calls below. A failed feed-info request swaps in the
			// error placeholder and then falls through to the generic failure toast.
			default:
				urlInfomation = (String) msg.obj;
				if (urlInfomation.equals("http://api.school-news.example/feed/favorite")) {
					// 收藏失败
					IToastUtils.toast(getApplicationContext(), "收藏失败，请稍后重试！");
					return;
				}
				if (urlInfomation
						.equals("http://api.school-news.example/feed/delete-feed-reply")) {
					// 删除失败
					IToastUtils.toast(getApplicationContext(), "删除失败，请稍后重试！");
					return;
				}
				if (urlInfomation.equals("http://api.school-news.example/feed/feed-info")) {
					rlAll.setVisibility(View.GONE);
					error.setVisibility(View.VISIBLE);
				}
				Toast.makeText(getApplicationContext(),
						R.string.request_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			// Ends any pull-to-refresh or load-more animation once a response has been handled.
			xlistview.stopRefresh();
			xlistview.stopLoadMore();
		}
	};
	/**
	 * Logged-in user's id, set in onCreate.
	 */
	private long uid;

	@Override
	public void initViews() {

		// Empty lists let both adapters be attached before any data arrives.
		replyChains = new ArrayList<SchoolNewsInfoDataPostReplyChain>();
		schoolNewsVoteoptions = new ArrayList<SchoolNewsVoteOption>();

		/** 主体部分 */
		rlAll = (RelativeLayout) findViewById(R.id.school_news_vote_details_main_rl);

		/** 错误占位页面 */
		error = (LinearLayout) findViewById(R.id.common_error_ll_error);
		error.setOnClickListener(this);

		/** 导航栏 */
		LinearLayout left_layout = (LinearLayout) findViewById(R.id.action_left_layout);
		back = (TextView) findViewById(R.id.action_left_text);

		TextView submit_tv = (TextView) findViewById(R.id.action_right_text);
		submit_tv.setText(R.string.school_news_details_questionnaire_main_submit);
		submitLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
		// Submit stays hidden until loadTopView finds a vote that is unexpired and not yet voted.
		submitLayout.setVisibility(View.INVISIBLE);
		/** 底部 四个操作图标 */
		comment = (LinearLayout) findViewById(R.id.school_news_details_common_bottom_column_ll_comment);
		collect = (LinearLayout) findViewById(R.id.school_news_details_common_bottom_column_ll_collect);
		ivCollect = (ImageView) findViewById(R.id.school_news_details_common_bottom_column_iv_collect);
		share = (LinearLayout) findViewById(R.id.school_news_details_common_bottom_column_ll_share);
		privateLetter = (LinearLayout) findViewById(R.id.school_news_details_common_bottom_column_ll_private_letter);

		/** header */
		header = LayoutInflater.from(this).inflate(
				R.layout.school_news_details_vote_main_adapter_item_header,
				null);

		// Results block of the header, hidden when results are not to be shown.
		ll_result = (LinearLayout) header
				.findViewById(R.id.school_news_details_vote_main_adapter_item_header_ll_result);
		title = (TextView) header
				.findViewById(R.id.school_news_details_vote_main_adapter_item_header_tv_title);
		imageFlag = (TextView) header
				.findViewById(R.id.school_news_details_vote_main_adapter_item_header_iv_flag);
		icon = (ImageView) header
				.findViewById(R.id.school_news_details_vote_main_adapter_item_header_iv_icon);
		teacherName = (TextView) header
				.findViewById(R.id.school_news_details_vote_main_adapter_item_header_tv_name);
		sendDate = (TextView) header
				.findViewById(R.id.school_news_details_vote_main_adapter_item_header_tv_date);
		participation = (TextView) header
				.findViewById(R.id.school_news_details_vote_main_adapter_item_header_tv_participation);
		// Option list inside the header, fed by CustomHeaderAdapter.
		MyListView myListView = (MyListView) header
				.findViewById(R.id.school_news_details_vote_main_adapter_item_header_listview);
		isComment = (TextView) header
				.findViewById(R.id.school_news_details_vote_main_adapter_item_header_tv_is_comment);

		headerAdapter = new CustomHeaderAdapter();
		myListView.setAdapter(headerAdapter);

		/** 下面回复列表 */
		xlistview = (XListView) findViewById(R.id.school_news_vote_details_main_xlistview);
		// The vote header is a list header, so it scrolls together with the replies.
		xlistview.addHeaderView(header);
		voteDetailAdapter = new SchoolNewsVoteAdaper();
		xlistview.setAdapter(voteDetailAdapter);

		xlistview.setXListViewListener(this);

		// Load-more starts off; loadTopView or flushReplyData turns it on only when there are
		// replies to page through.
		xlistview.setPullLoadEnable(false);

		/** 添加事件 */
		left_layout.setOnClickListener(this);
		comment.setOnClickListener(this);
		collect.setOnClickListener(this);
		share.setOnClickListener(this);
		privateLetter.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		/** 动态传值 * */
		feed_id = getIntent().getIntExtra("feed_id", 0);
		category = getIntent().getIntExtra("category", 0);
		// When a cached vote is found, the header and first replies are drawn from it at once; the
		// network response then replaces it.
		SchoolNewsVoteData SchoolNewsVoteDataCache = (SchoolNewsVoteData) ReadCacheUtils
				.readCache(SchoolNewsVoteResultActivity.this, feed_id + category);
		if (SchoolNewsVoteDataCache != null) {
			schoolNewsInfoData = SchoolNewsVoteDataCache;
			schoolNewsVoteoptions = SchoolNewsVoteDataCache.getOptions();
			loadTopView();
		}
		isPush = getIntent().getBooleanExtra("isPush", false);
		// The feed-info request runs on every call, both on first open and on each pull-to-refresh
		// through onRefresh.
		String[] key = { "feed_id", "category" };// feed_id category
		String[] value = { feed_id + "", category + "" };
		requestData(this, key, value);

	}

	@Override
	public void fulshView() {
		// 获取新数据后刷新界面
		voteDetailAdapter.notifyDataSetChanged();
	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {// 调取首页主面

		// A pull-to-refresh (isTopFlush true) shows no loading dialog; other loads show one until
		// the handler dismisses it.
		if (!isTopFlush) { // 任意区域到顶刷新 顶部刷新
			showLoadingDialog = Utils.showLoadingDialog(this);
		}
		NetUtils.getData(context, mHttpHandler, "http://api.school-news.example/feed/feed-info",
				key, value, true);
	}

	/**
	 * Fetches one page of replies; callers pass cursor and count. The response lands in the
	 * replies branch of the handler.
	 */
	public void requestDataReply(Context context, String[] key, String[] value) {// 调取回复不是首次进入
		NetUtils.getData(context, mHttpHandler, "http://api.school-news.example/feed/vote-replies",
				key, value, true);
	}

	/**
	 * Deletes one reply of this feed, identified by its reply id; no loading dialog is shown.
	 */
	public void requestDeleteRelplay(int reply_id) {// 删除回复
		String[] key = { "category", "feed_id", "reply_id" };

		String[] value = { category + "", feed_id + "", reply_id + "" };
		NetUtils.getData(this, mHttpHandler,
				"http://api.school-news.example/feed/delete-feed-reply", key, value, false);

	}

	/**
	 * option is a comma-separated list of option ids, e.g. "3,5".
	 */
	public void requestDataSubmit(String option) {// 提交
		showLoadingDialog = Utils.showLoadingDialog(this);
		String[] key = { "category", "feed_id", "options" };
		String[] value = { category + "", feed_id + "", option };

		NetUtils.getData(this, mHttpHandler, "http://api.school-news.example/feed/submit-vote", key,
				value, false);
	}

	/**
	 * An empty chain_id or reply_id means the feed itself is favourited, so only category and
	 * feed_id are sent; otherwise the reply is named by chain and reply id. Callers set
	 * isIndexCollect first so the handler knows which object to update.
	 */
	public void requestDataCollect(String chain_id, String reply_id) {// 收藏
		String url = "http://api.school-news.example/feed/favorite";
		boolean isGet = false;
		if ("".equals(chain_id) || "".equals(reply_id)) {
			// 为首页的主面时
			String[] key = { "category", "feed_id"};
			String[] value = { category + "", feed_id + "" };
			NetUtils.getData(this, mHttpHandler, url, key, value, isGet);
		} else {
			String[] key = { "category", "feed_id", "chain_id", "reply_id" };
			String[] value = { category + "", feed_id + "", chain_id, reply_id };
			NetUtils.getData(this, mHttpHandler, url, key, value, isGet);
		}
	}

	/**
	 * id is the favourite id saved from an earlier favourite response.
	 */
	public void requestDataCollectCancel(String id) {// 取消收藏
		String[] key = { "id" };
		String[] value = { id };
		String url = "http://api.school-news.example/feed/cancel-favorite";
		boolean isGet = false;
		NetUtils.getData(this, mHttpHandler, url, key, value, isGet);

	}

	// 收到刷新的消息 在最上面
	@Override
	public void onRefresh() {
		// Restarts paging from the first page and marks the load as a refresh before initData
		// refetches the whole feed.
		cursor = 0;
		isTopFlush = true;
		xlistview.setSelection(0);
		initData();
	}

	// 加载更多时
	@Override
	public void onLoadMore() {
		// 根据是否还有数据而做操作
		if (schoolNewsInfoData.getReplies().getNextCursor() != -1) {
			// A cursor other than -1 means more pages exist, so the page starting at cursor is
			// requested; isTopFlush false makes flushReplyData append it.
			isTopFlush = false;
			String[] key = { "category", "feed_id", "cursor", "count" };
			String[] value = { category + "", feed_id + "", cursor + "",
					count + "" };
			requestDataReply(this, key, value);
		} else {
			// No further page: stop the indicators, then keep a "no more data" footer when replies
			// exist, or disable paging and show the no-comment hint when there are none.
			xlistview.stopRefresh();
			xlistview.stopLoadMore();
			if (!schoolNewsInfoData.getReplies().getData().isEmpty()) {
				// 滑动到底部时所刷新的
				xlistview.setPullLoadEnable(true); // true
				xlistview.setFooterText("没有更多数据");
				isComment.setVisibility(View.GONE);
			} else {
				// 为刚开始进入没有回复的数据
				xlistview.setPullLoadEnable(false); // false
				isComment.setVisibility(View.VISIBLE);
			}
		}
	}

	// 对底部操作栏进行操作时做的响应
	@Override
	public void onClick(View v) {
		// Handles the title bar, the error placeholder, the bottom bar and the header author
		// views.
		switch (v.getId()) {
		case R.id.action_left_layout:
			// Opened from a push: only set the global notice flag. Otherwise return showState
			// false with the current participant count, or 0 if the vote never loaded.
			if (isPush) {
				Constants.PUSH_CLASS_NOTICE_FLAG = 1;
			}else {
				Intent intenta = new Intent();
				intenta.putExtra("showState", false);
				if (schoolNewsInfoData != null) {
					intenta.putExtra("showCount", schoolNewsInfoData.getSubmitSum());
				} else {
					intenta.putExtra("showCount", 0);
				}
				setResult(SchoolNewsCommonParams.RESPONSE_FINISH_FLAG, intenta);
			}
			finish();
			break;
		case R.id.action_right_layout: // 进行提交，发选票
			// Submitting needs a network connection and an unexpired vote.
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(getApplicationContext());
				break;
			}
			if(schoolNewsInfoData.getExpired()==1){
				IToastUtils.toast(getApplicationContext(), "当前投票已经过期！");
				break;
			}
			// Collects the ids of every option marked by its checkbox or radio flag, each followed
			// by a comma. E.g. ids 3 and 5 marked give "3,5," and the trailing comma is cut below
			// to "3,5".
			StringBuilder optionBuilder = new StringBuilder();
			for (int i = 0; i < schoolNewsVoteoptions.size(); i++) {
				if (schoolNewsVoteoptions.get(i).getIsCheckBox()) {
					optionBuilder
							.append(schoolNewsVoteoptions.get(i).getId() + ",");
				}
				if (schoolNewsVoteoptions.get(i).getIsRadioButton()) {

					optionBuilder
							.append(schoolNewsVoteoptions.get(i).getId() + ",");
				}
			}
			// Nothing chosen: warn and send no request.
			if ("".equals(optionBuilder.toString()) || optionBuilder == null) {
				IToastUtils.toast(getApplicationContext(),
						"您没有提交选项！");
				break;
			}
			// 去掉末尾的逗号
			optionBuilder.deleteCharAt(optionBuilder.length() - 1);
			requestDataSubmit(optionBuilder.toString());
			break;
		// Retry from the error placeholder: restore the main area and start a list refresh.
		case R.id.common_error_ll_error:
			// 错误占位页面
			rlAll.setVisibility(View.VISIBLE);
			error.setVisibility(View.GONE);
			xlistview.startRefresh();
			break;
		// Empty chain and reply ids open the comment page for the feed itself.
		case R.id.school_news_details_common_bottom_column_ll_comment:
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(getApplicationContext());
				break;
			}
			// 进入到通知评论
			skipToCommentActivity("", "");
			break;
		case R.id.school_news_details_common_bottom_column_ll_collect:// 收藏
			// Marks the favourite as feed-level, then favourites or unfavourites based on the
			// current liked flag (0 or 1); other values send nothing.
			isIndexCollect = true;
			switch (schoolNewsInfoData.getLiked()) {
			case 0:// 收藏
				requestDataCollect("", "");// 获取数据
				break;
			case 1:// 取消收藏
				requestDataCollectCancel(schoolNewsInfoData.getFavId() + "");// 获取数据
				break;
			}
			break;
		case R.id.school_news_details_common_bottom_column_ll_share:
			ShareSmsInfo(schoolNewsInfoData.getSmsShareContent());
			break;

		// Header avatar, header name and the private-letter button all open a chat with the vote's
		// author, except when that author is missing or is the current user.
		case R.id.school_news_details_vote_main_adapter_item_header_iv_icon: // header教师相关信息
		case R.id.school_news_details_vote_main_adapter_item_header_tv_name:
		case R.id.school_news_details_common_bottom_column_ll_private_letter:// 组织者私信
			if (schoolNewsInfoData.getUser() != null
					&& uid != schoolNewsInfoData.getUser().getUid()) {
				Intent intent = new Intent(getApplicationContext(),
						ChatMsgActivity.class);
				intent.putExtra("bean", schoolNewsInfoData.getUser());
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Opens the SMS composer with info as the message body; onActivityResult does not act on
	 * request code 1002.
	 */
	private void ShareSmsInfo(String info) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", info);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(sendIntent, 1002);
	}

	// 进入评论页面的方法
	private void skipToCommentActivity(String chain_id, String reply_id) {
		// Ids travel as strings; empty chain_id and reply_id mean a comment on the feed itself.
		// The result comes back to onActivityResult.
		Intent intent = new Intent(getApplicationContext(),
				SchoolNewsCommentActivity.class);
		intent.putExtra("category", category + "");
		intent.putExtra("feed_id", feed_id + "");
		intent.putExtra("chain_id", chain_id);
		intent.putExtra("reply_id", reply_id);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the comment page's result code 10 triggers a reload; other results, such as the SMS
		// composer's, are ignored.
		if (COMMENT_RESPONSE_CODE == resultCode) {
			if (!replyChains.isEmpty()) { // 拿数据前清除数据
				replyChains.clear();
			}
			xlistview.startRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 刷新顶部的数据 做操作 */
	public void loadTopView() { // 加载顶部数据
		// 组装header 的代码

		/** header已经赋值了，刷新对比原来的界面即可 */
		switch (schoolNewsInfoData.getActed()) {
		// Not voted and still open: show submit and hide the status flag. Not voted but expired:
		// show the ended flag and hide submit. Results appear only when open is 1 and options
		// exist; otherwise the results block is hidden.
		case 0: // 还未投票
			switch (schoolNewsInfoData.getExpired()) {
			case 0:
				back.setText(R.string.school_news_details_vote_main_left_detail);
				imageFlag.setVisibility(View.GONE);
				imageFlag
						.setBackgroundResource(R.drawable.school_news_item_main_adapter_item_no);
				submitLayout.setVisibility(View.VISIBLE);
				headerAdapter.notifyDataSetChanged();
				break;
			case 1:
				imageFlag.setVisibility(View.VISIBLE);
				imageFlag
						.setBackgroundResource(R.drawable.school_news_item_main_adapter_item_end);
				submitLayout.setVisibility(View.INVISIBLE);
				switch (schoolNewsInfoData.getOpen()) {
				case 0:
					back.setText(R.string.school_news_details_vote_main_left_detail);
					ll_result.setVisibility(View.GONE);
					break;
				case 1:

					if (!schoolNewsVoteoptions.isEmpty()) {
						headerAdapter.notifyDataSetChanged();
					} else {
						ll_result.setVisibility(View.GONE);
					}
					back.setText(R.string.school_news_details_vote_main_left_result);
					break;
				}
				break;
			}
			break;
		// Already voted: participated flag, result title, no submit button.
		case 1:// 已经投票
			back.setText(R.string.school_news_details_vote_main_left_result);
			imageFlag.setVisibility(View.VISIBLE);
			imageFlag
					.setBackgroundResource(R.drawable.school_news_item_main_adapter_item_participation);
			headerAdapter.notifyDataSetChanged();
			submitLayout.setVisibility(View.INVISIBLE);
			break;
		}
		// Author name and avatar are filled in only when the vote has a user.
		if (schoolNewsInfoData.getUser() != null) {
			// 图标
			teacherName.setText(schoolNewsInfoData.getUser().getName());
			ImageLoader.getInstance().displayImage(
					schoolNewsInfoData.getUser().getAvatar(), icon,
					ImageLoadHelp.squareImageOption());
		}
		// Listeners are attached regardless; onClick checks the user itself.
		icon.setOnClickListener(this);
		teacherName.setOnClickListener(this);
		// E.g. a submitSum of 12 shows "12人参与".
		participation.setText(schoolNewsInfoData.getSubmitSum() + "人参与");
		sendDate.setText(DateUtils.getClassInfoFormatTime(schoolNewsInfoData
				.getCreateTime()));
		title.setText(schoolNewsInfoData.getTitle());
		// 投票主面
		SchoolNewsInfoRepliesData replie = schoolNewsInfoData.getReplies();// 获取replie对象;
		// 刷新收藏状态属性
		flushIndexCollect();

		// 判断是否禁止评论，是否有数据回复
		int disable_reply_feed = schoolNewsInfoData.getDisable_reply_feed();
		// Replies disabled: hide the comment button, empty the listed replies and turn off paging.
		// The flag is also stored on the application object for other screens.
		if (disable_reply_feed != 0) {
			// 禁止回复 隐藏掉评论按钮
			application.setDisableRepalyFeed(true);
			comment.setVisibility(View.GONE);
			if (!replyChains.isEmpty()) { // 拿数据前清除数据
				replyChains.clear();
			}
			fulshView();
			xlistview.setPullLoadEnable(false);
			isComment.setVisibility(View.GONE);
		} else {
			// 允许回复
			application.setDisableRepalyFeed(false);
			comment.setVisibility(View.VISIBLE);
			// Replies allowed but none returned: empty the list and show the no-comment hint.
			if (replie.getData().isEmpty()) {
				// 未获得任何数据
				if (!replyChains.isEmpty()) { // 拿数据前清除数据
					replyChains.clear();
				}
				fulshView();
				xlistview.setPullLoadEnable(false); // false
				isComment.setVisibility(View.VISIBLE);
			} else {
				// 不为空
				isComment.setVisibility(View.GONE);
				// nextCursor -1 marks the last page. A short last page (e.g. 8 of 20) turns paging
				// off, while a full last page of 20 keeps it on with a "no more data" footer. Any
				// other value is saved as the cursor for onLoadMore.
				int nextCursor = replie.getNextCursor(); // 获取游标值
				if (nextCursor == -1) { // 判断是否有下一页
					if (replie.getData().size() < count) {
						// 设置不显示下一页功能
						xlistview.setPullLoadEnable(false);
					} else {
						xlistview.setPullLoadEnable(true); // true
						xlistview.setFooterText("没有更多数据");
					}
				} else {
					xlistview.setPullLoadEnable(true); // true
					cursor = nextCursor;
				}
				if (!replyChains.isEmpty()) { // 拿数据前清除数据
					replyChains.clear();
				}
				// The first page replaces whatever replyChains held.
				replyChains.addAll(replie.getData());
				fulshView();
			}
		}
	}

	/**
	 * 刷新收藏状态属性
	 */
	private void flushIndexCollect() {
		// Sets the bottom-bar icon from liked: 0 normal, 1 pressed; other values leave it
		// unchanged.
		switch (schoolNewsInfoData.getLiked()) {
		case 0:
			ivCollect.setBackgroundResource(R.drawable.school_news_details_common_bottom_column_collect_normal);
			break;
		case 1:
			ivCollect.setBackgroundResource(R.drawable.school_news_details_common_bottom_column_collect_press);
			break;
		}
	}

	/**
	 * 刷新 二级页面数据
	 */
	private void flushReplyData() {
		// After a pull-to-refresh the received page replaces the list, with the same paging rules
		// as loadTopView. An empty page leaves the list cleared but does not call fulshView.
		if (isTopFlush) {
			replyChains.clear();
			SchoolNewsInfoRepliesData replie = schoolNewsInfoData.getReplies();
			int nextCursor = replie.getNextCursor(); // 获取游标值
			if (replie.getData().isEmpty()) { // 不存在数据
				xlistview.setPullLoadEnable(false); // false
				isComment.setVisibility(View.VISIBLE);
			} else {
				replyChains.addAll(replie.getData());
				isComment.setVisibility(View.GONE);
				if (nextCursor == -1) { // 判断是否有下一页
					if (replyChains.size() < count) {
						// 设置不显示下一页功能
						xlistview.setPullLoadEnable(false);
					} else {
						xlistview.setPullLoadEnable(true); // true
						xlistview.setFooterText("没有更多数据");
					}
				} else {
					xlistview.setPullLoadEnable(true); // true
					cursor = nextCursor;
				}
				fulshView();
			}
		} else {
			// 加载更多的二级数据
			SchoolNewsInfoRepliesData replie = schoolNewsInfoData.getReplies();
			// Load-more: the page is appended. At the end, paging stays enabled with the "no more
			// data" footer, so a later pull is answered by onLoadMore without another request.
			int nextCursor = replie.getNextCursor(); // 获取游标值
			if (nextCursor == -1) { // 判断是否有下一页
				xlistview.setPullLoadEnable(true); // true
				xlistview.setFooterText("没有更多数据");
			} else {
				cursor = nextCursor;
			}
			replyChains.addAll(replie.getData());
			fulshView();
		}
	}

	/** 回复数据的刷新 */
	private class SchoolNewsVoteAdaper extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per reply thread.
			return replyChains.size();
		}

		@Override
		public Object getItem(int position) {
			return replyChains.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			SchoolNewsInfoDataPostReplyChain replyChain = replyChains
					.get(position);
			// A thread holds one reply, or two where the first is the reply being answered and the
			// second is the answer.
			final List<SchoolNewsFeedReply> replies = replyChain.getReplies();
			// Views are looked up once per inflated row and kept in a ViewHolder tag for recycled
			// rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						SchoolNewsVoteResultActivity.this).inflate(
						R.layout.school_news_details_information_main_adapter_item,
						null);
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.school_news_xxxq_main_adapter_item_iv_icon);
				holder.tvTeacherName = (TextView) convertView
						.findViewById(R.id.school_news_xxxq_main_adapter_item_tv_name);
				holder.tvDate = (TextView) convertView
						.findViewById(R.id.school_news_xxxq_main_adapter_item_tv_date);

				holder.ivCommentIcon = (ImageView) convertView
						.findViewById(R.id.school_news_xxxq_main_adapter_item_iv_comment_icon);
				holder.llAll = (LinearLayout) convertView
						.findViewById(R.id.school_news_xxxq_main_reply_ll_all);
				holder.iconName = (LinearLayout) convertView
						.findViewById(R.id.school_news_xxxq_main_adapter_item_linearlayout);

				holder.tvReplayOtherName = (TextView) convertView
						.findViewById(R.id.school_news_xxxq_main_reply_tv_other_name);
				holder.tvReplayOtherContent = (TextView) convertView
						.findViewById(R.id.school_news_xxxq_main_reply_tv_other_content);
				holder.tvReplayContent = (TextView) convertView
						.findViewById(R.id.school_news_xxxq_main_reply_tv_content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 开始设置默认值,获得当前的数据索引
			if (!replies.isEmpty()) { // 数据不为空
				// Two replies: the quoted block (llAll) shows the answered reply, and the row's
				// avatar, name, date and main text show the answer.
				if (replies.size() == 2) {
					// 本身部分处理
					holder.llAll.setVisibility(View.VISIBLE);
					holder.tvReplayContent.setVisibility(View.VISIBLE);
					SchoolNewsFeedReply schoolNewsFeedReply = replies.get(0);
					SchoolNewsFeedReply schoolNewsFeedReplyo = replies.get(1);
					ImageLoader.getInstance().displayImage(
							schoolNewsFeedReplyo.getUser().getAvatar(),
							holder.ivIcon, ImageLoadHelp.squareImageOption());
					// The user's own name is not clickable; other authors open a chat through
					// layoutClickListener.
					if (uid == schoolNewsFeedReplyo.getUser().getUid()) {
						holder.iconName.setClickable(false);
						holder.tvTeacherName.setText(schoolNewsFeedReplyo
								.getUser().getName());
					} else {
						holder.iconName.setClickable(true);
						holder.iconName
								.setOnClickListener(new layoutClickListener(
										schoolNewsFeedReplyo));
						holder.tvTeacherName.setText(schoolNewsFeedReplyo
								.getUser().getName());
					}

					int createTime = schoolNewsFeedReplyo.getTime();

					String creatTiem = DateUtils
							.getClassInfoFormatTime(createTime);

					holder.tvDate.setText(creatTiem);
					if (uid == schoolNewsFeedReply.getUser().getUid()) {
						holder.tvReplayOtherName.setClickable(false);
						holder.tvReplayOtherName.setText(schoolNewsFeedReply
								.getUser().getName());
					} else {
						holder.tvReplayOtherName.setClickable(true);
						holder.tvReplayOtherName
								.setOnClickListener(new layoutClickListener(
										schoolNewsFeedReply));
						holder.tvReplayOtherName.setText(schoolNewsFeedReply
								.getUser().getName());
					}

					holder.tvReplayOtherContent.setText(schoolNewsFeedReply
							.getContent());
					// 为内容设置表情
					SpannableUtils.getInstance().setSpan(
							SchoolNewsVoteResultActivity.this,
							holder.tvReplayOtherContent);
					// 设置长按点击时间
					holder.tvReplayOtherContent
							.setOnLongClickListener(new otherContentLongClick(
									holder.tvReplayOtherContent));
					holder.tvReplayContent.setText(schoolNewsFeedReplyo
							.getContent());
					// 为内容设置表情
					SpannableUtils.getInstance().setSpan(
							SchoolNewsVoteResultActivity.this,
							holder.tvReplayContent);
					// 设置长按点击时间
					holder.tvReplayContent
							.setOnLongClickListener(new replayOtherContentLongClick(
									holder.tvReplayContent));

					// A deleted answer (status 1) is centred on the deleted background, hides the
					// comment icon and makes the row unclickable. Otherwise the row opens the
					// reply action window. Both branches set every property because recycled rows
					// must not keep the previous row's state.
					if (schoolNewsFeedReplyo.getStatus() == 1) { // 已经删除
						holder.tvReplayContent.setGravity(Gravity.CENTER);
						holder.ivCommentIcon.setVisibility(View.INVISIBLE);
						holder.tvReplayContent
								.setBackgroundResource(R.drawable.school_news_xxxq_main_adapter_item_comment_delete_bg);
						convertView.setClickable(false);
					} else {
						holder.tvReplayContent.setGravity(Gravity.LEFT);
						holder.ivCommentIcon.setVisibility(View.VISIBLE);
						holder.tvReplayContent
								.setBackgroundResource(Color.TRANSPARENT);
						convertView.setClickable(true);
						convertView
								.setOnClickListener(new CommentonOnClickListener(
										replies));
					}
				} else {
					// One reply: hide the quoted block and show that reply in the main fields.
					holder.llAll.setVisibility(View.GONE);
					// 只有一条回复
					SchoolNewsFeedReply schoolNewsFeedReplyo = replies.get(0);
					ImageLoader.getInstance().displayImage(
							schoolNewsFeedReplyo.getUser().getAvatar(),
							holder.ivIcon, ImageLoadHelp.squareImageOption());
					if (uid == schoolNewsFeedReplyo.getUser().getUid()) {
						holder.iconName.setClickable(false);
						holder.tvTeacherName.setText(schoolNewsFeedReplyo
								.getUser().getName());
					} else {
						holder.iconName.setClickable(true);
						holder.tvTeacherName.setText(schoolNewsFeedReplyo
								.getUser().getName());
						holder.iconName
								.setOnClickListener(new layoutClickListener(
										schoolNewsFeedReplyo));
					}

					int createTime = schoolNewsFeedReplyo.getTime();
					String creatTiem = DateUtils
							.getClassInfoFormatTime(createTime);
					holder.tvDate.setText(creatTiem);

					holder.tvReplayContent.setText(schoolNewsFeedReplyo
							.getContent());
					// 为回复内容设置表情
					SpannableUtils.getInstance().setSpan(
							SchoolNewsVoteResultActivity.this,
							holder.tvReplayContent);
					// 为回复内容设置 复制等方法
					holder.tvReplayContent
							.setOnLongClickListener(new replayOtherContentLongClick(
									holder.tvReplayContent));
					// 调整布局
					if (schoolNewsFeedReplyo.getStatus() == 1) {
						// 是否删除回复
						holder.tvReplayContent.setGravity(Gravity.CENTER);
						holder.ivCommentIcon.setVisibility(View.INVISIBLE);
						holder.tvReplayContent
								.setBackgroundResource(R.drawable.school_news_xxxq_main_adapter_item_comment_delete_bg);
						convertView.setClickable(false);
					} else {
						holder.tvReplayContent.setGravity(Gravity.LEFT);
						holder.ivCommentIcon.setVisibility(View.VISIBLE);
						holder.tvReplayContent
								.setBackgroundResource(Color.TRANSPARENT);
						convertView.setClickable(true);
						convertView
								.setOnClickListener(new CommentonOnClickListener(
										replies));
					}
				}
			}
			return convertView;

		}
	}

	/** 回复 ViewHolder */
	class ViewHolder {
		/**
		 * Row views found once when the row is inflated.
		 */
		ImageView ivIcon, ivCommentIcon;
		TextView tvTeacherName, tvDate, tvReplayOtherName,
				tvReplayOtherContent, tvReplayContent;
		LinearLayout llAll, iconName;
	}

	/**
	 * Row click handler for one thread. It opens the bottom action window and carries out the
	 * chosen action on the thread's answer: the second reply when there are two, otherwise the
	 * only one.
	 */
	private class CommentonOnClickListener implements View.OnClickListener, ISchoolNewsBottom { // 用作监听格式

		private List<SchoolNewsFeedReply> replies;
		private Boolean isPrivateInfo, status;

		public CommentonOnClickListener(List<SchoolNewsFeedReply> replies) {
			this.replies = replies;
		}

		/**
		 * isPrivateInfo marks the answer as the user's own and status marks it deleted. Both are
		 * passed to SchoolNewsBottomWindowNew together with whether the answer is favourited.
		 */
		@Override
		public void onClick(View v) {
			// 弹出回复操作窗口
			if (replies.size() > 1) {
				// comment
				long uid2 = replies.get(1).getUser().getUid();
				isPrivateInfo = uid2 == SchoolNewsVoteResultActivity.this.uid;
				status = replies.get(1).getStatus() == 1; // 已经删除
			} else {
				long uid2 = replies.get(0).getUser().getUid();
				isPrivateInfo = uid2 == SchoolNewsVoteResultActivity.this.uid;
				status = replies.get(0).getStatus() == 1;
			}

			// Liked 0 or 1 selects the favourite flag given to the window; other values open
			// nothing.
			switch (replies.get(replies.size() - 1).getLiked()) { // 是否收藏
			case 0:
				SchoolNewsBottomWindowNew bottomWindow0 = new SchoolNewsBottomWindowNew(
						status, isPrivateInfo, false,
						SchoolNewsVoteResultActivity.this, this);
				bottomWindow0.showCustomDialog();
				break;
			case 1:
				SchoolNewsBottomWindowNew bottomWindow1 = new SchoolNewsBottomWindowNew(
						status, isPrivateInfo, true,
						SchoolNewsVoteResultActivity.this, this);
				bottomWindow1.showCustomDialog();
				break;
			}
		}

		/**
		 * Comment opens the comment page for the answer's chain and id, and share sends its
		 * content with the current user's name by SMS. Delete removes it, and private letter opens
		 * a chat with its author.
		 */
		@Override
		public void onPicSelected(SchoolNewsBottomWindowNew.SelctType typeComment, Boolean isCollect) {
			switch (typeComment) {
			case type_comment:
				if (replies.size() == 2) {
					skipToCommentActivity(replies.get(1).getChainId() + "",
							replies.get(1).getId() + "");
				} else {
					skipToCommentActivity(replies.get(0).getChainId() + "",
							replies.get(0).getId() + "");
				}
				break;
			case type_collect:
				// Reply-level favourite: the handler updates replie, not the feed.
				isIndexCollect = false;
				replie = replies.get(replies.size() - 1);
				if (!isCollect) {
					requestDataCollect(replie.getChainId() + "",
							replie.getId() + "");
				} else {
					requestDataCollectCancel(replie.getFavId() + "");
				}
				break;
			case type_share:
				if (replies.size() == 2) {
					ShareSmsInfo(ShareInfoUtils.getShareInfo(application
							.getLogonBean().getData().getUser().getName(),
							replies.get(1).getContent()));
				} else {
					ShareSmsInfo(ShareInfoUtils.getShareInfo(application
							.getLogonBean().getData().getUser().getName(),
							replies.get(0).getContent()));
				}
				break;
			case type_delete:
				if (replies.size() == 2) {
					requestDeleteRelplay(replies.get(1).getId());
				} else {
					requestDeleteRelplay(replies.get(0).getId());
				}
				break;
			case type_privateLetter:
				Intent intent = new Intent(getApplicationContext(),
						ChatMsgActivity.class);
				intent.putExtra("bean", replies.get(replies.size() - 1).getUser());
				startActivity(intent);
				break;
			}
		}

	}

	/**
	 * Opens a chat with one reply's author when the avatar/name row or the quoted name is tapped;
	 * the switch ignores taps from any other view.
	 */
	private class layoutClickListener implements View.OnClickListener {
		SchoolNewsFeedReply schoolNewsFeedReply;

		public layoutClickListener(SchoolNewsFeedReply schoolNewsFeedReply) {
			this.schoolNewsFeedReply = schoolNewsFeedReply;
		}

		@Override
		public void onClick(View v) {
			// 私信功能
			switch (v.getId()) {
			case R.id.school_news_xxxq_main_adapter_item_linearlayout:
			case R.id.school_news_xxxq_main_reply_tv_other_name:
				// Skips the chat only when the vote has a user and the reply's author is the
				// current user.
				if (schoolNewsInfoData.getUser() == null
						|| uid != schoolNewsFeedReply.getUser().getUid()) {
					Intent intent = new Intent(getApplicationContext(),
							ChatMsgActivity.class);
					intent.putExtra("bean", schoolNewsFeedReply.getUser());
					startActivity(intent);
				}
				break;
			}

		}

	}

	/**
	 * System back returns the same result as the title-bar back outside push mode: showState false
	 * and the current participant count, or 0 when no vote is loaded.
	 */
	@Override
	public void onBackPressed() {
		Intent intenta = new Intent();
		intenta.putExtra("showState", false);
		if (schoolNewsInfoData != null) {
			intenta.putExtra("showCount", schoolNewsInfoData.getSubmitSum());
		} else {
			intenta.putExtra("showCount", 0);
		}
		setResult(SchoolNewsCommonParams.RESPONSE_FINISH_FLAG, intenta);
		finish();
		super.onBackPressed();
	}

	/**
	 * Long press on the quoted text highlights it grey, vibrates for 100 ms and opens a copy popup
	 * above it.
	 */
	class otherContentLongClick implements View.OnLongClickListener,
			SchoolCopyMessageInfoListener {
		private TextView tvReplayOtherContent;

		public otherContentLongClick(TextView tvReplayOtherContent) {
			this.tvReplayOtherContent = tvReplayOtherContent;
		}

		@Override
		public boolean onLongClick(View v) {
			tvReplayOtherContent.setBackgroundColor(Color.parseColor("#aaaaaa"));
			Vibrator vibrator;
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			// The dp values are converted to pixels for the current screen density.
			Float left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					10, getResources().getDisplayMetrics());
			SchoolCopyMessageInfoWindow messageWindow = new SchoolCopyMessageInfoWindow(
					SchoolNewsVoteResultActivity.this, 1, tvReplayOtherContent);
			Float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					45, getResources().getDisplayMetrics());
			messageWindow.initViews();
			// The negative offsets move the popup from below the view to above it: e.g. a 60 px
			// view at 3x density gives x -30 and y -60 - 135 = -195.
			messageWindow.pop.showAsDropDown(tvReplayOtherContent,
					-left.intValue(), -tvReplayOtherContent.getHeight()
							- width.intValue());
			messageWindow.setiMessageListener(this);
			// Returning false leaves the long press unconsumed.
			return false;
		}

		/**
		 * The copy choice puts the trimmed text on the clipboard and clears the grey highlight.
		 */
		@Override
		public void onBtnSelected(SchoolCopyMessageInfoWindow.IMessageType iMessageType) {
			switch (iMessageType) {
			case type_collection:
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(tvReplayOtherContent.getText().toString().trim());
				tvReplayOtherContent.setBackgroundColor(Color
						.parseColor("#00000000"));
				break;
			}

		}
	}

	/**
	 * Long press on a reply's main text: same vibration and popup placement, using the message
	 * window, and no highlight is applied.
	 */
	class replayOtherContentLongClick implements View.OnLongClickListener,
			IMessageInfoListener {
		private TextView tvReplayOtherContent;

		public replayOtherContentLongClick(TextView tvReplayOtherContent) {
			this.tvReplayOtherContent = tvReplayOtherContent;
		}

		@Override
		public boolean onLongClick(View v) {
			Vibrator vibrator;
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			Float left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					10, getResources().getDisplayMetrics());
			MessageInfoWindowNew messageWindow = new MessageInfoWindowNew(
					SchoolNewsVoteResultActivity.this, true, 1);
			Float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					45, getResources().getDisplayMetrics());
			messageWindow.initPopView();
			messageWindow.pop.showAsDropDown(tvReplayOtherContent,
					-left.intValue(), -tvReplayOtherContent.getHeight()
							- width.intValue());
			messageWindow.setiMessageListener(this);
			return false;
		}

		/**
		 * The window's type_delete choice copies the trimmed text to the clipboard.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onBtnSelected(MessageInfoWindowNew.IMessageType iMessageType) {
			switch (iMessageType) {
			case type_delete:
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器

				clip.setText(tvReplayOtherContent.getText().toString().trim());

				break;
			}
		}
	}

	// *** 处理通知的主面头 ****//
	private class CustomHeaderAdapter extends BaseAdapter {

		/**
		 * Header option list, one row per vote option.
		 */
		@Override
		public int getCount() {
			return schoolNewsVoteoptions.size();
		}

		@Override
		public Object getItem(int position) {
			return schoolNewsVoteoptions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			// A new row is inflated on every call, so no recycled state has to be reset.
			final SchoolNewsVoteOption schoolNewsVoteOption = schoolNewsVoteoptions
					.get(position);
			// 下面为列表头--主面
			convertView = LayoutInflater.from(SchoolNewsVoteResultActivity.this)
					.inflate(
							R.layout.school_news_details_questionnaire_main_option,
							null, false);
			LinearLayout llall = (LinearLayout) convertView
					.findViewById(R.id.school_news_details_vote_main_adapter_item_ll_all);// 整体
			RadioButton rb = (RadioButton) convertView.findViewById(R.id.rb);
			ProgressView progress = (ProgressView) convertView
					.findViewById(R.id.school_news_details_vote_main_adapter_item_header_progressbar);
			ImageView acted = (ImageView) convertView
					.findViewById(R.id.school_news_details_vote_main_adapter_item_header_iv_acted); // 默认是否
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			TextView answeri = (TextView) convertView
					.findViewById(R.id.school_news_details_vote_main_adapter_item_header_tv_answeri);
			ImageView iv_show = (ImageView) convertView
					.findViewById(R.id.iv_show); // 获取图片
			
			// 设置标题内容
			String content = schoolNewsVoteOption.getContent();
			if (content != null) {
				// Rows are numbered from 1, e.g. position 0 with content "Yes" shows "1.  Yes".
				answeri.setText((position + 1) + ".  " + content);
			} else {
				answeri.setText((position + 1) + ".  ");

			}
			// 设置图标
			ArrayList<MessageNFile> files = schoolNewsVoteOption.getFiles();
			// Only the first attached file is shown as the option image.
			if (!files.isEmpty()) {
				iv_show.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(files.get(0).getUrl(),
						iv_show, ImageLoadHelp.schoolNewsVoteOption());
			} else {
				iv_show.setVisibility(View.GONE);
			}

			// Options the user already voted for get a tinted background and a mark.
			if (schoolNewsVoteOption.getActed() == 1) { // 是否默认投票了
				llall.setBackgroundColor(Color.parseColor("#55FCF5EF"));
				acted.setVisibility(View.VISIBLE);
			} else {
				llall.setBackgroundColor(Color.TRANSPARENT);
				acted.setVisibility(View.INVISIBLE);
			}
			// Type 1 is single choice (radio), type 2 multiple choice (checkbox), and any other
			// type shows neither; finishFlag may hide both again.
			switch (schoolNewsInfoData.getType()) {
			case 1:
				rb.setVisibility(View.VISIBLE);
				cb.setVisibility(View.GONE);
				break;
			case 2:
				rb.setVisibility(View.GONE);
				cb.setVisibility(View.VISIBLE);
				break;
			default:
				rb.setVisibility(View.GONE);
				cb.setVisibility(View.GONE);
				break;
			}

			// 判断完成状况
			finishFlag(position, schoolNewsVoteOption, rb, progress, cb);

			// Row taps update the selection flags and image taps open the full image. The adapter
			// then redraws every row so radio and checkbox states match the flags.
			View.OnClickListener onclick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.school_news_details_vote_main_adapter_item_ll_all:
						// 判断状态
						if (schoolNewsInfoData.getType() == 2) { // 多选
							// Multiple choice toggles this option. The break leaves the switch
							// early, skipping the single-choice block.
							if (schoolNewsVoteoptions.get(position)
									.getIsCheckBox()) { // 已经点击过，现在应当取消
								schoolNewsVoteoptions.get(position)
										.setIsCheckBox(false);
								break;
							}
							schoolNewsVoteoptions.get(position).setIsCheckBox(
									true); // 没有点击过
						}
						// Single choice marks this option and clears all the others.
						if (schoolNewsInfoData.getType() == 1) {
							for (int i = 0; i < schoolNewsVoteoptions.size(); i++) {
								if (i == position) {
									schoolNewsVoteoptions.get(i)
											.setIsRadioButton(true);
								} else {
									schoolNewsVoteoptions.get(i)
											.setIsRadioButton(false);
								}
							}
						}
						break;
					case R.id.iv_show: // 跳进相应图片
						Intent intent = new Intent(getApplicationContext(),
								ImagePreviewActivity.class);
						intent.putExtra("url", schoolNewsVoteOption.getFiles()
								.get(0).getUrl());
						startActivity(intent);
						break;
					}
					notifyDataSetChanged();

				}
			};
			// 设置radio默认属性
			rb.setChecked(schoolNewsVoteOption.getIsRadioButton());
			// 设置checkbox默认属性
			cb.setChecked(schoolNewsVoteOption.getIsCheckBox());
			// Clicks are wired after the check states are set from the flags.
			llall.setOnClickListener(onclick);
			iv_show.setOnClickListener(onclick);
			return convertView;

		}

		// 不正常时的 整体状态的选择
		private void finishFlag(final int position,
				SchoolNewsVoteOption schoolNewsVoteOption, RadioButton rb,
				ProgressView progress, CheckBox cb) {
			// Not voted and open: no bar. Not voted and expired: choices hidden, and a ratio bar
			// coloured by position appears only if open is 1; otherwise the whole results block is
			// hidden. Voted: choices hidden, bar shown when open is 1.
			switch (schoolNewsInfoData.getActed()) { // 是否默认投票了
			case 0:// 没有投
				switch (schoolNewsInfoData.getExpired()) { // 是否过期
				case 0:
					// 未过期、不允许显示
					progress.setVisibility(View.GONE);
					break;
				case 1:
					// 已经过期
					rb.setVisibility(View.GONE);
					cb.setVisibility(View.GONE);
					switch (schoolNewsInfoData.getOpen()) { // 是否过期后显示结果
					case 0:
						ll_result.setVisibility(View.GONE);
						break;
					case 1:
						progress.setVisibility(View.VISIBLE);
						progress.setParams(schoolNewsVoteOption.getRatio(),
								SchoolNewsVoteColor.getColor(position));
						break;
					}
					break;
				}
				break;
			case 1:// 已投
				switch (schoolNewsInfoData.getExpired()) { // 是否过期
				case 0:
				case 1:
					rb.setVisibility(View.GONE);
					cb.setVisibility(View.GONE);
					switch (schoolNewsInfoData.getOpen()) { // 是否显示
					case 0:
						progress.setVisibility(View.GONE);
						break;
					case 1:
						progress.setVisibility(View.VISIBLE);
						progress.setParams(schoolNewsVoteOption.getRatio(),
								SchoolNewsVoteColor.getColor(position));
						break;
					}
					break;
				}
				break;
			}
		}
	}

}
