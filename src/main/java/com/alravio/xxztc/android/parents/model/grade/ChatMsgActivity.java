/*
 * Runs a one-to-one chat screen between the logged-in user and the contact passed in the "bean"
 * extra. Messages are stored in a ChatDao database and mirrored into globalData, which is sorted
 * with TimeComparator and handed to ChatMsgAdapter. Each outgoing text, image or voice message is
 * first saved locally under its local send timestamp. Images and voice are uploaded through
 * UploadFiles, which reports to mUploadHandler, and that handler then posts the send request.
 * mHttpHandler matches every server reply back to the row by that timestamp and reloads the list.
 * History is fetched on open and by pull-down, a Timer polls for new messages, and onTouchEvent
 * drives push-to-talk recording with a one-second tick that shows a countdown near the limit.
 */
package com.alravio.xxztc.android.parents.model.grade;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.common.Constants;
import com.alravio.xxztc.android.parents.custom.photoimage.PhotoView;
import com.alravio.xxztc.android.parents.custom.xlistview.XListView;
import com.alravio.xxztc.android.parents.db.dao.ChatDao;
import com.alravio.xxztc.android.parents.model.adapter.ChatMsgAdapter;
import com.alravio.xxztc.android.parents.model.bean.ChatMsgDeleteBean;
import com.alravio.xxztc.android.parents.model.bean.ChatMsgDeleteData;
import com.alravio.xxztc.android.parents.model.bean.ClassGetNewMessageBean;
import com.alravio.xxztc.android.parents.model.bean.ClassMessageBean;
import com.alravio.xxztc.android.parents.model.bean.ClassMessageRecordsBean;
import com.alravio.xxztc.android.parents.model.bean.FileBean;
import com.alravio.xxztc.android.parents.model.bean.LogonBean;
import com.alravio.xxztc.android.parents.model.bean.MessageEntry;
import com.alravio.xxztc.android.parents.model.bean.MessageNFile;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.image.ChoosePicActivity;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.model.plaza.ContactsActivity;
import com.alravio.xxztc.android.parents.utils.AudioRecorder;
import com.alravio.xxztc.android.parents.utils.FilePath;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.ImageHelper;
import com.alravio.xxztc.android.parents.utils.KeyboardListenRelativeLayout;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.PlayVoiceUtilsNew;
import com.alravio.xxztc.android.parents.utils.ReadCacheUtils;
import com.alravio.xxztc.android.parents.utils.TimeComparator;
import com.alravio.xxztc.android.parents.utils.UploadFiles;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own CommonOperationInterface (initData, initViews, requestData, fulshView), as the
 * TextWatcher that caches drafts and swaps the send button, as the XListView listener for
 * pull-down history, and as the proximity SensorEventListener that switches between speaker and
 * earpiece.
 */
