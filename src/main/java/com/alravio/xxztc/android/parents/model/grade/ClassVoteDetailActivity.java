/*
 * Shows a single class vote with its header (author, title, options, results) above a
 * pull-to-refresh list of reply chains, plus a comment bar at the bottom. onCreate builds the
 * views, then initData shows any cached copy of the vote at once and requests a fresh one. Every
 * network result comes back to mHttpHandler, which picks a branch by request URL, updates
 * schoolNewsInfoData, schoolNewsVoteoptions or replyChains, and redraws through loadTopView or
 * flushReplyData. The list click handlers store the tapped chain in replies and the reply target
 * in replie. Later dialogs, popups and the send button read those fields, with mVoteReply choosing
 * between a top-level comment and a reply.
 */
package com.alravio.xxztc.android.parents.model.grade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.alravio.xxztc.android.parents.custom.popview.SchoolCollectionMessageInfoWindow;
import com.alravio.xxztc.android.parents.custom.popview.SchoolInfoMessageInfoWindow;
import com.alravio.xxztc.android.parents.custom.progressview.ProgressView;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView.IXListViewListener;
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
import com.alravio.xxztc.android.parents.model.interfaces.ClassCollectionMessageInfoListener;
import com.alravio.xxztc.android.parents.model.interfaces.ClassMessageInfoListener;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.model.plaza.ContactsDetailActivity;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsCommentActivity;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsVoteColor;
import com.alravio.xxztc.android.parents.utils.DateUtils;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.ImagePreviewActivity;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.ReadCacheUtils;
import com.alravio.xxztc.android.parents.utils.SpannableUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the screen and its CommonOperationInterface, so initViews, initData, requestData
 * and fulshView are the interface's hooks. It is also the click listener for the header, toolbar
 * and comment bar, and the XListView refresh and load-more listener.
 */
