/*
 * Shows one class vote with its options, results and threaded comments, and lets the user vote,
 * comment, reply, copy, favorite or delete replies. Setup runs initViews and then initData, which
 * paints any cached vote data at once and then asks the server for fresh details. Every network
 * reply comes back through one handler that branches on the request address and then updates the
 * shared state: the vote data, the option list, the list of reply chains and the paging cursor.
 * loadTopView and flushReplyData turn that state into the header and the comment list, and the two
 * adapters draw from the same lists. The comment draft and the reply target are kept in fields and
 * saved to the cache, so a typed draft survives leaving the screen.
 */
package com.alravio.xxztc.android.parents.model.grade;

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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
 * Screen for one vote, identified by the feed_id and category intent extras. It serves as its own
 * click listener for the toolbar, error panel, header author and comment bar, and as the
 * pull-to-refresh and load-more listener of the comment list.
 */
public class ClassVoteResultActivity extends FragmentActivity implements CommonOperationInterface, View.OnClickListener,XListView.IXListViewListener {

	private TextView title,sendDate,teacherName,imageFlag,back;
	private ImageView icon;
	private LinearLayout ll_result;
	private CommonApplication application;
	private XListView xlistview;
	
	private LinearLayout error;
	/**
	 * Paging position sent to the replies request; it is reset to 0 on refresh and set from the
	 * server's nextCursor whenever that value is not -1.
	 */
	private int cursor = 0;
	/**
	 * Page size used both as the request count and as the threshold for a last page: a final page
	 * with fewer than 20 chains turns load-more off.
	 */
	private int count = 20;
	
	/**
	 * True while a pull-to-refresh is running: requestData then skips the loading dialog, and
	 * flushReplyData replaces the comment list instead of appending to it.
	 */
	private Boolean isTopFlush = false;
	private ProgressDialog showLoadingDialog;
	private RelativeLayout submitLayout;
	private RelativeLayout rlAll;
	private long uid;
	private View header;
	
	private EditText mCommentEdit;
	private TextView mCommentSend;
	private LinearLayout mVoteLayout;
	/**
	 * Set from the isPush intent extra; it changes what the back button does and adds from=push to
	 * comment requests.
	 */
	private boolean isPush;
	private LinearLayout mCommentLayout;
	private ImageView mListUpArrow;
	
	/**
	 * Current vote details, taken from the cache or from the feed info response. Many handlers
	 * read it without a null check, so they rely on it being loaded first.
	 */
	private SchoolNewsVoteData schoolNewsInfoData;
	/**
	 * Replies of the chain most recently tapped or long-pressed. itemOnClick and the long-press
	 * popup actions read this shared list later, so it must be set before they run.
	 */
	private List<SchoolNewsFeedReply> replies;
	/**
	 * Options shown in the header list; each option bean also holds the local radio or checkbox
	 * selection that the submit button reads.
	 */
	private ArrayList<SchoolNewsVoteOption> schoolNewsVoteoptions;
	/**
	 * Comment chains backing the main list adapter, one row per chain; a chain holds one reply, or
	 * two when the second answers the first.
	 */
	private ArrayList<SchoolNewsInfoDataPostReplyChain> replyChains;
	private SchoolNewsVoteAdaper voteDetailAdapter;
	private CustomHeaderAdapter headerAdapter;

	private int feed_id;
	private int category;
	/**
	 * Chooses the target of a favorite response: true means the whole vote (schoolNewsInfoData),
	 * false means the single reply held in replie.
	 */
	private Boolean isIndexCollect = false;
	/**
	 * Reply that a comment will answer, and also the reply that a favorite action from the
	 * long-press menu changes.
	 */
	private SchoolNewsFeedReply replie = new SchoolNewsFeedReply();
	/**
	 * 0 sends the draft as a top-level comment, and 1 sends it as a reply to replie using its
	 * chain and reply ids.
	 */
	private int mVoteReply=0;
	/**
	 * Draft comment restored from the cache; it is copied back into freshly fetched vote data so a
	 * server refresh does not erase it.
	 */
	private String commentContent = "";
	/**
	 * loadTopView runs on every cache load and refresh, so this flag lets the text watcher be
	 * attached only once.
	 */
	private boolean commentWatcherAdded = false;
	