@SuppressLint("NewApi")
public class ChatMsgActivity extends FragmentActivity implements
		CommonOperationInterface, View.OnClickListener, TextWatcher,
		XListView.IXListViewListener,SensorEventListener{
	/**
	 * Assigned only inside getLogonUser. Code that reads it directly (file_server lookups, the
	 * context menu, isComMsg) depends on getLogonUser having run first, which initData already
	 * does.
	 */
	private CommonApplication commonApplication;
	public static final int RECODE_ING = 1;
	public static final int RECODE_ED = 2;
	/**
	 * Static, so the recording state is shared by every instance of this screen and outlives any
	 * one of them. 0 means idle; RECODE_ING and RECODE_ED are the other states onTouchEvent
	 * checks.
	 */
	public static int RECODE_STATE = 0;
	/**
	 * Request code for the camera intent; onActivityResult uses it to recognise the captured
	 * photo.
	 */
	private final static int CAMERA_REQUEST_CODE = 1;
	/**
	 * Extra keys shared with ChoosePicActivity: one caps how many images may be picked, the other
	 * names the returned path list.
	 */
	private final static String EXTRA_IMAGE_LIMIT_COUNT = "imageCount";
	private static final String IMAGE_PICS = "imagePics";
	/**
	 * Delay in milliseconds between amplitude samples taken by mPollTask while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	/**
	 * Static flag read by mHttpHandler. It is set to 1 by the initial history request, which
	 * replaces the whole list. It is set to 2 by the pull-down request, which pages in older
	 * messages and can report that none remain.
	 */
	private static int GET_RECORDS_STATES = 0;
	private static final int CLICK_IMAGE_LIST = 20;
	private ImageView inputModeView;
	private Sensor mSensor;
	/**
	 * Only when true does onTouchEvent treat touches as push-to-talk gestures.
	 */
	private boolean voiceMode;
	private TextView sendVoiceButton;
	private Button sendButton;
	private EditText contentText;
	private LinearLayout cameraAndpicLayout;
	private ImageView cameraImg;
	private ImageView picImg;
	private XListView mListView;
	private ChatMsgAdapter mAdapter;
	/**
	 * Kept sorted with mComparator and passed to the adapter after each change. Some paths clear
	 * and refill it, while others (delete by time, forward result) reassign the reference to a
	 * fresh DAO list.
	 */
	private ArrayList<MessageEntry> globalData;// 消息数据源
	/**
	 * A new recorder is created for every recording in start() and stopped in stop().
	 */
	private AudioRecorder recorder;
	private LinearLayout actionLeftLayout;
	private TextView actionLeftText;
	private ChatDao chatDaoDB;
	private AudioManager audioManager;
	/**
	 * The chat partner. Its uid is sent as target_id and also keys the DAO queries and the draft
	 * cache.
	 */
	private UserBean bean;
	private String path;
	/**
	 * Set by takePhoto before the camera starts. onActivityResult reads it to find the captured
	 * file.
	 */
	private Uri photoUri;
	private Handler mHttpHandler;
	/**
	 * Shown while a server-side delete is in flight, then dismissed by the delete branch of
	 * mHttpHandler.
	 */
	private ProgressDialog showLoadingDialog;
	private TimeComparator mComparator;

	/**
	 * Read from the "isPush" extra. When true, every request gets an extra "from"="push" pair, and
	 * the back button sets a shared flag instead of a result.
	 */
	private boolean isPush;
	private Handler mUploadHandler;
	/**
	 * The one-second tick task for the current recording. It is replaced on each ACTION_DOWN and
	 * cleared by stop().
	 */
	private CustomTimerTask task;

	private SensorManager mSensorManager;
	// 录音弹出框控件begin
	private LinearLayout popLayout;
	private TextView voiceToastView;
	private ImageView voiceRecoderImg;
	/**
	 * True while the "too short" hint is showing. It stops the runnable posted on ACTION_DOWN from
	 * swapping the loading view for the recording view.
	 */
	private boolean isShort;
	private LinearLayout loadingLayout;
	private LinearLayout recodingLayout;
	private LinearLayout shortLayout;
	private ImageView voiceTimerImg;

	/**
	 * Base name of the current voice file, without extension. getAmrPath appends ".amr", so
	 * voiceName "12345" maps to "12345.amr" in the data directory. start() resets it for each
	 * recording.
	 */
	private String voiceName;
	private long startVoiceTime;
	private long endVoiceTime;
	/**
	 * Whole seconds recorded, computed on ACTION_UP.
	 */
	private int voiceTime;

	/**
	 * Unsent draft read from the cache in initData and put back into the input box by initViews.
	 */
	private String contentTV;
	/**
	 * Recording limit in seconds. The tick handler shows a countdown for the last ten of them.
	 */
	public static final int MAX_TIME = 60; // 录音定时
	// 录音定时
	private Timer timer;
	/**
	 * Polls for new messages every ten seconds. onDestroy cancels it.
	 */
	private Timer msgTimer; // 用来定时检查消息
	private MessageTimerTask messageTimerTask;

	/**
	 * Time of the last accepted tap on the picture button, used for a one-second debounce.
	 */
	private long exitTime;
	private Handler mHandler = new Handler();
	private Handler mRecorderHandler = new Handler();
	/**
	 * Seconds elapsed in the current recording. The tick handler increments it, and it is reset on
	 * ACTION_DOWN and when the countdown finishes.
	 */
	private int count = 0;

	/**
	 * Kept current by the scroll listener so the keyboard listener knows whether the last row is
	 * already visible.
	 */
	private boolean bBottom;
	/**
	 * True after the keyboard hides. The first keyboard show after that scrolls to the end once,
	 * then clears it.
	 */
	private boolean bHidden = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_msg_chat_activity);
		// initData must run first: initViews builds the adapter from globalData, bean and
		// mHttpHandler, which initData creates.
		initData();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the polling Timer so its task no longer queries the DAO or posts requests once the
		// screen is gone.
		if (msgTimer != null) {
			msgTimer.cancel();
			messageTimerTask.cancel();
			msgTimer = null;
			messageTimerTask = null;
		}

		chatDaoDB.destoryBySendtimestamp();

	}

	@Override
	public void initViews() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mSensorManager = (SensorManager)this.getSystemService(SENSOR_SERVICE);
   	 	// The proximity sensor is only registered in onResume and released in onPause.
   	 	mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		actionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		actionLeftText = (TextView) findViewById(R.id.action_left_text);
		mListView = (XListView) findViewById(R.id.class_msg_chat_listview);
		// Pull-down stays disabled until the first server reply, when mHttpHandler enables it.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mListView.setHeaderText("获取历史消息");
		mListView.setOnCreateContextMenuListener(mXListViewMenuCreateListener);

		// The adapter gets the same mHttpHandler as the activity, so any request it sends with
		// that handler is answered by the dispatch built in initData.
		mAdapter = new ChatMsgAdapter(this, globalData, bean, mHttpHandler);

		actionLeftLayout.setOnClickListener(this);
		mListView.setAdapter(mAdapter);
		// Selecting the row count jumps the list to its newest, last row.
		mListView.setSelection(mListView.getCount());

		actionLeftText.setText(bean.getName());

		inputModeView = (ImageView) findViewById(R.id.class_msg_chat_bottom_input_type);
		inputModeView.setOnClickListener(this);
		contentText = (EditText) findViewById(R.id.class_msg_chat_bottom_message_edit);
		contentText.addTextChangedListener(this);

		sendButton = (Button) findViewById(R.id.class_msg_chat_bottom_text_send_button);
		sendVoiceButton = (TextView) findViewById(R.id.class_msg_chat_bottom_voice_send_button);
		sendButton.setOnClickListener(this);

		popLayout = (LinearLayout) findViewById(R.id.class_msg_chat_center_popview);
		loadingLayout = (LinearLayout) findViewById(R.id.class_msg_chat_record_voice_loading);
		recodingLayout = (LinearLayout) findViewById(R.id.class_msg_chat_voice_rcd_hint_rcding);
		shortLayout = (LinearLayout) findViewById(R.id.class_msg_chat_record_voice_tooshort);
		cameraAndpicLayout = (LinearLayout) findViewById(R.id.class_msg_chat_bottom_camera_pic);
		cameraImg = (ImageView) findViewById(R.id.class_msg_chat_camera);
		picImg = (ImageView) findViewById(R.id.class_msg_chat_pic);

		cameraImg.setOnClickListener(this);
		picImg.setOnClickListener(this);

		voiceToastView = (TextView) popLayout
				.findViewById(R.id.class_msg_chat_record_text);
		voiceRecoderImg = (ImageView) popLayout
				.findViewById(R.id.class_msg_chat_record_image);
		voiceTimerImg = (ImageView) popLayout
				.findViewById(R.id.class_msg_chat_record_timer);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: first visible 10, 5 visible, total 15, so 10 + 5 = 15 and the list
				// counts as scrolled to the bottom.
				if (visibleItemCount + firstVisibleItem == totalItemCount) { // 是否已滚动到底部
					bBottom = true;
				} else {
					bBottom = false;
				}

			}
		});

		KeyboardListenRelativeLayout mainLayout = (KeyboardListenRelativeLayout) findViewById(R.id.layout_msg_chat);
		mainLayout
				.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

					@Override
					public void onKeyboardStateChanged(int state) {
						switch (state) {

						case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE: {
							bHidden = true;
							break;
						}
						case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW: {
							// Scrolls only on the first show after a hide and only when the last
							// row isn't already in view. The 100 ms delay lets the layout shrink
							// before the selection is applied.
							if (mListView != null && !bBottom && bHidden) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										mListView.setSelection(mListView
												.getCount());
										bHidden = false;
									}
								}, 100);
							}
							break;
						}
						default:
							break;
						}

					}
				});

		// setText fires onTextChanged, which saves the draft again and shows the send button for a
		// non-empty draft.
		if (contentTV != null) {
			contentText.setText(contentTV);
		}
	}

	@Override
	public void initData() {
		Intent dataIntent = getIntent();
		if (dataIntent != null) {
			// Without the "bean" extra, bean stays null and the later bean.getUid() calls fail.
			bean = (UserBean) dataIntent.getSerializableExtra("bean");
			isPush = dataIntent.getBooleanExtra("isPush", false);
		}

		long uid = getLogonUser().getUid();
		long stuId = getLogonUser().getStuId();
		// The DAO is scoped by the arithmetic sum of the two ids, e.g. uid 10 and stuId 5 give 15.
		chatDaoDB = new ChatDao(this, uid+stuId);

		this.path = FilePath.getDefaultImagePath(this);
		// Initial voice name. start() replaces it with a new timestamp before any recording is
		// written.
		if (voiceName == null) {
			voiceName = System.currentTimeMillis() + ".amr";
		}
		mComparator = new TimeComparator();
		globalData = new ArrayList<MessageEntry>();
		// Replaces the empty list just allocated with the stored conversation, then sorts it so
		// index 0 is the entry onRefresh and mHttpHandler treat as the oldest.
		globalData = (ArrayList<MessageEntry>) chatDaoDB
				.queryAllWithTargetId(bean.getUid());
		Collections.sort(globalData, mComparator);

		// The draft cache is keyed by the contact uid narrowed to int.
		contentTV = (String) ReadCacheUtils.readCache(ChatMsgActivity.this,
				(int) bean.getUid());
		// Dispatches every network reply by msg.what: 200 is success, anything else is failure.
		// msg.obj holds the request URL, and that URL picks the branch.
		mHttpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(mListView!=null){
					// Any reply, success or not, enables pull-down for older history.
					mListView.setPullRefreshEnable(true);
				}
				switch (msg.what) {
				case 200:
					String url = (String) msg.obj;// 地址
					String webContent = NetUtils.getWebContent(msg);
					// Send-message reply. On code 0 the local row whose send timestamp equals the
					// server's sendTime is replaced by the server entry, the list is reloaded, and
					// the draft cache for that target is cleared. On any other code the row is
					// updated through NetUtils.getErrorValue and the server's description is
					// toasted.
					if (url
							.equals("http://api.chat-service.example/chat/send-message")) {
						ClassMessageBean msgBean = GsonHelper.json2Bean(
								webContent, ClassMessageBean.class);
						int code = msgBean.getCode();
						MessageEntry messageEntry = null;
						if (msgBean.getData() != null) {
							messageEntry = msgBean.getData().getMessage();
						}

						if (code == 0) {
							// Matching works because every send request carries the local
							// timestamp as send_time, the same value stored in the row when it was
							// saved.
							int count = chatDaoDB.updateBySendtimestamp(msgBean
									.getData().getSendTime(), messageEntry);
							if (count > 0) {
								ArrayList<MessageEntry> dataList = (ArrayList<MessageEntry>) chatDaoDB
										.queryAllWithTargetId(bean.getUid());
								globalData.clear();
								globalData.addAll(dataList);
								Collections.sort(globalData, mComparator);
								mAdapter.setMessageDataList(globalData);
								long targetId = messageEntry.getTargetId();
								ReadCacheUtils.saveCache(ChatMsgActivity.this,
										(int) targetId, "");
							}
						} else {
							// Uses the one-argument update that the offline paths also call on a
							// message's own timestamp, here applied to the value NetUtils extracts
							// from the failed request.
							long errorValue = NetUtils.getErrorValue(msg);
							int count = chatDaoDB.updateBySendtimestamp(errorValue); 
							if(count >0){
								ArrayList<MessageEntry> dataList = (ArrayList<MessageEntry>) chatDaoDB
										.queryAllWithTargetId(bean.getUid());
								globalData.clear();
								globalData.addAll(dataList);
								Collections.sort(globalData, mComparator);
								mAdapter.setMessageDataList(globalData);
							}
							Toast.makeText(ChatMsgActivity.this,
									msgBean.getDesc(), Toast.LENGTH_SHORT)
									.show();
						}
						mListView.stopRefresh();
					} else if (url
							.equals("http://api.chat-service.example/chat/chat-records")) {
						// History reply. Records are saved into the DAO first, and the list is
						// rebuilt only if that save reports success.
						ClassMessageRecordsBean msgRecordsBean = GsonHelper
								.json2Bean(webContent,
										ClassMessageRecordsBean.class);
						int code = msgRecordsBean.getCode();
						if (code == 0) {
							ArrayList<MessageEntry> dataRecords = msgRecordsBean
									.getData().getData();
							if (dataRecords != null && dataRecords.size() > 0) {
								boolean saveOrUpdate = chatDaoDB
										.saveOrUpdate(dataRecords);
								if (saveOrUpdate) {
									// A first load (state 1) or an empty screen reloads everything
									// and scrolls to the end. Otherwise this is a pull-down page:
									// DAO rows picked with the cursor of the oldest shown entry
									// are appended, then re-sorted into place.
									if (GET_RECORDS_STATES == 1 || globalData.isEmpty()) {
										ArrayList<MessageEntry> dataList = (ArrayList<MessageEntry>) chatDaoDB
												.queryAllWithTargetId(bean
														.getUid());
										globalData.clear();
										globalData.addAll(dataList);
										Collections.sort(globalData,
												mComparator);
										mAdapter.setMessageDataList(globalData);
										mListView.setSelection(mListView
												.getCount());
									} else {
										MessageEntry fristEntry = globalData
												.get(0);
										long cursor = fristEntry.getCursor();

										ArrayList<MessageEntry> dataList = (ArrayList<MessageEntry>) chatDaoDB
												.queryAllWithTargetId(bean
														.getUid(), cursor);
										globalData.addAll(dataList);
										Collections.sort(globalData,
												mComparator);
										mAdapter.setMessageDataList(globalData);
										// Selecting the number of fetched records keeps the old
										// top row in place. Example: 20 older records arrive, so
										// row 20 is selected, which is the row that used to be
										// first.
										mListView.setSelection(dataRecords
												.size());
									}
								}
							}
							mListView.stopRefresh();
							// preCursor -1 on a pull-down request means no older page remains, so
							// pull-down is turned off.
							if ((msgRecordsBean.getData().getPreCursor() == -1) && (GET_RECORDS_STATES==2)) {
								IToastUtils
										.toast(ChatMsgActivity.this, "没有更多数据");
								mListView.setPullRefreshEnable(false);
							}
						}
					} else if (url
							.equals("http://api.chat-service.example/chat/delete-message")) {
						// Delete reply. The dialog is dismissed before the body is checked, so an
						// empty body only clears the dialog.
						if (showLoadingDialog != null) {
							showLoadingDialog.dismiss();
						}
						if (!TextUtils.isEmpty(webContent)) {
							ChatMsgDeleteBean deleteBean = GsonHelper
									.json2Bean(webContent,
											ChatMsgDeleteBean.class);
							int code = deleteBean.getCode();
							if (code == 0) {
								ChatMsgDeleteData delData = deleteBean
										.getData();
								final long msgId = delData.getId();
								int pos = -1;
								// Linear search for the first entry with the deleted id. If none
								// is found the list is left alone, but the success toast still
								// shows.
								for (int i = 0; i < globalData.size(); i++) {
									MessageEntry messageEntry = globalData
											.get(i);
									if (messageEntry.getId() == msgId) {
										pos = i;
										break;
									}
								}
								if (pos >= 0) {
									globalData.remove(pos);
									Collections.sort(globalData, mComparator);
									mAdapter.setMessageDataList(globalData);

									// The in-memory list is updated at once, and the DB row is
									// deleted on a background thread to keep the UI thread free.
									new Thread(new Runnable() {
										@Override
										public void run() {
											chatDaoDB.deleteByMsgId(msgId);
										}
									}).start();
								}
								IToastUtils.toast(ChatMsgActivity.this, "信息删除成功");
							} else {
								IToastUtils.toast(ChatMsgActivity.this, "信息删除失败");
							}
						}
					} else {
						// Any other URL is handled as a new-message poll reply: new entries are
						// saved, and on success the list is rebuilt and scrolled to the end.
						ClassGetNewMessageBean newMsgBean = GsonHelper
								.json2Bean(webContent,
										ClassGetNewMessageBean.class);
						int code = newMsgBean.getCode();
						ArrayList<MessageEntry> data = newMsgBean.getData();
						// Only code 0 with at least one entry changes anything; an empty poll just
						// stops the refresh.
						if (code == 0 && data.size() > 0) {
							boolean saveOrUpdate = chatDaoDB
									.saveOrUpdate(data);
							if(saveOrUpdate){
								ArrayList<MessageEntry> dataList = (ArrayList<MessageEntry>) chatDaoDB
										.queryAllWithTargetId(bean
												.getUid());
								globalData.clear();
								globalData.addAll(dataList);
								Collections.sort(globalData,
										mComparator);
								mAdapter.setMessageDataList(globalData);
								mListView.setSelection(mAdapter.getCount());
							}
						}
						mListView.stopRefresh();
					}
					break;
				default:
					// Failed send: the row is updated through the error value and the list is
					// reloaded, so the failed state shows.
					if (((String) msg.obj)
							.equals("http://api.chat-service.example/chat/send-message")) {
						long errorValue = NetUtils.getErrorValue(msg);
						int count = chatDaoDB.updateBySendtimestamp(errorValue);
						if(count >0){
							ArrayList<MessageEntry> dataList = (ArrayList<MessageEntry>) chatDaoDB
									.queryAllWithTargetId(bean.getUid());
							globalData.clear();
							globalData.addAll(dataList);
							Collections.sort(globalData, mComparator);
							mAdapter.setMessageDataList(globalData);
						}
					}else if (((String) msg.obj)
							.equals("http://api.chat-service.example/chat/chat-records")) {
						// Failed first-history request: the screen falls back to what the DAO
						// already holds. A failed pull-down leaves the list unchanged.
						if(GET_RECORDS_STATES==1){
							ArrayList<MessageEntry> dataList = (ArrayList<MessageEntry>) chatDaoDB
									.queryAllWithTargetId(bean.getUid());
							globalData.clear();
							globalData.addAll(dataList);
							Collections.sort(globalData, mComparator);
							mAdapter.setMessageDataList(globalData);
						}
					}
					// Every failure ends the refresh spinner and shows the generic request-failure
					// toast.
					mListView.stopRefresh();
					Toast.makeText(ChatMsgActivity.this, R.string.request_fail,
							Toast.LENGTH_SHORT).show();
					break;
				}
			};
		};

		// Receives upload results. The bundle carries the uploaded file list under "list" and the
		// message's local timestamp under "time". -1 marks the row as failed. 2 posts a type 1
		// (image) send and 3 posts a type 2 (voice) send, each with the uploaded file description
		// as content.
		mUploadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				ArrayList<FileBean> fileList = (ArrayList<FileBean>) msg
						.getData().getSerializable("list");
				long localTime = msg.getData().getLong("time");

				switch (msg.what) {
				case -1:
					// The error value in the bundle picks the row to update, the same way the
					// failed-send branch of mHttpHandler does.
					long errorValue = msg.getData().getLong("errorvalue");
					int count = chatDaoDB.updateBySendtimestamp(errorValue);
					if (count > 0) {
						ArrayList<MessageEntry> dataList = (ArrayList<MessageEntry>) chatDaoDB
								.queryAllWithTargetId(bean.getUid());
						globalData.clear();
						globalData.addAll(dataList);
						Collections.sort(globalData, mComparator);
						mAdapter.setMessageDataList(globalData);
					}
					break;
				case 2:
					if (fileList != null) {
						// Only the first uploaded file is used, and it is serialised to JSON as
						// the message content.
						FileBean fileBean = fileList.get(0);
						String jsonStr = GsonHelper.bean2Json(fileBean);

						String[] key;
						String[] value;
						// The push variant is the same request plus "from"="push".
						if (isPush) {
							key = new String[5];
							key[0] = "send_time";
							key[1] = "target_id";
							key[2] = "type";
							key[3] = "content";
							key[4] = "from";
							value = new String[5];
							value[0] = localTime + "";
							value[1] = bean.getUid() + "";
							value[2] = "1";
							value[3] = jsonStr;
							value[4] = "push";
						} else {
							key = new String[4];
							key[0] = "send_time";
							key[1] = "target_id";
							key[2] = "type";
							key[3] = "content";
							value = new String[4];
							value[0] = localTime + "";
							value[1] = bean.getUid() + "";
							value[2] = "1";
							value[3] = jsonStr;
						}
						// Goes to the send-message endpoint, so the reply reaches the send branch
						// of mHttpHandler, which matches it by send_time = localTime.
						requestData(ChatMsgActivity.this, key, value);
					}

					break;
				case 3:
					if (fileList != null) {
						FileBean fileBean = fileList.get(0);
						String jsonStr = GsonHelper.bean2Json(fileBean);
						String[] key;
						String[] value;
						if (isPush) {
							key = new String[5];
							key[0] = "send_time";
							key[1] = "target_id";
							key[2] = "type";
							key[3] = "content";
							key[4] = "from";
							value = new String[5];
							value[0] = localTime + "";
							value[1] = bean.getUid() + "";
							value[2] = "2";
							value[3] = jsonStr;
							value[4] = "push";
						} else {
							key = new String[4];
							key[0] = "send_time";
							key[1] = "target_id";
							key[2] = "type";
							key[3] = "content";
							value = new String[4];

							value[0] = localTime + "";
							value[1] = bean.getUid() + "";
							value[2] = "2";
							value[3] = jsonStr;
						}
						requestData(ChatMsgActivity.this, key, value);
					}
					break;
				}
			};
		};
		// The newest history page is requested only when a network is present. Otherwise the
		// screen shows the stored messages plus a network toast.
		if (NetUtils.isNetConnected(ChatMsgActivity.this)) {
			requestRecordsMsg();
		} else {
			IToastUtils.toastNetwork(ChatMsgActivity.this);
		}
		msgTimer = new Timer();
		messageTimerTask = new MessageTimerTask();
		// First poll after 10 s, then every 10 s. The task runs on the Timer's thread, not the UI
		// thread.
		msgTimer.schedule(messageTimerTask, 10000, 10000);
	}

	/**
	 * 定时获取消息记录
	 * 
	 */
	private final class MessageTimerTask extends TimerTask {

		@Override
		public void run() {
			// Uses the cursor of the first stored entry with a non-zero cursor, in the order the
			// DAO returns them, or 0 when none has one. Example: cursors 0, 57, 40 give 57. The DB
			// query runs on the Timer thread.
			long lastCursor = 0;

			ArrayList<MessageEntry> entryData = (ArrayList<MessageEntry>) chatDaoDB
					.queryAllWithTargetId(bean.getUid());
			for (MessageEntry messageEntry : entryData) {
				if ((messageEntry.getCursor() != 0)) {
					lastCursor = messageEntry.getCursor();
					break;
				}
			}
			if (NetUtils.isNetConnected(ChatMsgActivity.this)) {
				requestNewMsg(lastCursor);
			}
		}
	}

	/**
	 * 获取新消息
	 * 
	 * @param cursor
	 */
	private void requestNewMsg(long cursor) {
		String[] key;
		String[] value;
		// pre_cursor asks the server for messages relative to the given cursor. Push sessions add
		// "from"="push".
		if (isPush) {
			key = new String[3];
			key[0] = "target_id";
			key[1] = "pre_cursor";
			key[2] = "from";

			value = new String[3];
			value[0] = bean.getUid() + "";
			value[1] = cursor + "";
			value[2] = "push";
		} else {
			key = new String[2];
			key[0] = "target_id";
			key[1] = "pre_cursor";

			value = new String[2];
			value[0] = bean.getUid() + "";
			value[1] = cursor + "";
		}
		String url = "http://api.chat-service.example/chat/chat-records-fresh";
		// The final true sends this as a GET; requestData passes false for its POST.
		NetUtils.getData(this, mHttpHandler, url, key, value, true);
	}

	private void requestRecordsMsg(long cursor) {
		// Marks the reply as a pull-down page so mHttpHandler appends instead of replacing and can
		// detect the end of history.
		GET_RECORDS_STATES = 2;
		String[] key;
		String[] value;
		if (isPush) {
			key = new String[3];
			key[0] = "target_id";
			key[1] = "next_cursor";
			key[2] = "from";

			value = new String[3];
			value[0] = bean.getUid() + "";
			value[1] = cursor + "";
			value[2] = "push";
		} else {
			key = new String[2];
			key[0] = "target_id";
			// next_cursor is the cursor of the oldest shown entry, taken by onRefresh.
			key[1] = "next_cursor";

			value = new String[2];
			value[0] = bean.getUid() + "";
			value[1] = cursor + "";
		}
		String url = "http://api.chat-service.example/chat/chat-records";
		NetUtils.getData(this, mHttpHandler, url, key, value, true);
	}

	private void requestRecordsMsg() {
		// Marks the reply as the first load, so mHttpHandler replaces the list and scrolls to the
		// end.
		GET_RECORDS_STATES = 1;
		String[] key;
		String[] value;
		if (isPush) {
			key = new String[2];
			key[0] = "target_id";
			key[1] = "from";

			value = new String[2];
			value[0] = bean.getUid() + "";
			value[1] = "push";
		} else {
			key = new String[1];
			key[0] = "target_id";

			value = new String[1];
			value[0] = bean.getUid() + "";
		}
		String url = "http://api.chat-service.example/chat/chat-records";
		NetUtils.getData(this, mHttpHandler, url, key, value, true);
	}


	private final class CustomTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the recording Timer's thread and hands each one-second tick to the handler,
			// which updates views on the UI thread.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	@Override
	protected void onPause() {
		// Pairs with onResume. It ends analytics paging, stops proximity updates, restores normal
		// audio mode and releases voice playback so nothing keeps playing in the background.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
		mSensorManager.unregisterListener(this);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		PlayVoiceUtilsNew.getInstance().release();
		super.onPause();		
	}

	private String getAmrPath() {
		String path = FilePath.getDefaultDataPath(this);
		// Example: voiceName "12345" gives "<default data path>/12345.amr".
		File file = new File(path, voiceName + ".amr");
		return file.getAbsolutePath();
	}

	@Override
	public void fulshView() {
		// Redraws rows without changing globalData.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			// Push sessions set the shared flag; other sessions return result code 69, as
			// onBackPressed does.
			if(isPush){
				Constants.PUSH_MSG_NOTICE_FLAG = 1;
			}else{
				setResult(69);
			}
			finish();
			break;
		case R.id.class_msg_chat_bottom_input_type:
			// Swaps the text box for the hold-to-talk button and flips the icon to match. The flag
			// decides which mode the next tap switches to.
			if (voiceMode) {
				// true 转换到输入模式
				contentText.setVisibility(View.VISIBLE);
				sendVoiceButton.setVisibility(View.GONE);
				inputModeView.setImageResource(R.drawable.voice_selector);
				voiceMode = false;
			} else {
				// 转换到语音模式
				voiceMode = true;
				contentText.setVisibility(View.GONE);
				sendVoiceButton.setVisibility(View.VISIBLE);
				inputModeView.setImageResource(R.drawable.keyboard_selector);
			}
			break;
		case R.id.class_msg_chat_camera:
			takePhoto();
			break;
		case R.id.class_msg_chat_pic:
			// Ignores a second tap within one second so the picker isn't opened twice.
			if (System.currentTimeMillis() - exitTime > 1000) {
				exitTime = System.currentTimeMillis();
				Intent intent = new Intent(ChatMsgActivity.this,
						ChoosePicActivity.class);
				// Lets the picker return up to 9 images.
				intent.putExtra(EXTRA_IMAGE_LIMIT_COUNT, 9);
				startActivityForResult(intent, CLICK_IMAGE_LIST);
			}
			break;
		case R.id.class_msg_chat_bottom_text_send_button:
			// Whitespace-only text counts as empty and is rejected before any network check.
			if (TextUtils.isEmpty(contentText.getText().toString().trim())) {
				IToastUtils.toast(getApplicationContext(), "内容不允许为空！");
			} else {
				if (NetUtils.isNetConnected(ChatMsgActivity.this)) {
					sendMsg();
				} else {
					IToastUtils.toastNetwork(this);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送文本消息
	 */
	private void sendMsg() {
		String contentStr = contentText.getText().toString().trim();
		// Text longer than 500 characters after trimming is rejected, e.g. 501 characters shows
		// the limit toast and nothing is sent.
		if (contentStr.length() > 500) {
			IToastUtils.toast(ChatMsgActivity.this, R.string.send_msg_limit);
		}else{
			final MessageEntry data = new MessageEntry();
			UserBean user = getLogonUser();
			data.setFrom(user);
			data.setFromUid(user.getUid());
			data.setTo(bean);
			data.setToUid(bean.getUid());
			data.setType(0);
			data.setContent(contentStr);
			// This local timestamp is the key that later ties the saved row to the server reply
			// and any upload result.
			long localTime = new Date().getTime();
			contentText.getText().clear();
			data.setSendtimestamp(localTime);
			
			// Shown in the adapter before any network work so the message appears at once. The 300
			// ms delayed scroll waits for the new row to be laid out.
			mAdapter.setMessageData(data);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.setSelection(mListView.getCount());
				}
			}, 300);
			sendMessageRequest(data, contentStr, localTime);
		}
	}
	
	private void sendMessageRequest(final MessageEntry data,
			String contentStr, long localTime) {
		// Nothing is sent unless the local save succeeds. Type 0 is posted as text right away. Any
		// other type uploads its local file as "jpg" and is sent later from mUploadHandler.
		boolean saveOrUpdate = chatDaoDB.saveOrUpdate(data);
		if (saveOrUpdate) {
			if (data.getType() == 0) {
				String[] key;
				String[] value;
				if (isPush) {
					key = new String[5];
					key[0] = "send_time";
					key[1] = "target_id";
					key[2] = "type";
					key[3] = "content";
					key[4] = "from";
					value = new String[5];
					value[0] = localTime + "";
					value[1] = bean.getUid() + "";
					value[2] = "0";
					value[3] = contentStr;
					value[4] = "push";
				} else {
					key = new String[4];
					key[0] = "send_time";
					key[1] = "target_id";
					key[2] = "type";
					key[3] = "content";
					value = new String[4];
					value[0] = localTime + "";
					value[1] = bean.getUid() + "";
					value[2] = "0";
					value[3] = contentStr;
				}
				requestData(ChatMsgActivity.this, key, value);
			} else {
				// Reads commonApplication directly, which relies on getLogonUser having set it.
				String file_server = commonApplication.getLogonBean().getData()
						.getFile_server();

				UploadFiles upload = new UploadFiles();
				ArrayList<String> filePath = new ArrayList<String>();

				filePath.add(data.getLocalcontent());
				upload.uploadFiles(filePath, "jpg", file_server, mUploadHandler,
						localTime);
			}
		}
	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
		String url = "http://api.chat-service.example/chat/send-message";
		boolean isGet = false;
		// isGet false makes this a POST. The reply comes back to mHttpHandler keyed by this URL.
		NetUtils.getData(context, mHttpHandler, url, key, value, isGet);
	}

	public void requestDeleteData(Context context, String[] key, String[] value) {
		String url = "http://api.chat-service.example/chat/delete-message";
		boolean isGet = false;
		// Uses the delete URL so mHttpHandler routes the reply to its delete branch.
		NetUtils.getData(context, mHttpHandler, url, key, value, isGet);
	}

	private UserBean getLogonUser() {
		// Side effect: caches the application object in commonApplication for other methods.
		commonApplication = (CommonApplication) getApplication();
		LogonBean logonBean = commonApplication.getLogonBean();
		UserBean user = logonBean.getData().getUser();
		return user;
	}

	/**
	 * 按下说话的触壳屏
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside voice mode, touches go straight to the default handling.
		if (voiceMode) {
			int height = sendVoiceButton.getHeight();
			int width = sendVoiceButton.getWidth();

			int[] location = new int[2];
			sendVoiceButton.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			// Top edge of the talk button in window coordinates. The cancel zone is measured from
			// it.
			final int voiceSendButton_Y = location[1];
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// ACTION_DOWN resets the tick count, stops any playback and starts a recording. It
				// does so only when the touch is inside the button and no recording is already
				// running.
				count = 0;
				voiceToastView.setText("手指上滑，取消发送");
				voiceToastView.setBackgroundColor(0);
				PlayVoiceUtilsNew.getInstance().release();
				mAdapter.notifyDataSetChanged();
				if (eventInRect(location, height, width, event.getX(),
						event.getY())) {
					sendVoiceButton.setBackgroundResource(R.drawable.chat_text_pre);
					if (RECODE_STATE != RECODE_ING) {
						RECODE_STATE = RECODE_ING;
						try {
							
							popLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.VISIBLE);
							recodingLayout.setVisibility(View.GONE);
							shortLayout.setVisibility(View.GONE);
							voiceRecoderImg.setVisibility(View.VISIBLE);
							voiceToastView.setVisibility(View.VISIBLE);
							startVoiceTime = System.currentTimeMillis();

							// Drops any leftover tick timer before creating a new one.
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							

							// A daemon Timer ticking once a second after one second, so it won't
							// keep the process alive.
							timer = new Timer(true);
							task = new CustomTimerTask();
							timer.schedule(task, 1000, 1000); 
							start();
							// Sleeps 100 ms on the UI thread before posting the switch from the
							// loading view to the recording view. The posted runnable skips the
							// switch while the "too short" hint is showing.
							Thread.sleep(100);

							mRecorderHandler.post(new Runnable() {
								@Override
								public void run() {
									if(!isShort){
										loadingLayout.setVisibility(View.GONE);
										recodingLayout.setVisibility(View.VISIBLE);
									}
								}
							});
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (RECODE_STATE == RECODE_ING) {
					// Moving 200 px or more above the button top enters the cancel zone, e.g.
					// button top 1700 means y of 1500 or less. Amplitude polling stops there and
					// restarts when the finger comes back down.
					if (event.getY() <= voiceSendButton_Y - 200) {
						mRecorderHandler.removeCallbacks(mPollTask);
						voiceRecoderImg
								.setImageResource(R.drawable.voice_cancel);
						voiceToastView.setText("松开手指，取消发送");
						sendVoiceButton.setText("松开手指，取消发送");
						sendVoiceButton.setBackgroundResource(R.drawable.chat_text_normal);
						voiceToastView
								.setBackgroundResource(R.drawable.voice_cancle_background);
					} else {
						mRecorderHandler.postDelayed(mPollTask, POLL_INTERVAL);
						voiceRecoderImg.setImageResource(R.drawable.amp1);
						voiceToastView.setText("手指上滑，取消发送");
						sendVoiceButton.setText("松开 结束");
						sendVoiceButton.setBackgroundResource(R.drawable.chat_text_pre);
						voiceToastView.setBackgroundColor(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// The recorder is stopped first on every release; stop() does nothing when no tick
				// timer is running.
				stop();
				if (RECODE_STATE == RECODE_ING) {
					RECODE_STATE = RECODE_ED;
					sendVoiceButton.setText("按住 说话");
					sendVoiceButton.setBackgroundResource(R.drawable.chat_text_normal);

					// Released in the cancel zone: the pop-up is hidden and the recorded file is
					// deleted without sending.
					if (event.getY() <= voiceSendButton_Y - 200) {// 放弃录音
						popLayout.setVisibility(View.GONE);
						File fileVoice = new File(getAmrPath());
						if (fileVoice.exists()) {
							fileVoice.delete();
						}
					} else {
						endVoiceTime = System.currentTimeMillis();
						// The cast applies to the millisecond difference before dividing, so 1999
						// ms gives 1 second and 999 ms gives 0.
						voiceTime = (int) (endVoiceTime - startVoiceTime) / 1000;
						
						// At 60 seconds or more this path sends nothing; the countdown in
						// setDialogTimerImage sends the clip when it reaches zero.
						if (voiceTime >= MAX_TIME) {
							return false;
						} else {
							recodingLayout.setVisibility(View.GONE);
							// Under one second the "too short" hint shows. It is hidden after the
							// 500 ms post delay plus a 300 ms sleep on the UI thread, about 800 ms
							// in total.
							if (voiceTime < 1) {
								isShort = true;
								loadingLayout.setVisibility(View.GONE);
								recodingLayout.setVisibility(View.GONE);
								shortLayout.setVisibility(View.VISIBLE);
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(300);
											shortLayout.setVisibility(View.GONE);
											popLayout.setVisibility(View.GONE);
											isShort = false;
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}, 500);
								return false;
							} else {
								voiceTimerImg.setVisibility(View.GONE);
								popLayout.setVisibility(View.GONE);
								count = 0;
							}

							File voiceFile = new File(getAmrPath());
							// A file that exists but is empty means the recorder produced nothing,
							// so the user is told recording is unavailable and no message is made.
							if (voiceFile.exists()&&voiceFile.length()==0) {
								IToastUtils.toast(this, "录音不可用，请更改设置");
								return false;
							}

							// Voice messages are type 2. The file entry holds the local path and
							// the duration, so the adapter can play the clip before any upload.
							MessageEntry newData = new MessageEntry();
							newData.setContent("");
							UserBean user = getLogonUser();
							newData.setFrom(user);
							newData.setFromUid(user.getUid());
							newData.setTo(bean);
							newData.setToUid(bean.getUid());
							long localTime = new Date().getTime();
							newData.setSendtimestamp(localTime);
							FileBean fileBean = new FileBean();
							fileBean.setTime(voiceTime);

							MessageNFile file = new MessageNFile();
							file.setUrl(getAmrPath());
							file.setTime(voiceTime);
							file.setType(2);

							newData.setFile(file);
							newData.setLocalcontent(getAmrPath());
							newData.setType(2);

							mAdapter.setMessageData(newData);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mListView.setSelection(mListView.getCount());
								}
							}, 200);

							boolean saveOrUpdate = chatDaoDB
									.saveOrUpdate(newData);
							// Offline: the row is marked failed by its own timestamp and the list
							// reloaded. Online: the list is reloaded and the file uploaded as
							// "amr", and the result arrives at mUploadHandler with the same
							// timestamp.
							if (saveOrUpdate) {

								String file_server = commonApplication
										.getLogonBean().getData()
										.getFile_server();

								if (!NetUtils.isNetConnected(ChatMsgActivity.this)) {
									int count = chatDaoDB
											.updateBySendtimestamp(newData
													.getSendtimestamp());
									if (count > 0) {
										ArrayList<MessageEntry> dataList = (ArrayList<MessageEntry>) chatDaoDB
												.queryAllWithTargetId(bean
														.getUid());
										globalData.clear();
										globalData.addAll(dataList);
										Collections.sort(globalData,
												mComparator);
										mAdapter.setMessageDataList(globalData);
									}
									IToastUtils.toastNetwork(this);
								} else {
									ArrayList<MessageEntry> dataList = (ArrayList<MessageEntry>) chatDaoDB
											.queryAllWithTargetId(bean.getUid());
									globalData.clear();
									globalData.addAll(dataList);
									Collections.sort(globalData, mComparator);
									mAdapter.setMessageDataList(globalData);

									UploadFiles upload = new UploadFiles();
									upload.uploadFile(getAmrPath(), "amr",
											file_server, mUploadHandler,
											localTime, voiceTime);
								}
							}

						}
					}
				} else {
					// A release with no recording running (including after the countdown set
					// RECODE_ED) just returns to idle, so an auto-sent clip isn't sent twice.
					RECODE_STATE = 0;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				popLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				recodingLayout.setVisibility(View.GONE);
				// Records whether a recording was running before resetting state, so the file is
				// deleted only for a cancelled recording.
				boolean wasRecording = RECODE_STATE == RECODE_ING;
				RECODE_STATE = 0;
				stop();
				sendVoiceButton.setText("按住 说话");
				sendVoiceButton.setBackgroundResource(R.drawable.chat_text_normal);
				File fileCancel = new File(getAmrPath());
				if (wasRecording && fileCancel.exists()) {
					fileCancel.delete();
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Reschedules itself every POLL_INTERVAL until removed by stop(), by the cancel zone, or by
	 * the countdown.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = recorder.getAmplitude();
			setDialogImage(amp);
			mRecorderHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	private void start() {
		try {
			// Each recording gets a fresh timestamp name, so earlier clips on disk are not
			// overwritten.
			voiceName = System.currentTimeMillis() + "";
			recorder = new AudioRecorder(getAmrPath());
			recorder.start();
			mRecorderHandler.postDelayed(mPollTask, POLL_INTERVAL);

		} catch (IOException e) {
			e.printStackTrace();
			if (timer != null) {
				timer.cancel();
				task.cancel();
				task = null;
				timer = null;
			}
			RECODE_STATE = 0;
			popLayout.setVisibility(View.GONE);
			sendVoiceButton.setBackgroundResource(R.drawable.chat_text_normal);
			IToastUtils.toast(this, "录音不可用，请更改设置");
		}
	}

	private void stop() {
		try {
			// Does nothing when no tick timer exists, so the second call after an automatic stop
			// is harmless.
			if (timer != null) {
				timer.cancel();
				task.cancel();
				task = null;
				timer = null;
				mRecorderHandler.removeCallbacks(mPollTask);
				recorder.stop();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setDialogImage(double signalEMA) {
		// Maps amplitude to one of five level images, e.g. 3000 shows amp2. A value exactly on a
		// bound such as 800 or 5000 matches no branch and leaves the current image.
		if (signalEMA < 800) {
			voiceRecoderImg.setImageResource(R.drawable.amp1);
		} else if (signalEMA > 800 && signalEMA < 5000) {
			voiceRecoderImg.setImageResource(R.drawable.amp2);
		} else if (signalEMA > 5000 && signalEMA < 12000) {
			voiceRecoderImg.setImageResource(R.drawable.amp3);
		} else if (signalEMA > 12000 && signalEMA < 24000) {
			voiceRecoderImg.setImageResource(R.drawable.amp4);
		} else if (signalEMA > 24000) {
			voiceRecoderImg.setImageResource(R.drawable.amp5);
		}
	}

	int time;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each tick adds one second. From 50 to 60 seconds the level meter is replaced by the
			// countdown MAX_TIME - count, e.g. count 52 shows 8 and count 60 shows 0.
			case 1: {
				count++;
				
				if (count >= (MAX_TIME-10) && count <=MAX_TIME) {
					voiceRecoderImg.setVisibility(View.GONE);
					mRecorderHandler.removeCallbacks(mPollTask);

					voiceTimerImg.setVisibility(View.VISIBLE);

					setDialogTimerImage(MAX_TIME-count);
				}
			}
			}
			super.handleMessage(msg);
		}
	};

	private void setDialogTimerImage(int timer) {
			switch (timer) {
			case 0:
				// Reaching zero ends the recording as if released. State becomes RECODE_ED so the
				// later ACTION_UP only resets it, and the clip is sent with the tick count as its
				// duration.
				RECODE_STATE = RECODE_ED;
				voiceTimerImg.setVisibility(View.GONE);
				recodingLayout.setVisibility(View.GONE);
				popLayout.setVisibility(View.GONE);
				stop();
				sendVoiceButton.setText("按住 说话");
				sendVoiceButton.setBackgroundResource(R.drawable.chat_text_normal);
				// Takes the tick count before it is reset; this local hides the voiceTime field.
				int voiceTime = count;
				count = 0;

				File voiceFile = new File(getAmrPath());
				if (voiceFile.exists()&&voiceFile.length()==0) {
					IToastUtils.toast(this, "录音不可用，请更改设置");
					return;
				}

				MessageEntry newData = new MessageEntry();

				newData.setContent("");

				UserBean user = getLogonUser();
				newData.setFrom(user);
				newData.setFromUid(user.getUid());
				newData.setTo(bean);
				newData.setToUid(bean.getUid());
				long localTime = new Date().getTime();
				newData.setSendtimestamp(localTime);

				FileBean fileBean = new FileBean();
				fileBean.setTime(voiceTime);

				MessageNFile file = new MessageNFile();
				file.setUrl(getAmrPath());
				file.setTime(voiceTime);
				file.setType(2);

				newData.setFile(file);
				newData.setLocalcontent(getAmrPath());
				newData.setType(2);

				mAdapter.setMessageData(newData);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(mListView.getCount());
					}
				}, 200);

				boolean saveOrUpdate = chatDaoDB.saveOrUpdate(newData);
				// Same offline/online split as a manual release: mark the row failed locally, or
				// reload and upload the "amr" file keyed by localTime.
				if (saveOrUpdate) {
					if (!NetUtils.isNetConnected(ChatMsgActivity.this)) {
						int count = chatDaoDB.updateBySendtimestamp(newData
								.getSendtimestamp());
						if (count > 0) {
							ArrayList<MessageEntry> dataList = (ArrayList<MessageEntry>) chatDaoDB
									.queryAllWithTargetId(bean.getUid());
							globalData.clear();
							globalData.addAll(dataList);
							Collections.sort(globalData, mComparator);
							mAdapter.setMessageDataList(globalData);
						}
						IToastUtils.toastNetwork(this);
					} else {
						ArrayList<MessageEntry> dataList = (ArrayList<MessageEntry>) chatDaoDB
								.queryAllWithTargetId(bean.getUid());
						globalData.clear();
						globalData.addAll(dataList);
						Collections.sort(globalData, mComparator);
						mAdapter.setMessageDataList(globalData);

						String file_server = commonApplication.getLogonBean()
								.getData().getFile_server();

						UploadFiles upload = new UploadFiles();
						upload.uploadFile(getAmrPath(), "amr", file_server,
								mUploadHandler, localTime, voiceTime);
					}
				}
				break;
			case 1:
				// Cases 1 to 10 show the matching digit image for the seconds left.
				voiceTimerImg.setImageResource(R.drawable.one);
				break;
			case 2:
				voiceTimerImg.setImageResource(R.drawable.two);
				break;
			case 3:
				voiceTimerImg.setImageResource(R.drawable.three);
				break;
			case 4:
				voiceTimerImg.setImageResource(R.drawable.four);
				break;
			case 5:
				voiceTimerImg.setImageResource(R.drawable.five);
				break;
			case 6:
				voiceTimerImg.setImageResource(R.drawable.six);
				break;
			case 7:
				voiceTimerImg.setImageResource(R.drawable.seven);
				break;
			case 8:
				voiceTimerImg.setImageResource(R.drawable.eight);
				break;
			case 9:
				voiceTimerImg.setImageResource(R.drawable.nine);
				break;
			case 10:
				voiceTimerImg.setImageResource(R.drawable.ten);
				break;
			default:
				break;
			}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		long uid = getLogonUser().getUid();
		long stuId = getLogonUser().getStuId();
		String content = contentText.getText().toString();
		// Saves the draft on every change, keyed by contact uid, so leaving the screen keeps it.
		ReadCacheUtils.saveCache(ChatMsgActivity.this, (int) bean.getUid(),
				content);
		
		// A non-empty box shows the send button; an empty one shows the camera and picture
		// shortcuts instead.
		if (s.length() > 0) {
			cameraAndpicLayout.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		} else {
			cameraAndpicLayout.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void takePhoto() {
		// Requires mounted external storage, since the photo is written through a MediaStore URI.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// 指定照片存储路径
				ContentValues values = new ContentValues();
				// Inserts an empty image row to obtain a URI for the camera to write into;
				// onActivityResult reads the file back through photoUri.
				photoUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, CAMERA_REQUEST_CODE);
			} catch (Exception e) {
				IToastUtils.toast(this, R.string.sdcard_is_available);
			}
		} else {
			IToastUtils.toast(this, R.string.sdcard_is_available);
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 (RESULT_CANCELED) ignores any cancelled camera, picker or forward screen.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		case CAMERA_REQUEST_CODE:
			// Turns the camera's MediaStore URI into a file path used both for display and for
			// upload.
			String imgLocal = ImageHelper.loadFilePathByUri(
					ChatMsgActivity.this, photoUri);
			MessageEntry cameraImg = new MessageEntry();
			cameraImg.setContent("");
			UserBean userCamera = getLogonUser();
			cameraImg.setFrom(userCamera);
			cameraImg.setFromUid(userCamera.getUid());
			cameraImg.setTo(bean);
			cameraImg.setToUid(bean.getUid());
			cameraImg.setType(1);
			cameraImg.setContent("");
			cameraImg.setLocalcontent(imgLocal);
			long localTimeCamera = new Date().getTime();
			cameraImg.setSendtimestamp(localTimeCamera);
			mAdapter.setMessageData(cameraImg);
			// Selects the last row at once, without the delay the other send paths use.
			mListView.setSelection(mListView.getCount() - 1);

			// Saved as type 1. Online it is uploaded as "jpg" keyed by its timestamp; offline the
			// row is marked failed and the list reloaded.
			boolean saveOrUpdateCamera = chatDaoDB.saveOrUpdate(cameraImg);
			if (saveOrUpdateCamera) {
				if (NetUtils.isNetConnected(ChatMsgActivity.this)) {
					String file_server = commonApplication.getLogonBean()
							.getData().getFile_server();
					UploadFiles upload = new UploadFiles();
					ArrayList<String> filePath = new ArrayList<String>();

					filePath.add(imgLocal);
					upload.uploadFiles(filePath, "jpg", file_server,
							mUploadHandler, localTimeCamera);
				} else {
					int count = chatDaoDB.updateBySendtimestamp(cameraImg
							.getSendtimestamp());
					if (count > 0) {
						ArrayList<MessageEntry> dataList = (ArrayList<MessageEntry>) chatDaoDB
								.queryAllWithTargetId(bean.getUid());
						globalData.clear();
						globalData.addAll(dataList);
						Collections.sort(globalData, mComparator);
						mAdapter.setMessageDataList(globalData);
					}
					IToastUtils.toastNetwork(this);
				}
			}
			break;
		case CLICK_IMAGE_LIST:
			ArrayList<String> images = (ArrayList<String>) data
					.getSerializableExtra(IMAGE_PICS);
			// Network is checked once for the whole batch and again for each image before its
			// upload.
			if (!NetUtils.isNetConnected(ChatMsgActivity.this)) {
				IToastUtils.toastNetwork(this);
			} else {
				for (int i = 0; i < images.size(); i++) {
					final String image = images.get(i);
					final MessageEntry dataImg = new MessageEntry();
					UserBean user = getLogonUser();
					dataImg.setFrom(user);
					dataImg.setFromUid(user.getUid());
					dataImg.setTo(bean);
					dataImg.setToUid(bean.getUid());
					dataImg.setType(1);
					dataImg.setContent("");
					dataImg.setLocalcontent(image);
					// Each picked image becomes its own message with its own timestamp, which is
					// the key its upload result reports back.
					long localTime = new Date().getTime();
					dataImg.setSendtimestamp(localTime);

					mAdapter.setMessageData(dataImg);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.setSelection(mListView.getCount() - 1);
						}
					}, 200);

					boolean saveOrUpdate = chatDaoDB.saveOrUpdate(dataImg);
					if (saveOrUpdate) {
						if (NetUtils.isNetConnected(ChatMsgActivity.this)) {
							String file_server = commonApplication
									.getLogonBean().getData().getFile_server();
							UploadFiles upload = new UploadFiles();
							ArrayList<String> filePath = new ArrayList<String>();

							filePath.add(image);
							upload.uploadFiles(filePath, "jpg", file_server,
									mUploadHandler, localTime);
						} else {
							int count = chatDaoDB
									.updateBySendtimestamp(dataImg
											.getSendtimestamp());
							if (count > 0) {
								ArrayList<MessageEntry> dataList = (ArrayList<MessageEntry>) chatDaoDB
										.queryAllWithTargetId(bean.getUid());
								globalData.clear();
								globalData.addAll(dataList);
								Collections.sort(globalData, mComparator);
								mAdapter.setMessageDataList(globalData);
							}
							IToastUtils.toastNetwork(this);
						}
					}
				}
			}
			break;
		case 567:// 转发结果
			// Forward result: the pop-up shows a success or failure icon for one second, then
			// returns to its idle level image.
			if (data != null) {
				boolean isDispense = data.getBooleanExtra("dispense", false);
				boolean isRefresh = data.getBooleanExtra("refresh", false);
				popLayout.setVisibility(View.VISIBLE);
				shortLayout.setVisibility(View.GONE);
				recodingLayout.setVisibility(View.VISIBLE);
				voiceToastView.setVisibility(View.GONE);
				if (isDispense) {
					voiceRecoderImg
							.setImageResource(R.drawable.class_send_transmit_success);
				} else {
					voiceRecoderImg
							.setImageResource(R.drawable.class_send_transmit_fail);
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						popLayout.setVisibility(View.GONE);
						recodingLayout.setVisibility(View.GONE);
						voiceRecoderImg.setImageResource(R.drawable.amp1);
					}
				}, 1000);
			}
			// The list is reloaded from the DAO after every forward result, whether or not data
			// came back.
			globalData = (ArrayList<MessageEntry>) chatDaoDB
					.queryAllWithTargetId(bean.getUid());
			Collections.sort(globalData, mComparator);
			mAdapter.setMessageDataList(globalData);
			mListView.setSelection(mListView.getCount());
			break;
		default:
			break;
		}
	}

	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Reads the DATA column of the first row the URI resolves to.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * 使图片旋转对应的角度
	 * 
	 * @param angle
	 * @param bitmap
	 * @return
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 创建一个matrix对象
		Matrix matrix = new Matrix();
		// 调用matrix的postRotate()设置旋转角度
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建一个新图片，将原图按照matrix中设置的旋转角度进行旋转，并返回旋转后的位图
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// Example: rotating a 400x300 bitmap by 90 degrees yields a 300x400 one.
		return resizedBitmap;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public int readPictureDegree(String path) {
		// Defaults to 0 when the tag is missing, unrecognised, or the file can't be read. A
		// horizontal flip is reported as 90 degrees.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				degree = 90;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	@Override
	public void onRefresh() {
		long curentId = 0;
		// Sorts first so index 0 holds the oldest entry. An empty list sends cursor 0.
		Collections.sort(globalData, mComparator);
		if (globalData.size() > 0) {
			MessageEntry messageEntry = globalData.get(0);
			curentId = messageEntry.getCursor();
		}
		requestRecordsMsg(curentId);
	}

	@Override
	public void onLoadMore() {
	}

	private final View.OnCreateContextMenuListener mXListViewMenuCreateListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			if (menuInfo != null) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// Subtracts one to skip the list's header row when mapping the pressed position to
				// an adapter item.
				MessageEntry data = (MessageEntry) mAdapter.getItem(info.position - 1);
				ChatMsgActivity.ChatMsgMenuClickListener menuClickListener = new ChatMsgActivity.ChatMsgMenuClickListener(
						data);
				// The title shows the contact's name for incoming messages and the user's own name
				// for outgoing ones.
				if (isComMsg(data)) {
					menu.setHeaderTitle(bean.getName());
				} else {
					UserBean user = commonApplication.getLogonBean().getData()
							.getUser();
					String name = user.getName();
					menu.setHeaderTitle(name);
				}
				// Every message gets Delete (1). Images (type 1) add Forward (2) and Save (4),
				// text (type 0) adds Forward (2) and Copy (3), and voice gets only Delete.
				menu.add(0, 1, 0, "删除").setOnMenuItemClickListener(
						menuClickListener);
				switch (data.getType()) {
				case 1:
					menu.add(0, 2, 0, "转发").setOnMenuItemClickListener(
							menuClickListener);
					menu.add(0, 4, 0, "保存").setOnMenuItemClickListener(
							menuClickListener);
					break;
				case 0:
					menu.add(0, 2, 0, "转发").setOnMenuItemClickListener(
							menuClickListener);
					menu.add(0, 3, 0, "复制").setOnMenuItemClickListener(
							menuClickListener);
					break;
				}
			}
		}
	};

	/**
	 * 消息长按菜单的点击监听
	 */
	private final class ChatMsgMenuClickListener implements
			MenuItem.OnMenuItemClickListener {
		/**
		 * The entry the menu was opened on; each menu item acts on it.
		 */
		private final MessageEntry mChatData;

		ChatMsgMenuClickListener(MessageEntry data) {
			mChatData = data;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case 1:

				String[] key;

				String[] value;
				// Stops playback first in case the clip being deleted is playing.
				PlayVoiceUtilsNew.getInstance().release();	

				// An entry whose send timestamp is -1 is removed only from the local DB, by
				// creation time, with no server call. Any other entry is deleted on the server by
				// id, and the list changes when the reply arrives.
				if (mChatData.getSendtimestamp() == -1) {
					int deleteMsg = chatDaoDB.deleteByDateTime(mChatData
							.getCreateTime());
					if (deleteMsg > 0) {
						globalData = (ArrayList<MessageEntry>) chatDaoDB
								.queryAllWithTargetId(bean.getUid());
						Collections.sort(globalData, mComparator);
						mAdapter.setMessageDataList(globalData);
						IToastUtils.toast(ChatMsgActivity.this, "信息删除成功");
					} else {
						IToastUtils.toast(ChatMsgActivity.this, "信息删除失败");
					}
				} else {
					showLoadingDialog = Utils
							.showLoadingDialog(ChatMsgActivity.this);
					key = new String[2];
					key[0] = "target_id";
					key[1] = "id";

					value = new String[2];
					value[0] = 0 + "";
					value[1] = mChatData.getId() + "";
					requestDeleteData(ChatMsgActivity.this, key, value);
				}
				return true;
			case 2:
				// Opens contact selection in forward mode with this entry. The result returns
				// under request code 567.
				Intent intent_contacts = new Intent(ChatMsgActivity.this,
						ContactsActivity.class);
				intent_contacts.putExtra("select", true);
				intent_contacts.putExtra("dispense", true);
				intent_contacts.putExtra("entry", mChatData);
				ChatMsgActivity.this.startActivityForResult(intent_contacts,
						567);
				return true;
			case 3:
				ClipboardManager clip = (ClipboardManager) ChatMsgActivity.this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the text content to the clipboard.
				clip.setText(mChatData.getContent());
				return true;
			case 4:
				PhotoView imageView = new PhotoView(ChatMsgActivity.this);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

				String imgViewPath = "";
				if (!TextUtils.isEmpty(mChatData.getLocalcontent())) {
					imgViewPath = "file://" + mChatData.getLocalcontent();
				} else {
					if (mChatData.getFile() != null) {
						imgViewPath = mChatData.getFile().getUrl();
					}
				}
				ImageLoader.getInstance().loadImage(imgViewPath,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								IToastUtils
										.toast(ChatMsgActivity.this, "保存失败");
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								saveImg(loadedImage);

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});


				return true;
			}
			return false;
		}
	}

	private void saveImg(Bitmap bitmap) {
		// insertImage returns null when the image can't be stored, which ends with a failure
		// toast.
		if (MediaStore.Images.Media
				.insertImage(getContentResolver(), bitmap, "", "") == null) {
			IToastUtils.toast(ChatMsgActivity.this, "保存失败！");
			return;
		}
		// 通知Android系统更新媒体库
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.parse("file://" + Environment.getExternalStorageDirectory())));
		IToastUtils.toast(ChatMsgActivity.this, "保存成功！");
	}

	private boolean isComMsg(MessageEntry bean) {
		long uid = commonApplication.getLogonBean().getData().getUser()
				.getUid();
		long fromId = bean.getFromUid();
		// A fromUid of 0 falls back to the nested sender object. Any sender other than the
		// logged-in user counts as incoming.
		if (fromId == 0) {
			fromId = bean.getFrom().getUid();
		}
		if (fromId == uid) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		 	float range = event.values[0];
			Log.i(ChatMsgActivity.this.getClass().getSimpleName(),"onSensorChanged" + range + "---" + mSensor.getMaximumRange());
			// 远离距离传感器时用正常模式，贴近时切换为听筒模式
			if (range >= mSensor.getMaximumRange()) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		// Registered here and unregistered in onPause, so proximity switching works only while the
		// screen is in front.
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Returns result code 69 to the caller before closing.
		setResult(69);
		finish();
		super.onBackPressed();
	}
	
	private boolean eventInRect(int[] location, int height, int width, float x,
			float y) {
		// location 是左上角坐标 x ,y
		Rect rect = new Rect(location[0], location[1], location[0] + width,
				location[1] + height);

		boolean ret = rect.contains((int) x, (int) y);

		return ret;
	}
}
