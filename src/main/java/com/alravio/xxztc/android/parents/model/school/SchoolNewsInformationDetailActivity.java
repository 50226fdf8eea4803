/*
 * Shows one school news item with its author, text, images and voice clip, plus a paged list of
 * reply chains, and lets the user comment, favorite, share by SMS, copy text, delete replies and
 * open a private chat. On start it reads a cached copy keyed by "feed_id,category" to fill the
 * header at once, then requests the item; each request made here answers into mHttpHandler, which
 * branches on the request address carried in the message. The detail answer drives loadTopView,
 * which fills the header and the first reply page. Later pages go through flushReplyData, and both
 * share the replyChains list, the cursor and the isTopFlush flag. Favorite answers update either
 * the item or the reply held in replie, as chosen by isIndexCollect just before the request, while
 * a proximity sensor registered in onResume and released in onPause switches audio routing for
 * voice playback.
 */
package com.alravio.xxztc.android.parents.model.school;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.common.Constants;
import com.alravio.xxztc.android.parents.custom.gridview.MyGridView;
import com.alravio.xxztc.android.parents.custom.popview.SchoolCopyMessageInfoWindow;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.model.adapter.CustomGradViewPicAdapter;
import com.alravio.xxztc.android.parents.model.bean.BaseBean;
import com.alravio.xxztc.android.parents.model.bean.MessageNFile;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsCollectBean;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsFeedReply;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsInfoBean;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsInfoData;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsInfoDataPostReplyChain;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsInfoRepliesData;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsInfoReplyBean;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.grade.ChatMsgActivity;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.model.interfaces.ISchoolNewsBottom;
import com.alravio.xxztc.android.parents.model.interfaces.SchoolCopyMessageInfoListener;
import com.alravio.xxztc.android.parents.utils.DateUtils;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.HttpDownloadHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.ImageOnClickListener;
import com.alravio.xxztc.android.parents.utils.ImagePreviewActivitys;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.PlayVoiceUtilsNew;
import com.alravio.xxztc.android.parents.utils.ReadCacheUtils;
import com.alravio.xxztc.android.parents.utils.ShareInfoUtils;
import com.alravio.xxztc.android.parents.utils.SpannableUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 校讯内容详述界面
 * 
 */