public class ClassVoteDetailActivity extends FragmentActivity implements
		CommonOperationInterface,OnClickListener,IXListViewListener {
	/**
	 * Paging position sent as "cursor" with reply-page requests. onRefresh resets it to 0, and it
	 * takes the server's nextCursor whenever that value is not -1.
	 */
	private int cursor = 0;
	/**
	 * Page size sent as "count", also used as a threshold: a final page with fewer than 20 chains
	 * disables pull-up, while a full final page keeps it enabled with a "no more data" footer.
	 */
	private int count = 20;
	private LinearLayout error;
	private ProgressDialog showLoadingDialog;// 显示加载动画
	/**
	 * Reply list of the chain most recently tapped or long-pressed. itemOnClick, the long-press
	 * popup and its menu actions read it later, and they handle one-reply and two-reply chains
	 * separately.
	 */
	private List<SchoolNewsFeedReply> replies;
	/**
	 * Set to true by onRefresh. It makes requestData skip the loading dialog and makes
	 * flushReplyData replace the list instead of appending. Load-more sets it back to false.
	 */
	private Boolean isTopFlush = false;
	/**
	 * Chooses which object a favorite or cancel-favorite response updates: true means the vote
	 * itself (schoolNewsInfoData), false means the single reply in replie.
	 */
	private Boolean isIndexCollect = false;
	/**
	 * Current reply target. Its chain id and reply id are sent with a reply comment, and its liked
	 * and favId values are updated by favorite responses when isIndexCollect is false.
	 */
	private SchoolNewsFeedReply replie = new SchoolNewsFeedReply();
	/**
	 * Comment mode for the send button: 0 posts a top-level comment on the vote, and 1 posts a
	 * reply to replie.
	 */
	private int mVoteReply = 0;
	/**
	 * The vote being shown, taken from the cache or the last successful feed-info response. Most
	 * handlers dereference it, so it must be set before they run.
	 */
	private SchoolNewsVoteData schoolNewsInfoData;
	/**
	 * Options drawn by the header adapter. The checkbox and radio flags on each item hold the
	 * user's choices until submit reads them.
	 */
	private ArrayList<SchoolNewsVoteOption> schoolNewsVoteoptions;
	private CustomHeaderAdapter headerAdapter;
	private ImageView icon;
	private TextView teacherName;
	private TextView sendDate;
	private TextView title, imageFlag;
	private EditText mCommentEdit;
	private LinearLayout ll_result;
	private TextView back;
	private TextView mCommentSend;
	private ArrayList<SchoolNewsInfoDataPostReplyChain> replyChains;
	private XListView xlistview;
	private View header;
	private LinearLayout mCommentLayout;
	private RelativeLayout submitLayout;
	private LinearLayout mVoteLayout;
	private CommonApplication application;
	private RelativeLayout rlAll;
	/**
	 * Ids taken from the launching intent. Joined as "feed_id,category", they also form the cache
	 * key for this vote.
	 */
	private int feed_id, category;
	private long uid;
	/**
	 * Result code from the comment screen that makes onActivityResult clear and reload the reply
	 * list.
	 */
	private static final int COMMENT_RESPONSE_CODE = 10;
	private ImageView mListUpArrow;
	private SchoolNewsVoteAdaper voteDetailAdapter;
	/**
	 * Unsent comment draft. It is restored from the cache and copied into each fresh server copy
	 * of the vote, so a refresh does not drop the typed text.
	 */
	private String commentContent = "";
	private boolean isPush;
	/**
	 * loadTopView runs after the cache load and after every feed-info response. Without this
	 * guard, each run would add another TextWatcher, and the cache would be saved several times
	 * per keystroke.
	 */
	private boolean commentWatcherAdded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// uid is read before initViews and initData because the list handlers and header listeners
		// compare authors against it. initViews must come before initData, which writes into
		// mCommentEdit and calls loadTopView on the header views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_details_vote_main);
		application = (CommonApplication) getApplication();
		uid = application.getLogonBean().getData().getUser().getUid();
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		// Analytics page start and resume, paired with the page end and pause calls in onPause.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		super.onResume();

	}

	@Override
	public void initViews() {
		// Both lists start empty so the adapters can report a count of 0 before any data arrives.
		replyChains = new ArrayList<SchoolNewsInfoDataPostReplyChain>();
		schoolNewsVoteoptions = new ArrayList<SchoolNewsVoteOption>();
		rlAll = (RelativeLayout) this
				.findViewById(R.id.class_vote_details_main_rl);
		error = (LinearLayout) this.findViewById(R.id.common_error_ll_error);
		error.setOnClickListener(ClassVoteDetailActivity.this);

		 LinearLayout left_layout = (LinearLayout)findViewById(R.id.action_left_layout);
		 back = (TextView) findViewById(R.id.action_left_text);

		((TextView) this.findViewById(R.id.action_right_text))
				.setText(R.string.school_news_details_questionnaire_main_submit);
		submitLayout = (RelativeLayout) this
				.findViewById(R.id.action_right_layout);
		// The submit button stays invisible until loadTopView finds a vote the user has not voted
		// on and that has not expired.
		submitLayout.setVisibility(View.INVISIBLE);
		submitLayout.setOnClickListener(ClassVoteDetailActivity.this);

		LayoutInflater inflater = LayoutInflater
				.from(ClassVoteDetailActivity.this);
		// The header is inflated on its own, so its child views are looked up on header rather
		// than on the activity. It joins the list through addHeaderView further down.
		header = inflater.inflate(
				R.layout.class_details_vote_main_adapter_item_header, null);
		mCommentEdit = (EditText) this.findViewById(R.id.class_news_info_edit);
		// The hint text also marks the comment mode: several checks compare the hint with "评论:" or
		// "回复<name>:" to decide whether a typed draft belongs to the current target.
		mCommentEdit.setHint("评论:");
		mCommentSend = (TextView) this.findViewById(R.id.class_news_info_send);
		// Grey means there is nothing to send. The TextWatcher added in loadTopView switches the
		// colour to blue once trimmed text exists.
		mCommentSend.setTextColor(Color.parseColor("#c8c8c8"));
		mCommentLayout = (LinearLayout) this
				.findViewById(R.id.class_news_comment_layout);
		mCommentEdit.setOnClickListener(ClassVoteDetailActivity.this);
		mCommentSend.setOnClickListener(ClassVoteDetailActivity.this);

		ll_result = (LinearLayout) header
				.findViewById(R.id.class_details_vote_main_adapter_item_header_ll_result);
		title = (TextView) header
				.findViewById(R.id.class_details_vote_main_adapter_item_header_tv_title);
		imageFlag = (TextView) header
				.findViewById(R.id.class_details_vote_main_adapter_item_header_iv_flag);
		icon = (ImageView) header
				.findViewById(R.id.class_details_vote_main_adapter_item_header_iv_icon);
		teacherName = (TextView) header
				.findViewById(R.id.class_details_vote_main_adapter_item_header_tv_name);
		sendDate = (TextView) header
				.findViewById(R.id.class_details_vote_main_adapter_item_header_tv_date);
		mVoteLayout = (LinearLayout) header
				.findViewById(R.id.class_vote_header_layout);
		mListUpArrow = (ImageView) header.findViewById(R.id.list_up_arrow);

		MyListView listview = (MyListView) header
				.findViewById(R.id.class_details_vote_main_adapter_item_header_listview);
		headerAdapter = new CustomHeaderAdapter();
		listview.setAdapter(headerAdapter);

		xlistview = (XListView) this
				.findViewById(R.id.class_vote_details_main_xlistview);
		// A tap on a reply chain switches the comment bar to reply mode for that chain, unless the
		// reply being answered was written by the current user.
		xlistview.setOnItemClickListener(new OnItemClickListener() {
			private SchoolNewsInfoDataPostReplyChain schoolNewsInfoDataPostReplyChain;			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions below 2 are header rows, so the chain index is position minus 2; for
				// example, position 3 maps to replyChains.get(1).
				if (position >= 2) {
					schoolNewsInfoDataPostReplyChain = replyChains
							.get(position - 2);
					replies = schoolNewsInfoDataPostReplyChain.getReplies();
					// In a one-reply chain the target is its only reply. In a two-reply chain it
					// is the second reply, which is the answer shown as the row's main content.
					if (replies.size() == 1) {
						SchoolNewsFeedReply schoolNewsFeedReply = replies.get(0);
						UserBean user = schoolNewsFeedReply.getUser();
						if (user != null && uid != user.getUid()) {
							itemOnClick(mCommentEdit, 1);
						}
					} else if (replies.size() == 2) {
						SchoolNewsFeedReply schoolNewsFeedReply = replies.get(1);
						UserBean user = schoolNewsFeedReply.getUser();
						if (user != null && uid != user.getUid()) {
							itemOnClick(mCommentEdit, 1);
						}
					}
					
				}
			}
		});
		// Long-pressing a chain stores its replies and opens the copy, favorite and delete popup
		// over the content view. Returning true consumes the event, so the item click does not
		// also fire.
		xlistview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 2) {
					SchoolNewsInfoDataPostReplyChain schoolNewsInfoDataPostReplyChain = replyChains
							.get(position - 2);
					replies = schoolNewsInfoDataPostReplyChain.getReplies();
					TextView content = (TextView) view
							.findViewById(R.id.class_xxxq_main_reply_tv_content);
					TextView contentOther = (TextView) view
							.findViewById(R.id.class_xxxq_main_reply_tv_other_content);
					replayContentLongClick replayLongClick = new replayContentLongClick(
							content, contentOther);
					replayLongClick.onLongClick();
				}
				return true;
			}
		});
		// The header is added before setAdapter, as older ListView versions require, and the reply
		// adapter supplies every row after the headers.
		xlistview.addHeaderView(header);
		voteDetailAdapter = new SchoolNewsVoteAdaper();
		xlistview.setAdapter(voteDetailAdapter);
		xlistview.setXListViewListener(this);
		// Pull-up loading stays off until loadTopView or flushReplyData learns from nextCursor
		// that more pages exist.
		xlistview.setPullLoadEnable(false);
		left_layout.setOnClickListener(ClassVoteDetailActivity.this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
		// Hides the soft keyboard so it does not stay on screen after this screen loses the
		// foreground.
		HideKeyboard(mCommentEdit);
		super.onPause();
	}
	/* 显示软键盘 */
	public void ShowKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 0);
	}
	/* 隐藏软键盘 */
	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * Switches the comment bar to a new target while guarding a draft. index 0 means the vote's
	 * author. Any other value means the reply selected in replies: the second one in a two-reply
	 * chain, the only one otherwise. If the box holds text and the hint names a different person,
	 * the user is asked through showReplyNameDialog before the draft is dropped. Otherwise mode
	 * and hint switch at once.
	 */
	protected void itemOnClick(EditText edit, int index) {			
		mCommentEdit.requestFocus();
		if (index == 0) {
			ShowKeyboard(edit);
			if (uid != schoolNewsInfoData.getUser().getUid()) {
				UserBean user = schoolNewsInfoData.getUser();
				String name = user.getName();
				if (user != null) {
					mCommentEdit.setHint("回复" + name + ":");
				}
			}
		} else {
			if(replies.size() == 2){
				ShowKeyboard(edit);
				// replie is set before the author checks, so a later send targets this reply even
				// when the hint is not changed.
				replie = replies.get(1);
				final SchoolNewsFeedReply schoolNewsFeedReply = replies.get(0);
				SchoolNewsFeedReply schoolNewsFeedReplyo = replies.get(1);
				if (uid != schoolNewsFeedReplyo.getUser().getUid()) {
					UserBean user = schoolNewsFeedReplyo.getUser();
					String name = user.getName();
					if (user != null) {
						// For example, if the box holds "ok" under the hint "评论:" and the user
						// taps a reply by user A, the hint differs from "回复A:". A dialog then
						// offers to switch, and the draft is cleared only if the user accepts.
						if (!TextUtils.isEmpty(mCommentEdit.getText().toString().trim()) && !("回复"+name+":").equals(mCommentEdit.getHint().toString())) {
							showReplyNameDialog(1,name);
						} else {
							mVoteReply = 1;
							mCommentEdit.setHint("回复"+name+":");
						}
					}
				}else{
					if (uid != schoolNewsFeedReply.getUser().getUid()) {
						UserBean user = schoolNewsFeedReply.getUser();
						String name = user.getName();
						if (user != null) {
							if (!TextUtils.isEmpty(mCommentEdit.getText().toString().trim()) && !("回复"+name+":").equals(mCommentEdit.getHint().toString())) {
								showReplyNameDialog(1,name);
							} else {
								mVoteReply = 1;
								mCommentEdit.setHint("回复"+name+":");
							}
						}
					}
				}
			}else{
				ShowKeyboard(edit);
				replie = replies.get(0);
				final SchoolNewsFeedReply schoolNewsFeedReply = replies.get(0);
				if (uid != schoolNewsFeedReply.getUser().getUid()) {
					UserBean user = schoolNewsFeedReply.getUser();
					String name = user.getName();
					if (user != null) {							
						if (!TextUtils.isEmpty(mCommentEdit.getText().toString().trim()) && !("回复" + name + ":").equals(mCommentEdit.getHint().toString())) {
							showReplyNameDialog(1,name);
						} else {
							mVoteReply = 1;
							mCommentEdit.setHint("回复" + name + ":");
						}
					}
				}
			}
		}
	}

	/**
	 * Shows a one-item menu naming the new target. Choosing it clears the draft and sets the hint
	 * and mVoteReply (0 for a comment, otherwise replyIndex). Touching outside dismisses it and
	 * leaves the draft and mode unchanged.
	 */
	private void showReplyNameDialog(final int replyIndex,final  String name) {
		final String[] items = {(replyIndex==0?"评论：":"回复：")+name};
		AlertDialog.Builder builder = new AlertDialog.Builder(ClassVoteDetailActivity.this);
		builder.setItems(items, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int whichPlace) {
				if(replyIndex==0){
					mCommentEdit.setText("");
					mCommentEdit.setHint("评论:");
					mVoteReply = 0;
				}else{
					mCommentEdit.setText("");
					mCommentEdit.setHint("回复"+name+":");					
					mVoteReply = replyIndex;
				}
			}
		});
		AlertDialog menuDialog = builder.create();
		menuDialog.setCanceledOnTouchOutside(true);
		menuDialog.show();
	}

	/**
	 * Loads the vote in two steps: a cached copy under "feed_id,category" is drawn at once if
	 * present, then the server is always asked for fresh data. The extra "from=push" parameter is
	 * sent when the screen was opened from a push notification.
	 */
	@Override
	public void initData() {
		feed_id = getIntent().getIntExtra("feed_id", 0);
		category = getIntent().getIntExtra("category", 0);
		SchoolNewsVoteData schoolNewsVoteDataCache = (SchoolNewsVoteData)ReadCacheUtils.readCache(ClassVoteDetailActivity.this , feed_id + "," + category);
		if(schoolNewsVoteDataCache != null){
			schoolNewsInfoData = schoolNewsVoteDataCache;
			schoolNewsVoteoptions = schoolNewsVoteDataCache.getOptions();
			commentContent = schoolNewsInfoData.getCommentContent();
			// A non-empty saved draft goes back into the box and the send button turns blue.
			if(!"".equals(commentContent)){
				mCommentEdit.setText(commentContent);  
				mCommentSend.setTextColor(Color.parseColor("#1da8e0"));
			}
			loadTopView();
		}
		isPush=getIntent().getBooleanExtra("isPush", false);
		if(isPush){
			String[] key = { "category","feed_id","from"};
			String[] value = { category+"",feed_id+"","push" };
			requestData(ClassVoteDetailActivity.this, key, value);
		}else{
			String[] key = { "category","feed_id" };
			String[] value = { category + "", feed_id + "" };
			requestData(ClassVoteDetailActivity.this, key, value);
		}
	}

	@Override
	public void fulshView() {
		voteDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * Pull-down refresh reloads the whole vote, not just its replies, from cursor 0. isTopFlush
	 * suppresses the loading dialog while the list shows its own indicator.
	 */
	@Override
	public void onRefresh() {
		cursor = 0;
		isTopFlush = true;
		xlistview.setSelection(0);
		initData();
	}

	/**
	 * Requests the next reply page only while the last response reported a nextCursor other than
	 * -1. The response is appended by flushReplyData because isTopFlush is false here. Otherwise
	 * the indicators stop, and the footer shows "no more data" only when some replies exist.
	 */
	@Override
	public void onLoadMore() {
		if (schoolNewsInfoData.getReplies().getNextCursor() != -1) {
			isTopFlush = false;
			if(isPush){
				String[] key = { "category", "feed_id", "cursor", "count","from"};
				String[] value = { category + "", feed_id + "", cursor + "",count + "","push" };
				requestDataReply(ClassVoteDetailActivity.this, key, value);
			}else{
				String[] key = { "category", "feed_id", "cursor", "count"};
				String[] value = { category + "", feed_id + "", cursor + "",count + "" };
				requestDataReply(ClassVoteDetailActivity.this, key, value);
			}
		} else {
			xlistview.stopRefresh();
			xlistview.stopLoadMore();
			if ((schoolNewsInfoData.getReplies().getData() != null)
					&& (!schoolNewsInfoData.getReplies().getData().isEmpty())) {
				xlistview.setPullLoadEnable(true);
				xlistview.setFooterText("没有更多数据");
			} else {
				xlistview.setPullLoadEnable(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back button: when opened from a push, it sets a global flag instead of a result.
		// Otherwise it returns result code 35 with showState false and the current submit count,
		// or 0 if no vote data has loaded.
		case R.id.action_left_layout:
			if(isPush){
				Constants.PUSH_CLASS_NOTICE_FLAG = 1;
			}else{
				Intent intenta = new Intent();
				intenta.putExtra("showState", false);
				if(schoolNewsInfoData != null){
					intenta.putExtra("showCount", schoolNewsInfoData.getSubmitSum());
				}else{
					intenta.putExtra("showCount", 0);
				}			
				setResult(35, intenta);
			}
			HideKeyboard(v);
			finish();
			break;
		// Submit joins the ids of every option whose checkbox or radio flag is set, then drops the
		// trailing comma. For example, checked ids 4 and 7 give "4,7," and then "4,7". An expired
		// vote or an empty selection only shows a toast.
		case R.id.action_right_layout:// 提交投票的结果
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(getApplicationContext());
				break;
			}
			// expired == 1 means the vote has closed, so no request is sent.
			if (schoolNewsInfoData.getExpired() == 1) {// 0为未过期
				IToastUtils.toast(getApplicationContext(), "当前投票已经过期！");
			}else{
				StringBuilder optionBuilder = new StringBuilder();
				for (int i = 0; i < schoolNewsVoteoptions.size(); i++) {
					if (schoolNewsVoteoptions.get(i).getIsCheckBox()) {
						optionBuilder.append(schoolNewsVoteoptions.get(i).getId()+",");
					}
					if (schoolNewsVoteoptions.get(i).getIsRadioButton()) {
						optionBuilder.append(schoolNewsVoteoptions.get(i).getId()+",");
					}
				}
				if(!"".equals(optionBuilder.toString()) && optionBuilder != null){
					optionBuilder.deleteCharAt(optionBuilder.length()-1);
					requestDataSubmit(optionBuilder.toString());
				}else{
					IToastUtils.toast(getApplicationContext(), "您没有提交选项！");
				}
			}			
			break;
		// Tapping the author's avatar or name opens their contact page, except when the author is
		// the current user.
		case R.id.class_details_vote_main_adapter_item_header_iv_icon:// 老师头像
		case R.id.class_details_vote_main_adapter_item_header_tv_name:// 老师名称
			if (schoolNewsInfoData.getUser() == null
					|| uid != schoolNewsInfoData.getUser().getUid()) {
				Intent intent = new Intent(getApplicationContext(),
						ContactsDetailActivity.class);
				intent.putExtra("bean", schoolNewsInfoData.getUser());
				startActivity(intent);
			}
			break;
		case R.id.class_news_info_edit:
			ShowKeyboard(v);
			break;
		// Empty text sends nothing. Otherwise mVoteReply picks a top-level comment or a reply that
		// carries replie's chain and reply ids.
		case R.id.class_news_info_send:
			HideKeyboard(v);
			String mEdit = mCommentEdit.getText().toString();
			if (TextUtils.isEmpty(mEdit)) {
				mCommentEdit.setClickable(false);
				break;
			}
			mCommentEdit.setClickable(true);
			if (mVoteReply == 0) {
				inputCommentActivity("", "");
			} else {
				inputCommentActivity(replie.getChainId() + "", replie.getId() + "");
			}
			break;

		// Tapping the error view shows the content again and asks the list to start a refresh.
		case R.id.common_error_ll_error:
			rlAll.setVisibility(View.VISIBLE);
			error.setVisibility(View.GONE);
			xlistview.startRefresh();
			break;
		case R.id.school_news_details_common_bottom_column_ll_comment:
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(getApplicationContext());
				break;
			}
			skipToCommentActivity("", "");
			break;
		// Favoriting the vote itself: liked 0 sends a favorite request and liked 1 cancels by the
		// stored favId. isIndexCollect makes the response update the vote.
		case R.id.school_news_details_common_bottom_column_ll_collect:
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
		case R.id.school_news_details_common_bottom_column_ll_share:
			// Opens the SMS composer pre-filled with the vote's share text.
			ShareSmsInfo(schoolNewsInfoData.getSmsShareContent());
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the text in the comment box. With an empty chain_id or reply_id (the mVoteReply == 0
	 * path) it sends a plain comment. Otherwise it adds reply_id and chain_id so the server
	 * attaches the text to that reply.
	 */
	private void inputCommentActivity(String chain_id, String reply_id) {
		String mEdit = mCommentEdit.getText().toString();
		if (TextUtils.isEmpty("" + category) || TextUtils.isEmpty("" + feed_id)
				|| TextUtils.isEmpty("" + chain_id)
				|| TextUtils.isEmpty("" + reply_id)) {
			if(isPush){
				String[] key = { "feed_id", "category", "content","from" };
				String[] value = { feed_id + "", category + "", mEdit,"push" };
				requestReplyData(ClassVoteDetailActivity.this, key, value);
			}else{
				String[] key = { "feed_id", "category", "content" };
				String[] value = { feed_id + "", category + "", mEdit };
				requestReplyData(ClassVoteDetailActivity.this, key, value);
			}
		} else {
			if(isPush){
				String[] key = { "feed_id", "category", "reply_id", "chain_id","content","from" };
				String[] value = { feed_id + "", category + "", reply_id,chain_id, mEdit,"push" };
				requestReplyData(ClassVoteDetailActivity.this, key, value);
			}else{
				String[] key = { "feed_id", "category", "reply_id", "chain_id","content" };
				String[] value = { feed_id + "", category + "", reply_id,chain_id, mEdit };
				requestReplyData(ClassVoteDetailActivity.this, key, value);
			}
		}

	}

	/**
	 * Checks the network before showing the loading dialog, so no dialog is left open when
	 * offline. The dialog is dismissed when mHttpHandler receives the response, which arrives
	 * through a POST (isGet false).
	 */
	private void requestReplyData(Context context, String[] key, String[] value) {
		if (!NetUtils.isNetConnected(this)) {
			IToastUtils.toastNetwork(this);
			return;
		}
		showLoadingDialog = Utils.showLoadingDialog(this);
		String url = "http://api.school-app.example/feed/reply";
		boolean isGet = false;
		NetUtils.getData(context, mHttpHandler, url, key, value, isGet);
	}

	// 短信分享
	private void ShareSmsInfo(String info) {
		// Uses a "smsto:" URI with the body in the "sms_body" extra. The request code is 1002, and
		// onActivityResult acts only on resultCode 10.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", info);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(sendIntent, 1002);
	}

	/**
	 * Opens the separate comment screen with ids as strings. When that screen returns code 10,
	 * onActivityResult reloads the replies.
	 */
	private void skipToCommentActivity(String chain_id, String reply_id) {
		Intent intent = new Intent(getApplicationContext(),
				SchoolNewsCommentActivity.class);
		intent.putExtra("category", category + "");
		intent.putExtra("feed_id", feed_id + "");
		intent.putExtra("chain_id", chain_id);
		intent.putExtra("reply_id", reply_id);
		intent.putExtra("isPush", isPush);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is cleared before the refresh starts so replies from before the new comment are
		// not shown while the reload runs.
		if (resultCode == COMMENT_RESPONSE_CODE) {
			if (!(replyChains == null) && !replyChains.isEmpty()) {
				replyChains.clear();
				fulshView();
			}
			xlistview.startRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Option rows for the header. It reads the schoolNewsVoteoptions field on every call, so after
	 * the handler replaces that list, notifyDataSetChanged is enough to show the new options.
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View inflate;
			final SchoolNewsVoteOption schoolNewsVoteOption = schoolNewsVoteoptions
					.get(position);
			// A fresh row is inflated on every call, so no recycled state can leak between
			// options.
			inflate = LayoutInflater.from(ClassVoteDetailActivity.this).inflate(
					R.layout.class_details_questionnaire_main_option, parent,
					false);
			LinearLayout llall = (LinearLayout) inflate
					.findViewById(R.id.class_details_vote_main_adapter_item_ll_all);
			RadioButton rb = (RadioButton) inflate.findViewById(R.id.rb);
			ProgressView progress = (ProgressView) inflate
					.findViewById(R.id.class_details_vote_main_adapter_item_header_progressbar);
			CheckBox cb = (CheckBox) inflate.findViewById(R.id.cb);// 多选模式
			ImageView acted = (ImageView) inflate
					.findViewById(R.id.class_details_vote_main_adapter_item_header_iv_acted);
			TextView answeri = (TextView) inflate
					.findViewById(R.id.class_details_vote_main_adapter_item_header_tv_answeri);
			ImageView iv_show = (ImageView) inflate.findViewById(R.id.iv_show);
			ArrayList<MessageNFile> files = schoolNewsVoteOption.getFiles();
			// Only the first attached file is shown, as a thumbnail, and tapping it opens that
			// same file in the image preview.
			if (!files.isEmpty()) {
				iv_show.setVisibility(View.VISIBLE);				
				ImageLoader.getInstance().displayImage(files.get(0).getUrl(),iv_show, ImageLoadHelp.schoolNewsVoteOption());
			} else {
				iv_show.setVisibility(View.GONE);
			}
			// acted == 1 marks the option this user chose, with a tinted background and a check
			// image.
			if (schoolNewsVoteOption.getActed() == 1) {
				llall.setBackgroundColor(Color.parseColor("#55FCF5EF"));
				acted.setVisibility(View.VISIBLE);

			} else {
				llall.setBackgroundColor(Color.TRANSPARENT);
				acted.setVisibility(View.INVISIBLE);
			}
			// 设置模式:多选模式 単选模式
			switch (schoolNewsInfoData.getType()) {
			case 1:
				rb.setVisibility(View.VISIBLE);// 单选模式
				cb.setVisibility(View.GONE);// 多选模式
				break;
			case 2:
				rb.setVisibility(View.GONE);// 单选模式
				cb.setVisibility(View.VISIBLE);// 多选模式
				break;
			default:
				rb.setVisibility(View.GONE);
				cb.setVisibility(View.GONE);
				break;
			}
			// finishFlag runs after the mode switch so it can hide both controls again once the
			// user has voted or the vote has expired.
			finishFlag(position, schoolNewsVoteOption, rb, progress, cb,answeri);
			// A row tap toggles the checkbox flag in multi-choice mode, or sets the radio flag on
			// this row and clears it on all others in single-choice mode. It then redraws every
			// row from those flags.
			OnClickListener onclick=new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.class_details_vote_main_adapter_item_ll_all:// 修改选项
						if (schoolNewsInfoData.getType() == 2) {
							if (schoolNewsVoteoptions.get(position).getIsCheckBox()) {
								schoolNewsVoteoptions.get(position).setIsCheckBox(false);
							} else {
								schoolNewsVoteoptions.get(position).setIsCheckBox(true);
							}
						} else if (schoolNewsInfoData.getType() == 1) {
							for (int i = 0; i < schoolNewsVoteoptions.size(); i++) {
								if (i == position) {
									schoolNewsVoteoptions.get(i).setIsRadioButton(true);
								} else {
									schoolNewsVoteoptions.get(i).setIsRadioButton(false);
								}
							}
						}
						break;
					case R.id.iv_show:// 单击查看大图
						Intent intent = new Intent(getApplicationContext(),ImagePreviewActivity.class);
						intent.putExtra("url",schoolNewsVoteOption.getFiles().get(0).getUrl());
						startActivity(intent);						
						break;

					default:
						break;
					}
					CustomHeaderAdapter.this.notifyDataSetChanged();
				}
			};
			// The checked state is copied from the model flags, so what is shown always matches
			// what submit will send.
			rb.setChecked(schoolNewsVoteOption.getIsRadioButton());
			cb.setChecked(schoolNewsVoteOption.getIsCheckBox());
			llall.setOnClickListener(onclick);
			iv_show.setOnClickListener(onclick);
			return inflate;
		}

		/**
		 * Decides how one option row looks from acted, expired and open. Not voted and still open:
		 * plain text and no bar. Not voted and expired: controls hidden, and results are shown
		 * only when open is 1, otherwise the whole result area is hidden. Voted: controls hidden
		 * and numbered text, with a bar only when open is 1. For example, position 0 with ratio r
		 * shows "1、text" and a bar of r in the first palette colour.
		 */
		private void finishFlag(final int position,
				final SchoolNewsVoteOption schoolNewsVoteOption,
				RadioButton rb, ProgressView progress, CheckBox cb,TextView answeri) {
			String content = schoolNewsVoteOption.getContent();
			switch (schoolNewsInfoData.getActed()) {
			case 0:
				switch (schoolNewsInfoData.getExpired()) {
				case 0:
					progress.setVisibility(View.GONE);
					if(content != null){
						answeri.setText(content);
					}else{
						answeri.setText("");
					}
					break;
				case 1:
					rb.setVisibility(View.GONE);
					cb.setVisibility(View.GONE);

					switch (schoolNewsInfoData.getOpen()) {
					case 0:
						// ll_result belongs to the header, so hiding it from inside a row hides
						// the results area for the whole vote.
						ll_result.setVisibility(View.GONE);
						break;
					case 1:
						if(content != null){
							answeri.setText((position+1) +"、"+content);
						}else{
							answeri.setText((position+1) +"、");
						}
						progress.setVisibility(View.VISIBLE);
						progress.setParams(schoolNewsVoteOption.getRatio(),
								SchoolNewsVoteColor.getColor(position));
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
					if(content != null){
						answeri.setText((position+1) +"、"+content);
					}else{
						answeri.setText((position+1) +"、");
					}
					

					switch (schoolNewsInfoData.getOpen()) {
					case 0:
						progress.setVisibility(View.GONE);
						break;
					case 1:
						progress.setVisibility(View.VISIBLE);
						progress.setParams(schoolNewsVoteOption.getRatio(),
								SchoolNewsVoteColor.getColor(position));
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
	 * Holds the views of one reply row, found once when the row is inflated and reused when the
	 * row is recycled.
	 */
	class ViewHolder {
		LinearLayout mInfomationLayout;
		TextView tvReplayOtherContent, tvReplayContent,tvReplayOtherName;
		ImageView ivIcon;
		TextView tvTeacherName;
		TextView tvDate;
		ImageView ivCommentIcon;
		LinearLayout llAll;
		ImageView mUpRorrow;
		TextView mRelyText;
		TextView mReplyoTextView;
	}

	/**
	 * Draws one reply chain per row. A one-reply chain shows that reply. A two-reply chain shows
	 * the answering second reply with the first author's name beside it. Rows are recycled through
	 * convertView, so each branch sets the visibility of the content views it uses.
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
			ViewHolder holder = null;
			SchoolNewsInfoDataPostReplyChain replyChain = replyChains
					.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ClassVoteDetailActivity.this)
						.inflate(
								R.layout.class_details_information_main_adapter_item,
								null);
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.class_xxxq_main_adapter_item_iv_icon);
				holder.tvTeacherName = (TextView) convertView
						.findViewById(R.id.class_xxxq_main_adapter_item_tv_name);
				holder.tvDate = (TextView) convertView
						.findViewById(R.id.class_xxxq_main_adapter_item_tv_date);
				holder.tvReplayOtherName = (TextView) convertView.findViewById(R.id.class_xxxq_main_reply_tv_other_name);
				holder.tvReplayOtherContent = (TextView) convertView
						.findViewById(R.id.class_xxxq_main_reply_tv_other_content);
				holder.tvReplayContent = (TextView) convertView
						.findViewById(R.id.class_xxxq_main_reply_tv_content);
				holder.mInfomationLayout = (LinearLayout) convertView
						.findViewById(R.id.class_details_layout);
				holder.mRelyText = (TextView) convertView
						.findViewById(R.id.class_xxxq_main_adater_item_reply_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Clears the grey highlight that the long-press popup puts on content views, since a
			// recycled row could still carry it.
			holder.tvReplayContent.setBackgroundColor(Color.parseColor("#00000000"));
			holder.tvReplayOtherContent.setBackgroundColor(Color.parseColor("#00000000"));
			List<SchoolNewsFeedReply> replies = replyChain.getReplies();
			if (!replies.isEmpty()) {
				// The avatar, name and date come from the second reply (the answer).
				// tvReplayOtherName shows the author of the first reply being answered.
				if (replies.size() == 2) {
					holder.tvReplayContent.setVisibility(View.GONE);
					holder.tvReplayOtherContent.setVisibility(View.VISIBLE);
					holder.mRelyText.setVisibility(View.VISIBLE);
					SchoolNewsFeedReply schoolNewsFeedReply = replies.get(0);
					SchoolNewsFeedReply schoolNewsFeedReplyo = replies.get(1);
					UserBean user = schoolNewsFeedReplyo.getUser();
					if (user != null) {
						String avatar = user.getAvatar();
						ImageLoader.getInstance().displayImage(avatar,
								holder.ivIcon,
								ImageLoadHelp.squareImageOption());
						int createTime = schoolNewsFeedReplyo.getTime();
						String creatTiem = DateUtils
								.getClassInfoFormatTime(createTime);
						holder.tvDate.setText(creatTiem);
						// The user's own names are made non-clickable, and other users' names and
						// avatars open their contact page through layoutClickListener.
						if (uid == schoolNewsFeedReply.getUser().getUid()) {
							holder.tvReplayOtherName.setText(schoolNewsFeedReply.getUser().getName());
							holder.tvReplayOtherName.setClickable(false);
							holder.tvReplayOtherName.setVisibility(View.VISIBLE);
							holder.ivIcon.setClickable(false);
						} else {
							holder.ivIcon.setOnClickListener((new layoutClickListener(
									schoolNewsFeedReply)));
							holder.tvReplayOtherName.setOnClickListener((new layoutClickListener(
									schoolNewsFeedReply)));
							holder.tvReplayOtherName.setText(schoolNewsFeedReply.getUser().getName());
							holder.tvReplayOtherName.setVisibility(View.VISIBLE);
						}
						if (uid == schoolNewsFeedReplyo.getUser().getUid()) {
							holder.tvTeacherName.setText(schoolNewsFeedReplyo.getUser().getName());
							holder.tvTeacherName.setClickable(false);
							holder.ivIcon.setClickable(false);
						} else {
							holder.tvTeacherName
									.setOnClickListener((new layoutClickListener(
											schoolNewsFeedReplyo)));
							holder.ivIcon.setOnClickListener(new layoutClickListener(
									schoolNewsFeedReplyo));
							holder.tvTeacherName.setText(schoolNewsFeedReplyo
									.getUser().getName());
						}
					}
					holder.tvReplayOtherContent.setText(schoolNewsFeedReplyo
							.getContent());
					// SpannableUtils is applied after the text is set, so it works on the final
					// content.
					SpannableUtils.getInstance().setSpan(
							ClassVoteDetailActivity.this,
							holder.tvReplayOtherContent);
				} else {
					holder.mRelyText.setVisibility(View.GONE);
					holder.tvReplayOtherContent.setVisibility(View.GONE);
					holder.tvReplayContent.setVisibility(View.VISIBLE);
					holder.tvReplayOtherName.setVisibility(View.GONE);
					SchoolNewsFeedReply schoolNewsFeedReplyo = replies.get(0);
					UserBean user = schoolNewsFeedReplyo.getUser();
					if (user != null) {
						String avatar = user.getAvatar();
						ImageLoader.getInstance().displayImage(avatar,
								holder.ivIcon,
								ImageLoadHelp.squareImageOption());
						if (uid == schoolNewsFeedReplyo.getUser().getUid()) {
							holder.tvTeacherName.setText(schoolNewsFeedReplyo.getUser().getName());
							holder.tvTeacherName.setClickable(false);
							holder.ivIcon.setClickable(false);
						} else {
							holder.tvTeacherName.setText(schoolNewsFeedReplyo
									.getUser().getName());
							holder.tvTeacherName
									.setOnClickListener(new layoutClickListener(
											schoolNewsFeedReplyo));
							holder.ivIcon
									.setOnClickListener(new layoutClickListener(
											schoolNewsFeedReplyo));

						}
					}
					int createTime = schoolNewsFeedReplyo.getTime();
					String creatTiem = DateUtils
							.getClassInfoFormatTime(createTime);
					holder.tvDate.setText(creatTiem);
					holder.tvReplayContent.setText(schoolNewsFeedReplyo
							.getContent());
					SpannableUtils.getInstance().setSpan(
							ClassVoteDetailActivity.this,
							holder.tvReplayContent);
				}
			}

			return convertView;
		}
	}

	/**
	 * Opens the contact page of the reply's author when the avatar or a name in a reply row is
	 * tapped, except for the user's own replies. The push flag is passed along.
	 */
	private class layoutClickListener implements OnClickListener {
		SchoolNewsFeedReply schoolNewsFeedReply;

		public layoutClickListener(SchoolNewsFeedReply schoolNewsFeedReply) {
			this.schoolNewsFeedReply = schoolNewsFeedReply;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.class_xxxq_main_adapter_item_iv_icon:
			case R.id.class_xxxq_main_adapter_item_tv_name:
			case R.id.class_xxxq_main_reply_tv_other_name:
				if (schoolNewsInfoData.getUser() == null
						|| uid != schoolNewsFeedReply.getUser().getUid()) {
					Intent intent = new Intent(getApplicationContext(),
							ContactsDetailActivity.class);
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
	 * Merges a reply page into replyChains. After a pull-down refresh the list is replaced,
	 * otherwise the page is appended. For example, a refresh that returns 12 chains with
	 * nextCursor -1 disables pull-up because 12 < count. Twenty chains with nextCursor -1 keep
	 * pull-up with a "no more data" footer. nextCursor 40 stores 40 for the next load.
	 */
	private void flushReplyData() {
		if (isTopFlush) {
			replyChains.clear();
			SchoolNewsInfoRepliesData replie = schoolNewsInfoData.getReplies();
			int nextCursor = replie.getNextCursor();
			if (replie.getData().isEmpty()) {
				xlistview.setPullLoadEnable(false);
			} else {
				replyChains.addAll(replie.getData());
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
	 * Receives every request result on the main thread. what 200 means success with the request
	 * URL in msg.obj, and the branches below pick the response type by comparing that URL. Any
	 * response first dismisses the loading dialog. Most paths end by stopping the list's refresh
	 * and load-more indicators, but favorite and delete failures return before that.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHttpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case 200:
				String url = (String) msg.obj;
				String webContent = NetUtils.getWebContent(msg);
				if (url.equals("http://api.school-app.example/feed/feed-info")) {
					final SchoolNewsVoteBean infoBean = GsonHelper.json2Bean(
							webContent, SchoolNewsVoteBean.class);
					int code = infoBean.getCode();
					// On success the options and vote data are replaced, the current draft is
					// carried over, the copy is cached, and the header is redrawn. Any other code
					// hides the content and shows the error view.
					if (code == 0) {
						rlAll.setVisibility(View.VISIBLE);
						schoolNewsVoteoptions = infoBean.getData().getOptions();
						schoolNewsInfoData = infoBean.getData();
						schoolNewsInfoData.setCommentContent(commentContent);
						ReadCacheUtils.saveCache(ClassVoteDetailActivity.this, feed_id + "," + category, schoolNewsInfoData);
						loadTopView();
					} else {
						rlAll.setVisibility(View.GONE);
						error.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(),
								infoBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
				}
				if (url.equals("http://api.school-app.example/feed/vote-replies")) {
					SchoolNewsInfoReplyBean replyInfoBean = GsonHelper
							.json2Bean(webContent,
									SchoolNewsInfoReplyBean.class);
					int code = replyInfoBean.getCode();
					if (code == 0) {
						// The reply page is stored on the vote before flushReplyData reads it back
						// from there.
						schoolNewsInfoData.setReplies(replyInfoBean.getData());
						flushReplyData();
					} else {
						Toast.makeText(getApplicationContext(),
								replyInfoBean.getDesc(), Toast.LENGTH_SHORT)
								.show();
					}
				}
				if (url.equals("http://api.school-app.example/feed/submit-vote")) {
					BaseBean infoBean = GsonHelper.json2Bean(webContent,
							BaseBean.class);
					int code = infoBean.getCode();
					// After a successful vote this screen opens the result screen and returns code
					// 35 with showState true and the submit count plus one, then finishes.
					if (code == 0) {
						Intent intent = new Intent(getApplicationContext(),
								ClassVoteResultActivity.class);
						intent.putExtra("feed_id", feed_id);
						intent.putExtra("isPush", isPush);
						intent.putExtra("category", category);
						startActivity(intent);
						Intent intenta = new Intent();
						intenta.putExtra("showState", true);
						intenta.putExtra("showCount", schoolNewsInfoData.getSubmitSum()+1);
						setResult(35, intenta);
						finish();
					} else {
						Toast.makeText(getApplicationContext(),
								infoBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
				}
				if (url.equals("http://api.school-app.example/feed/favorite")) {
					SchoolNewsCollectBean infoBean = GsonHelper.json2Bean(
							webContent, SchoolNewsCollectBean.class);
					int code = infoBean.getCode();
					// The favorite response carries the new favorite id, which is kept for a later
					// cancel request.
					if (code == 0) {
						if (isIndexCollect) {
							schoolNewsInfoData.setLiked(1);
							schoolNewsInfoData.setFavId(infoBean.getData());
						} else {
							replie.setLiked(1);
							replie.setFavId(infoBean.getData());
						}
						IToastUtils.toast(getApplicationContext(), "收藏成功，请至<我的收藏>中查看！");
					} else {
						Toast.makeText(getApplicationContext(), "收藏失败，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					}
				}
				if (url.equals("http://api.school-app.example/feed/cancel-favorite")) {
					SchoolNewsCollectBean infoBean = GsonHelper.json2Bean(
							webContent, SchoolNewsCollectBean.class);
					int code = infoBean.getCode();
					if (code == 0) {
						if (isIndexCollect) {
							schoolNewsInfoData.setLiked(0);
						} else {
							replie.setLiked(0);
						}
						IToastUtils.toast(getApplicationContext(), "取消收藏成功");
					} else {
						Toast.makeText(getApplicationContext(),
								"取消收藏失败！请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
				if (url.equals("http://api.school-app.example/feed/delete-feed-reply")) {
					BaseBean infoBean = GsonHelper.json2Bean(webContent,
							BaseBean.class);
					int code = infoBean.getCode();
					// After a delete, the list is refreshed from the server instead of removing
					// the row locally.
					if (code == 0) {
						xlistview.startRefresh();
						Toast.makeText(getApplicationContext(), "删除回复成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								"删除回复失败！请稍后重试", Toast.LENGTH_SHORT).show();
					}

				}
				if (url.equals("http://api.school-app.example/feed/reply")) {
					SchoolNewsVoteBean infoBean = GsonHelper.json2Bean(
							webContent, SchoolNewsVoteBean.class);
					int code = infoBean.getCode();
					// A successful post clears the cached draft, reloads the replies, and resets
					// the box to top-level comment mode.
					if (code == 0) {
						IToastUtils.toast(getApplicationContext(), "提交评论成功！");
						schoolNewsInfoData.setCommentContent("");
						ReadCacheUtils.saveCache(ClassVoteDetailActivity.this, feed_id + "," + category, schoolNewsInfoData);
						xlistview.startRefresh();
						mCommentEdit.setText("");
						mCommentEdit.setHint("评论:");
						HideKeyboard(mCommentEdit);
						mVoteReply = 0;
					} else {
						Toast.makeText(getApplicationContext(),
								infoBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Non-success responses: favorite and delete failures show their own toast and return
			// early. A failed feed-info request also swaps in the error view before the generic
			// failure toast.
			default:
				String urlInfomation = (String) msg.obj;
				if (urlInfomation
						.equals("http://api.school-app.example/feed/favorite")) {
					IToastUtils.toast(getApplicationContext(), "收藏失败，请稍后重试！");
					return;
				} else if (urlInfomation
						.equals("http://api.school-app.example/feed/delete-feed-reply")) {
					IToastUtils.toast(getApplicationContext(), "删除失败，请稍后重试！");
					return;
				} else if (urlInfomation.equals("http://api.school-app.example/feed/feed-info")) {
					rlAll.setVisibility(View.GONE);
					error.setVisibility(View.VISIBLE);
				}
				Toast.makeText(getApplicationContext(), R.string.request_fail,
						Toast.LENGTH_SHORT).show();
				break;
			}
			xlistview.stopRefresh();
			xlistview.stopLoadMore();
		}
	};

	@Override
	public void requestData(Context context, String[] key, String[] value) {
		// During a pull-down refresh the list shows its own indicator, so the loading dialog is
		// shown only for the first load.
		if (!isTopFlush) {
			showLoadingDialog = Utils.showLoadingDialog(this);
		}
		String url = "http://api.school-app.example/feed/feed-info";
		boolean isGet = true;
		NetUtils.getData(context, mHttpHandler, url, key, value, isGet);
	}

	/**
	 * Fetches one reply page with a GET and no loading dialog, since the list footer shows
	 * progress.
	 */
	public void requestDataReply(Context context, String[] key, String[] value) {
		String url = "http://api.school-app.example/feed/vote-replies";
		boolean isGet = true;
		NetUtils.getData(context, mHttpHandler, url, key, value, isGet);
	}

	/**
	 * Deletes one reply by id with a POST. On success the handler refreshes the list.
	 */
	public void requestDeleteRelplay(int reply_id) {
		String[] key,value;
		if(isPush){
			key = new String[] { "category", "feed_id", "reply_id","from" };
			value = new String[] { category + "", feed_id + "", reply_id + "" ,"push"};		
		}else{
			key = new String[] { "category", "feed_id", "reply_id" };
			value = new String[] { category + "", feed_id + "", reply_id + "" };
		}
		String url = "http://api.school-app.example/feed/delete-feed-reply";
		boolean isGet = false;
		NetUtils.getData(this, mHttpHandler, url, key, value, isGet);
	}

	/**
	 * Sends the comma-separated option ids from the submit button through a POST, behind a loading
	 * dialog.
	 */
	public void requestDataSubmit(String option) {
		showLoadingDialog = Utils.showLoadingDialog(this);
		String[] key,value;
		if(isPush){
			key = new String[] { "category", "feed_id", "options" ,"from"};
			value = new String[] { category + "", feed_id + "", option ,"push"};
		}else{
			key = new String[] { "category", "feed_id", "options" };
			value = new String[] { category + "", feed_id + "", option };
		}
		String url = "http://api.school-app.example/feed/submit-vote";
		boolean isGet = false;
		NetUtils.getData(this, mHttpHandler, url, key, value, isGet);
	}

	public void requestDataCollect(String chain_id, String reply_id) {
		String url = "http://api.school-app.example/feed/favorite";
		boolean isGet = false;
		// Empty ids favorite the vote itself. Otherwise the chain and reply ids favorite one
		// reply.
		if ("".equals(chain_id) || "".equals(reply_id)) {
			String key[],value[];
			if(isPush){
				key = new String[] { "category", "feed_id","from"};
				value = new String[] { category + "", feed_id + "","push" };
			}else{
				key = new String[] { "category", "feed_id"};
				value = new String[] { category + "", feed_id + ""};
			}
			
			NetUtils.getData(this, mHttpHandler, url, key, value, isGet);
		} else {
			String key[],value[];
			if(isPush){
				key = new String[] { "category", "feed_id", "chain_id",
						"reply_id" ,"from"};
				value = new String[] { category + "", feed_id + "",
						chain_id, reply_id ,"push"};
			}else{
				key = new String[] { "category", "feed_id", "chain_id",
						"reply_id" };
				value = new String[] { category + "", feed_id + "",
						chain_id, reply_id };
			}
			
			NetUtils.getData(this, mHttpHandler, url, key, value, isGet);
		}
	}

	/**
	 * Cancels a favorite by the id the server returned when it was created.
	 */
	public void requestDataCollectCancel(String id) {
		String[] keys,values;
		if(isPush){
			keys = new String[] { "id" ,"from"};
			values = new String[] { id ,"push"};
		}else{
			keys = new String[] { "id"};
			values = new String[] { id };
		}
		String url = "http://api.school-app.example/feed/cancel-favorite";
		boolean isGet = false;
		NetUtils.getData(this, mHttpHandler, url, keys, values, isGet);
	}

	@Override
	public void onBackPressed() {
		// Returns the same result as the toolbar back button: showState false and the current
		// submit count, or 0 before any data has loaded.
		Intent intenta = new Intent();
		intenta.putExtra("showState", false);
		if(schoolNewsInfoData != null){
			intenta.putExtra("showCount", schoolNewsInfoData.getSubmitSum());
		}else{
			intenta.putExtra("showCount", 0);
		}			
		setResult(35, intenta);
		finish();
		super.onBackPressed();
	}

	/**
	 * Redraws the header and the first reply page from schoolNewsInfoData; it is called after the
	 * cache load and after each feed-info response. It sets the toolbar text, status badge and
	 * submit button from acted, expired and open. It then sets the author, title and date,
	 * attaches the listeners and the one-time TextWatcher, and fills or hides the reply list
	 * depending on whether replies are allowed.
	 */
	public void loadTopView() {
		switch (schoolNewsInfoData.getActed()) {
		case 0:// 未参与投票
			switch (schoolNewsInfoData.getExpired()) {
			case 0:// 未过期
				back.setText(R.string.school_news_details_vote_main_left_detail);
				imageFlag.setVisibility(View.GONE);
				imageFlag
						.setBackgroundResource(R.drawable.school_news_item_main_adapter_item_no);
				submitLayout.setVisibility(View.VISIBLE);// 显示“完成”按钮
				// Redraws the options so they show their choice controls for voting.
				headerAdapter.notifyDataSetChanged();
				break;
			case 1:// 过期
				imageFlag.setVisibility(View.VISIBLE);
				imageFlag
						.setBackgroundResource(R.drawable.school_news_item_main_adapter_item_end);
				submitLayout.setVisibility(View.INVISIBLE);// 不显示“完成”按钮
				switch (schoolNewsInfoData.getOpen()) {
				case 0:// 未设置结果公开
					back.setText(R.string.school_news_details_vote_main_left_detail);
					ll_result.setVisibility(View.GONE);
					break;
				case 1:// 设置结果公开
					// With public results, the options are redrawn to show their ratio bars, and
					// an empty option list hides the results block.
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
		case 1:// 参与投票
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
		if(schoolNewsInfoData.getUser()!=null){
			teacherName.setText(schoolNewsInfoData.getUser().getName());
			ImageLoader.getInstance().displayImage(schoolNewsInfoData.getUser().getAvatar(), icon, ImageLoadHelp.squareImageOption());
		}
		// Long-pressing the vote area opens the favorite popup, and tapping it switches the
		// comment bar back to a top-level comment on the author.
		mVoteLayout
				.setOnLongClickListener(new layoutOnLongClickListener(title));
		UserBean user = schoolNewsInfoData.getUser();
		if (user != null) {
			String name = user.getName();
			mVoteLayout.setOnClickListener(new replyNameOnClickListener(
					mCommentEdit, name, 0));
		}
		if (!commentWatcherAdded) {
		commentWatcherAdded = true;
		mCommentEdit.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				// onTextChanged greys and disables the send button, and afterTextChanged enables
				// it again. After each edit the button is clickable, and it is blue only when the
				// trimmed text is non-empty.
				mCommentSend.setClickable(false);
				mCommentSend.setTextColor(Color.parseColor("#c8c8c8"));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				mCommentSend.setClickable(true);	
				String content = mCommentEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					mCommentSend.setTextColor(Color
							.parseColor("#1da8e0"));
				}
				// Every edit saves the trimmed draft into the cached vote so it survives leaving
				// and reopening the screen.
				schoolNewsInfoData.setCommentContent(content);			
				ReadCacheUtils.saveCache(ClassVoteDetailActivity.this, feed_id + "," + category, schoolNewsInfoData);				
			}
		});
		}
		teacherName.setOnClickListener(this);
		icon.setOnClickListener(this);
		sendDate.setText(DateUtils.getClassInfoFormatTime(schoolNewsInfoData
				.getCreateTime()));
		title.setText(schoolNewsInfoData.getTitle());
		SchoolNewsInfoRepliesData replie = schoolNewsInfoData.getReplies();
		int disableReplyFeed = schoolNewsInfoData.getDisable_reply_feed();
		// A non-zero flag disables replies: the comment bar is hidden, the reply list is emptied,
		// and the flag is written to the application object for other screens.
		if (disableReplyFeed != 0) {// 0:回复，1：不回复
			application.setDisableRepalyFeed(true);
			mCommentLayout.setVisibility(View.GONE);
			if (!(replyChains == null) && !replyChains.isEmpty()) {// 销毁数据
				replyChains.clear();
				fulshView();
				xlistview.setPullLoadEnable(false);
			}
		} else {
			application.setDisableRepalyFeed(false);
			mCommentLayout.setVisibility(View.VISIBLE);
			// The paging rule matches flushReplyData: nextCursor -1 with fewer than count chains
			// disables pull-up, and any other nextCursor is stored for the next load.
			int nextCursor = replie.getNextCursor();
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
			if (!(replyChains == null) && !replyChains.isEmpty()) {// 销毁数据
				replyChains.clear();
			}
			replyChains.addAll(replie.getData());
			fulshView();
			// The arrow that points from the header into the list is shown only when there are
			// replies.
			if (replyChains.size() == 0) {
				mListUpArrow.setVisibility(View.GONE);
			} else {
				mListUpArrow.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Popup actions for one reply (copy, favorite, delete). It relies on the replies field set
	 * just before by the long-click listener and acts on the second reply when the chain has two.
	 */
	class replayContentLongClick implements ClassMessageInfoListener {
		private TextView tvReplayContent;
		private TextView tvReplayOtherContent;

		public replayContentLongClick(TextView tvReplayContent,
				TextView tvReplayOtherContent) {
			this.tvReplayContent = tvReplayContent;
			this.tvReplayOtherContent = tvReplayOtherContent;
		}

		public boolean onLongClick() {
			if (tvReplayOtherContent != null) {
				tvReplayOtherContent
						.setBackgroundColor(Color.parseColor("#aaaaaa"));
			}
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			// The popup is offset 10 dp to the left and raised by the view's height plus 45 dp. At
			// density 2.0, for example, that is x -20 px and y -(height + 90) px from the view's
			// bottom-left corner.
			Float left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					10, getResources().getDisplayMetrics());
			SchoolInfoMessageInfoWindow messageWindow = null;
			// The popup is given whether the reply is the user's own and the reply's liked state,
			// so its menu can match that reply.
			if (replies.size() > 1) {
				long uid2 = replies.get(1).getUser().getUid();
				messageWindow = new SchoolInfoMessageInfoWindow(
						ClassVoteDetailActivity.this, uid2 == uid,
						replies.get(1).getLiked(), tvReplayOtherContent);

			} else {
				long uid2 = replies.get(0).getUser().getUid();
				messageWindow = new SchoolInfoMessageInfoWindow(
						ClassVoteDetailActivity.this, uid2 == uid,
						replies.get(0).getLiked(), tvReplayContent);
			}
			Float width = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 45, getResources()
							.getDisplayMetrics());
			messageWindow.initViews();
			if (replies.size() <= 1 && tvReplayContent != null) {
				tvReplayContent
						.setBackgroundColor(Color.parseColor("#aaaaaa"));
				messageWindow.pop.showAsDropDown(tvReplayContent, -left
						.intValue(), -tvReplayContent.getHeight()
						- width.intValue());
			} else if (tvReplayOtherContent != null) {
				tvReplayOtherContent.setBackgroundColor(Color
						.parseColor("#aaaaaa"));
				messageWindow.pop.showAsDropDown(tvReplayOtherContent, -left
						.intValue(), -tvReplayOtherContent.getHeight()
						- width.intValue());
			}
			messageWindow
					.setiMessageListener(replayContentLongClick.this);

			return false;
		}

		@Override
		public void onBtnSelected(SchoolInfoMessageInfoWindow.IMessageType iMessageType) {
			switch (iMessageType) {
			case type_copy:
				// Copying puts the answered reply's text on the clipboard and removes the grey
				// highlight from its view.
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (replies.size() == 2) {
					clip.setText(replies.get(1).getContent());
					tvReplayOtherContent.setBackgroundColor(Color
							.parseColor("#00000000"));
				} else {
					clip.setText(replies.get(0).getContent());
					tvReplayContent.setBackgroundColor(Color
							.parseColor("#00000000"));
				}
				break;
			case type_collection:
				// isIndexCollect false makes the favorite response update replie, which is set
				// here to the reply being acted on.
				isIndexCollect = false;
				if (replies.size() == 2) {
					replie = replies.get(1);
					if (replie.getLiked() == 0) {
						requestDataCollect(
								replies.get(1).getChainId() + "",
								replies.get(1).getId() + "");
					} else {
						requestDataCollectCancel(replie.getFavId() + "");
					}
					tvReplayOtherContent.setBackgroundColor(Color
							.parseColor("#00000000"));
				} else {
					replie = replies.get(0);
					if (replie.getLiked() == 0) {
						requestDataCollect(
								replies.get(0).getChainId() + "",
								replies.get(0).getId() + "");
					} else {
						requestDataCollectCancel(replie.getFavId() + "");
					}
					tvReplayContent.setBackgroundColor(Color
							.parseColor("#00000000"));
				}
				break;
			case type_delete:
				// Deletes the second reply of a two-reply chain or the only reply otherwise. The
				// handler refreshes the list on success.
				if (replies.size() == 2) {
					requestDeleteRelplay(replies.get(1).getId());
				} else {
					requestDeleteRelplay(replies.get(0).getId());
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Long-press menu for the vote itself. Its only handled action favorites or unfavorites the
	 * whole vote, depending on liked.
	 */
	class layoutOnLongClickListener implements OnLongClickListener,
			ClassCollectionMessageInfoListener {
		private TextView title;

		public layoutOnLongClickListener(TextView title) {
			this.title = title;
		}

		@Override
		public void onBtnSelecter(SchoolCollectionMessageInfoWindow.IMessageType iMessageType) {
			switch (iMessageType) {
			case type_collection:
				isIndexCollect = true;
				switch (schoolNewsInfoData.getLiked()) {
				case 0:
					requestDataCollect("", "");
					break;
				case 1:
					requestDataCollectCancel(schoolNewsInfoData.getFavId()
							+ "");
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

		}

		@Override
		public boolean onLongClick(View v) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			// The popup sits 20 dp to the left and the title's height plus 45 dp above the title's
			// bottom edge.
			Float left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					20, getResources().getDisplayMetrics());
			SchoolCollectionMessageInfoWindow messageWindow = new SchoolCollectionMessageInfoWindow(
					ClassVoteDetailActivity.this, schoolNewsInfoData.getLiked());
			Float width = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 45, getResources()
							.getDisplayMetrics());
			messageWindow
					.setiMessageListener(layoutOnLongClickListener.this);
			messageWindow.initViews();
			messageWindow.pop.showAsDropDown(title, -left.intValue(),
					-title.getHeight() - width.intValue());
			return false;
		}

	}

	/**
	 * Switches the comment bar to a top-level comment on the vote when the author is not the
	 * current user. A non-empty draft written under a reply hint triggers the confirmation dialog
	 * instead of being dropped.
	 */
	class replyNameOnClickListener implements OnClickListener {
		private String name;
		private int index;
		private EditText mEdit;

		public replyNameOnClickListener(EditText edit,String name, int index) {
			this.name = name;
			this.index = index;
			this.mEdit = edit;
		}

		@Override
		public void onClick(View v) {
			mCommentEdit.requestFocus();
			ShowKeyboard(mEdit);
			if (uid != schoolNewsInfoData.getUser().getUid()) {
				if (!TextUtils.isEmpty(mCommentEdit.getText().toString().trim()) && !"评论:".equals(mCommentEdit.getHint().toString())) {					
					showReplyNameDialog(0,name);
				} else {
					mVoteReply = 0;
					mCommentEdit.setHint("评论:");
				}
			}

		}

	}
}