	/**
	 * Result code the comment screen returns after a comment is posted; it triggers a full reload
	 * of the list.
	 */
	private static final int COMMENT_RESPONSE_CODE = 10;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.class_details_vote_main);
		application = (CommonApplication) getApplication();
		// The logged-in user's id, compared with author ids to block replying to oneself, opening
		// one's own profile and similar actions.
		uid = application.getLogonBean().getData().getUser().getUid();
		
		// Views must exist before initData, because initData may fill them straight from the cache
		// through loadTopView.
		initViews();
		initData();

	}
	
	@Override
	protected void onResume() {
		// Analytics page tracking, named by the simple class name and ended again in onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	public void initViews() {
		
		// Both lists start empty so the adapters can report a count of zero before any data
		// arrives.
		replyChains = new ArrayList<SchoolNewsInfoDataPostReplyChain>();
		schoolNewsVoteoptions = new ArrayList<SchoolNewsVoteOption>();
		
		rlAll = (RelativeLayout) findViewById(R.id.class_vote_details_main_rl);
		error = (LinearLayout) findViewById(R.id.common_error_ll_error);
		error.setOnClickListener(this);
		
		LinearLayout left_layout = (LinearLayout)findViewById(R.id.action_left_layout);
		back = (TextView) findViewById(R.id.action_left_text);
        
		TextView right = (TextView) findViewById(R.id.action_right_text);
		right.setText(R.string.school_news_details_questionnaire_main_submit);
		
		submitLayout = (RelativeLayout)findViewById(R.id.action_right_layout);
		// The submit button stays hidden until loadTopView finds a vote the user has not joined
		// and that has not expired.
		submitLayout.setVisibility(View.INVISIBLE);
		
		//head
		header = LayoutInflater.from(this).inflate(R.layout.class_details_vote_main_adapter_item_header, null);
		ll_result = (LinearLayout) header.findViewById(R.id.class_details_vote_main_adapter_item_header_ll_result);
		title = (TextView) header.findViewById(R.id.class_details_vote_main_adapter_item_header_tv_title);
		imageFlag = (TextView) header.findViewById(R.id.class_details_vote_main_adapter_item_header_iv_flag);
		icon = (ImageView) header.findViewById(R.id.class_details_vote_main_adapter_item_header_iv_icon);
		teacherName = (TextView) header.findViewById(R.id.class_details_vote_main_adapter_item_header_tv_name);
		sendDate = (TextView) header.findViewById(R.id.class_details_vote_main_adapter_item_header_tv_date);
		mVoteLayout = (LinearLayout) header.findViewById(R.id.class_vote_header_layout);
		mListUpArrow = (ImageView) header.findViewById(R.id.list_up_arrow);
		
		
		//添加评论内容
		mCommentLayout = (LinearLayout) findViewById(R.id.class_news_comment_layout);
		mCommentEdit = (EditText) findViewById(R.id.class_news_info_edit);
		// The "评论:" hint marks top-level comment mode; the reply code compares hint strings to see
		// which target is active.
		mCommentEdit.setHint("评论:");
		mCommentSend = (TextView) findViewById(R.id.class_news_info_send);
		mCommentSend.setOnClickListener(this);
		// Grey send text means the draft is empty; the text watcher turns it blue once there is
		// content.
		mCommentSend.setTextColor(Color.parseColor("#c8c8c8"));
		mCommentEdit.setOnClickListener(this);
		
		// The options are drawn by a nested list inside the header, fed by headerAdapter from
		// schoolNewsVoteoptions.
		MyListView myListView = (MyListView) header.findViewById(R.id.class_details_vote_main_adapter_item_header_listview);
		headerAdapter = new CustomHeaderAdapter();
		
		myListView.setAdapter(headerAdapter);
		
		//content
		xlistview = (XListView)findViewById(R.id.class_vote_details_main_xlistview);
		
		// Tapping a comment row starts a reply to it. Only the latest reply of the chain counts:
		// the first reply when there is one, the second when there are two. Own replies are
		// ignored.
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private SchoolNewsInfoDataPostReplyChain schoolNewsInfoDataPostReplyChain;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The code treats positions below 2 as header rows, so list position p maps to
				// replyChains index p-2; for example, position 5 is chain 3.
				if(position>= 2 ){
					//点击评论
					schoolNewsInfoDataPostReplyChain = replyChains.get(position-2);
					replies = schoolNewsInfoDataPostReplyChain.getReplies();
					
					if(replies.size()==1){
						SchoolNewsFeedReply schoolNewsFeedReply = replies.get(0);
						UserBean user2 = schoolNewsFeedReply.getUser();
						if(user2!=null){
							if(uid != user2.getUid()){
								itemOnClick(mCommentEdit, 1);
							}
						}
						
					}else if(replies.size()==2){
						SchoolNewsFeedReply schoolNewsFeedReply = replies.get(1);
						UserBean user2 = schoolNewsFeedReply.getUser();
						if(user2!=null){
							if(uid != user2.getUid()){
								itemOnClick(mCommentEdit, 1);
							}
						}
						
					}
					
				}
				
			}
			
		});
		// A long press on a comment row opens the copy, favorite and delete popup for that chain's
		// latest reply. It returns true so that a normal click does not follow.
		xlistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position>= 2 ){
					//长按评论
					SchoolNewsInfoDataPostReplyChain schoolNewsInfoDataPostReplyChain2 = replyChains.get(position -2);
					// The shared replies field is set here because the popup's later button
					// callbacks read it, not the row view.
					replies = schoolNewsInfoDataPostReplyChain2.getReplies();
					//收藏业务
					
					TextView content = (TextView) view.findViewById(R.id.class_xxxq_main_reply_tv_content);
					TextView contentOther = (TextView) view.findViewById(R.id.class_xxxq_main_reply_tv_other_content);
					
					// The row's two content views are passed in; the popup is anchored to
					// whichever one shows the targeted reply.
					replayContentLongClick replayLongClick = new replayContentLongClick(content, contentOther);
					replayLongClick.onLongClick();
				}
				return true;
			}
		});
		// The header is added before setAdapter, so it becomes part of the list's header rows.
		xlistview.addHeaderView(header);
		
		voteDetailAdapter = new SchoolNewsVoteAdaper();
		xlistview.setAdapter(voteDetailAdapter);
		xlistview.setXListViewListener(this);
		// Load-more stays off until a response shows that more replies, or a non-empty last page,
		// exist.
		xlistview.setPullLoadEnable(false);
		
		left_layout.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
		
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		// Hiding the keyboard on pause keeps it from staying open over the next screen.
		HideKeyboard(mCommentEdit);
		super.onPause();
	}
	
	
	/**
	 * Sets up the comment bar to answer a target. Index 0 answers the vote author. Any other index
	 * answers the latest reply in the shared replies list, which is remembered in replie. If a
	 * draft is already typed for another target, a dialog asks first instead of switching at once.
	 */
	protected void itemOnClick(EditText edit ,int index) {
		
		mCommentEdit.requestFocus();
		
		if(index ==0) {
			//消息内容
			ShowKeyboard(edit);
			// Replying to one's own vote leaves the hint unchanged.
			if(uid != schoolNewsInfoData.getUser().getUid()){
				UserBean user = schoolNewsInfoData.getUser();
				String name = user.getName();
				if(user!=null){
					mCommentEdit.setHint("回复"+name+":");
				}
			}
		} else {
			// In a two-reply chain the second reply is the target. Its author is checked first,
			// and the first reply's author is used only when the second one is the current user.
			if(replies.size()==2){
				ShowKeyboard(edit);
				replie = replies.get(1);
				
				SchoolNewsFeedReply schoolNewsFeedReply = replies.get(0);
				SchoolNewsFeedReply schoolNewsFeedReply2 = replies.get(1);
				//判断用户id是否和用户的id相同
				if(uid != schoolNewsFeedReply2.getUser().getUid()){
					UserBean user = schoolNewsFeedReply2.getUser();
					String name = user.getName();
					if(user!=null){
						// A non-empty draft whose hint names a different person means the user was
						// writing to someone else, so the dialog asks before the draft is cleared.
						if(!TextUtils.isEmpty(mCommentEdit.getText().toString().trim()) && !("回复"+name+":").equals(mCommentEdit.getHint().toString())){
							showReplyNameDialog(1,name);
						}else {
							mVoteReply = 1;//评论的第几个
							mCommentEdit.setHint("回复"+name+":");
						}
					}
				}else {
					if(uid != schoolNewsFeedReply.getUser().getUid()){
						UserBean user = schoolNewsFeedReply.getUser();
						String name = user.getName();
						if(user!=null){
							if(!TextUtils.isEmpty(mCommentEdit.getText().toString().trim()) && !("回复"+name+":").equals(mCommentEdit.getHint().toString())){
								showReplyNameDialog(1,name);
							}else {
								mVoteReply = 1;//评论的第几个
								mCommentEdit.setHint("回复"+name+":");
							}
						}
					}
				}
			}else{
				ShowKeyboard(edit);
				// A one-reply chain always answers that single reply.
				replie = replies.get(0);
				SchoolNewsFeedReply schoolNewsFeedReply = replies.get(0);
				//判断用户id是否和用户的id相同
				if(uid != schoolNewsFeedReply.getUser().getUid()){
					UserBean user = schoolNewsFeedReply.getUser();
					String name = user.getName();
					if(user!=null){
						if(!TextUtils.isEmpty(mCommentEdit.getText().toString().trim()) && !("回复"+name+":").equals(mCommentEdit.getHint().toString())){
							showReplyNameDialog(1,name);
						}else {
							mVoteReply = 1;//评论的第几个
							mCommentEdit.setHint("回复"+name+":");
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * 
	 * @param replyIndex 0 第一个评论 1 第二个回复
	 * @param name
	 */
	private void showReplyNameDialog(final int replyIndex, final String name) {
		String[] items = new String[] { (replyIndex==0?"评论：":"回复：")+name};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichPlace) {
				if(replyIndex == 0) {
					mCommentEdit.setText("");
					mCommentEdit.setHint("评论:");
					mVoteReply = 0;
				}else {
					mCommentEdit.setText("");
					mCommentEdit.setHint("回复"+name+":");
					mVoteReply = replyIndex;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void initData() {
		// A missing extra gives 0, which is still used to build the cache key and the request.
		feed_id = getIntent().getIntExtra("feed_id", 0);
		category = getIntent().getIntExtra("category", 0);
		
		//从缓存中读取数据
		SchoolNewsVoteData schoolNewsVoteDataCache = (SchoolNewsVoteData) ReadCacheUtils.readCache(this, feed_id + "," + category);
		if(schoolNewsVoteDataCache != null){
			schoolNewsInfoData = schoolNewsVoteDataCache;
			schoolNewsVoteoptions = schoolNewsVoteDataCache.getOptions();
			
			commentContent = schoolNewsInfoData.getCommentContent();
			// A non-empty cached draft goes back into the edit box, and the send button turns blue
			// to show it can be sent.
			if(!"".equals(commentContent)){
				mCommentEdit.setText(commentContent);
				mCommentSend.setTextColor(Color.parseColor("#1da8e0"));
			}
			// Painting from the cache gives an immediate screen while the network request below
			// runs.
			loadTopView();
		}
		
		isPush = getIntent().getBooleanExtra("isPush", false);
		String[] key = new String[] {"feed_id", "category" };
		String[] value = new String[] { feed_id+"", category+""};
		// Always asks for fresh details, even after a cache hit; the handler then repaints with
		// server data.
		requestData(this, key, value);
	}
	
	@Override
	public void fulshView() {
		// Refreshes only the comment list; the options header is refreshed through headerAdapter.
		voteDetailAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRefresh() {
		// A pull-to-refresh starts paging over and marks the next replies update as a replacement,
		// not an append.
		cursor = 0;
		isTopFlush = true;
		xlistview.setSelection(0);//顶部
		// initData reloads both the cache and the feed info request; the feed info response then
		// rebuilds replyChains through loadTopView.
		initData();
		
	}

	@Override
	public void onLoadMore() {
		// A nextCursor of -1 means the server has no more pages. Otherwise the next page starts
		// from the stored cursor.
		if(schoolNewsInfoData.getReplies().getNextCursor() != -1) {
			isTopFlush = false;
			String[] key = new String[] {"category","feed_id","cursor","count" };
			String[] value = new String[] { category+"",feed_id+"",cursor+"",count+""};
			requestDataReply(this, key, value);
		}else {
			xlistview.stopRefresh();
			xlistview.stopLoadMore();
			// On the last page, load-more stays on only to show the "no more data" footer, and
			// only when there are comments at all.
			if(!schoolNewsInfoData.getReplies().getData().isEmpty()) {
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
		case R.id.action_left_layout:
			// Opened from a push, leaving sets a global notice flag instead of returning a result.
			// Otherwise result code 35 sends back the vote's submit count, with 0 when no data has
			// loaded.
			if (isPush) {
				Constants.PUSH_CLASS_NOTICE_FLAG = 1;
			} else {
				Intent intenta = new Intent();
				intenta.putExtra("showState", false);
				if (schoolNewsInfoData != null) {
					intenta.putExtra("showCount", schoolNewsInfoData.getSubmitSum());
				} else {
					intenta.putExtra("showCount", 0);
				}
				setResult(35, intenta);
			}
			HideKeyboard(v);
			finish();
			break;
		case R.id.common_error_ll_error:
			// Tapping the error panel shows the content again and starts a pull-to-refresh, which
			// runs onRefresh and refetches.
			rlAll.setVisibility(View.VISIBLE);
			error.setVisibility(View.GONE);
			xlistview.startRefresh();
			break;
		case R.id.action_right_layout:
			if(!NetUtils.isNetConnected(this)){
				IToastUtils.toastNetwork(getApplicationContext());
				break;
			}
			
			// An expired vote is refused locally, before any selection is read.
			if(schoolNewsInfoData.getExpired()==1){
				IToastUtils.toast(getApplicationContext(), "当前投票已经过期！");
				break;
			}
			// Collects the id of every selected option as "id," whether it was chosen by checkbox
			// or radio button; for example, options 7 and 9 give "7,9," before trimming.
			StringBuilder optionBuilder = new StringBuilder();
			for(int i=0;i< schoolNewsVoteoptions.size();i++){
				if(schoolNewsVoteoptions.get(i).getIsCheckBox()){
					optionBuilder.append(schoolNewsVoteoptions.get(i).getId()+",");
				}
				
				if(schoolNewsVoteoptions.get(i).getIsRadioButton()){
					optionBuilder.append(schoolNewsVoteoptions.get(i).getId()+",");
				}
			}
			
			// An empty builder means nothing was selected. Otherwise the trailing comma is dropped
			// ("7,9," becomes "7,9") and sent as the options value.
			if("".equals(optionBuilder.toString()) || optionBuilder == null){
				IToastUtils.toast(getApplicationContext(), "您没有提交选项！");
			} else {
				optionBuilder.deleteCharAt(optionBuilder.length()-1);
				requestDataSubmit(optionBuilder.toString());
			}
			
			break;
		case R.id.school_news_details_common_bottom_column_ll_comment:
			if(!NetUtils.isNetConnected(this)){
				IToastUtils.toastNetwork(getApplicationContext());
				break;
			}
			//发表评论
			skipToCommentActivity("", "");
			break;
		case R.id.school_news_details_common_bottom_column_ll_collect:
			// Marks the vote itself, not a reply, as the target of the favorite response.
			isIndexCollect = true;
			//收藏
			switch (schoolNewsInfoData.getLiked()) {
			case 0:
				requestDataCollect("", "");
				break;
			case 1:
				requestDataCollectCancel(schoolNewsInfoData.getFavId()+"");
				break;
			default:
				break;
			}
			break;
		case R.id.school_news_details_common_bottom_column_ll_share:
			//发短信
			ShareSmsInfo(schoolNewsInfoData.getSmsShareContent());
			break;
		case R.id.class_details_vote_main_adapter_item_header_iv_icon:
		case R.id.class_details_vote_main_adapter_item_header_tv_name:
			//自己发的不跳转
			if(schoolNewsInfoData.getUser()!=null && uid == schoolNewsInfoData.getUser().getUid()){
				break;
			}
			Intent intent = new Intent(getApplicationContext(), ContactsDetailActivity.class);
			intent.putExtra("bean", schoolNewsInfoData.getUser());
			startActivity(intent);
			break;
		case R.id.class_news_info_edit:
			ShowKeyboard(v);
			break;
		case R.id.class_news_info_send:
			//两级评论状处理。
			HideKeyboard(v);
			String mEdit = mCommentEdit.getText().toString();
			if(TextUtils.isEmpty(mEdit)){
				mCommentEdit.setClickable(false);
				break;
			}else {
				mCommentEdit.setClickable(true);
			}
			// mVoteReply decides whether the draft goes out as a top-level comment or as a reply
			// carrying the chain and reply ids of replie.
			if(mVoteReply == 0) {
				//标记不属于回复的
				inputCommentActivity("","");
			} else {
				inputCommentActivity(replie.getChainId()+"", replie.getId()+"");
			}
			break;
		}
		
	}

	
	/**
	 * Builds the parameters of the comment request from the current draft. Empty chain_id or
	 * reply_id strings make a top-level comment with only feed, category and content. Otherwise
	 * reply_id and chain_id are added. From a push, a from=push pair is appended.
	 */
	private void inputCommentActivity(String chain_id,String reply_id) {
		//发送请求
		String mEdit = mCommentEdit.getText().toString();
		
		String[] key;
		String[] value;
		if(TextUtils.isEmpty(category+"") || TextUtils.isEmpty(feed_id+"") || TextUtils.isEmpty(chain_id+"") || TextUtils.isEmpty(reply_id+"")) {
			if(isPush){
				key = new String[] {"feed_id", "category","content","from" };
				value = new String[] { feed_id+"", category+"",mEdit,"push"};
			}else {
				key = new String[] {"feed_id", "category","content" };
				value = new String[] { feed_id+"", category+"",mEdit};
			}
			
		}else {
			if(isPush){
				key = new String[] {"feed_id", "category","reply_id","chain_id","content","from" };
				value = new String[] { feed_id+"", category+"",reply_id,chain_id,mEdit,"push"};
			}else {
				key = new String[] {"feed_id", "category","reply_id","chain_id","content" };
				value = new String[] { feed_id+"", category+"",reply_id,chain_id,mEdit};
			}
		}
		requestReplyData(this, key, value);
	}
	
	
	/**
	 * Shows a loading dialog while posting; the handler closes it when any response arrives. With
	 * no network, only a toast is shown.
	 */
	private void requestReplyData(Context context, String[] key, String[] value) {
		if (!NetUtils.isNetConnected(this)) {
			IToastUtils.toastNetwork(this);
		} else {
			showLoadingDialog = Utils.showLoadingDialog(this);
			NetUtils.getData(context, mHttpHandler, "http://api.schoolapp.example/feed/reply", key,value, false);
		}
	}
	
	/**
	 * 分享短信业务
	 * @param info
	 */
	private void ShareSmsInfo(String info) {
		// An smsto: URI with the mms-sms type opens the system messaging app with the share text
		// filled in as the message body.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", info);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(sendIntent, 1002);
	}

	/**
	 * 评论
	 * @param chain_id
	 * @param reply_id
	 */
	private void skipToCommentActivity(String chain_id,String reply_id) {
		//如果没有发表回复，那么就直接发送发表评论
		Intent intent = new Intent(getApplicationContext(),SchoolNewsCommentActivity.class);
		intent.putExtra("category", category+"");
		intent.putExtra("feed_id", feed_id+"");
		intent.putExtra("chain_id", chain_id);
		intent.putExtra("reply_id", reply_id);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Only the comment screen's result code is handled here. Existing rows are cleared first
		// so old comments do not stay on screen during the reload.
		if(arg1 == COMMENT_RESPONSE_CODE) {
			if(replyChains == null || replyChains.isEmpty()){
			} else {
				replyChains.clear();
				fulshView();
			}
			//刷新
			xlistview.startRefresh();
		}
		super.onActivityResult(arg0, arg1, arg2);
	}

	/**
	 * Repaints the header and comment list from schoolNewsInfoData. The acted, expired and open
	 * values together choose the back label, the status badge, whether the submit button shows and
	 * whether results show. Then it fills the author, title and date, attaches the click listeners
	 * and the draft watcher, and rebuilds replyChains from the replies embedded in the vote data.
	 */
	public void loadTopView() {
		switch (schoolNewsInfoData.getActed()) {
		// acted 0 means the user has not voted: an open vote shows the submit button and
		// selectable options, and an expired one shows an "ended" badge.
		case 0: // 是否参与
			switch (schoolNewsInfoData.getExpired()) {
			case 0: // 未过期
				back.setText(R.string.school_news_details_vote_main_left_detail);
				imageFlag.setVisibility(View.GONE);
				imageFlag.setBackgroundResource(R.drawable.school_news_item_main_adapter_item_no);
				submitLayout.setVisibility(View.VISIBLE);
				headerAdapter.notifyDataSetChanged();
				break;
			case 1:
				imageFlag.setVisibility(View.VISIBLE);
				imageFlag.setBackgroundResource(R.drawable.school_news_item_main_adapter_item_end);
				submitLayout.setVisibility(View.INVISIBLE);
				
				// For an expired vote the user did not join, open 1 shows the result bars, and
				// open 0 hides the result area and keeps the detail label.
				switch (schoolNewsInfoData.getOpen()) {
				case 0:
					back.setText(R.string.school_news_details_vote_main_left_detail);
					ll_result.setVisibility(View.GONE);
					break;
				case 1:
					if(!schoolNewsVoteoptions.isEmpty()){
						headerAdapter.notifyDataSetChanged();
					}else {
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
		// acted 1 means the user already voted: show the participation badge and results, and hide
		// submit.
		case 1:
			back.setText(R.string.school_news_details_vote_main_left_result);
			imageFlag.setVisibility(View.VISIBLE);
			imageFlag.setBackgroundResource(R.drawable.school_news_item_main_adapter_item_participation);
			submitLayout.setVisibility(View.INVISIBLE);
			headerAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

		if(schoolNewsInfoData.getUser()!=null){
			teacherName.setText(schoolNewsInfoData.getUser().getName());
			ImageLoader.getInstance().displayImage(schoolNewsInfoData.getUser().getAvatar(),
					icon, ImageLoadHelp.squareImageOption());
		}
	
		// A long press on the vote body opens the favorite popup anchored above the title.
		mVoteLayout.setOnLongClickListener(new layoutOnLongClickListener(title));
		
		UserBean user = schoolNewsInfoData.getUser();
		if(user != null){
			String name = user.getName();
			// A tap on the vote body switches the comment bar back to a top-level comment; it is
			// attached only when the vote has an author.
			mVoteLayout.setOnClickListener(new replyNameOnClickListener(mCommentEdit,name,0));
		}
		
		if (!commentWatcherAdded) {
		commentWatcherAdded = true;
		mCommentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mCommentSend.setClickable(false);
				mCommentSend.setTextColor(Color.parseColor("#c8c8c8"));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mCommentSend.setClickable(true);
				String content = mCommentEdit.getText().toString().trim();
				if(!TextUtils.isEmpty(content)){
					mCommentSend.setTextColor(Color.parseColor("#1da8e0"));
				}
				// Each change of the draft is written into the vote data and saved to the cache,
				// so it can be restored the next time this vote opens.
				schoolNewsInfoData.setCommentContent(content);
				ReadCacheUtils.saveCache(ClassVoteResultActivity.this, feed_id + "," + category, schoolNewsInfoData);
			}
		});
		}
		
		//文字点击事件
		teacherName.setOnClickListener(this);
		icon.setOnClickListener(this);
		sendDate.setText(DateUtils.getClassInfoFormatTime(schoolNewsInfoData.getCreateTime()));
		title.setText(schoolNewsInfoData.getTitle());

		// 处理回复状态
		SchoolNewsInfoRepliesData replie = schoolNewsInfoData.getReplies();
		int disableReplyFeed = schoolNewsInfoData.getDisable_reply_feed();
		// A non-zero disable_reply_feed value turns comments off: the comment bar is hidden, the
		// list is emptied and load-more is disabled. The state is also stored on the application
		// object.
		if(disableReplyFeed != 0) {
			application.setDisableRepalyFeed(true);
			mCommentLayout.setVisibility(View.GONE);
			if(replyChains != null && !replyChains.isEmpty()) {
				replyChains.clear();
				fulshView();
				xlistview.setPullLoadEnable(false);
			}
		} else {
			//表示打开
			application.setDisableRepalyFeed(false);
			mCommentLayout.setVisibility(View.VISIBLE);
			int nextCursor = replie.getNextCursor();
			// On a last page (nextCursor -1), fewer than count chains (say 12 of 20) turns
			// load-more off. A full page of 20 keeps it on so that the "no more data" footer can
			// show.
			if(nextCursor == -1) {
				//最后一条
				if(replie.getData().size()< count){
					xlistview.setPullLoadEnable(false);
				} else {
					xlistview.setPullLoadEnable(true);
					xlistview.setFooterText("没有更多数据");
				}
			} else {
					xlistview.setPullLoadEnable(true);
				//还有更多数据
				cursor = nextCursor;
			}
			//数据为顶部刷新，所以刷新必须清楚掉
			if(replyChains != null && !replyChains.isEmpty()) {
				replyChains.clear();
			}
			replyChains.addAll(replie.getData());
			fulshView();
			// The arrow linking the header to the comments shows only when there is at least one
			// comment.
			if(replyChains.size() == 0) {
				mListUpArrow.setVisibility(View.GONE);
			} else {
				mListUpArrow.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Handles every network response on the main thread. what 200 means success, and msg.obj holds
	 * the request address, which selects the branch. Any other what is a failure. The loading
	 * dialog is closed first in all cases. Refresh and load-more indicators are stopped at the
	 * end, except that the failure branches for favorite and delete return before reaching that
	 * point.
	 */
	private Handler mHttpHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (showLoadingDialog != null)
				showLoadingDialog.dismiss();
			switch (msg.what) {
			case 200:
				String url = (String) msg.obj;
				String webContent = NetUtils.getWebContent(msg);
				/**投票详情*/
				if (url.equals("http://api.schoolapp.example/feed/feed-info")) {
					SchoolNewsVoteBean  infoBean = GsonHelper.json2Bean(webContent, SchoolNewsVoteBean.class);
					int code = infoBean.getCode();
					if (code == 0) {
						rlAll.setVisibility(View.VISIBLE);
						// Options and vote data are replaced together so the header adapter and
						// loadTopView see the same data.
						schoolNewsVoteoptions = infoBean.getData().getOptions();
						schoolNewsInfoData = infoBean.getData();
						// Copies the current draft into the new data before caching, so the fresh
						// server copy keeps the typed text.
						schoolNewsInfoData.setCommentContent(commentContent);
						ReadCacheUtils.saveCache(ClassVoteResultActivity.this, feed_id + "," + category, schoolNewsInfoData);
						loadTopView();
						
					} else {
						// Any non-zero code hides the content and shows the error panel, which the
						// user can tap to retry.
						rlAll.setVisibility(View.GONE);
						error.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(), infoBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
				}
				/**reply更新业务*/
				if (url.equals("http://api.schoolapp.example/feed/vote-replies")) {
					SchoolNewsInfoReplyBean  replyInfoBean = GsonHelper.json2Bean(webContent, SchoolNewsInfoReplyBean.class);
					int code = replyInfoBean.getCode();
					if (code == 0) {
						// The fetched page replaces the replies inside the vote data;
						// flushReplyData then appends it or replaces the list according to
						// isTopFlush.
						schoolNewsInfoData.setReplies(replyInfoBean.getData());
						flushReplyData();
					} else {
						Toast.makeText(getApplicationContext(), replyInfoBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
				}
				/**收藏业务*/
				if (url.equals("http://api.schoolapp.example/feed/favorite")) {
					SchoolNewsCollectBean  infoBean = GsonHelper.json2Bean(webContent, SchoolNewsCollectBean.class);
					int code = infoBean.getCode();
					if (code == 0) {
						// The same response serves both favorite paths, and isIndexCollect, set by
						// the caller, decides whether the vote or the reply in replie is updated.
						if(isIndexCollect){
							schoolNewsInfoData.setLiked(1);
							schoolNewsInfoData.setFavId(infoBean.getData());
						}else {
							replie.setLiked(1);
							replie.setFavId(infoBean.getData());
						}
						IToastUtils.toast(getApplicationContext(), "收藏成功，请至<我的收藏>中查看！");
					} else {
						Toast.makeText(getApplicationContext(), "收藏失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				}
				
				if (url.equals("http://api.schoolapp.example/feed/cancel-favorite")) {
					SchoolNewsCollectBean  infoBean = GsonHelper.json2Bean(webContent, SchoolNewsCollectBean.class);
					int code = infoBean.getCode();
					if (code == 0) {
						if(isIndexCollect){
							schoolNewsInfoData.setLiked(0);
						}else{
							replie.setLiked(0);
						}
						IToastUtils.toast(getApplicationContext(), "取消收藏成功");
					} else {
						Toast.makeText(getApplicationContext(), "取消收藏失败！请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
				/**删除回复*/
				if (url.equals("http://api.schoolapp.example/feed/delete-feed-reply")) {
					BaseBean  infoBean = GsonHelper.json2Bean(webContent, BaseBean.class);
					int code = infoBean.getCode();
					if (code == 0) {
						// After a delete, the whole list reloads through a pull-to-refresh instead
						// of removing the row locally.
						xlistview.startRefresh();
						Toast.makeText(getApplicationContext(), "删除回复成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "删除回复失败！请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
				
				/**投票提交业务*/
				if (url.equals("http://api.schoolapp.example/feed/submit-vote")) {
					BaseBean  infoBean = GsonHelper.json2Bean(webContent, BaseBean.class);
					int code = infoBean.getCode();
					if (code == 0) {
						IToastUtils.toast(getApplicationContext(), "投票成功！");
						// Reloading after a vote refreshes acted and the result ratios, which
						// moves the header into its results state.
						xlistview.startRefresh();
					} else {
						Toast.makeText(getApplicationContext(), infoBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
				}
				
				/**评论回复业务*/
				if (url.equals("http://api.schoolapp.example/feed/reply")) {
					SchoolNewsVoteBean  infoBean = GsonHelper.json2Bean(webContent, SchoolNewsVoteBean.class);
					int code = infoBean.getCode();
					if (code == 0) {
						IToastUtils.toast(getApplicationContext(), "提交评论成功！");
						//清空缓存中的评论内容
						schoolNewsInfoData.setCommentContent("");
						ReadCacheUtils.saveCache(ClassVoteResultActivity.this, feed_id + "," + category, schoolNewsInfoData);
						xlistview.startRefresh();
						mCommentEdit.setText("");
						mCommentEdit.setHint("评论:");
						HideKeyboard(mCommentEdit);
						mVoteReply = 0;
					} else {
						Toast.makeText(getApplicationContext(), infoBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				String  urlInfomation = (String) msg.obj;
				if(urlInfomation.equals("http://api.schoolapp.example/feed/favorite")){
					IToastUtils.toast(getApplicationContext(), "收藏失败，请稍后重试！");
					return;
				}
				
				if(urlInfomation.equals("http://api.schoolapp.example/feed/delete-feed-reply")){
					IToastUtils.toast(getApplicationContext(), "删除失败，请稍后重试！");
					return;
				}
				// A failed detail load shows the error panel; the other failures only show a
				// toast.
				if(urlInfomation.equals("http://api.schoolapp.example/feed/feed-info")){
					rlAll.setVisibility(View.GONE);
					error.setVisibility(View.VISIBLE);
				}
				Toast.makeText(getApplicationContext(),R.string.request_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			
			xlistview.stopRefresh();
			xlistview.stopLoadMore();
		}
	};

	/**
	 * reply数据刷新
	 */
	private void flushReplyData() {
		
		//如果是顶部刷新数据就全部删除了
		if(isTopFlush){
			//顶部刷新，底部清空
			replyChains.clear();
			
			SchoolNewsInfoRepliesData replie = schoolNewsInfoData.getReplies();
			int nextCursor = replie.getNextCursor();
			if(replie.getData().isEmpty()) {
				xlistview.setPullLoadEnable(false);
			} else {
				replyChains.addAll(replie.getData());
				if(nextCursor == -1) {
					if(replyChains.size()< count){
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
			if(nextCursor == -1) {
				xlistview.setPullLoadEnable(true);
				xlistview.setFooterText("没有更多数据");
			} else {
				cursor = nextCursor;
			}
			replyChains.addAll(replie.getData());
			
			fulshView();
		}
		
	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
		// During a pull-to-refresh the list's own indicator shows progress, so the loading dialog
		// is skipped.
		if(!isTopFlush) {
			showLoadingDialog = Utils.showLoadingDialog(this);
		}
		
		NetUtils.getData(context, mHttpHandler,
				"http://api.schoolapp.example/feed/feed-info", key, value, true);
	}
	
	
	/**
	 * 请求回复列表
	 * @param context
	 * @param key
	 * @param value
	 */
	public void requestDataReply(Context context, String[] key, String[] value) {
		
		NetUtils.getData(context, mHttpHandler,
				"http://api.schoolapp.example/feed/vote-replies", key, value, true);
	}
	
	/**
	 * 删除回复业务
	 * @param reply_id
	 */
	public void requestDeleteRelplay(int reply_id) {
		String[] key = new String[] {"category","feed_id","reply_id"};
		String[] value = new String[] { category+"", feed_id+"",reply_id+"" };
		NetUtils.getData(this, mHttpHandler, "http://api.schoolapp.example/feed/delete-feed-reply", key, value, false);
	}
	
	/**
	 * 投票提交业务
	 */
	public void requestDataSubmit(String option) {
		showLoadingDialog = Utils.showLoadingDialog(this);
		String[] key = new String[] {"category","feed_id","options" };
		String[] value = new String[] { category+"", feed_id+"",option };
		
		NetUtils.getData(this, mHttpHandler, "http://api.schoolapp.example/feed/submit-vote", key, value, false);
	}
	
	/************************************************** 收藏业务 ************************************************************/
	public void requestDataCollect(String chain_id, String reply_id) {
		String[] key;
		String[] value;
		String url = "http://api.schoolapp.example/feed/favorite";

		if (!"".equals(chain_id) && !"".equals(reply_id)) {
			key = new String[] { "category", "feed_id", "chain_id", "reply_id" };
			value = new String[] { category+"",feed_id+"", chain_id, reply_id };
			
			NetUtils.getData(this, mHttpHandler, url, key, value, false);
		} else {
			key = new String[] { "category", "feed_id" };
			value = new String[] { category+"", feed_id+""};
			NetUtils.getData(this, mHttpHandler, url, key, value, false);
		}
	}

	/**
	 * Cancels a favorite by the favorite id stored on the vote or on the reply.
	 */
	public void requestDataCollectCancel(String id) {

		String[] key = new String[] { "id" };
		String[] value = new String[] { id };

		String url = "http://api.schoolapp.example/feed/cancel-favorite";

		NetUtils.getData(this, mHttpHandler, url, key, value, false);
	}
	
	@Override
	public void onBackPressed() {
		// Sends back the same result as the toolbar back button, code 35 with the submit count,
		// before the screen closes.
		Intent intenta = new Intent();
		intenta.putExtra("showState", false);
		if (schoolNewsInfoData != null) {
			intenta.putExtra("showCount", schoolNewsInfoData.getSubmitSum());
		} else {
			intenta.putExtra("showCount", 0);
		}
		
		setResult(35, intenta);
		finish();
		super.onBackPressed();
	}
	/**
	 * 点击投票内容切换为评论
	 */
	class replyNameOnClickListener implements View.OnClickListener {

		private String name;
		@SuppressWarnings("unused")
		private int index;
		private EditText mEdit;

		public replyNameOnClickListener(EditText edit, String name,int index) {
			this.name = name;
			this.index = index;
			this.mEdit = edit;
		}

		@Override
		public void onClick(View v) {
			
			mCommentEdit.requestFocus();
			
			ShowKeyboard(mEdit);
			if (uid != schoolNewsInfoData.getUser().getUid()) {
				// A non-empty draft under a reply hint belongs to a different target, so the user
				// is asked before it is discarded.
				if (!TextUtils.isEmpty(mCommentEdit.getText().toString().trim())
						&& !"评论:".equals(mCommentEdit.getHint().toString())){
					showReplyNameDialog(0,name);
				}else {
					mVoteReply = 0;//评论的第几个
					mCommentEdit.setHint("评论:");
				}
			}
		}
	}
	
	
	/**
	 * Long-press handler for the vote body. It vibrates, shows the favorite popup above the title
	 * and receives the popup's choice.
	 */
	class layoutOnLongClickListener implements View.OnLongClickListener,ClassCollectionMessageInfoListener {

		private TextView title;

		public layoutOnLongClickListener(TextView title) {
			this.title = title;
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean onLongClick(View v) {
			Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(100);
			
			//向左边挪动
			Float left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,getResources().getDisplayMetrics());
			SchoolCollectionMessageInfoWindow messageWindow = new SchoolCollectionMessageInfoWindow(ClassVoteResultActivity.this,schoolNewsInfoData.getLiked());
			Float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,getResources().getDisplayMetrics());
			messageWindow.setiMessageListener(this);
			messageWindow.initViews();
			messageWindow.pop.showAsDropDown(title, -left.intValue(), -title.getHeight() - width.intValue());
			return false;
		}

		@Override
		public void onBtnSelecter(SchoolCollectionMessageInfoWindow.IMessageType iMessageType) {
			switch (iMessageType) {
			case type_collection:
				// The choice applies to the vote as a whole, so the favorite response updates
				// schoolNewsInfoData.
				isIndexCollect = true;
				//收藏
				switch (schoolNewsInfoData.getLiked()) {
				case 0:
					requestDataCollect("", "");
					break;
				case 1:
					requestDataCollectCancel(schoolNewsInfoData.getFavId()+"");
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

	public void ShowKeyboard(View v)
	{
	    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    // SHOW_FORCED opens the keyboard even when the focus change alone would not.
	    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
	
	
	/**
	 * Static so other code can use it; it hides the keyboard only when the input method manager
	 * reports it is active.
	 */
	public static void HideKeyboard(View v)
	{
	    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(imm.isActive())
	    {
	        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	    }
	}
	
	/**
	 * Holds the row views of a comment item so recycled rows skip findViewById.
	 */
	class ViewHolder{
		ImageView ivIcon;
		TextView tvTeacherName;
		TextView tvDate;
		TextView tvReplayContent;
		TextView tvReplayOtherContent;
		TextView tvReplayOtherName;
		LinearLayout llAll;
		TextView mReplyoTextView;
		LinearLayout mInfomationLayout;
		ImageView mUpRorrow;
		TextView mRelyText;
		ImageView ivCommentIcon;
	}
	
	/**
	 * 内容长按事件
	 */
	class replayContentLongClick implements ClassMessageInfoListener{
		
		private TextView tvReplayContent;
		private TextView tvReplayOtherContent;

		public replayContentLongClick(TextView tvReplayContent,TextView tvReplayOtherContent){
			this.tvReplayContent = tvReplayContent;
			this.tvReplayOtherContent = tvReplayOtherContent;
		}

		@SuppressWarnings("deprecation")
		public boolean onLongClick() {
			
			if(tvReplayOtherContent != null){
				tvReplayOtherContent.setBackgroundColor(Color.parseColor("#aaaaaa"));
			} 
			
			Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(100);
			
			//向左边挪动
			Float left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,getResources().getDisplayMetrics());
			SchoolInfoMessageInfoWindow messageWindow = null;
			
			// The popup is told whether the target reply is the user's own and whether it is
			// already a favorite, which sets the buttons it offers.
			if(replies.size()>1){
				long uid2 = replies.get(1).getUser().getUid();
				messageWindow = new SchoolInfoMessageInfoWindow(ClassVoteResultActivity.this,uid2 == uid,replies.get(1).getLiked(),tvReplayOtherContent);
			}else{
				long uid2 = replies.get(0).getUser().getUid();
				messageWindow = new SchoolInfoMessageInfoWindow(ClassVoteResultActivity.this,uid2 == uid,replies.get(0).getLiked(),tvReplayContent);
			}
			Float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,getResources().getDisplayMetrics());
			
			messageWindow.initViews();
			// The anchor matches the target: a single reply uses the main content view, and a
			// second reply uses the other-content view. Either rises by its height plus 45dp.
			if(replies.size() <= 1 && tvReplayContent != null){
				tvReplayContent.setBackgroundColor(Color.parseColor("#aaaaaa"));
				messageWindow.pop.showAsDropDown(tvReplayContent, -left.intValue(), -tvReplayContent.getHeight() -width.intValue());
			}else if(tvReplayOtherContent != null){
				tvReplayOtherContent.setBackgroundColor(Color.parseColor("#aaaaaa"));
				messageWindow.pop.showAsDropDown(tvReplayOtherContent, -left.intValue(), -tvReplayOtherContent.getHeight() -width.intValue());
			}
			messageWindow.setiMessageListener(this);
			return false;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onBtnSelected(SchoolInfoMessageInfoWindow.IMessageType iMessageType) {
			switch (iMessageType) {
			case type_copy:
				ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);   
				
				// Copy puts the target reply's text on the clipboard and removes the grey
				// highlight.
				if(replies.size()==2){
					clip.setText(replies.get(1).getContent());
					tvReplayOtherContent.setBackgroundColor(Color.parseColor("#00000000"));
				}else{
					clip.setText(replies.get(0).getContent());
					tvReplayContent.setBackgroundColor(Color.parseColor("#00000000"));
				}
				break;
			case type_collection:
				// The reply, not the vote, is the favorite target, and replie is set so the
				// response updates that reply's liked state and favorite id.
				isIndexCollect = false;
				if(replies.size()==2){
					replie = replies.get(1);
					
					//从评论收藏过来的
					if(replie.getLiked()==0){
						//没有收藏
						requestDataCollect(replies.get(1).getChainId()+"", replies.get(1).getId()+"");
					}else {
						//已经收藏
						requestDataCollectCancel(replie.getFavId()+"");
					}
					
					tvReplayOtherContent.setBackgroundColor(Color.parseColor("#00000000"));
				}else{
					replie = replies.get(0);
					if(replie.getLiked()==0){
						//没有收藏
						requestDataCollect(replies.get(0).getChainId()+"", replies.get(0).getId()+"");
					}else {
						//已经收藏
						requestDataCollectCancel(replie.getFavId()+"");
					}
					tvReplayContent.setBackgroundColor(Color.parseColor("#00000000"));
				}
				
				break;
			case type_delete:
				// Deletes the same reply the menu was opened for, the second reply when there are
				// two.
				if(replies.size()==2){
					requestDeleteRelplay(replies.get(1).getId());
				}else {
					requestDeleteRelplay(replies.get(0).getId());
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Opens the contact screen for one reply author; it is attached to a row's avatar and name
	 * views.
	 */
	private class layoutClickListener implements View.OnClickListener {
		
		SchoolNewsFeedReply schoolNewsFeedReply;

		public layoutClickListener(SchoolNewsFeedReply schoolNewsFeedReply) {
			this.schoolNewsFeedReply = schoolNewsFeedReply;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.class_xxxq_main_adapter_item_tv_name:
			case R.id.class_xxxq_main_adapter_item_iv_icon:
			case R.id.class_xxxq_main_reply_tv_other_name:

				// 自己发的不跳转
				if (schoolNewsInfoData.getUser() != null
						&& uid == schoolNewsFeedReply.getUser().getUid()) {
					break;
				}
				Intent intent = new Intent(
						getApplicationContext(),
						ContactsDetailActivity.class);
				intent.putExtra("bean",schoolNewsFeedReply.getUser());
				startActivity(intent);
				break;

			default:
				break;
			}

		}

	}
	
	/**
	 * 回复适配器
	 *
	 */
	private class SchoolNewsVoteAdaper extends BaseAdapter{
		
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
			SchoolNewsInfoDataPostReplyChain replyChain = replyChains.get(position);
			List<SchoolNewsFeedReply> replies = replyChain.getReplies();
			
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ClassVoteResultActivity.this).inflate(R.layout.class_details_information_main_adapter_item, null);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.class_xxxq_main_adapter_item_iv_icon);
				holder.tvTeacherName = (TextView) convertView.findViewById(R.id.class_xxxq_main_adapter_item_tv_name);
				holder.tvDate = (TextView) convertView.findViewById(R.id.class_xxxq_main_adapter_item_tv_date);
				holder.tvReplayOtherName = (TextView) convertView.findViewById(R.id.class_xxxq_main_reply_tv_other_name);
				holder.tvReplayOtherContent = (TextView) convertView.findViewById(R.id.class_xxxq_main_reply_tv_other_content);
				holder.tvReplayContent = (TextView) convertView.findViewById(R.id.class_xxxq_main_reply_tv_content);
				holder.mRelyText = (TextView) convertView.findViewById(R.id.class_xxxq_main_adater_item_reply_text);
				holder.mInfomationLayout = (LinearLayout) convertView.findViewById(R.id.class_details_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Recycled rows may still have the grey long-press highlight, so both content
			// backgrounds are reset to transparent.
			holder.tvReplayContent.setBackgroundColor(Color.parseColor("#00000000"));
			holder.tvReplayOtherContent.setBackgroundColor(Color.parseColor("#00000000"));
			
			if(replies != null && !replies.isEmpty()){
				if(replies.size()==2){
					holder.tvReplayContent.setVisibility(View.GONE);
					holder.tvReplayOtherContent.setVisibility(View.VISIBLE);
					holder.mRelyText.setVisibility(View.VISIBLE);
					// In a two-reply chain, the avatar, time, name and content come from the
					// second reply, and the other-name view shows the first reply's author.
					SchoolNewsFeedReply schoolNewsFeedReply = replies.get(0);
					SchoolNewsFeedReply schoolNewsFeedReplyo = replies.get(1);
					
					UserBean user = schoolNewsFeedReplyo.getUser();
					if(user!=null){
						String avatar = user.getAvatar();
						ImageLoader.getInstance().displayImage(avatar, holder.ivIcon, ImageLoadHelp.squareImageOption());
						
						int createTime = schoolNewsFeedReplyo.getTime();
						String creatTiem = DateUtils.getClassInfoFormatTime(createTime);
						holder.tvDate.setText(creatTiem);
						// Own names are shown but made unclickable, and other users' names get a
						// listener that opens their profile.
						if(uid == schoolNewsFeedReply.getUser().getUid()){
							holder.tvReplayOtherName.setText(schoolNewsFeedReply.getUser().getName());
							holder.tvReplayOtherName.setClickable(false);
							holder.tvReplayOtherName.setVisibility(View.VISIBLE);
							holder.ivIcon.setClickable(false);
						}else {
							holder.tvReplayOtherName.setOnClickListener(new layoutClickListener(schoolNewsFeedReply));
							holder.ivIcon.setOnClickListener(new layoutClickListener(schoolNewsFeedReply));
							holder.tvReplayOtherName.setText(schoolNewsFeedReply.getUser().getName());
							holder.tvReplayOtherName.setVisibility(View.VISIBLE);
						}
						
						if(uid == schoolNewsFeedReplyo.getUser().getUid()){
							holder.tvTeacherName.setText(schoolNewsFeedReplyo.getUser().getName());
							holder.tvTeacherName.setClickable(false);
							holder.ivIcon.setClickable(false);
						}else {
							holder.tvTeacherName.setOnClickListener(new layoutClickListener(schoolNewsFeedReplyo));
							holder.ivIcon.setOnClickListener(new layoutClickListener(schoolNewsFeedReplyo));
							holder.tvTeacherName.setText(schoolNewsFeedReplyo.getUser().getName());
						}
					}
					holder.tvReplayOtherContent.setText(schoolNewsFeedReplyo.getContent());
					SpannableUtils.getInstance().setSpan(ClassVoteResultActivity.this, holder.tvReplayOtherContent);
				}else {
					holder.mRelyText.setVisibility(View.GONE);
					holder.tvReplayOtherContent.setVisibility(View.GONE);
					holder.tvReplayContent.setVisibility(View.VISIBLE);
					// Single-reply rows hide the "answering" parts that a recycled two-reply row
					// may have left visible.
					holder.tvReplayOtherName.setVisibility(View.GONE);
					SchoolNewsFeedReply schoolNewsFeedReplyo = replies.get(0);
					UserBean user = schoolNewsFeedReplyo.getUser();
					if(user!=null){
						String avatar = user.getAvatar();
						ImageLoader.getInstance().displayImage(avatar, holder.ivIcon, ImageLoadHelp.squareImageOption());
						if(uid == schoolNewsFeedReplyo.getUser().getUid()){
							holder.tvTeacherName.setText(schoolNewsFeedReplyo.getUser().getName());
							holder.tvTeacherName.setClickable(false);
							holder.ivIcon.setClickable(false);
						}else {
							holder.tvTeacherName.setText(schoolNewsFeedReplyo.getUser().getName());
							holder.tvTeacherName.setOnClickListener(new layoutClickListener(schoolNewsFeedReplyo));
							holder.ivIcon.setOnClickListener(new layoutClickListener(schoolNewsFeedReplyo));
						}
					}
					
					int createTime = schoolNewsFeedReplyo.getTime();
					String creatTiem = DateUtils.getClassInfoFormatTime(createTime);
					holder.tvDate.setText(creatTiem);
					holder.tvReplayContent.setText(schoolNewsFeedReplyo.getContent());
					SpannableUtils.getInstance().setSpan(ClassVoteResultActivity.this, holder.tvReplayContent);
				}
			}
			
			return convertView;
		}
		
	}

	/**
	 * Adapter for the vote options in the header. It inflates a new view on every call instead of
	 * recycling. Selection state lives in the option beans, so redrawing keeps the user's choices.
	 */
	private class CustomHeaderAdapter extends BaseAdapter{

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
			final SchoolNewsVoteOption schoolNewsVoteOption = schoolNewsVoteoptions.get(position);
			convertView = LayoutInflater.from(ClassVoteResultActivity.this).inflate(R.layout.class_details_questionnaire_main_option, null, false);
			LinearLayout llall = (LinearLayout) convertView.findViewById(R.id.class_details_vote_main_adapter_item_ll_all);
			RadioButton rb = (RadioButton) convertView.findViewById(R.id.rb);
			ProgressView progress = (ProgressView) convertView.findViewById(R.id.class_details_vote_main_adapter_item_header_progressbar);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			ImageView acted = (ImageView) convertView.findViewById(R.id.class_details_vote_main_adapter_item_header_iv_acted);
			TextView answeri = (TextView) convertView.findViewById(R.id.class_details_vote_main_adapter_item_header_tv_answeri);
			ImageView iv_show = (ImageView) convertView.findViewById(R.id.iv_show);
			
			String content = schoolNewsVoteOption.getContent();
			if(content!=null){
				// Options are numbered from 1; position 0 shows as "1.  " followed by the text.
				answeri.setText((position+1)+".  "+content);
			}else {
				answeri.setText((position+1)+".  ");
			}
			
			ArrayList<MessageNFile> files = schoolNewsVoteOption.getFiles();
			
			// Only the first attached file is shown as a thumbnail, and tapping it opens a full
			// preview.
			if(files!=null && !files.isEmpty()){
				iv_show.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(files.get(0).getUrl(), iv_show,ImageLoadHelp.schoolNewsVoteOption());
			}else {
				iv_show.setVisibility(View.GONE);
			}
			
			// Options the user already voted for get a tinted background and a check mark.
			if(schoolNewsVoteOption.getActed()==1){
				//已投的选项加个半透明背景
				llall.setBackgroundColor(Color.parseColor("#55FCF5EF"));
				acted.setVisibility(View.VISIBLE);
			}else {
				llall.setBackgroundColor(0);
				acted.setVisibility(View.INVISIBLE);
			}
			
			/**
			 * 投票的类型
			 */
			switch (schoolNewsInfoData.getType()) {
			case 1://单选
				rb.setVisibility(View.VISIBLE);
				cb.setVisibility(View.GONE);
				break;
			case 2://复选
				rb.setVisibility(View.GONE);
				cb.setVisibility(View.VISIBLE);
				break;
			default:
				rb.setVisibility(View.GONE);
				cb.setVisibility(View.GONE);
				break;
			}
			
			finishFlag(position, schoolNewsVoteOption, rb, progress, cb);
			
			View.OnClickListener onclick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.iv_show:
						Intent intent = new Intent(getApplicationContext(),
								ImagePreviewActivity.class);
						intent.putExtra("url", schoolNewsVoteOption.getFiles().get(0).getUrl());
						startActivity(intent);
						break;
					case R.id.class_details_vote_main_adapter_item_ll_all:
						
						// Tapping an option toggles it for multiple choice; for single choice it
						// selects this option and clears all the others. The header is then
						// redrawn.
						if(schoolNewsInfoData.getType()==2){
							if(schoolNewsVoteoptions.get(position).getIsCheckBox()){
								schoolNewsVoteoptions.get(position).setIsCheckBox(false);
							}else {
								schoolNewsVoteoptions.get(position).setIsCheckBox(true);
							}
						}else if(schoolNewsInfoData.getType()==1){
							for(int i=0;i< schoolNewsVoteoptions.size();i++){
								if(i == position){
									schoolNewsVoteoptions.get(i).setIsRadioButton(true);
								}else{
									schoolNewsVoteoptions.get(i).setIsRadioButton(false);
								}
							}
						}
						
						break;
					default:
						break;
					}
					headerAdapter.notifyDataSetChanged();
				}

			};
			// The widgets reflect the bean state; they have no listeners of their own, so a tap on
			// the row is what changes a choice.
			rb.setChecked(schoolNewsVoteOption.getIsRadioButton());
			cb.setChecked(schoolNewsVoteOption.getIsCheckBox());
			llall.setOnClickListener(onclick);
			iv_show.setOnClickListener(onclick);
			return convertView;
		}
		
		/**
		 * 完成标识部分处理
		 * @param position
		 * @param schoolNewsVoteOption
		 * @param rb
		 * @param progress
		 * @param cb 
		 */
		private void finishFlag(int position,
				final SchoolNewsVoteOption schoolNewsVoteOption, RadioButton rb,
				ProgressView progress, CheckBox cb) {
			// Adjusts the option row for the vote state. Before voting on an open vote, the
			// progress bar is hidden. After voting, or once the vote has expired, the choice
			// widgets are hidden, and open 1 shows the option's ratio bar in a color picked by
			// position. An expired vote the user did not join with open 0 hides the result area.
			switch (schoolNewsInfoData.getActed()) {
			case 0://当前用户未参与
				switch (schoolNewsInfoData.getExpired()) {
				case 0://未过期
					progress.setVisibility(View.GONE);
					break;
				case 1://结束
					rb.setVisibility(View.GONE);
					cb.setVisibility(View.GONE);
					
					switch (schoolNewsInfoData.getOpen()) {
					case 0:
						ll_result.setVisibility(View.GONE);
						break;
					case 1:
						progress.setVisibility(View.VISIBLE);
						progress.setParams(schoolNewsVoteOption.getRatio(), SchoolNewsVoteColor.getColor(position));
						break;
					default:
						break;
					}
					break;
				default:break;
				}
				break;
			case 1://参与者完成标识
				switch (schoolNewsInfoData.getExpired()) {
				case 0://未过期
				case 1://结束
					rb.setVisibility(View.GONE);
					cb.setVisibility(View.GONE);
					
					switch (schoolNewsInfoData.getOpen()) {
					// For someone who voted, results stay hidden when open is 0, even though
					// choosing is no longer possible.
					case 0:progress.setVisibility(View.GONE);
						break;
					case 1:
						progress.setVisibility(View.VISIBLE);
						progress.setParams(schoolNewsVoteOption.getRatio(), SchoolNewsVoteColor.getColor(position));
						break;
					default:
						break;
					}
					break;
				default:break;
				}
				break;
			default:break;
			}
			
		}
		
	}
}
