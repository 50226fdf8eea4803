/*
 * Shows one vote post, with its title, author, date, participant count and options in a header,
 * and a pull-to-refresh list of reply chains below. onCreate builds the views, then initData shows
 * any cached copy of the post and requests it again. Every network response arrives at
 * mHttpHandler, which matches the request address, parses the JSON and stores the result in
 * schoolNewsInfoData, schoolNewsVoteoptions or replyChains. It then redraws through loadTopView or
 * flushReplyData. Both adapters read those shared lists directly, so each list must be changed
 * before notifyDataSetChanged. Tapping an option only flips flags on the option objects; the
 * submit button later gathers the flagged ids into one comma-separated string.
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
import com.alravio.xxztc.android.parents.model.bean.UserBean;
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
 * Besides clicks, the activity takes the pull-to-refresh and load-more callbacks of the reply
 * list, and provides the initViews, initData, requestData and fulshView steps of the common
 * operation interface.
 */
public class SchoolNewsVoteDetailActivity extends FragmentActivity implements
		CommonOperationInterface, View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * onActivityResult compares only the result code with this value, whichever activity returned
	 * it, and on a match clears the replies and refreshes.
	 */
	private static final int COMMENT_RESPONSE_CODE = 10;
	private TextView back;
	private TextView imageFlag;
	private XListView xlistview;
	private LinearLayout ll_result;
	private LinearLayout error;
	/**
	 * feed_id and category come from the launching intent, default to 0, and are sent with every
	 * request.
	 */
	private int feed_id;
	private int category;
	/**
	 * Paging position for the next replies page: reset to 0 on refresh and replaced by the
	 * server's nextCursor whenever that is not -1.
	 */
	private int cursor = 0;
	/**
	 * Page size sent with load-more requests; it is also compared with the size of the first page
	 * to decide whether to show the footer.
	 */
	private int count = 20;
	private CustomHeaderAdapter headerAdapter;
	private ArrayList<SchoolNewsVoteOption> schoolNewsVoteoptions;
	private View header;
	private TextView title;
	private TextView teacherName;
	private TextView sendDate;
	private ImageView icon;
	/**
	 * Latest post data, from the cache or the info response. It stays null until one of those
	 * arrives, but most click handlers dereference it.
	 */
	private SchoolNewsVoteData schoolNewsInfoData;
	private TextView participation;
	private ArrayList<SchoolNewsInfoDataPostReplyChain> replyChains;
	/**
	 * True while a pull refresh is in flight: reply data then replaces replyChains and requestData
	 * shows no loading dialog. False means a load-more page is appended.
	 */
	private Boolean isTopFlush = false;
	private TextView isComment;
	private SchoolNewsVoteAdaper voteDetailAdapter;
	private ProgressDialog showLoadingDialog;
	/**
	 * Id of the logged-in user, compared with author ids to decide whether a name or avatar opens
	 * a private letter.
	 */
	private long uid;
	private RelativeLayout rlAll;
	private RelativeLayout submitLayout;
	private LinearLayout collect;
	private ImageView ivCollect;
	private LinearLayout share;
	private LinearLayout comment;
	private LinearLayout privateLetter;
	private CommonApplication application;
	private boolean isPush;
	/**
	 * Tells the favorite responses which object to update: true for the post, set by the
	 * bottom-bar button, and false for a single reply, set by the reply menu.
	 */
	private Boolean isIndexCollect = false;
	/**
	 * The reply last chosen from the reply menu for collecting or cancelling; the handler sets its
	 * liked flag and favorite id on success.
	 */
	private SchoolNewsFeedReply replie = new SchoolNewsFeedReply();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews runs before initData because initData may call loadTopView at once with cached
		// data, and that needs every view field assigned.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_news_details_vote_main);
		application = (CommonApplication) getApplication();
		// Reads the user id from the application's login data, so this screen expects a logged-in
		// session.
		uid = application.getLogonBean().getData().getUser().getUid();
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		// Analytics page start and resume here are paired with the end and pause calls in onPause.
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
	public void initViews() {
		// Both lists exist before any data arrives, so the adapters attached below never see null.
		replyChains = new ArrayList<SchoolNewsInfoDataPostReplyChain>();
		schoolNewsVoteoptions = new ArrayList<SchoolNewsVoteOption>();
		// 全部界面
		rlAll = (RelativeLayout) this
				.findViewById(R.id.school_news_vote_details_main_rl);
		error = (LinearLayout) this
				.findViewById(R.id.common_error_ll_error);
		error.setOnClickListener(this);
		// 头部 返回按钮
		LinearLayout left_layout = (LinearLayout) this
				.findViewById(R.id.action_left_layout);
		back = (TextView) this.findViewById(R.id.action_left_text);

		// 提交按钮
		TextView submit = (TextView) this
				.findViewById(R.id.action_right_text);
		submit.setText(R.string.school_news_details_questionnaire_main_submit);
		submitLayout = (RelativeLayout) this
				.findViewById(R.id.action_right_layout);
		// Submit stays hidden until loadTopView finds a vote the user has not acted on and that
		// has not expired.
		submitLayout.setVisibility(View.INVISIBLE);

		// 公用底部栏
		comment = (LinearLayout) this
				.findViewById(R.id.school_news_details_common_bottom_column_ll_comment);
		collect = (LinearLayout) this
				.findViewById(R.id.school_news_details_common_bottom_column_ll_collect);
		ivCollect = (ImageView) this
				.findViewById(R.id.school_news_details_common_bottom_column_iv_collect);
		share = (LinearLayout) this
				.findViewById(R.id.school_news_details_common_bottom_column_ll_share);
		privateLetter = (LinearLayout) this
				.findViewById(R.id.school_news_details_common_bottom_column_ll_private_letter);

		// 头
		header = LayoutInflater.from(SchoolNewsVoteDetailActivity.this)
				.inflate(R.layout.school_news_details_vote_main_adapter_item_header,
						null);
		// The header is inflated without a parent and later added to the reply list, so the post
		// and its options scroll together with the replies.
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
		// 参与人数
		participation = (TextView) header
				.findViewById(R.id.school_news_details_vote_main_adapter_item_header_tv_participation);
		// The options are shown in a list nested inside the header and backed by
		// CustomHeaderAdapter over schoolNewsVoteoptions.
		MyListView myListView = (MyListView) header
				.findViewById(R.id.school_news_details_vote_main_adapter_item_header_listview);
		isComment = (TextView) header
				.findViewById(R.id.school_news_details_vote_main_adapter_item_header_tv_is_comment);
		headerAdapter = new CustomHeaderAdapter();
		myListView.setAdapter(headerAdapter);

		// 初始化
		xlistview = (XListView) findViewById(R.id.school_news_vote_details_main_xlistview);
		// As a header, this view comes before every reply row, which SchoolNewsVoteAdaper supplies
		// from replyChains.
		xlistview.addHeaderView(header);
		voteDetailAdapter = new SchoolNewsVoteAdaper();
		xlistview.setAdapter(voteDetailAdapter);
		// 设置刷新监听
		xlistview.setXListViewListener(this);
		// 禁用上拉加载
		xlistview.setPullLoadEnable(false);
		// 事件监听
		left_layout.setOnClickListener(this);
		comment.setOnClickListener(this);
		collect.setOnClickListener(this);
		share.setOnClickListener(this);
		privateLetter.setOnClickListener(this);
		submitLayout.setOnClickListener(this);

	}

	@Override
	public void initData() {
		// Read again on every refresh, since onRefresh calls back into this method.
		feed_id = this.getIntent().getIntExtra("feed_id", 0);
		category = this.getIntent().getIntExtra("category", 0);
		// 获取缓存数据
		SchoolNewsVoteData SchoolNewsVoteDataCache = (SchoolNewsVoteData) ReadCacheUtils
				.readCache(this, feed_id + category);
		if (SchoolNewsVoteDataCache != null) {
			schoolNewsInfoData = SchoolNewsVoteDataCache;
			schoolNewsVoteoptions = SchoolNewsVoteDataCache.getOptions();
			loadTopView();
		}
		// 消息推送
		isPush = this.getIntent().getBooleanExtra("isPush", false);
		// Push launches add from=push to the query; every request method in this class follows the
		// same pattern.
		if (isPush) {
			String[] key = new String[] { "category", "feed_id", "from" };
			String[] value = new String[] { category + "", feed_id + "", "push" };
			requestData(this, key, value);
		} else {
			// 所需参数
			String[] key = new String[] { "category", "feed_id" };
			String[] value = new String[] { category + "", feed_id + "" };
			// 请求列表信息
			requestData(this, key, value);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void fulshView() {
		voteDetailAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// A refresh restarts paging at 0, marks the response as a replacement and scrolls to the
		// top. It then re-requests the whole post through initData rather than only the replies.
		cursor = 0;
		isTopFlush = true;
		xlistview.setSelection(0);
		initData();
	}

	@SuppressLint("NewApi")
	@Override
	public void onLoadMore() {
		// A nextCursor of -1 from the last replies page means there are no more pages. Otherwise
		// the page is fetched from the cursor field, which flushReplyData or loadTopView already
		// set to that nextCursor.
		int nextCursor = schoolNewsInfoData.getReplies().getNextCursor();
		if (nextCursor != -1) {
			isTopFlush = false;
			// 所需参数
			String[] key;
			String[] value;
			// 消息推送
			if (isPush) {
				key = new String[] { "category", "feed_id", "cursor", "count",
						"from" };
				value = new String[] { category + "", feed_id + "",
						cursor + "", count + "", "push" };
			} else {
				key = new String[] { "category", "feed_id", "cursor", "count" };
				value = new String[] { category + "", feed_id + "",
						cursor + "", count + "" };
			}

			// 请求列表信息
			requestDataReply(this, key, value);
		} else {
			// With nothing left to load, both indicators stop. A non-empty list keeps its footer
			// with the no-more-data text, while an empty list hides the footer and shows the
			// no-comment label instead.
			xlistview.stopRefresh();
			xlistview.stopLoadMore();
			if (!schoolNewsInfoData.getReplies().getData().isEmpty()) {
				xlistview.setPullLoadEnable(true);
				xlistview.setFooterText("没有更多数据");
				isComment.setVisibility(View.GONE);
			} else {
				xlistview.setPullLoadEnable(false);
				isComment.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the error view brings the main layout back and asks the list to start
		// refreshing, retrying the whole load.
		case R.id.common_error_ll_error:
			rlAll.setVisibility(View.VISIBLE);
			error.setVisibility(View.GONE);
			xlistview.startRefresh();
			break;
		// 返回按钮
		case R.id.action_left_layout:
			// Push launches set a global flag and return no result; otherwise the caller gets
			// showState false and the current submit count, or 0 when no data ever loaded.
			if (isPush) {
				Constants.PUSH_CLASS_NOTICE_FLAG = 1;
			} else {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("showState", false);
				if (schoolNewsInfoData != null) {
					resultIntent.putExtra("showCount", schoolNewsInfoData.getSubmitSum());
				} else {
					resultIntent.putExtra("showCount", 0);
				}
				setResult(SchoolNewsCommonParams.RESPONSE_FINISH_FLAG, resultIntent);
			}
			finish();
			break;
		// 提交按钮
		case R.id.action_right_layout:
			// The submit checks run in order: network, then the expired flag, then at least one
			// selected option.
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(getApplicationContext());
			} else {
				// 判断当前是否过期
				if (schoolNewsInfoData.getExpired() == 1) {
					IToastUtils
							.toast(getApplicationContext(),"当前投票已经过期！");
				} else {
					StringBuilder optionBuilder = new StringBuilder();
					// Both the checkbox and radio flags are read for every option, so the same
					// loop serves single and multiple choice. Example: options with ids 5, 7 and
					// 9, where 5 and 9 are checked, give "5,9,".
					for (int i = 0; i < schoolNewsVoteoptions.size(); i++) {
						if (schoolNewsVoteoptions.get(i).getIsCheckBox()) {
							optionBuilder.append((schoolNewsVoteoptions.get(i)
									.getId()) + ",");
						}
						if (schoolNewsVoteoptions.get(i).getIsRadioButton()) {
							optionBuilder.append((schoolNewsVoteoptions.get(i)
									.getId()) + ",");
						}
					}
					if (!"".equals(optionBuilder.toString())
							&& optionBuilder != null) {
						// The trailing comma is removed, so "5,9," becomes "5,9". The non-empty
						// test above guarantees length is at least 1 here.
						optionBuilder.deleteCharAt(optionBuilder.length() - 1);
						// 发送请求
						requestDataSubmit(optionBuilder.toString());
					} else {
						IToastUtils
								.toast(getApplicationContext(),
										"您没有提交选项！");
					}
				}
			}
			break;
		// 评论
		case R.id.school_news_details_common_bottom_column_ll_comment:
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(getApplicationContext());
			} else {
				skipToCommentActivity("", "");
			}
			break;
		// 收藏
		case R.id.school_news_details_common_bottom_column_ll_collect:
			// Marks this as a post-level favorite, so the handler updates schoolNewsInfoData and
			// the bottom icon. liked 0 sends a favorite with empty chain and reply ids; liked 1
			// cancels by the stored favId.
			isIndexCollect = true;
			switch (schoolNewsInfoData.getLiked()) {
			case 0:
				requestDataCollect("", "");
				break;
			case 1:
				requestDataCollectCancel(schoolNewsInfoData.getFavId() + "");
				break;
			default:
				break;
			}
			break;
		// 分享
		case R.id.school_news_details_common_bottom_column_ll_share:
			ShareSmsInfo(schoolNewsInfoData.getSmsShareContent());
			break;
		// 私信
		case R.id.school_news_details_common_bottom_column_ll_private_letter:
		case R.id.school_news_details_vote_main_adapter_item_header_tv_name:
		case R.id.school_news_details_vote_main_adapter_item_header_iv_icon:
			// Also reached from the header avatar and name, whose listeners loadTopView sets. A
			// chat opens only when the post has an author who is not the logged-in user.
			if (schoolNewsInfoData.getUser() != null && uid != schoolNewsInfoData.getUser().getUid()) {
				// 跳转到私信界面
				Intent intent = new Intent(getApplicationContext(),ChatMsgActivity.class);
				intent.putExtra("bean", schoolNewsInfoData.getUser());
				startActivity(intent);
			} 
			break;
		default:
			break;
		}
	}

	/**
	 * 分享信息函数
	 * 
	 * @param info
	 */
	private void ShareSmsInfo(String info) {
		// Opens the SMS composer with the text pre-filled through the sms_body extra and the
		// mms-sms type.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", info);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(sendIntent, 1002);
	}
	/**
	 * 跳转到评论界面
	 * 
	 * @param chain_id
	 * @param reply_id
	 */
	private void skipToCommentActivity(String chain_id, String reply_id) {
		// 跳转到评论界面
		Intent intent = new Intent(getApplicationContext(),
				SchoolNewsCommentActivity.class);
		// Ids travel as strings. Empty chain and reply ids mean a comment on the post itself,
		// while the reply menu passes the ids of a chosen reply.
		intent.putExtra("category", category + "");
		intent.putExtra("feed_id", feed_id + "");
		intent.putExtra("chain_id", chain_id);
		intent.putExtra("reply_id", reply_id);
		intent.putExtra("isPush", isPush);
		startActivityForResult(intent, 1);
	}

	/**
	 * 重写回调函数，接收返回结果数据
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the list is cleared, startRefresh reloads the post and its first replies page.
		if (resultCode == COMMENT_RESPONSE_CODE) {
			// 重新刷新
			if (!replyChains.isEmpty()) {
				replyChains.clear();
			}
			xlistview.startRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 载入头部
	 */
	public void loadTopView() {
		// 头部信息根据状态载入
		switch (schoolNewsInfoData.getActed()) {
		case 0:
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
					// With no options there is nothing to chart, so the result area is hidden even
					// though results are open.
					if (!schoolNewsVoteoptions.isEmpty()) {
						headerAdapter.notifyDataSetChanged();
					} else {
						ll_result.setVisibility(View.GONE);
					}
					back.setText(R.string.school_news_details_vote_main_left_result);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case 1:
			back.setText(R.string.school_news_details_vote_main_left_result);
			imageFlag.setVisibility(View.VISIBLE);
			imageFlag
					.setBackgroundResource(R.drawable.school_news_item_main_adapter_item_participation);
			headerAdapter.notifyDataSetChanged();
			submitLayout.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		// 用户头像，姓名，加载
		if(schoolNewsInfoData.getUser() != null){
			teacherName.setText(schoolNewsInfoData.getUser().getName());
			ImageLoader.getInstance().displayImage(
					schoolNewsInfoData.getUser().getAvatar(), icon, ImageLoadHelp.squareImageOption());
		}
		// 监听头像
		icon.setOnClickListener(this);
		teacherName.setOnClickListener(this);
		// 投票当前状态
		participation.setText(schoolNewsInfoData.getSubmitSum() + "人参与");
		// 投票创建时间
		sendDate.setText(DateUtils.getClassInfoFormatTime(schoolNewsInfoData
				.getCreateTime()));
		// 标题
		title.setText(schoolNewsInfoData.getTitle());
		// 加入回复
		SchoolNewsInfoRepliesData replie = schoolNewsInfoData.getReplies();
		// 底部信息
		// 收藏
		flushIndexCollect();
		// 判断回复是否可用
		int disable_reply_feed = schoolNewsInfoData.getDisable_reply_feed();
		// Any non-zero value disables replies. The comment button is hidden, the list is emptied,
		// load more is turned off, and the same flag is stored on the application object.
		if (disable_reply_feed != 0) {
			application.setDisableRepalyFeed(true);
			comment.setVisibility(View.GONE);
			if (!replyChains.isEmpty()) {
				replyChains.clear();
			}
			fulshView();
			xlistview.setPullLoadEnable(false);
			isComment.setVisibility(View.GONE);
		} else {
			application.setDisableRepalyFeed(false);
			comment.setVisibility(View.VISIBLE);
			// 判断回复
			if (replie.getData().isEmpty()) {
				if (!replyChains.isEmpty()) {
					replyChains.clear();
				}
				fulshView();
				xlistview.setPullLoadEnable(false);
				isComment.setVisibility(View.VISIBLE);
			} else {
				isComment.setVisibility(View.GONE);
				// 获取cursor
				int nextCursor = replie.getNextCursor();
				// Example with count 20: a final page of 7 replies turns the footer off entirely,
				// while a final page of 20 keeps it with the no-more-data text. Any other cursor
				// is saved for onLoadMore.
				if (nextCursor == -1) {
					if (replie.getData().size() < count) {
						xlistview.setPullLoadEnable(false);
					} else {
						xlistview.setPullLoadEnable(true);
						xlistview.setFooterText("没有更多数据");
					}
				} else {
					xlistview.setPullLoadEnable(true);
					cursor = nextCursor;
				}
				if (!replyChains.isEmpty()) {
					replyChains.clear();
				}
				// The contents are replaced in place; the adapter reads this same list on every
				// call.
				replyChains.addAll(replie.getData());
				fulshView();
			}
		}

	}
	private void flushIndexCollect() {
		// Only liked values 0 and 1 change the icon; any other value leaves the icon unchanged.
		switch (schoolNewsInfoData.getLiked()) {
		case 0:
			ivCollect
			.setBackgroundResource(R.drawable.school_news_details_common_bottom_column_collect_normal);
			break;
		case 1:
			ivCollect
			.setBackgroundResource(R.drawable.school_news_details_common_bottom_column_collect_press);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新回复列表
	 */
	private void flushReplyData() {
		// A refresh rebuilds replyChains from the new first page and applies the same footer rules
		// as loadTopView. A load-more page is appended instead, and the cursor advances only while
		// nextCursor is not -1.
		if (isTopFlush) {
			replyChains.clear();
			SchoolNewsInfoRepliesData replie = schoolNewsInfoData.getReplies();
			int nextCursor = replie.getNextCursor();
			if (replie.getData().isEmpty()) {
				xlistview.setPullLoadEnable(false);
				isComment.setVisibility(View.VISIBLE);
			} else {
				replyChains.addAll(replie.getData());
				isComment.setVisibility(View.GONE);
				if (nextCursor == -1) {
					if (replyChains.size() < count) {
						xlistview.setPullLoadEnable(false);
					} else {
						xlistview.setPullLoadEnable(true);
						xlistview.setFooterText("没有更多数据");
					}
				} else {
					xlistview.setPullLoadEnable(true);
					cursor = nextCursor;
				}
				fulshView();
			}
		} else {
			SchoolNewsInfoRepliesData replie = schoolNewsInfoData.getReplies();
			int nextCursor = replie.getNextCursor();
			// On the last page the footer stays enabled and shows the no-more-data text instead of
			// being hidden.
			if (nextCursor == -1) {
				xlistview.setPullLoadEnable(true);
				xlistview.setFooterText("没有更多数据");
			} else {
				cursor = nextCursor;
			}

			replyChains.addAll(replie.getData());
			fulshView();
		}
	}

	/**
	 * 请求头部数据
	 */
	@Override
	public void requestData(Context context, String[] key, String[] value) {
		// A pull refresh shows only the list's own indicator. Any other info request shows a modal
		// dialog, which the handler dismisses on every outcome.
		if (!isTopFlush) {
			// 加载动画
			showLoadingDialog = Utils
					.showLoadingDialog(this);
		}
		String url = "http://api.school-feed.example/feed/feed-info";
		boolean isGet = true;
		// The handler tells responses apart only by comparing the address with fixed strings, so
		// this address must match its counterpart there exactly. The same holds for every request
		// below.
		NetUtils.getData(context, mHttpHandler, url, key, value, isGet);
	}

	/**
	 * 请求回复数据
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public void requestDataReply(Context context, String[] key, String[] value) {
		// Reply pages load without a dialog, since the list footer shows their progress.
		String url = "http://api.school-feed.example/feed/vote-replies";
		boolean isGet = true;
		NetUtils.getData(context, mHttpHandler, url, key, value, isGet);
	}

	/**
	 * 删除评论
	 * 
	 * @param reply_id
	 */
	public void requestDeleteRelplay(int reply_id) {
		
		String[] key;
		String[] value;
		if (isPush) {
			key = new String[] { "category", "feed_id", "reply_id", "from" };
			value = new String[] { category + "", feed_id + "", reply_id + "","push" };
		} else {
			key = new String[] { "category", "feed_id", "reply_id" };
			value = new String[] { category + "", feed_id + "", reply_id + "" };
		}
		// Sent as POST because isGet is false. On success the handler refreshes the whole list, so
		// the deleted reply drops out of the reloaded data.
		String url = "http://api.school-feed.example/feed/delete-feed-reply";
		boolean isGet = false;
		NetUtils.getData(this, mHttpHandler, url, key, value, isGet);
	}

	/**
	 * 提交数据
	 * 
	 * @param option
	 */
	public void requestDataSubmit(String option) {
		// 加载动画
		showLoadingDialog = Utils
				.showLoadingDialog(this);
		String[] key;
		String[] value;
		if (isPush) {
			key = new String[] { "category", "feed_id", "options","from" };
			value = new String[] { category + "", feed_id + "", option,"push" };
		} else {
			key = new String[] { "category", "feed_id", "options" };
			value = new String[] { category + "", feed_id + "", option };			
		}
		String url = "http://api.school-feed.example/feed/submit-vote";
		boolean isGet = false;
		NetUtils.getData(this, mHttpHandler, url, key, value, isGet);
	}

	/**
	 * 收藏数据
	 * 
	 * @param chain_id
	 * @param reply_id
	 */
	public void requestDataCollect(String chain_id, String reply_id) {
		String url = "http://api.school-feed.example/feed/favorite";
		boolean isGet = false;
		// If either id is empty, only the post is favorited. Otherwise the chain id and reply id
		// are added, and a single reply is favorited.
		if ("".equals(chain_id) || "".equals(reply_id)) {
			// 所需参数
			String[] key;
			String[] value;
			if (isPush) {
				key = new String[] { "category", "feed_id", "from" };
				value = new String[] { category + "", feed_id + "", "push" };
			} else {
				key = new String[] { "category", "feed_id" };
				value = new String[] { category + "", feed_id + "" };
			}
			NetUtils.getData(this, mHttpHandler, url, key, value, isGet);
		} else {
			String[] key;
			String[] value;
			if (isPush) {
				key = new String[] { "category", "feed_id", "chain_id", "reply_id","from" };
				value = new String[] { category + "", feed_id + "", chain_id, reply_id, "push" };
			} else {
				key = new String[] { "category", "feed_id", "chain_id", "reply_id" };
				value = new String[] { category + "", feed_id + "", chain_id, reply_id };
			}
			NetUtils.getData(this, mHttpHandler, url, key, value, isGet);
		}
	}

	/**
	 * 取消收藏
	 * 
	 * @param id
	 */
	public void requestDataCollectCancel(String id) {
		// Cancelling needs only the favorite id returned earlier by the favorite response.
		String[] keys;
		String[] values;
		if (isPush) {
			keys = new String[] { "id", "from" };
			values = new String[] { id, "push" };
		} else {
			keys = new String[] { "id" };
			values = new String[] { id };
		}
		String url = "http://api.school-feed.example/feed/cancel-favorite";
		boolean isGet = false;
		NetUtils.getData(SchoolNewsVoteDetailActivity.this, mHttpHandler, url, keys, values,
				isGet);
	}

	/**
	 * 声明Handler
	 */
	private Handler mHttpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed first, whatever the outcome.
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
			}
			switch (msg.what) {
			// What 200 marks a successful request. Here msg.obj holds the request address, and
			// each branch below compares it in turn; at most one of them matches.
			case 200:
				// 成功，获取请求地址
				String url = (String) msg.obj;
				// 获取返回的数据
				String webContent = NetUtils.getWebContent(msg);
				// 投票请求
				if (url.equals("http://api.school-feed.example/feed/feed-info")) {
					SchoolNewsVoteBean infoBean = GsonHelper.json2Bean(
							webContent, SchoolNewsVoteBean.class);
					int code = infoBean.getCode();
					// Code 0 replaces the options and post data, saves them to the cache and
					// redraws the header. Any other code hides the main view behind the error view
					// and shows the server's description.
					if (code == 0) {
						schoolNewsVoteoptions = infoBean.getData().getOptions();
						schoolNewsInfoData = infoBean.getData();
						// 存储数据
						ReadCacheUtils.saveCache(SchoolNewsVoteDetailActivity.this,feed_id + "," + category, schoolNewsInfoData);
						loadTopView();
					} else {
						rlAll.setVisibility(View.GONE);
						error.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(),
								infoBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
				}
				// 回复数据
				if (url.equals("http://api.school-feed.example/feed/vote-replies")) {
					SchoolNewsInfoReplyBean replyInfoBean = GsonHelper.json2Bean(
							webContent, SchoolNewsInfoReplyBean.class);
					int code = replyInfoBean.getCode();
					if (code == 0) {
						// The new page is stored on the post before flushReplyData, which reads it
						// back from there and replaces or appends according to isTopFlush.
						schoolNewsInfoData.setReplies(replyInfoBean.getData());
						flushReplyData();
					} else {
						Toast.makeText(getApplicationContext(),
								replyInfoBean.getDesc(), Toast.LENGTH_SHORT)
								.show();
					}
				}

				// 提交投票
				if (url.equals("http://api.school-feed.example/feed/submit-vote")) {
					BaseBean infoBean = GsonHelper.json2Bean(
							webContent, BaseBean.class);
					int code = infoBean.getCode();
					// On success the result screen opens and this screen finishes. The caller gets
					// showState true and the count raised by one locally, for example 12 becomes
					// 13, with no refetch.
					if (code == 0) {
						Intent intent = new Intent(getApplicationContext(),
								SchoolNewsVoteResultActivity.class);
						intent.putExtra("feed_id", feed_id);
						intent.putExtra("category", category);
						SchoolNewsVoteDetailActivity.this.startActivity(intent);
						// 返回参与状态和人数
						Intent resultIntent = new Intent();
						resultIntent.putExtra("showState", true);
						resultIntent.putExtra("showCount", schoolNewsInfoData.getSubmitSum()+1);
						setResult(SchoolNewsCommonParams.RESPONSE_FINISH_FLAG, resultIntent);
						finish();
					} else {
						Toast.makeText(getApplicationContext(),
								infoBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
				}
				// 收藏
				if (url.equals("http://api.school-feed.example/feed/favorite")) {
					SchoolNewsCollectBean infoBean = GsonHelper
							.json2Bean(webContent, SchoolNewsCollectBean.class);
					int code = infoBean.getCode();
					if (code == 0) {
						if (isIndexCollect) {
							schoolNewsInfoData.setLiked(1);
							// The response data is the new favorite's id; it is kept as favId so a
							// later cancel can send it.
							schoolNewsInfoData.setFavId(infoBean.getData());
							flushIndexCollect();
						} else {
							replie.setLiked(1);
							replie.setFavId(infoBean.getData());
						}
						IToastUtils.toast(getApplicationContext(),"收藏成功，请至<我的收藏>中查看！");
					} else {
						Toast.makeText(getApplicationContext(),
								"收藏失败，请稍后重试！", Toast.LENGTH_SHORT).show();

					}
				}
				// 取消收藏
				if (url.equals("http://api.school-feed.example/feed/cancel-favorite")) {
					SchoolNewsCollectBean infoBean = GsonHelper
							.json2Bean(webContent, SchoolNewsCollectBean.class);
					int code = infoBean.getCode();
					if (code == 0) {
						// Cancelling resets liked to 0 but keeps the old favId, which the next
						// favorite overwrites.
						if (isIndexCollect) {
							schoolNewsInfoData.setLiked(0);
							flushIndexCollect();
						} else {
							replie.setLiked(0);
						}
						IToastUtils.toast(getApplicationContext(),"取消收藏成功");
					} else {
						Toast.makeText(getApplicationContext(),
								"取消收藏失败！请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
				// 删除评论
				if (url.equals("http://api.school-feed.example/feed/delete-feed-reply")) {
					BaseBean infoBean = GsonHelper.json2Bean(
							webContent, BaseBean.class);
					int code = infoBean.getCode();
					if (code == 0) {
						xlistview.startRefresh();
						Toast.makeText(getApplicationContext(),
								"删除回复成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								"删除回复失败！请稍后重试", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			// Any other what code is a failed request. A failed favorite or delete returns right
			// after its toast. A failed info request also swaps in the error view before the
			// generic failure toast.
			default:
				String urlInfomation = (String) msg.obj;
				if (urlInfomation.equals("http://api.school-feed.example/feed/favorite")) {
					IToastUtils.toast(getApplicationContext(),"收藏失败，请稍后重试！");
					return;
				}
				if (urlInfomation.equals("http://api.school-feed.example/feed/delete-feed-reply")) {
					IToastUtils.toast(getApplicationContext(),"删除失败，请稍后重试！");
					return;
				}
				if (urlInfomation.equals("http://api.school-feed.example/feed/feed-info")) {
					rlAll.setVisibility(View.GONE);
					error.setVisibility(View.VISIBLE);
				}
				Toast.makeText(getApplicationContext(),
						R.string.request_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			// Both list indicators stop after every response that reaches here, whether refresh or
			// load more started it.
			xlistview.stopRefresh();
			xlistview.stopLoadMore();
		}
	};

	/**
	 * 返回ListView头部数据源适配器
	 * 
	 */
	private class CustomHeaderAdapter extends BaseAdapter {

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

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SchoolNewsVoteOption schoolNewsVoteOption = schoolNewsVoteoptions
					.get(position);
			// 赋值
			LayoutInflater inflater = LayoutInflater.from(SchoolNewsVoteDetailActivity.this);
			View inflate = inflater
					.inflate(
							R.layout.school_news_details_questionnaire_main_option,
							null, false);
			LinearLayout llall = (LinearLayout) inflate
					.findViewById(R.id.school_news_details_vote_main_adapter_item_ll_all);
			RadioButton rb = (RadioButton) inflate.findViewById(R.id.rb);
			ProgressView progress = (ProgressView) inflate
					.findViewById(R.id.school_news_details_vote_main_adapter_item_header_progressbar);
			ImageView acted = (ImageView) inflate
					.findViewById(R.id.school_news_details_vote_main_adapter_item_header_iv_acted);
			CheckBox cb = (CheckBox) inflate.findViewById(R.id.cb);
			TextView answeri = (TextView) inflate
					.findViewById(R.id.school_news_details_vote_main_adapter_item_header_tv_answeri);
			//加载图片 判断是否有图片
			ImageView iv_show = (ImageView) inflate.findViewById(R.id.iv_show);
			ArrayList<MessageNFile> files = schoolNewsVoteOption.getFiles();
			// Only the first attached file is shown as the option's picture; with no files the
			// image is hidden. files itself must not be null.
			if(!files.isEmpty()){
				iv_show.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						files.get(0).getUrl(), iv_show, ImageLoadHelp.schoolNewsVoteOption());
			}else{
				iv_show.setVisibility(View.GONE);
			}
			
			
			// 更改LinearLayout的默认背景
			if (schoolNewsVoteOption.getActed() == 1) {
				llall.setBackgroundColor(Color.parseColor("#55FCF5EF"));
				acted.setVisibility(View.VISIBLE);
			} else {
				llall.setBackgroundColor(Color.TRANSPARENT);
				acted.setVisibility(View.INVISIBLE);
			}
			// 业务逻辑：1 单选，2 多选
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
			// 终态参数校验
			finishFlag(position, schoolNewsVoteOption, rb, progress, cb,
					answeri);
			// 点击事件监听
			View.OnClickListener onclick = new View.OnClickListener() {

				@SuppressLint("ResourceAsColor")
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					//网络图片监听
					case R.id.iv_show:
						Intent intent = new Intent(getApplicationContext(),ImagePreviewActivity.class);
						intent.putExtra("url", schoolNewsVoteOption.getFiles().get(0).getUrl());
						startActivity(intent);
						break;
					// For type 2 a tap toggles that option's checkbox flag. For type 1 it sets the
					// radio flag on the tapped option and clears it on every other, so at most one
					// is true. notifyDataSetChanged then redraws all rows from those flags.
					case R.id.school_news_details_vote_main_adapter_item_ll_all:
						if (schoolNewsInfoData.getType() == 2) {
							if (schoolNewsVoteoptions.get(position)
									.getIsCheckBox()) {
								schoolNewsVoteoptions.get(position)
										.setIsCheckBox(false);
							} else {
								schoolNewsVoteoptions.get(position)
										.setIsCheckBox(true);
							}
						} else if (schoolNewsInfoData.getType() == 1) {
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
					default:
						break;
					}
					notifyDataSetChanged();
				}

			};
			// The controls mirror the flags on every bind; only the row and image taps above
			// change those flags.
			rb.setChecked(schoolNewsVoteOption.getIsRadioButton());
			cb.setChecked(schoolNewsVoteOption.getIsCheckBox());
			llall.setOnClickListener(onclick);
		    iv_show.setOnClickListener(onclick);
			return inflate;
		}

		/**
		 * 终态标志符
		 * 
		 * @param position
		 * @param schoolNewsVoteOption
		 * @param rb
		 * @param progress
		 * @param cb
		 * @param answeri
		 */
		private void finishFlag(int position,
				SchoolNewsVoteOption schoolNewsVoteOption, RadioButton rb,
				ProgressView progress, CheckBox cb, TextView answeri) {
			// An open vote shows plain text with no bar. An ended vote with open results numbers
			// the text and draws a bar from the option's ratio, colored by position; with closed
			// results it hides the result area. After voting, the text is numbered and the bar
			// appears only if results are open. Example: position 0 with content A gives "1、A".
			String content = schoolNewsVoteOption.getContent();
			switch (schoolNewsInfoData.getActed()) {
			case 0:
				switch (schoolNewsInfoData.getExpired()) {
				case 0:
					progress.setVisibility(View.GONE);
					if (content != null) {
						answeri.setText(content);
					} else {
						answeri.setText("");
					}
					break;
				case 1:
					rb.setVisibility(View.GONE);
					cb.setVisibility(View.GONE);
					switch (schoolNewsInfoData.getOpen()) {
					case 0:
						ll_result.setVisibility(View.GONE);
						break;
					case 1:
						if (content != null) {
							answeri.setText((position + 1) + "、" + content);
						} else {
							answeri.setText((position + 1) + "、");
						}
						progress.setVisibility(View.VISIBLE);
						progress.setParams(schoolNewsVoteOption.getRatio(),
								SchoolNewsVoteColor.getColor((position)));
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			case 1:
				switch (schoolNewsInfoData.getExpired()) {
				case 0:
				case 1:
					rb.setVisibility(View.GONE);
					cb.setVisibility(View.GONE);
					if (content != null) {
						answeri.setText((position + 1) + "、" + content);
					} else {
						answeri.setText((position + 1) + "、");
					}
					switch (schoolNewsInfoData.getOpen()) {
					case 0:
						progress.setVisibility(View.GONE);
						break;
					case 1:
						progress.setVisibility(View.VISIBLE);
						progress.setParams(schoolNewsVoteOption.getRatio(),
								SchoolNewsVoteColor.getColor((position)));
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 重写了onBackPressed方法，返回时带回参与状态
	 */
	@Override
	public void onBackPressed() {
		// Builds the same result as the back button's non-push path, so the caller always gets the
		// state and count back.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("showState", false);
		if (schoolNewsInfoData != null) {
			resultIntent.putExtra("showCount", schoolNewsInfoData.getSubmitSum());
		} else {
			resultIntent.putExtra("showCount", 0);
		}
		setResult(SchoolNewsCommonParams.RESPONSE_FINISH_FLAG, resultIntent);
		finish();
		super.onBackPressed();
	}

	/**
	 * 回复列表项控件
	 * 
	 */
	class ViewHolder {
		/**
		 * Holds the child views of one reply row; it is stored as the row's tag so a recycled view
		 * skips the lookups.
		 */
		ImageView ivIcon;
		TextView tvTeacherName;
		TextView tvDate;
		LinearLayout iconName;
		TextView tvReplayOtherContent;
		TextView tvReplayOtherName;
		TextView tvReplayContent;
		LinearLayout llAll;
		ImageView ivCommentIcon;
	}

	/**
	 * One row per reply chain. A chain of exactly two replies shows index 1 as the main entry and
	 * index 0 as the quoted reply it answers. Any other non-empty size shows only index 0, and an
	 * empty chain leaves the recycled row as it was.
	 */
	private class SchoolNewsVoteAdaper extends BaseAdapter {

		@Override
		public int getCount() {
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
			// 赋值
			SchoolNewsInfoDataPostReplyChain replyChain = replyChains
					.get(position);
			// 获取数据源
			final List<SchoolNewsFeedReply> replies = replyChain.getReplies();
			ViewHolder holder = null;
			// Rows are recycled, so each branch below resets clickability, listeners, gravity and
			// background; otherwise another row's state would carry over.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SchoolNewsVoteDetailActivity.this)
						.inflate(
								R.layout.school_news_details_information_main_adapter_item,
								null);
				// 创建控件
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
				// 为listView打标签，相当于集装箱
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 判断集装箱是否为空
			if (!replies.isEmpty()) {
				// 回复只有两条（最新反馈、回复）
				if (replies.size() == 2) {
					// 全体回复可见
					holder.llAll
							.setVisibility(View.VISIBLE);
					// 回复内容可见
					holder.tvReplayContent
							.setVisibility(View.VISIBLE);
					final SchoolNewsFeedReply schoolNewsFeedReply = replies
							.get(0);
					final SchoolNewsFeedReply schoolNewsFeedReplyo = replies
							.get(1);
					UserBean user = schoolNewsFeedReplyo.getUser();
					if(user != null){
						// 图像
						String avatar = user.getAvatar();
						ImageLoader.getInstance().displayImage(avatar,
								holder.ivIcon, ImageLoadHelp.squareImageOption());
						// 姓名
						String name;
						// 判断是否是自己的回复
						if (uid == schoolNewsFeedReplyo.getUser().getUid()) {
							holder.iconName.setClickable(false);
							name = user.getName();
							holder.tvTeacherName.setText(name);
						} else {
							holder.iconName.setClickable(true);
							holder.iconName
									.setOnClickListener(new layoutClickListener(
											schoolNewsFeedReplyo));
							name = schoolNewsFeedReplyo.getUser().getName();
							holder.tvTeacherName.setText(name);
						}
					} else {
						showNoReplier(holder);
					}
					// 时间
					int createTime = schoolNewsFeedReplyo.getTime();
					String creatTiem = DateUtils
							.getClassInfoFormatTime(createTime);
					holder.tvDate.setText(creatTiem);

					// 回复主人姓名
					String otherName;
					// 判断是否自己回复的评论
					if (schoolNewsFeedReply.getUser() == null || uid == schoolNewsFeedReply.getUser().getUid()) {
						holder.tvTeacherName.setClickable(false);
						holder.tvReplayOtherName.setOnClickListener(null);
						holder.tvReplayOtherName.setClickable(false);
						otherName = schoolNewsFeedReply.getUser() != null ? schoolNewsFeedReply.getUser().getName() : "";
						holder.tvReplayOtherName.setText(otherName);
					} else {
						holder.tvReplayOtherName.setClickable(true);
						holder.tvReplayOtherName
								.setOnClickListener(new layoutClickListener(
										schoolNewsFeedReply));
						otherName = schoolNewsFeedReply.getUser().getName();
						holder.tvReplayOtherName.setText(otherName);
					}
					// 回复主人回复的内容
					holder.tvReplayOtherContent.setText(schoolNewsFeedReply
							.getContent());
					// 回复主人回复的内容，设置超链接
					SpannableUtils.getInstance().setSpan(
							SchoolNewsVoteDetailActivity.this, holder.tvReplayOtherContent);
					// 回复主人的回复长按
					holder.tvReplayOtherContent
							.setOnLongClickListener(new otherContentLongClick(holder.tvReplayOtherContent));
					// 回复内容
					holder.tvReplayContent.setText(schoolNewsFeedReplyo
							.getContent());
					// 回复内容，设置超链接
					SpannableUtils.getInstance().setSpan(
							SchoolNewsVoteDetailActivity.this, holder.tvReplayContent);
					holder.tvReplayContent
							.setOnLongClickListener(new replayContentLongClick(holder.tvReplayContent));
					// 判断内容是否删除
					if (schoolNewsFeedReplyo.getStatus() == 1) {
						// 变灰色，无法点击，内容居中
						holder.tvReplayContent.setGravity(Gravity.CENTER);
						holder.ivCommentIcon.setVisibility(View.INVISIBLE);
						holder.tvReplayContent
								.setBackgroundResource(R.drawable.school_news_xxxq_main_adapter_item_comment_delete_bg);
						convertView.setClickable(false);
					} else {
						// 清除必要属性
						holder.tvReplayContent.setGravity(Gravity.LEFT);
						holder.ivCommentIcon.setVisibility(View.VISIBLE);
						holder.tvReplayContent.setBackgroundResource(0);
						// 监听内容点击
						convertView.setClickable(true);
						convertView
								.setOnClickListener(new CommentonOnClickListener(
										replies));
					}

				} else {
					// 回复只用一条（最新反馈）
					// 全体回复不可见
					holder.llAll.setVisibility(View.GONE);
					// 加载数据
					final SchoolNewsFeedReply schoolNewsFeedReplyo = replies
							.get(0);
					// Same author handling as the two-reply case, applied to the only reply in the
					// chain.
					UserBean user = schoolNewsFeedReplyo.getUser();
					if(user != null){
						//图像
						String avatar = schoolNewsFeedReplyo.getUser()
								.getAvatar();
						ImageLoader.getInstance().displayImage(avatar,
								holder.ivIcon, ImageLoadHelp.squareImageOption());
						// 姓名
						String name;
						// 判断是否是自己的回复
						if (uid == schoolNewsFeedReplyo.getUser().getUid()) {
							holder.iconName.setClickable(false);
							name = schoolNewsFeedReplyo.getUser().getName();
							holder.tvTeacherName.setText(name);
						} else {
							holder.iconName.setClickable(true);
							name = schoolNewsFeedReplyo.getUser().getName();
							holder.tvTeacherName.setText(name);
							holder.iconName
									.setOnClickListener(new layoutClickListener(
											schoolNewsFeedReplyo));
						}
					} else {
						showNoReplier(holder);
					}
					// 时间
					int createTime = schoolNewsFeedReplyo.getTime();
					String creatTiem = DateUtils
							.getClassInfoFormatTime(createTime);
					holder.tvDate.setText(creatTiem);
					// 回复内容
					holder.tvReplayContent.setText(schoolNewsFeedReplyo
							.getContent());
					// 回复内容，设置超链接
					SpannableUtils.getInstance().setSpan(
							SchoolNewsVoteDetailActivity.this, holder.tvReplayContent);
					holder.tvReplayContent
							.setOnLongClickListener(new replayContentLongClick(holder.tvReplayContent));
					// 判断内容是否删除
					if (schoolNewsFeedReplyo.getStatus() == 1) {
						// 变灰色，无法点击，文字居中
						holder.tvReplayContent.setGravity(Gravity.CENTER);
						holder.ivCommentIcon.setVisibility(View.INVISIBLE);
						holder.tvReplayContent
								.setBackgroundResource(R.drawable.school_news_xxxq_main_adapter_item_comment_delete_bg);
						convertView.setClickable(false);
					} else {
						// 清除必要属性
						holder.tvReplayContent.setGravity(Gravity.LEFT);
						holder.ivCommentIcon.setVisibility(View.VISIBLE);
						holder.tvReplayContent.setBackgroundResource(0);
						// 监听内容点击
						convertView.setClickable(true);
						convertView
								.setOnClickListener(new CommentonOnClickListener(
										replies));
					}

				}
			}
			return convertView;
		}

		/** A reply without a user: no avatar, no name, and the header row opens nothing. */
		private void showNoReplier(ViewHolder holder) {
			// Clears the avatar and name a recycled row may still hold, and removes its header
			// listener.
			ImageLoader.getInstance().displayImage(null,
					holder.ivIcon, ImageLoadHelp.squareImageOption());
			holder.tvTeacherName.setText("");
			holder.iconName.setOnClickListener(null);
			holder.iconName.setClickable(false);
		}
	}

	/**
	 * 头像，姓名点击监听
	 * 
	 */
	private class layoutClickListener implements
			android.view.View.OnClickListener {

		/**
		 * The reply whose author a tap on the header or quoted name opens a chat with.
		 */
		SchoolNewsFeedReply schoolNewsFeedReply;

		public layoutClickListener(SchoolNewsFeedReply schoolNewsFeedReply) {
			this.schoolNewsFeedReply = schoolNewsFeedReply;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.school_news_xxxq_main_adapter_item_linearlayout:
			case R.id.school_news_xxxq_main_reply_tv_other_name:
				// Opens the chat when the post has no author, or when this reply's author is not
				// the logged-in user; the push flag is passed along.
				if (schoolNewsInfoData.getUser() == null || uid != schoolNewsFeedReply
						.getUser().getUid()) {
					// 跳转到私信界面
					Intent intent = new Intent(getApplicationContext(),
							ChatMsgActivity.class);
					intent.putExtra("bean", schoolNewsFeedReply.getUser());
					intent.putExtra("isPush", isPush);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 回复内容点击监听
	 * 
	 * 
	 */
	private class CommentonOnClickListener implements View.OnClickListener,ISchoolNewsBottom {
		/**
		 * The chain's replies, shared with the adapter row that created this listener.
		 */
		private List<SchoolNewsFeedReply> replies;
		/**
		 * Both are filled on each click from the reply that owns the menu. If that reply has no
		 * user they keep the previous click's values, or null on the first click.
		 */
		private Boolean status;
		private Boolean isPrivateInfo;


		public CommentonOnClickListener(List<SchoolNewsFeedReply> replies) {
			this.replies = replies;
		}

		@Override
		public void onClick(View v) {
			// 判断是否是自己评论
			if (replies.size() > 1) {
				UserBean user = replies.get(1).getUser();
				if(user != null){
					long uid2 = replies.get(1).getUser().getUid();
					status = replies.get(1).getStatus() == 1;
					isPrivateInfo = uid2 == uid;
				}
			} else {
				UserBean user = replies.get(0).getUser();
				if(user != null){
					long uid2 = replies.get(0).getUser().getUid();
					status = replies.get(0).getStatus() == 1;
					isPrivateInfo = uid2 == uid;
				}
			}

			// 点击评论，弹出popupwindow
			switch (replies.get(replies.size() - 1).getLiked()) {
			case 0:
				SchoolNewsBottomWindowNew bottomWindow = new SchoolNewsBottomWindowNew(
						status, isPrivateInfo, false, SchoolNewsVoteDetailActivity.this,
						this);
				bottomWindow.showCustomDialog();
				break;
			case 1:
				SchoolNewsBottomWindowNew bottomWindow1 = new SchoolNewsBottomWindowNew(
						status, isPrivateInfo, true, SchoolNewsVoteDetailActivity.this,
						this);
				bottomWindow1.showCustomDialog();
				break;
			default:
				break;
			}

		}

		@Override
		public void onPicSelected(SchoolNewsBottomWindowNew.SelctType typeComment, Boolean isCollect) {
			// Handles the menu choice. Comment, share and delete act on index 1 when the chain has
			// two replies and on index 0 otherwise, while collect and private letter use the last
			// reply.
			switch (typeComment) {
			// 评论
			case type_comment:
				if (replies.size() == 2) {
					skipToCommentActivity(replies.get(1).getChainId() + "",
							replies.get(1).getId() + "");
				} else {
					skipToCommentActivity(replies.get(0).getChainId() + "",
							replies.get(0).getId() + ""
					);
				}

				break;
			// 收藏
			case type_collect:
				// Marks this as a reply-level favorite and stores the reply in the field, so the
				// favorite handlers update this reply and not the post.
				isIndexCollect = false;
				replie = replies.get(replies.size() - 1);
				if (!isCollect) {
					requestDataCollect(replie.getChainId() + "", replie.getId() + "");
				} else {
					requestDataCollectCancel(replie.getFavId() + "");
				}
				break;
			// 分享
			case type_share:
				if (replies.size() == 2) {
					// Share text combines the logged-in user's name with the chosen reply's
					// content before opening the SMS composer.
					SchoolNewsVoteDetailActivity.this.ShareSmsInfo(ShareInfoUtils
							.getShareInfo(application.getLogonBean().getData()
									.getUser().getName(), replies.get(1)
									.getContent()));
				} else {
					SchoolNewsVoteDetailActivity.this.ShareSmsInfo(ShareInfoUtils
							.getShareInfo(application.getLogonBean().getData()
									.getUser().getName(), replies.get(0)
									.getContent()));
				}
				break;
			// 删除
			case type_delete:
				if (replies.size() == 2) {
					requestDeleteRelplay(replies.get(1).getId());
				} else {
					requestDeleteRelplay(replies.get(0).getId());
				}
				break;
			// 私信
			case type_privateLetter:
				// 跳转到私信界面
				Intent intent = new Intent(getApplicationContext(),
						ChatMsgActivity.class);
				intent.putExtra("bean", replies.get(replies.size() - 1).getUser());
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 被回复内容长按监听
	 *
	 */
	@SuppressWarnings("deprecation")
	class otherContentLongClick implements View.OnLongClickListener,SchoolCopyMessageInfoListener {
		private TextView tvReplayOtherContent;

		public otherContentLongClick(TextView tvReplayOtherContent) {
			this.tvReplayOtherContent = tvReplayOtherContent;
		}

		@Override
		public boolean onLongClick(View v) {
			// Highlights the text, vibrates for 100 ms and opens the copy popup above it. Example
			// at density 2 with a 60 px view: x offset -20, y offset -(60 + 90) = -150.
			tvReplayOtherContent.setBackgroundColor(Color.parseColor("#aaaaaa"));
			// 震动效果
			Vibrator vib = (Vibrator) SchoolNewsVoteDetailActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(100);
			// 位置调整
			Float left  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, SchoolNewsVoteDetailActivity.this.getResources().getDisplayMetrics());
			SchoolCopyMessageInfoWindow messageWindow = new SchoolCopyMessageInfoWindow(SchoolNewsVoteDetailActivity.this, 1, tvReplayOtherContent);
			Float width  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, SchoolNewsVoteDetailActivity.this.getResources().getDisplayMetrics());
			messageWindow.initViews();
			messageWindow.pop.showAsDropDown(tvReplayOtherContent, -left.intValue(), - tvReplayOtherContent.getHeight() - width.intValue());
			messageWindow.setiMessageListener(this);
			// Returning false leaves the long press unconsumed for any other handling of the view.
			return false;
		}

		@Override
		public void onBtnSelected(SchoolCopyMessageInfoWindow.IMessageType iMessageType) {
			switch(iMessageType){
			case type_collection:
				ClipboardManager clip = (ClipboardManager) SchoolNewsVoteDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
				// The trimmed text is copied and the highlight cleared only on the copy choice;
				// other choices leave the highlight in place.
				clip.setText(tvReplayOtherContent.getText().toString().trim());
				tvReplayOtherContent.setBackgroundColor(Color.parseColor("#00000000"));
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 自己评论长按监听
	 *
	 */
	@SuppressWarnings("deprecation")
	class replayContentLongClick implements View.OnLongClickListener,SchoolCopyMessageInfoListener {
		private TextView tvReplayContent;

		public replayContentLongClick(TextView tvReplayContent) {
			this.tvReplayContent = tvReplayContent;
		}

		@Override
		public boolean onLongClick(View v) {
			// Same highlight, vibration, popup placement and copy handling as
			// otherContentLongClick, applied to the main reply text.
			tvReplayContent.setBackgroundColor(Color.parseColor("#aaaaaa"));
			// 震动效果
			Vibrator vib = (Vibrator) SchoolNewsVoteDetailActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(100);
			// 位置调整
			Float left  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, SchoolNewsVoteDetailActivity.this.getResources().getDisplayMetrics());
			SchoolCopyMessageInfoWindow messageWindow = new SchoolCopyMessageInfoWindow(SchoolNewsVoteDetailActivity.this, 1, tvReplayContent);
			Float width  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, SchoolNewsVoteDetailActivity.this.getResources().getDisplayMetrics());
			messageWindow.initViews();
			messageWindow.pop.showAsDropDown(tvReplayContent, -left.intValue(), - tvReplayContent.getHeight() - width.intValue());
			messageWindow.setiMessageListener(this);
			return false;
		}
		@Override
		public void onBtnSelected(SchoolCopyMessageInfoWindow.IMessageType iMessageType) {
			switch(iMessageType){
			case type_collection:
				ClipboardManager clip = (ClipboardManager) SchoolNewsVoteDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(tvReplayContent.getText().toString().trim());
				tvReplayContent.setBackgroundColor(Color.parseColor("#00000000"));
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 被回复内容长按监听（弹出消息菜单）
	 *
	 */
	@SuppressWarnings("deprecation")
	class replayOtherContentLongClick implements View.OnLongClickListener,IMessageInfoListener {
		private TextView tvReplayOtherContent;

		public replayOtherContentLongClick(TextView tvReplayOtherContent) {
			this.tvReplayOtherContent = tvReplayOtherContent;
		}

		@Override
		public boolean onLongClick(View v) {
			// 震动效果
			Vibrator vib = (Vibrator) SchoolNewsVoteDetailActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
			// Unlike the two listeners above, this one sets no highlight and opens the message
			// menu popup, placed with the same offsets.
			vib.vibrate(100);
			// 位置调整
			Float left  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, SchoolNewsVoteDetailActivity.this.getResources().getDisplayMetrics());
			MessageInfoWindowNew messageWindow = new MessageInfoWindowNew(SchoolNewsVoteDetailActivity.this, true, 1);
			Float width  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, SchoolNewsVoteDetailActivity.this.getResources().getDisplayMetrics());
			messageWindow.initPopView();
			messageWindow.pop.showAsDropDown(tvReplayOtherContent, -left.intValue(), - tvReplayOtherContent.getHeight() - width.intValue());
			messageWindow.setiMessageListener(this);
			return false;
		}

		@SuppressLint("NewApi")
		@Override
		public void onBtnSelected(MessageInfoWindowNew.IMessageType iMessageType) {
			switch(iMessageType){
			// The type_delete choice here copies the trimmed text to the clipboard.
			case type_delete:
				// 复制内容
				ClipboardManager clip = (ClipboardManager) SchoolNewsVoteDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(tvReplayOtherContent.getText().toString().trim());
				break;
			default:
				break;
			}
		}
	}

}