public class SchoolNewsInformationDetailActivity extends FragmentActivity
		implements CommonOperationInterface, XListView.IXListViewListener,
		View.OnClickListener,SensorEventListener {

	/**
	 * Audio routing for voice playback; onSensorChanged switches its mode and onPause puts it back
	 * to normal.
	 */
	private AudioManager audioManager;
	// 返回按钮
	private LinearLayout actionLeftLayout;
	/**
	 * Used to register this activity for proximity readings in onResume and to unregister it in
	 * onPause.
	 */
	private SensorManager mSensorManager;
	/**
	 * Default proximity sensor; its maximum range is the near/far threshold used in
	 * onSensorChanged.
	 */
	private Sensor mSensor;

	// xlistview的组件
	private XListView xListView;
	// xlistview的头部界面
	private View header;
	// 头像
	private ImageView icon;
	// 用户姓名
	private TextView teacherName;
	// 校讯的时间
	private TextView sendDate;
	// 回复条数
	private TextView follow_up;
	// 校讯标题
	private TextView title;
	// 校讯内容
	private TextView content;
	//语音播放
	private TextView tv_timer;
	/**
	 * Voice clip row in the header; shown only when the item carries a voice file, and a click on
	 * it plays the clip.
	 */
	private LinearLayout ll_all;
	/**
	 * Voice icon inside the voice row, handed to the click listener that plays the clip.
	 */
	private ImageView iv_view;
	// 图片展示
	private MyGridView picGridView;
	// 校讯的详细内容布局界面
	private LinearLayout mInfomaitonLayout;
	// 无评论提示
	private TextView isComment;
	
	//底部对应的4个ll
	private LinearLayout comment;
	/**
	 * Bottom favorite button; what it does depends on the item's liked state (0 add, 1 remove, 2
	 * nothing).
	 */
	private LinearLayout collect;
	/**
	 * Favorite icon, redrawn by flushIndexCollect from the item's liked state.
	 */
	private ImageView ivCollect;
	/**
	 * Bottom share button; sends the item's SMS share text through the messaging app.
	 */
	private LinearLayout share;
	/**
	 * Bottom private-letter button; handled by the same code as clicks on the header avatar and
	 * name.
	 */
	private LinearLayout privateLetter;
	
	// 校讯数据对象
	private SchoolNewsInfoData schoolNewsInfoData;
	// 适配器
	private SchoolNewsInformationAdaper infoDetailAdapter;
	// 数据集合
	private ArrayList<SchoolNewsInfoDataPostReplyChain> replyChains;
	
	// 游标
	private int cursor = 0;
	// 每一页的个数
	private int count = 20;
	// 标记上下拉刷新
	private Boolean isTopFlush = false;

	// 加载数据Dialog
	private ProgressDialog showLoadingDialog;
	// 校讯的ID
	private int feed_id;
	// 校讯的类型
	private int category;
	/**
	 * Current user's id from the login data, compared with author ids so no chat with oneself
	 * opens and own replies are marked in the action window.
	 */
	private long uid;

	/**
	 * Application object that holds the login data and the disabled-reply flag set in loadTopView.
	 */
	private CommonApplication application;
	/**
	 * True when opened from a push notification; each request then carries from=push, and the
	 * title-bar back button sets a shared flag instead of a result.
	 */
	private boolean isPush;

	// 评论跳转时的返回码
	private static final int COMMENT_RESPONSE_CODE = 10;
	
	/**
	 * Target of the next favorite answer: true means the item itself, false means the reply stored
	 * in replie. It is set just before each favorite request.
	 */
	private Boolean isIndexCollect = false;
	
	/**
	 * Reply last chosen for favoriting from a row's action window; the handler writes the new
	 * liked state and favorite id into it. Starts as an empty reply.
	 */
	private SchoolNewsFeedReply replie = new SchoolNewsFeedReply();
	
	/**
	 * Main content area, hidden when the item fails to load and shown again when the error view is
	 * tapped.
	 */
	private RelativeLayout rlAll;
	/**
	 * Error view shown in place of rlAll when the detail request fails; tapping it retries.
	 */
	private LinearLayout error;
	/**
	 * Address of the voice clip set up by the latest loadTopView.
	 */
	private String voicePath;

	// 校讯信息的handler（联网）
	private Handler mHttpHandler = new Handler() {
		// msg.what 200 marks a successful request and any other value a failure; in both cases
		// msg.obj holds the request address, so each branch compares it with the endpoints this
		// screen calls. Any open loading dialog is closed first.
		public void handleMessage(Message msg) {
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case 200:
				String url = (String) msg.obj;
				String webContent = NetUtils.getWebContent(msg);
				// Detail answer: code 0 replaces schoolNewsInfoData, caches it under
				// "feed_id,category" (feed 42 with category 9 gives "42,9", the key initData
				// reads), and repaints header and first reply page. Other codes hide the content
				// behind the error view and toast the server's text.
				if (url.equals("http://api.schoolfeed.example/feed/feed-info")) {

					// 转换bean
					SchoolNewsInfoBean infoBean = GsonHelper.json2Bean(
							webContent, SchoolNewsInfoBean.class);
					int code = infoBean.getCode();
					if (code == 0) {
						schoolNewsInfoData = infoBean.getData();
						//保存最新缓存
						ReadCacheUtils.saveCache(SchoolNewsInformationDetailActivity.this, feed_id + "," + category, schoolNewsInfoData);
						loadTopView();
					} else {
						rlAll.setVisibility(View.GONE);
						error.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(),
								infoBean.getDesc(), Toast.LENGTH_SHORT).show();
					}

				}
				// Reply page answer: its data replaces the replies held in schoolNewsInfoData, so
				// the detail must have loaded first; flushReplyData then replaces or appends rows
				// according to isTopFlush.
				if (url.equals("http://api.schoolfeed.example/feed/post-replies")) {
					// 转换bean
					SchoolNewsInfoReplyBean replyInfoBean = GsonHelper
							.json2Bean(webContent,
									SchoolNewsInfoReplyBean.class);
					int code = replyInfoBean.getCode();
					if (code == 0) {
						schoolNewsInfoData.setReplies(replyInfoBean.getData());
						flushReplyData();
					} else {
						Toast.makeText(getApplicationContext(),
								replyInfoBean.getDesc(), Toast.LENGTH_SHORT)
								.show();
					}

				}
				
				//收藏
				if (url.equals("http://api.schoolfeed.example/feed/favorite")) {
					// 转换bean
					SchoolNewsCollectBean infoBean = GsonHelper.json2Bean(
							webContent, SchoolNewsCollectBean.class);
					
					// Favorite answer: on code 0 the returned data is the new favorite id, kept so
					// a later cancel can send it; isIndexCollect picks whether the item (and its
					// icon) or the reply in replie is marked liked.
					int code = infoBean.getCode();
					
					if (code == 0) {
						if(isIndexCollect){
							schoolNewsInfoData.setLiked(1);
							schoolNewsInfoData.setFavId(infoBean.getData());
							flushIndexCollect();
						}else{
							replie.setLiked(1);
							replie.setFavId(infoBean.getData());
						}
						
						IToastUtils.toast(getApplicationContext(), "收藏成功，请至<我的收藏>中查看！");
					} else {
						Toast.makeText(getApplicationContext(),
								"收藏失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				}
				
				//取消收藏
				if(url.equals("http://api.schoolfeed.example/feed/cancel-favorite")){
					// Cancel answer: clears the liked flag on the same target chosen by
					// isIndexCollect; the stored favorite id is left as it was.
					SchoolNewsCollectBean infoBean = GsonHelper.json2Bean(
							webContent, SchoolNewsCollectBean.class);
					
					int code = infoBean.getCode();
					
					if (code == 0) {
						if(isIndexCollect){
							schoolNewsInfoData.setLiked(0);
							flushIndexCollect();
						}else{
							replie.setLiked(0);
						}
						IToastUtils.toast(getApplicationContext(), "取消收藏成功");
					} else {
						Toast.makeText(getApplicationContext(),
								"取消收藏失败！请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				}
				
				// Delete answer: on success the list is asked to start a pull-down refresh so the
				// replies are fetched again without the deleted one.
				if(url.equals("http://api.schoolfeed.example/feed/delete-feed-reply")){
					BaseBean infoBean = GsonHelper.json2Bean(
							webContent, BaseBean.class);
					
					int code = infoBean.getCode();
					
					if (code == 0) {
						xListView.startRefresh();
						Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "删除失败！请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
				
				break;
			default:
				// Failure path. Favorite and delete failures toast and return before the pull
				// indicators are stopped below; a failed detail request swaps the content for the
				// error view, and all other failures get the generic failure toast.
				String urlInformation = (String) msg.obj;
				
				if(urlInformation.equals("http://api.schoolfeed.example/feed/favorite")){
					IToastUtils.toast(getApplicationContext(), "收藏失败，请稍后重试！");
					return;
				}
				if(urlInformation.equals("http://api.schoolfeed.example/feed/delete-feed-reply")){
					IToastUtils.toast(getApplicationContext(), "删除失败，请稍后重试！");
					return;
				}
				if(urlInformation.equals("http://api.schoolfeed.example/feed/feed-info")){
					rlAll.setVisibility(View.GONE);
					error.setVisibility(View.VISIBLE);
				}
				Toast.makeText(getApplicationContext(), R.string.request_fail,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// 结束刷新和加载更多的方法
			xListView.stopRefresh();
			// Ends whichever pull indicator started the request, for answers that reach this
			// point.
			xListView.stopLoadMore();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_news_details_information_main);
		application = (CommonApplication) getApplication();
		// Reads the logged-in user's id once; the login data must be present in the application
		// before this screen opens.
		uid = application.getLogonBean().getData().getUser().getUid();
		// Views are bound before initData because a cached item is drawn into them straight away.
		initViews();
		initData();
	}

	@Override
	protected void onPause() {
		// Ends analytics page timing, then stops proximity updates, restores normal audio mode and
		// releases the voice player so playback and earpiece routing do not carry on while the
		// screen is hidden.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		mSensorManager.unregisterListener(this);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		PlayVoiceUtilsNew.getInstance().release();
		super.onPause();
	}

	@Override
	public void initViews() {

		// Audio and sensor services are fetched here so onResume, which runs after onCreate, can
		// register the listener.
		audioManager = ((AudioManager)getSystemService(Context.AUDIO_SERVICE));
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE); 
		mSensor =mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY); 
		
		// Backing list for the adapter; filled and cleared by loadTopView and flushReplyData.
		replyChains = new ArrayList<SchoolNewsInfoDataPostReplyChain>();
		actionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);

		rlAll = (RelativeLayout) findViewById(R.id.school_news_information_details_main_rl);
		error = (LinearLayout) findViewById(R.id.common_error_ll_error);
		// Tapping the error view retries through onClick.
		error.setOnClickListener(this);
		TextView back = (TextView) findViewById(R.id.action_left_text);
		
		//底部LL
		comment = (LinearLayout) findViewById(R.id.school_news_details_common_bottom_column_ll_comment);
		collect = (LinearLayout) findViewById(R.id.school_news_details_common_bottom_column_ll_collect);
		ivCollect = (ImageView) findViewById(R.id.school_news_details_common_bottom_column_iv_collect);
		share = (LinearLayout) findViewById(R.id.school_news_details_common_bottom_column_ll_share);
		privateLetter = (LinearLayout) findViewById(R.id.school_news_details_common_bottom_column_ll_private_letter);
		

		back.setText(R.string.school_news_details_information_main_left);
		actionLeftLayout.setOnClickListener(this);
		
		comment.setOnClickListener(this);
		collect.setOnClickListener(this);
		share.setOnClickListener(this);
		privateLetter.setOnClickListener(this);

		// xlistview的header的界面
		header = LayoutInflater
				.from(this)
				.inflate(
						R.layout.school_news_details_information_main_adapter_item_header,
						null);
		// Header holding the item's author, date, reply count, title, text, images and voice row;
		// it scrolls with the list as its first row.
		mInfomaitonLayout = (LinearLayout) header.findViewById(R.id.school_news_details_infomation_layout);
		icon = (ImageView) header
				.findViewById(R.id.school_news_xxxq_adapter_item_header_iv_icon);
		teacherName = (TextView) header
				.findViewById(R.id.school_news_xxxq_adapter_item_header_tv_name);
		sendDate = (TextView) header
				.findViewById(R.id.school_news_xxxq_adapter_item_header_tv_date);
		follow_up = (TextView) header
				.findViewById(R.id.school_news_xxxq_adapter_item_header_tv_follow_up);
		title = (TextView) header
				.findViewById(R.id.school_news_xxxq_adapter_item_header_tv_titile);
		content = (TextView) header
				.findViewById(R.id.school_news_xxxq_adapter_item_header_tv_content);
		picGridView = (MyGridView) header
				.findViewById(R.id.school_news_xxxq_adapter_item_header_gridview);
		ll_all = (LinearLayout)header.findViewById(R.id.school_news_xxxq_adapter_item_header_ll_time);
		iv_view = (ImageView)header.findViewById(R.id.school_news_xxxq_adapter_item_header_iv_voice);
		tv_timer = (TextView) header.findViewById(R.id.school_news_xxxq_adapter_item_header_tv_timer);
		
		isComment = (TextView) header.findViewById(R.id.school_news_xxxq_adapter_item_header_tv_is_comment);
		// 校讯黄页的xlistview组件
		xListView = (XListView) findViewById(R.id.school_news_information_details_main_xlistview);
		// The header is added before the adapter is set below, so it sits above the reply rows.
		xListView.addHeaderView(header);
		// 实例化一个对象
		infoDetailAdapter = new SchoolNewsInformationAdaper();
		SpannableUtils.getInstance().setSpan(this, content);
		
		// A long press on the text or on the whole info block opens the same copy popup for the
		// item text.
		content.setOnLongClickListener(new ContentOnlongClickListener(content));
	
		mInfomaitonLayout.setOnLongClickListener(new ContentOnlongClickListener(content));
		
		// 设置适配器
		xListView.setAdapter(infoDetailAdapter);
		// 设置xlistview的刷新实例
		xListView.setXListViewListener(this);
		// 刚开始没有数据不能上拉加载
		xListView.setPullLoadEnable(false);
	}

	@Override
	public void initData() {

		// 得到数据
		feed_id = getIntent().getIntExtra("feed_id", 0);
		// Missing extras fall back to feed id 0 and category 9; both go into each request and into
		// the cache key.
		category = getIntent().getIntExtra("category", 9);
		
		//从缓存中获取数据
		SchoolNewsInfoData schoolNewsInfoDataCache = (SchoolNewsInfoData)ReadCacheUtils.readCache(this, feed_id + "," + category);
		//如果缓存数据存在，则优先显示缓存中的数据
		if(schoolNewsInfoDataCache != null) {
			
			// The cached item is shown first so the screen fills before the network answers; the
			// request below then replaces it.
			schoolNewsInfoData = schoolNewsInfoDataCache;
			loadTopView();
		}
		
		// A push launch adds from=push to the request. onRefresh calls back into this method, so a
		// refresh also reads the cache and reloads the item with its first reply page.
		isPush = getIntent().getBooleanExtra("isPush", false);
		if (isPush) {
			String[] key = { "category", "feed_id", "from"};
			String[] value = { category + "", feed_id + "", "push"};
			requestData(this, key, value);
		} else {
			String[] key = { "category", "feed_id" };
			String[] value = { category + "", feed_id + "" };
			requestData(this, key, value);
		}

	}

	@Override
	public void fulshView() {
		// Redraws the reply rows from replyChains.
		infoDetailAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// Pull-down reload: the cursor goes back to the start, and isTopFlush is set so
		// requestData skips the loading dialog. The flag stays set until onLoadMore clears it.
		cursor = 0;
		isTopFlush = true;
		xListView.setSelection(0);
		initData();
	}
	
	@Override
	public void onLoadMore() {
		
		//拿到下次加载的游标
		if(schoolNewsInfoData.getReplies().getNextCursor() != -1){
			isTopFlush = false;
			if (isPush) {
				String[] key = { "category", "feed_id", "cursor", "count", "from" };
				String[] value = { category + "", feed_id + "", cursor + "", count + "", "push"};
				requestDataReply(this, key, value);
			}else{
				String[] key = { "category", "feed_id", "cursor", "count" };
				String[] value = { category + "", feed_id + "", cursor + "", count + "" };
				requestDataReply(this, key, value);
			}
		}else{
			// Nothing left to fetch: stop the indicators; with rows present, load-more stays on
			// only to show the "no more data" footer text, and with none the empty-reply hint
			// shows.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			
			if(!schoolNewsInfoData.getReplies().getData().isEmpty()){
				xListView.setPullLoadEnable(true);
				xListView.setFooterText("没有更多数据");
				isComment.setVisibility(View.GONE);
			}else{
				xListView.setPullLoadEnable(false);
				isComment.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:

			// Push launch: sets the shared flag and no result; otherwise returns the item's reply
			// count as showCount (0 if the item never loaded) with RESPONSE_FINISH_FLAG.
			if(isPush) {

				Constants.PUSH_CLASS_NOTICE_FLAG = 1;
				
			}else{
				
				Intent intenta = new Intent();
				
				if(schoolNewsInfoData != null){
					intenta.putExtra("showCount", schoolNewsInfoData.getReplySum());
				}else{
					
					intenta.putExtra("showCount", 0);			}
				
					setResult(SchoolNewsCommonParams.RESPONSE_FINISH_FLAG, intenta);
				
			}
			
			finish();
			break;
		// Error view tapped: show the content again and start a refresh.
		case R.id.common_error_ll_error:
			rlAll.setVisibility(View.VISIBLE);
			error.setVisibility(View.GONE);
			xListView.startRefresh();
			break;
		case R.id.school_news_details_common_bottom_column_ll_comment://评论
			
			// Empty chain and reply ids mean a comment on the item itself rather than a reply.
			skipToCommentActivity("", "");
			
			break;
		case R.id.school_news_details_common_bottom_column_ll_collect://收藏
			
			// Marks the item itself as the favorite target before the request, so the handler
			// updates the item and its icon.
			isIndexCollect = true;
			// Liked 0 adds a favorite with empty ids (item level), 1 cancels using the stored
			// favorite id, 2 does nothing.
			switch(schoolNewsInfoData.getLiked()){
				
			case 0:
				
				requestDataCollect("", "");
				
				break;
				
			case 1:
				
				requestDataCollectCancel(schoolNewsInfoData.getFavId() + "");
				
				break;
				
			case 2:
				
				break;
			}
			
			break;
		case R.id.school_news_details_common_bottom_column_ll_share://分享
			
			// Shares the server-provided SMS text for the item.
			ShareSmsInfo(schoolNewsInfoData.getSmsShareContent());
			
			break;
		// The private-letter button, header avatar and header name fall through to the same chat
		// code.
		case R.id.school_news_details_common_bottom_column_ll_private_letter://私信
			
		case R.id.school_news_xxxq_adapter_item_header_iv_icon: //点击头像，进入私信
			
		case R.id.school_news_xxxq_adapter_item_header_tv_name: //进入私信
			// Stops when the item has no author or the author is the current user, so no chat with
			// oneself opens.
			if(schoolNewsInfoData.getUser()==null || uid == schoolNewsInfoData.getUser().getUid()){
        		break;
        	}
        	Intent intent = new Intent(getApplicationContext(),ChatMsgActivity.class);
        	intent.putExtra("bean", schoolNewsInfoData.getUser());
        	startActivity(intent);
		
			break;
		}
	}
	
	private void ShareSmsInfo(String info) {
		// Builds an SMS compose intent with no recipient and the text as body; its result only
		// matters to onActivityResult if it carries COMMENT_RESPONSE_CODE.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", info); 
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(sendIntent, 1002);
	}


	@Override
	public void requestData(Context context, String[] key, String[] value) {

		// The loading dialog is shown for first loads only, not while a pull refresh is running.
		if (!isTopFlush) {
			showLoadingDialog = Utils
					.showLoadingDialog(SchoolNewsInformationDetailActivity.this);
		}

		// Detail request; the answer comes back through mHttpHandler.
		NetUtils.getData(context, mHttpHandler, "http://api.schoolfeed.example/feed/feed-info", key,
				value, true);
	}

	// 请求评论列表
	public void requestDataReply(Context context, String[] key, String[] value) {

		// Fetches one page of replies; the keys carry the cursor and count set by onLoadMore.
		NetUtils.getData(context, mHttpHandler, "http://api.schoolfeed.example/feed/post-replies",
				key, value, true);
	}

	/**
	 * 跳到校讯评论界面
	 */
	private void skipToCommentActivity(String chain_id,String reply_id) {
		// Passes the item ids as strings with the chain and reply being answered (empty for a
		// top-level comment); request code 1, and a COMMENT_RESPONSE_CODE result refreshes the
		// list.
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
		// 回复了就刷新
		if (resultCode == COMMENT_RESPONSE_CODE) {

			// Refreshes for any request code whose result is COMMENT_RESPONSE_CODE (10).
			xListView.startRefresh();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 加载头部信息
	 */
	public void loadTopView() {

		// Requires schoolNewsInfoData and its user to be set; name and avatar become click targets
		// for a private chat handled in onClick.
		teacherName.setText(schoolNewsInfoData.getUser().getName());
		 teacherName.setOnClickListener(this);
         icon.setOnClickListener(this);
		sendDate
				.setText(DateUtils
						.getClassInfoFormatTime(schoolNewsInfoData
								.getCreateTime()));
		// A replySum of 5 shows "5条回复".
		follow_up.setText(schoolNewsInfoData.getReplySum() + "条回复");
		// An empty title or content hides its view instead of showing a blank line.
		if (!"".equals(schoolNewsInfoData.getTitle())) {
			title.setText(schoolNewsInfoData.getTitle());
		} else {
			title.setVisibility(View.GONE);
		}
		
		if(!"".equals(schoolNewsInfoData.getContent())) {
			content.setText(schoolNewsInfoData.getContent());
		} else {
			content.setVisibility(View.GONE);
		}
		
		// 校讯头像图片
		ImageLoader.getInstance().displayImage(
				schoolNewsInfoData.getUser().getAvatar(), icon,
				ImageLoadHelp.squareImageOption());
		
		//图片播放语音操作
		
		// 校讯内容的图片处理界面
		if(!schoolNewsInfoData.getFiles().isEmpty()) {
			
			// Sorts the attachments: type 1 images go to the grid, type 2 voice is kept as
			// "url%time"; with several voice files the last one is kept.
			ArrayList<MessageNFile> images = new ArrayList<MessageNFile>();
			String audioAndTimer = "";
			for (MessageNFile messageNFile : schoolNewsInfoData.getFiles()) {
				
				switch (messageNFile.getType()) {
				
				case 1://图片
					images.add(messageNFile);
					break;
					
				case 2://语音
					//暂存语音资源和时间
					audioAndTimer = messageNFile.getUrl() + "%" + messageNFile.getTime();
					break;

				default:
					break;
				}
				
			}
			
			if(!images.isEmpty()) {
				picGridView.setVisibility(View.VISIBLE);
				picGridView.setAdapter(new CustomGradViewPicAdapter(this, images));
			} else {
				picGridView.setVisibility(View.GONE);
			}
			
			
			if(audioAndTimer != null && !"".equals(audioAndTimer)) {
			// Split at the last '%', so a '%' inside the address stays in the url: "v/a.amr%12"
			// gives url "v/a.amr" and timer "12", shown as 12''.
			String url = audioAndTimer.substring(0, audioAndTimer.lastIndexOf("%"));
			String timer = audioAndTimer.substring(audioAndTimer.lastIndexOf("%") + 1);
			
			// Starts downloading the clip at once; clicking the row plays it through
			// ImageOnClickListener.
			HttpDownloadHelper.autoDownload(getApplicationContext(), url);
			voicePath = url;
			iv_view.setImageResource(R.drawable.voice_playing_other_left_three);
			ll_all.setOnClickListener(new ImageOnClickListener(this, 2, null,voicePath, iv_view, true,2));
			ll_all.setVisibility(View.VISIBLE);
			tv_timer.setText(timer + "''");
			}else{
				ll_all.setVisibility(View.GONE);
			}
		


		} else {
			picGridView.setVisibility(View.GONE);
			ll_all.setVisibility(View.GONE);
		}

		

		// Local reply data for the first page; it shadows the replie field used for favoriting
		// replies.
		SchoolNewsInfoRepliesData replie = schoolNewsInfoData.getReplies();
		
		// Repaints the favorite icon from the liked state.
		flushIndexCollect();
		
		int disable_reply_feed = schoolNewsInfoData.getDisable_reply_feed();
		
		// A non-zero value disables replies: count and comment button hidden, list emptied,
		// load-more off, empty-reply hint shown and the flag recorded in the application; returns
		// before the reply page is read.
		if(disable_reply_feed != 0){
			
			follow_up.setVisibility(View.GONE);
			comment.setVisibility(View.GONE);
			if(!replyChains.isEmpty()){
				replyChains.clear();
			}
			fulshView();
			xListView.setPullLoadEnable(false);
			isComment.setVisibility(View.VISIBLE);
			application.setDisableRepalyFeed(true);
			return;
		}else{
			application.setDisableRepalyFeed(false);
		}
		
		comment.setVisibility(View.VISIBLE);
		follow_up.setVisibility(View.VISIBLE);
		// Fresh item data replaces the whole list rather than appending to it.
		if(replie.getData().isEmpty()) {
			if(!replyChains.isEmpty()){
				replyChains.clear();
			}
			fulshView();
			xListView.setPullLoadEnable(false);
			isComment.setVisibility(View.VISIBLE);
		}else{//有评论时
			 
			isComment.setVisibility(View.GONE);
			int nextCursor = replie.getNextCursor();
			
			// Paging rule with count 20: cursor -1 and 7 rows disables load-more; cursor -1 and 20
			// or more rows keeps it on with the "no more data" footer; any other cursor, say 40,
			// is stored for onLoadMore.
			if (nextCursor == -1) {
				if(replie.getData().size()<count){
					xListView.setPullLoadEnable(false);
				}else{
					xListView.setPullLoadEnable(true);
					xListView.setFooterText("没有更多数据");
				}
				
			} else {
				
				xListView.setPullLoadEnable(true);
				cursor = nextCursor;
			}
			
			if(!replyChains.isEmpty()){
				replyChains.clear();
			}
			replyChains.addAll(replie.getData());
			fulshView();
		}
		
	}

	/**
	 * 校讯评论上下拉刷新
	 */
	private void flushReplyData() {
		
		// With isTopFlush set the fetched page replaces the list, using the same paging rule as
		// loadTopView; otherwise the page is appended.
		if (isTopFlush) {
			replyChains.clear();
			SchoolNewsInfoRepliesData replie = schoolNewsInfoData.getReplies();
			int nextCursor = replie.getNextCursor();
			if(replie.getData().isEmpty()) {
				xListView.setPullLoadEnable(false);
				isComment.setVisibility(View.VISIBLE);
			}else{
				replyChains.addAll(replie.getData());
				
				isComment.setVisibility(View.GONE);
				
				if (nextCursor == -1) {
					if(replyChains.size()<count){
						xListView.setPullLoadEnable(false);
					}else{
						xListView.setPullLoadEnable(true);
						xListView.setFooterText("没有更多数据");
					}
				} else {
					xListView.setPullLoadEnable(true);
					cursor = nextCursor;
				}
				fulshView();
			}
		} else {

			// Appending a page: a -1 cursor leaves load-more on with the "no more data" footer, so
			// further pulls land in onLoadMore's stop branch; otherwise the cursor moves on, e.g.
			// from 20 to a returned 40.
			SchoolNewsInfoRepliesData replie = schoolNewsInfoData.getReplies();
			int nextCursor = replie.getNextCursor();
			
			if (nextCursor == -1) {
			
				xListView.setPullLoadEnable(true);
	    		xListView.setFooterText("没有更多数据");
			} else {
				cursor = nextCursor;
			}
			
			replyChains.addAll(replie.getData());

			fulshView();
		}
	}
	
	private void flushIndexCollect(){
		// Icon follows liked: 0 normal, 1 pressed, 2 left as it is.
		switch(schoolNewsInfoData.getLiked()){
		
		case 0:
			ivCollect.setBackgroundResource(R.drawable.school_news_details_common_bottom_column_collect_normal);
			break;
			
		case 1:
			ivCollect.setBackgroundResource(R.drawable.school_news_details_common_bottom_column_collect_press);
			break;
			
		case 2:
			
			break;
		}
	}
	
	public void requestDataCollect(String chain_id,String reply_id){
		String[] key = null;
		String[] value = null;
		// If either id is empty the favorite is for the item; only with both ids is a single reply
		// favorited.
		if("".equals(chain_id) || "".equals(reply_id)){
			
			if (isPush) {
				key = new String[] { "category", "feed_id", "from"};
				value = new String[] { category + "", feed_id + "", "push"};
				
				
			} else {
				key = new String[] { "category", "feed_id" };
				value = new String[] { category + "", feed_id + "" };
			}
		
			
		}else{
			
			if (isPush) {
				key = new String[] { "category", "feed_id","chain_id","reply_id", "from"};
				value = new String[] { category + "", feed_id + "", chain_id, reply_id,"push"};
				
				
			} else {
				key = new String[] { "category", "feed_id","chain_id","reply_id" };
				value = new String[] { category + "", feed_id + "", chain_id, reply_id};
			}
			
		}
		
		
		// The answer is handled in the favorite branch of mHttpHandler, which reads isIndexCollect
		// to pick the target.
		NetUtils.getData(SchoolNewsInformationDetailActivity.this, mHttpHandler,
				"http://api.schoolfeed.example/feed/favorite", key, value, false);
	}
	/**
	 * Cancels by the favorite id returned when the favorite was made.
	 */
	public void requestDataCollectCancel(String id ){
		String[] keys = null;
		String[] values = null;
		
		if (isPush) {
			
			keys = new String[] { "id", "from"};
			values = new String[] { id, "push"};
			
		} else {
			
			keys = new String[] { "id"};
			values = new String[] { id};
		}
	
		
		NetUtils.getData(SchoolNewsInformationDetailActivity.this, mHttpHandler, "http://api.schoolfeed.example/feed/cancel-favorite", keys, values, false);
	}
	
	/**
	 * Deletes one reply of this item by its id; a successful answer refreshes the list.
	 */
	public void requestDeleteRelplay(int reply_id){

		String key_relplay[];
		String value_relplay[];
		if(isPush){
			key_relplay = new String[] {"category","feed_id","reply_id", "from"};
			value_relplay = new String[] {category + "",feed_id + "",reply_id +"","push"};
		}else{
			key_relplay = new String[] {"category","feed_id","reply_id"};
			value_relplay = new String[] {category + "",feed_id + "",reply_id +""};
		}
		
		
		NetUtils.getData(this, mHttpHandler, "http://api.schoolfeed.example/feed/delete-feed-reply", key_relplay, value_relplay, false);
	}

	@Override
	public void onBackPressed() {
		
		// Unlike the title-bar back button, sets the showCount result even for push launches.
		Intent intenta = new Intent();
		
		if(schoolNewsInfoData != null){
			intenta.putExtra("showCount", schoolNewsInfoData.getReplySum());
		}else{
			
			intenta.putExtra("showCount", 0);
		}
		
			setResult(SchoolNewsCommonParams.RESPONSE_FINISH_FLAG, intenta);
		
		finish();
		
		super.onBackPressed();
	}
	
	/**
	 * Opens the image preview with the urls of all images in order and the tapped position, so the
	 * preview starts on the tapped picture.
	 */
	private class PicOnItemClickListener implements AdapterView.OnItemClickListener {

		private ArrayList<MessageNFile> images;
		
		public PicOnItemClickListener(ArrayList<MessageNFile> images) {
			this.images = images;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ArrayList<String> urls = new ArrayList<String>();
			for (MessageNFile image : images) {
				String url = image.getUrl();
				urls.add(url);
			}
			Intent intent = new Intent(getApplicationContext(), ImagePreviewActivitys.class);
			intent.putExtra("urls", urls);
			intent.putExtra("position", position);
			startActivity(intent);
		}
		
	}
	
	
	/**
	 * One row per reply chain in replyChains; a chain of two shows the later reply as the row
	 * author with the earlier one quoted in llAll, and any other size shows only the first reply.
	 */
	private class SchoolNewsInformationAdaper extends BaseAdapter {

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
			ViewHolder holder;

			// Row views are recycled and the holder caches child lookups; because views are
			// reused, clickability, gravity, background and listeners are set again on each bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						SchoolNewsInformationDetailActivity.this).inflate(
						R.layout.school_news_details_information_main_adapter_item, null);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.school_news_xxxq_main_adapter_item_iv_icon);
				holder.tvTeacherName = (TextView) convertView.findViewById(R.id.school_news_xxxq_main_adapter_item_tv_name);
				holder.tvDate = (TextView) convertView.findViewById(R.id.school_news_xxxq_main_adapter_item_tv_date);
				holder.ivCommentIcon = (ImageView) convertView.findViewById(R.id.school_news_xxxq_main_adapter_item_iv_comment_icon);
				holder.llAll = (LinearLayout) convertView.findViewById(R.id.school_news_xxxq_main_reply_ll_all);
				holder.iconName = (LinearLayout) convertView.findViewById(R.id.school_news_xxxq_main_adapter_item_linearlayout);
				holder.tvReplayOtherName = (TextView) convertView.findViewById(R.id.school_news_xxxq_main_reply_tv_other_name);
				holder.tvReplayOtherContent = (TextView) convertView.findViewById(R.id.school_news_xxxq_main_reply_tv_other_content);
				holder.tvReplayContent = (TextView) convertView.findViewById(R.id.school_news_xxxq_main_reply_tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// An empty chain leaves the recycled view as it was last bound.
			List<SchoolNewsFeedReply> replies = replyChain.getReplies();
			
			if (!replies.isEmpty()) {
				
				//评论条数为2条时候的处理方式
				if(replies.size() == 2) {
					
					holder.llAll.setVisibility(View.VISIBLE);
					
					holder.tvReplayContent.setVisibility(View.VISIBLE);
					
					// Index 0 is the reply being answered, index 1 the new reply whose author
					// heads the row.
					SchoolNewsFeedReply schoolNewsFeedReply = replies.get(0);
					
					SchoolNewsFeedReply schoolNewsFeedReplyo = replies.get(1);
					
					UserBean user = schoolNewsFeedReplyo.getUser();
					
					//发评论者的头像 --- 非回复人的头像
					if(user != null) {
					String avatar = user.getAvatar();
					ImageLoader.getInstance().displayImage(avatar, holder.ivIcon,
							ImageLoadHelp.squareImageOption());
					
					//这里需要判断，当前用户为发评论者，不能进入私信
					if(uid == schoolNewsFeedReplyo.getUser().getUid()){
						holder.iconName.setClickable(false);
						holder.tvTeacherName.setText(schoolNewsFeedReplyo.getUser().getName());
					}else{
						holder.iconName.setClickable(true);
						holder.iconName.setOnClickListener(new layoutClickListener(schoolNewsFeedReplyo));
						holder.tvTeacherName.setText(schoolNewsFeedReplyo.getUser().getName());
					}
					//评论时间
					
					int createTime = schoolNewsFeedReplyo.getTime();
					//转换时间
					String creatTiem = DateUtils
							.getClassInfoFormatTime(createTime);
					holder.tvDate.setText(creatTiem);
					
					//回复人的姓名
					if(uid == schoolNewsFeedReply.getUser().getUid()){
						
						// Same rule for the quoted reply's author name.
						holder.tvReplayOtherName.setClickable(false);
						holder.tvReplayOtherName.setText(schoolNewsFeedReply.getUser().getName());
						
					}else{
						holder.tvReplayOtherName.setClickable(true);
						holder.tvReplayOtherName.setOnClickListener(new layoutClickListener(schoolNewsFeedReply));
						holder.tvReplayOtherName.setText(schoolNewsFeedReply.getUser().getName());
					}

					//回复人评论内容
					holder.tvReplayOtherContent.setText(schoolNewsFeedReply.getContent());
					
					SpannableUtils.getInstance().setSpan(SchoolNewsInformationDetailActivity.this,holder.tvReplayOtherContent);
					
					holder.tvReplayOtherContent.setOnLongClickListener(new otherContentLongClick(holder.tvReplayOtherContent));
					//发评论者评论内容
					holder.tvReplayContent.setText(schoolNewsFeedReplyo.getContent());
					
					SpannableUtils.getInstance().setSpan(SchoolNewsInformationDetailActivity.this,holder.tvReplayContent);
					
					holder.tvReplayContent.setOnLongClickListener(new replayContentLongClick(holder.tvReplayContent));
					
					// Status 1 marks a deleted reply: centered text on the deleted background,
					// comment icon hidden and row not clickable; otherwise those styles are reset
					// and a click opens the action window.
					if(schoolNewsFeedReplyo.getStatus() ==1){//删除
						
						holder.tvReplayContent.setBackgroundResource(R.drawable.school_news_xxxq_main_adapter_item_comment_delete_bg);
						holder.tvReplayContent.setGravity(Gravity.CENTER);
						holder.ivCommentIcon.setVisibility(View.INVISIBLE);
						convertView.setClickable(false);
					
					}else{
						
						holder.tvReplayContent.setGravity(Gravity.LEFT);
						holder.ivCommentIcon.setVisibility(View.VISIBLE);
						holder.tvReplayContent.setBackgroundResource(0);
						convertView.setClickable(true);
						convertView.setOnClickListener(new CommentonOnClickListener(replies));
						
					}
					
					}
				//评论条数是1
				}else {
					
					// Single reply: the quoted block is hidden.
					holder.llAll.setVisibility(View.GONE);
					
					SchoolNewsFeedReply schoolNewsFeedReplyo = replies.get(0);
					
					//发评论者的头像
					UserBean user = schoolNewsFeedReplyo.getUser();
					if(user != null) {
					String avatar = user.getAvatar();
					ImageLoader.getInstance().displayImage(avatar, holder.ivIcon,
							ImageLoadHelp.squareImageOption());
					}
					//发评论者姓名
					if(schoolNewsFeedReplyo.getUser()!=null){
						
						// The author block becomes a chat link only for replies by someone other
						// than the current user.
						if(uid == schoolNewsFeedReplyo.getUser().getUid()){
							holder.iconName.setClickable(false);
							holder.tvTeacherName.setText(schoolNewsFeedReplyo.getUser().getName());
						}else{
							holder.iconName.setClickable(true);
							holder.iconName.setOnClickListener(new layoutClickListener(schoolNewsFeedReplyo));
							holder.tvTeacherName.setText(schoolNewsFeedReplyo.getUser().getName());
						}
						
						
					}
					
					
					int createTime = schoolNewsFeedReplyo.getTime();
					//转换时间
					String creatTiem = DateUtils
							.getClassInfoFormatTime(createTime);
					holder.tvDate.setText(creatTiem);
					
					//发评论者评论内容
					holder.tvReplayContent.setText(schoolNewsFeedReplyo.getContent());
					
					SpannableUtils.getInstance().setSpan(SchoolNewsInformationDetailActivity.this,holder.tvReplayContent);
					
					holder.tvReplayContent.setOnLongClickListener(new replayContentLongClick(holder.tvReplayContent));
					
					// Same deleted-state styling and click handling as the two-reply case.
					if(schoolNewsFeedReplyo.getStatus() ==1){//删除
						
						holder.tvReplayContent.setGravity(Gravity.CENTER);
						holder.tvReplayContent.setBackgroundResource(R.drawable.school_news_xxxq_main_adapter_item_comment_delete_bg);
						holder.ivCommentIcon.setVisibility(View.INVISIBLE);
						convertView.setClickable(false);
					
					}else{
						
						holder.tvReplayContent.setGravity(Gravity.LEFT);
						holder.ivCommentIcon.setVisibility(View.VISIBLE);
						holder.tvReplayContent.setBackgroundResource(0);
						convertView.setClickable(true);
						convertView.setOnClickListener(new CommentonOnClickListener(replies));
						
					}
				}
				
			}
			
			return convertView;
		}

		
	}
	
	
	/**
	 * Child views of one reply row, stored in the row's tag.
	 */
	class ViewHolder {

		ImageView ivIcon;
		TextView tvTeacherName;
		TextView tvDate;
		ImageView ivCommentIcon;
		TextView tvReplayOtherName;
		TextView tvReplayOtherContent;
		TextView tvReplayContent;
		LinearLayout llAll;
		LinearLayout iconName;
	}
	
	/**
	 * Long-press copy for the item text: highlights it grey, vibrates for 100 ms and shows the
	 * copy popup; choosing copy puts the trimmed text on the clipboard and clears the highlight.
	 */
	private class ContentOnlongClickListener implements View.OnLongClickListener , SchoolCopyMessageInfoListener{
		
		private TextView content;
		
		public ContentOnlongClickListener(TextView content) {
			this.content = content;
		}

		@Override
		public boolean onLongClick(View v) {
			
					content.setBackgroundColor(Color.parseColor("#aaaaaa"));
					Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					// 设置震动时间  
		            vibrator.vibrate(100); 
					
		            Float left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		            
		            // Popup is built for the pressed text view and reports the chosen button back
		            // to onBtnSelected.
		            SchoolCopyMessageInfoWindow messageWindow = new SchoolCopyMessageInfoWindow(SchoolNewsInformationDetailActivity.this, 1,content);
		            
		            Float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
		            
		            messageWindow.setiMessageListener(this);
		            messageWindow.initViews();
					// Offsets place the popup 10dp left of the view and above its top: with a
					// 300px tall view and density 2, y is -300 - 90 = -390.
					messageWindow.pop.showAsDropDown(content, -left.intValue(), -content.getHeight() - width.intValue());
			
			// Returning false leaves the long press unconsumed.
			return false;
		}

		@Override
		public void onBtnSelected(SchoolCopyMessageInfoWindow.IMessageType typeCopy) {
			
			switch (typeCopy) {
			
			case type_collection:
				
				ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(content.getText().toString().trim());
				content.setBackgroundColor(Color.parseColor("#00000000"));
				break;

			default:
				break;
				
			}
			
		}
		
	}
	
	
	
	/**
	 * Same copy popup for the new reply's text; here the listener is attached after the popup is
	 * shown.
	 */
	class replayContentLongClick implements View.OnLongClickListener,SchoolCopyMessageInfoListener{
		
		private TextView tvReplayContent;
		
		public replayContentLongClick(TextView tvReplayContent) {
			this.tvReplayContent = tvReplayContent;
		}
		
		@Override
		public boolean onLongClick(View v) {
			tvReplayContent.setBackgroundColor(Color.parseColor("#aaaaaa"));
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			// 设置震动时间  
            vibrator.vibrate(100); 
			
            Float left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            
            SchoolCopyMessageInfoWindow messageWindow = new SchoolCopyMessageInfoWindow(SchoolNewsInformationDetailActivity.this, 1,tvReplayContent);
            
            Float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
            
            messageWindow.initViews();
			messageWindow.pop.showAsDropDown(tvReplayContent, -left.intValue(), -tvReplayContent.getHeight() - width.intValue());
            messageWindow.setiMessageListener(this);
			
			return false;
		}

		@Override
		public void onBtnSelected(SchoolCopyMessageInfoWindow.IMessageType iMessageType) {
			switch (iMessageType) {
			
			case type_collection:
				
				ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(tvReplayContent.getText().toString().trim());
				tvReplayContent.setBackgroundColor(Color.parseColor("#00000000"));
				break;

			default:
				break;
				
			}
			
		}
	}
	
	/**
	 * Same copy popup for the quoted reply's text.
	 */
	class otherContentLongClick implements View.OnLongClickListener,SchoolCopyMessageInfoListener{
		
		private TextView tvReplayOtherContent;
		
		public otherContentLongClick(TextView tvReplayOtherContent) {
			this.tvReplayOtherContent = tvReplayOtherContent;
		}
		
		@Override
		public boolean onLongClick(View v) {
			
			tvReplayOtherContent.setBackgroundColor(Color.parseColor("#aaaaaa"));
					Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					// 设置震动时间  
		            vibrator.vibrate(100); 
					
		            Float left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		            
		            SchoolCopyMessageInfoWindow messageWindow = new SchoolCopyMessageInfoWindow(SchoolNewsInformationDetailActivity.this, 1,tvReplayOtherContent);
		            
		            Float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
		            
		            messageWindow.initViews();
					messageWindow.pop.showAsDropDown(tvReplayOtherContent, -left.intValue(), -tvReplayOtherContent.getHeight() - width.intValue());
		            messageWindow.setiMessageListener(this);
					
			return false;
		}

		@Override
		public void onBtnSelected(SchoolCopyMessageInfoWindow.IMessageType iMessageType) {
			switch (iMessageType) {
			
			case type_collection:
				
				ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(tvReplayOtherContent.getText().toString().trim());
				tvReplayOtherContent.setBackgroundColor(Color.parseColor("#00000000"));
				break;

			default:
				break;
				
			}
			
		}
	}
	
	
	/**
	 * Opens a chat with a reply's author from either the row's author block or the quoted author
	 * name.
	 */
	class layoutClickListener implements View.OnClickListener {
		
		SchoolNewsFeedReply schoolNewsFeedReply;

		public layoutClickListener(SchoolNewsFeedReply schoolNewsFeedReply) {
			this.schoolNewsFeedReply = schoolNewsFeedReply;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.school_news_xxxq_main_adapter_item_linearlayout://点击回复人，进入私信
				
			case R.id.school_news_xxxq_main_reply_tv_other_name:
				// Stops when the item has an author and the reply's author is the current user;
				// otherwise opens the chat and passes isPush along.
				if(schoolNewsInfoData.getUser()!=null&& uid == schoolNewsFeedReply.getUser().getUid()){
	        		break;
	        	}
				Intent intent = new Intent(getApplicationContext(),ChatMsgActivity.class);
	        	intent.putExtra("isPush", isPush);
	        	intent.putExtra("bean", schoolNewsFeedReply.getUser());
	        	
	        	startActivity(intent);
				
				break;

			
			}
			
		}
		
	}
	
	/**
	 * Action window for a reply row; the latest reply in the chain (index 1 of two, else index 0)
	 * decides the deleted state, whether it is the user's own reply, and the favorite state.
	 */
	private class CommentonOnClickListener implements View.OnClickListener , ISchoolNewsBottom{
		
		private List<SchoolNewsFeedReply> replies;
		
		private Boolean status;
		private Boolean isPrivateInfo;
		
		public CommentonOnClickListener(List<SchoolNewsFeedReply> replies) {
			this.replies =replies;
		}
		
		@Override
		public void onClick(View v) {
			
			// status is true for a deleted reply and isPrivateInfo true when the reply is the
			// current user's; both keep their earlier value if that reply has no user.
			if(replies.size() > 1){
				if(replies.get(1).getUser() != null ){
					long uid = replies.get(1).getUser().getUid();
					status = (replies.get(1).getStatus() == 1)?true:false;
					isPrivateInfo = (uid == SchoolNewsInformationDetailActivity.this.uid)?true:false;
					
				}
			}else{
				
				if(replies.get(0).getUser() != null ){
					long uid = replies.get(0).getUser().getUid();
					status = (replies.get(0).getStatus() == 1)?true:false;
					isPrivateInfo = (uid == SchoolNewsInformationDetailActivity.this.uid)?true:false;
					
				}
				
			}
			
			// Liked 0 opens the window as not favorited, 1 as favorited, 2 opens nothing.
			switch(replies.get(replies.size() - 1).getLiked()){
			
			case 0:
				SchoolNewsBottomWindowNew pop = new SchoolNewsBottomWindowNew(status, isPrivateInfo, false, SchoolNewsInformationDetailActivity.this, this);
				pop.showCustomDialog();
				break;
				
			case 1:
				SchoolNewsBottomWindowNew pop1 = new SchoolNewsBottomWindowNew(status, isPrivateInfo, true, SchoolNewsInformationDetailActivity.this, this);
				pop1.showCustomDialog();
				break;
				
			case 2:
				break;
			}
			
		}
		
		@Override
		public void onPicSelected(SchoolNewsBottomWindowNew.SelctType selctType,Boolean isCollect) {
			switch (selctType) {
			
			// Stores the reply as favorite target and clears isIndexCollect so the handler marks
			// the reply, not the item; isCollect picks add or cancel.
			case type_collect://收藏
				isIndexCollect = false;
				replie = replies.get(replies.size() - 1);
				
				if(!isCollect){
					
					requestDataCollect(replie.getChainId() + "", replie.getId() + "");
				}else{
					
					requestDataCollectCancel(replie.getFavId() + "");
					
				}
				
				break;
			case type_privateLetter://我向TA留言
				
	        	// Opens a chat with the latest reply's author.
	        	Intent intent = new Intent(getApplicationContext(),ChatMsgActivity.class);
	        	intent.putExtra("bean", replies.get(replies.size() - 1).getUser());
	        	startActivity(intent);
				break;
			case type_share://分享
				
				// Shares the latest reply's text, with the current user's name, through SMS.
				if(replies.size() == 2){
					
					ShareSmsInfo(ShareInfoUtils.getShareInfo(application.getLogonBean().getData().getUser().getName(), replies.get(1).getContent()));
					
				}else{
					
					ShareSmsInfo(ShareInfoUtils.getShareInfo(application.getLogonBean().getData().getUser().getName(), replies.get(0).getContent()));
					
				}
				
				break;
			case type_delete://删除评论 
				
				// Deletes the latest reply of the chain.
				if(replies.size() == 2){
					
					requestDeleteRelplay(replies.get(1).getId());
					
				}else{
					
					requestDeleteRelplay(replies.get(0).getId());
				}
				
				break;
			case type_comment://评论 
				
				// Answers the latest reply, passing its chain id and reply id to the comment
				// screen.
				if(replies.size() == 2){
					
					skipToCommentActivity(replies.get(1).getChainId() + "", replies.get(1).getId() + "");
					
				}else{
					
					skipToCommentActivity(replies.get(0).getChainId() + "", replies.get(0).getId() + "");
					
				}
				
				break;
			}
		}
		
	}
	
	/**
	 * Accuracy changes need no action.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	// 距离传感器：靠近时切换为听筒模式
	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is the distance reading; at or beyond the sensor's maximum range counts as
		// far, which on near/far-only sensors is the reading when nothing is close.
		float range = event.values[0];
		if (range >= mSensor.getMaximumRange()) {
			 audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			 // Near, as with the phone at the ear: in-call mode routes voice as a call.
			 audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
		
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		// Paired with the unregister in onPause, so readings arrive only while the screen is in
		// front.
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		
		super.onResume();
	}
}
