/*
 * Shows one class's homework details. On each start the activity reads the launching intent and
 * requests homework info from the server with either a pushed homework id or the class id, time
 * and num. The handler turns the JSON reply into dataBean, which feeds a list of groups, and each
 * group holds a nested list of homework entries with text, pictures, a voice clip and an
 * attachment. A broadcast receiver matches downloaded attachment urls against the entries and
 * reports the download to the server. While the screen is resumed, the proximity sensor switches
 * the audio mode for voice playback.
 */
package com.alravio.xxztc.android.parents.model.grade;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.common.Constants;
import com.alravio.xxztc.android.parents.custom.gridview.MyGridView;
import com.alravio.xxztc.android.parents.custom.listview.MyListView;
import com.alravio.xxztc.android.parents.model.adapter.CustomGradViewPicAdapter;
import com.alravio.xxztc.android.parents.model.bean.ClassHomeWorkBean;
import com.alravio.xxztc.android.parents.model.bean.ClassWorkDetailsBean;
import com.alravio.xxztc.android.parents.model.bean.ClassWorkDetailsData;
import com.alravio.xxztc.android.parents.model.bean.HomeworkInfoData;
import com.alravio.xxztc.android.parents.model.bean.MessageNFile;
import com.alravio.xxztc.android.parents.model.bean.StudentBean;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.model.plaza.ContactsDetailActivity;
import com.alravio.xxztc.android.parents.utils.DateUtils;
import com.alravio.xxztc.android.parents.utils.DownloadService;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.HttpDownloadHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.ImageOnClickListener;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.OpenFiles;
import com.alravio.xxztc.android.parents.utils.PlayVoiceUtilsNew;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WorkDetailsActivity extends FragmentActivity implements
		CommonOperationInterface, View.OnClickListener, SensorEventListener {

	/**
	 * Title bar back button; the click handler finishes the activity from here.
	 */
	private LinearLayout actionLeftLayout;
	private TextView actionLeftText;
	private ListView mListView;
	/**
	 * Error layout shown instead of the list when there is no network; tapping it retries the
	 * load.
	 */
	private LinearLayout mCommentError;
	/**
	 * Receives replies for both requests; msg.obj holds the request url, so one handler serves
	 * both endpoints.
	 */
	private Handler mHttpHandler;
	/**
	 * Shown only by requestData; the handler dismisses it on any reply that arrives.
	 */
	private ProgressDialog showLoadingDialog;
	private ClassWorkDetailsAdapter mAdapter;
	/**
	 * Latest successful response. It starts as an empty bean and is replaced only when a reply has
	 * code 0, and both adapters and isAllFeedBack read it.
	 */
	private ClassWorkDetailsBean dataBean;
	/**
	 * Used only when isPush is true; it stays -1 if the intent has no "homework_id".
	 */
	private int homeworkId;
	private ClassHomeWorkBean bean;
	private CommonApplication application;
	/**
	 * Copied from the intent bean, with num, to build the non-push request.
	 */
	private int homeworkTime;
	private String num;

	private AudioManager audioManager;
	private SensorManager mSensorManager;
	private Sensor mSensor;

	/**
	 * Chooses the request keys in initData and sets the push notice flag on back navigation.
	 */
	private boolean isPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The audio manager and proximity sensor are fetched once here because onSensorChanged and
		// onPause use them on every call.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_work_main_details);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	    MobclickAgent.onPause(this);
	    
	    // Undoes the registration made in onResume, puts the audio mode back to normal and
	    // releases the shared voice player, so playback does not continue after the screen is
	    // left.
	    mSensorManager.unregisterListener(this);
	    audioManager.setMode(AudioManager.MODE_NORMAL);
	    PlayVoiceUtilsNew.getInstance().release();
		super.onPause();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// initData runs before initViews, so the request is already sent when the adapter is
		// built. fulshView in the handler depends on mAdapter, which initViews assigns immediately
		// afterwards. Both run again on every start, so data is reloaded each time the activity
		// becomes visible.
		initData();
		initViews();

		registerBroadCast();
	}

	private HeartBeatReceiver receiver;

	private void registerBroadCast() {
		// onStart can run many times, and this guard keeps the receiver from being registered
		// twice. onDestroy unregisters it exactly once.
		if (receiver != null) {
			return;
		}
		receiver = new HeartBeatReceiver();
		IntentFilter filter = new IntentFilter("com.alravio.xxztc.android.parents.down");
		registerReceiver(receiver, filter);
	}

	@Override
	public void initViews() {
		actionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		actionLeftText = (TextView) findViewById(R.id.action_left_text);
		actionLeftText.setText(R.string.grade_job_details);
		actionLeftLayout.setOnClickListener(this);
		mCommentError = (LinearLayout) findViewById(R.id.common_error_ll_error);
		mCommentError.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.class_work_details_listview);
		mAdapter = new ClassWorkDetailsAdapter();
		mListView.setAdapter(mAdapter);

		// The adapter is attached either way; without a network only visibility changes and the
		// error layout waits for a retry tap.
		if (!NetUtils.isNetConnected(this)) {
			IToastUtils.toastNetwork(this);
			mListView.setVisibility(View.GONE);
			mCommentError.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initData() {
		
		dataBean = new ClassWorkDetailsBean();
		Intent intent = getIntent();
		// "bean" supplies time and num for the class request and may be absent when the screen is
		// opened from a push.
		bean = (ClassHomeWorkBean) intent.getSerializableExtra("bean");
		homeworkId = intent.getIntExtra("homework_id", -1);
		isPush = getIntent().getBooleanExtra("isPush", false);
		if (bean != null) {
			homeworkTime = bean.getTime();
			num = bean.getNum()+"";
		}
		application = (CommonApplication) getApplication();
		// A fresh handler is created on each call, so a retry from the error layout replaces the
		// one bound to earlier requests.
		mHttpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String url = (String) msg.obj;
				// The loading dialog is dismissed before the url is checked, so a reply to either
				// request closes it.
				if (showLoadingDialog != null) {
					showLoadingDialog.dismiss();

				}
				if (url.equals("http://api.school-platform.example/homework/homework-info")) { // 加载数据
					switch (msg.what) {
					// 200 is the HTTP status carried in msg.what; any other value shows the
					// generic failure toast and keeps the current data.
					case 200:
						String webContent = NetUtils.getWebContent(msg);
						ClassWorkDetailsBean bean = GsonHelper
								.json2Bean(webContent,
										ClassWorkDetailsBean.class);
						int code = bean.getCode();
						// A nonzero code keeps the previous dataBean and shows the server's
						// description, but the list is still refreshed.
						if (code == 0) {
							dataBean = bean;
						} else {
							IToastUtils.toast(WorkDetailsActivity.this,
									bean.getDesc());
						}
						fulshView();
						break;
					default:
						Toast.makeText(WorkDetailsActivity.this,
								R.string.request_fail, Toast.LENGTH_SHORT)
								.show();
						break;
					}
				} else if (url.equals("http://api.school-platform.example/homework/update-accessory-status")) {// 更新阅读附件状态

				}
			}
		};
		// The class id comes from the application's default student, and the push path reads it as
		// well.
		StudentBean student = application.getDefaultUser();
		int classId = student.getClassId();
		String[] keys;
		String[] values;
		// A pushed notice identifies the homework by id alone. Otherwise the server gets class_id,
		// time and num, for example class_id "12", time "1500000000" and num "3".
		if (isPush) {
			keys = new String[] { "id" };
			values = new String[] { homeworkId + "" };
		}else {
			keys = new String[] { "class_id", "time","num" };
			values = new String[] { classId + "", homeworkTime + "", num };
		}
		requestData(this, keys, values);
	}

	@Override
	public void fulshView() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			// Setting the static flag to 1 marks that the pushed notice has been viewed, for code
			// that reads Constants.
			if (isPush) {
				Constants.PUSH_WORK_NOTICE_FLAG=1;
			}
			// Result code 37 tells the caller that every loaded homework entry already has
			// feedback.
			if (isAllFeedBack()) {
				setResult(37);
			}
			finish();
			break;
		case R.id.common_error_ll_error:
			// A retry happens only with a connection; it restores the list and calls initData
			// again to send a new request.
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(this);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mCommentError.setVisibility(View.GONE);
				initData();
			}
			break;
		}

	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
		// The dialog is created before sending so the handler can dismiss it when the reply
		// arrives.
		showLoadingDialog = Utils.showLoadingDialog(this);
		String url = "http://api.school-platform.example/homework/homework-info";
		boolean isGet = true;
		NetUtils.getData(context, mHttpHandler, url, key, value, isGet);
	}

	/**
	 * Uses the same handler as requestData but shows no loading dialog; the handler tells its
	 * reply apart by url.
	 */
	public void requestAttachDownFinish(Context context, String[] key,
			String[] value) {
		String url = "http://api.school-platform.example/homework/update-accessory-status";
		boolean isGet = true;
		NetUtils.getData(context, mHttpHandler, url, key, value, isGet);
	}

	public class HeartBeatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The refresh comes first so visible rows rerun fileIsExists and switch their
			// attachment label to the downloaded wording.
			mAdapter.notifyDataSetChanged();
			if (intent != null) {
				// The "url" extra identifies which attachment finished; it is compared with each
				// entry's attachment url.
				String url = intent.getStringExtra("url");
				if (dataBean != null) {
					ArrayList<ClassWorkDetailsData> data = dataBean.getData();
					if (data != null) {
						for (int i = 0; i < data.size(); i++) {
							ClassWorkDetailsData classWorkDetailsData = data
									.get(i);
							if (classWorkDetailsData != null) {
								ArrayList<HomeworkInfoData> homeworkInfos = classWorkDetailsData
										.getData();
								if (homeworkInfos != null) {
									for (int j = 0; j < homeworkInfos.size(); j++) {
										HomeworkInfoData homeworkInfoData = homeworkInfos
												.get(j);
										int homewordId = homeworkInfoData
												.getId();
										if (homeworkInfoData != null) {
											MessageNFile file = homeworkInfoData
													.getFile();
											if (file != null) {
												String downUrl = file.getUrl();
												// On a match, homework_id and nfile_id are sent. The
												// break leaves only the inner loop, so a matching
												// entry in a later group is reported too.
												if (url.equals(downUrl)) {
													int attachId = file.getFileId();

													String[] keys = new String[] {
															"homework_id",
															"nfile_id" };
													String[] values = new String[] {
															String.valueOf(homewordId),
															String.valueOf(attachId) };
													requestAttachDownFinish(WorkDetailsActivity.this, keys, values);
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * One row per group in dataBean. Each row gets a new view and a new nested adapter because
	 * convertView is ignored.
	 */
	public class ClassWorkDetailsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts groups in the current response; the empty bean from initData supplies the
			// list until a reply arrives.
			return dataBean.getData().size();
		}

		@Override
		public Object getItem(int position) {
			return dataBean.getData().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater
					.from(WorkDetailsActivity.this);
			ClassWorkDetailsData classWorkDetailsData = dataBean.getData().get(
					position);
			View view = mInflater.inflate(
					R.layout.class_work_details_adapter_item_evaluate, parent,
					false);
			// MyListView holds the group's homework entries through its own adapter built from
			// this group.
			MyListView myListview = (MyListView) view
					.findViewById(R.id.class_work_details_adapter_item_listview);
			ClassWorkDetailsInfoAdapter adapter = new ClassWorkDetailsInfoAdapter(
					classWorkDetailsData);
			myListview.setAdapter(adapter);
			return view;
		}

	}

	/**
	 * Binds the homework entries of one group. adapter is replaced on every getView that has
	 * pictures, so it refers only to the last bound row.
	 */
	public class ClassWorkDetailsInfoAdapter extends BaseAdapter {
		private ClassWorkDetailsData bean;
		private MessageNFile voiceBean;
		private CustomGradViewPicAdapter adapter;

		public ClassWorkDetailsInfoAdapter(ClassWorkDetailsData classWorkDetailsData) {
			bean = classWorkDetailsData;
		}

		@Override
		public int getCount() {
			return bean.getData().size();
		}

		@Override
		public Object getItem(int position) {
			return bean.getData().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater
					.from(WorkDetailsActivity.this);
			View view = mInflater.inflate(
					R.layout.class_work_main_details_adapter, parent, false);
			LinearLayout titleLayout = (LinearLayout) view
					.findViewById(R.id.class_work_details_layout);
			ImageView headImg = (ImageView) view
					.findViewById(R.id.class_work_details_host_user_headview);
			TextView userText = (TextView) view
					.findViewById(R.id.class_work_details_host_user_name);
			TextView subjectText = (TextView) view
					.findViewById(R.id.class_work_details_main_subject);
			TextView titleText = (TextView) view
					.findViewById(R.id.class_work_details_main_class_exercise_title);
			TextView contentText = (TextView) view
					.findViewById(R.id.class_work_details_main_class_exercise_content);
			TextView doneTime = (TextView) view
					.findViewById(R.id.class_work_details_main_class_exercise_time);
			Button feedbackBt = (Button) view
					.findViewById(R.id.class_work_details_main_feedback_bt);
			  RelativeLayout accessoryLayout= (RelativeLayout) view.findViewById(R.id.class_work_details_main_feedback_layout);
			  TextView accessoryText = (TextView) view.findViewById(R.id.class_work_details_main_feedback_tv);
			MyGridView gridView = (MyGridView) view
					.findViewById(R.id.class_work_feedback_info_gradview);
			LinearLayout voiceLayout = (LinearLayout) view
					.findViewById(R.id.class_work_feedback_talk_progress);
			TextView voiceText = (TextView) view
					.findViewById(R.id.class_work_feedback_info_talk_timer);
			ImageView voiceImage = (ImageView) view
					.findViewById(R.id.class_work_feedback_talk_audio);

			final HomeworkInfoData homeworkInfoData = bean.getData().get(
					position);
			// Only the first entry of a group shows the header, and the header uses that entry's
			// user for avatar and name.
			if (position > 0) {
				titleLayout.setVisibility(View.GONE);
			} else {
				titleLayout.setVisibility(View.VISIBLE);
				UserBean user = homeworkInfoData.getUser();
				ImageLoader.getInstance().displayImage(user.getAvatar(),
						headImg, ImageLoadHelp.squareImageOption());
				userText.setText(user.getName());
			}
			subjectText.setText(homeworkInfoData.getSubjectName());
			titleText.setText(homeworkInfoData.getTitle());
			contentText.setText(homeworkInfoData.getContent());
			int replyTime = homeworkInfoData.getRequiredComplationTime();
			// A required completion time of 0 means none was set, so the time view is hidden. Any
			// other value is formatted by DateUtils.
			if (replyTime == 0) {
				doneTime.setVisibility(View.GONE);
			} else {
				String replyTimeStr = DateUtils.getClassFormatTime(replyTime);
				doneTime.setText(replyTimeStr);
			}

			// Avatar and name both open the contact details of the same entry user.
			headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							ContactsDetailActivity.class);
					intent.putExtra("bean",
							homeworkInfoData.getUser());
					startActivity(intent);
				}
			});

			userText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							ContactsDetailActivity.class);
					intent.putExtra("bean",
							homeworkInfoData.getUser());
					startActivity(intent);
				}
			});

			// The label and the click target both depend on whether a feedback user exists. With
			// one, the button opens that feedback; without one, it opens the feedback form with
			// work_id and the parent user.
			if (homeworkInfoData.getHomeworkFeedbackUser() != null) {
				feedbackBt
						.setText(R.string.grade_homework_feedback_already);
			} else {
				feedbackBt.setText(R.string.grade_homework_feedback);
			}
			feedbackBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (homeworkInfoData.getHomeworkFeedbackUser() != null) {
						Intent userFeedbackIntent = new Intent(
								WorkDetailsActivity.this,
								WorkFeedbackUserDetailsActivity.class);
						userFeedbackIntent.putExtra("bean",
								homeworkInfoData.getHomeworkFeedbackUser());
						userFeedbackIntent.putExtra("parentUser",
								homeworkInfoData.getParentUser());
						startActivity(userFeedbackIntent);
					} else {
						Intent feedbackIntent = new Intent(
								WorkDetailsActivity.this,
								WorkFeedbackDetailsActivity.class);
						feedbackIntent.putExtra("work_id",
								homeworkInfoData.getId());
						feedbackIntent.putExtra("parentUser",
								homeworkInfoData.getParentUser());
						startActivity(feedbackIntent);
					}
				}
			});
			// Type 1 files are collected as pictures. A type 2 file is packed as url + "%" +
			// duration; if there are several, the last one wins.
			String voiceAndTime = "";
			final List<MessageNFile> images = new ArrayList<MessageNFile>();
			ArrayList<MessageNFile> files = homeworkInfoData.getFiles();
			if (!files.isEmpty()) {
				for (int i = 0; i < files.size(); i++) {
					switch (files.get(i).getType()) {
					case 1: // picture
						images.add(files.get(i));
						break;
					case 2: // voice
						voiceAndTime = files.get(i).getUrl() + "%"
								+ files.get(i).getTime();
						break;

					}
				}
			}

			if (!images.isEmpty()) {
				gridView.setVisibility(View.VISIBLE);
				adapter = new CustomGradViewPicAdapter(WorkDetailsActivity.this,
						images);
				gridView.setAdapter(adapter);
			} else {
				gridView.setVisibility(View.GONE);
			}

			// The packed string is split at the last '%'. For example "v/a.amr%12" gives the url
			// "v/a.amr" and the label "12''". The voice file starts downloading as soon as the row
			// is bound.
			if (voiceAndTime != null && !"".equals(voiceAndTime)) {
				HttpDownloadHelper.autoDownload(WorkDetailsActivity.this,
						voiceAndTime.substring(0, voiceAndTime.lastIndexOf("%")));
				voiceLayout.setVisibility(View.VISIBLE);
				voiceText.setText(voiceAndTime.substring(voiceAndTime.lastIndexOf("%") + 1) + "''");
				voiceImage
						.setImageResource(R.drawable.voice_playing_other_left_three);
				voiceLayout.setOnClickListener(new ImageOnClickListener(
						WorkDetailsActivity.this, 2, null, voiceAndTime.substring(0, voiceAndTime.lastIndexOf("%")),
						voiceImage, true, 2));
			} else {
				voiceLayout.setVisibility(View.GONE);
			}
			 // The attachment row appears only when the entry has a file with a non-empty url. Its
			 // label shows the size, worded for downloaded or not yet downloaded depending on
			 // whether the local copy exists.
			 if (homeworkInfoData.getFile()!=null&&!TextUtils.isEmpty(homeworkInfoData.getFile().getUrl())) {
				 accessoryLayout.setVisibility(View.VISIBLE);
				 String strUrl=homeworkInfoData.getFile().getUrl();
				 String name=getLocalName(strUrl);
				 if (!fileIsExists(name)) {
					 String size=FormetFileSize(homeworkInfoData,false);
					 accessoryText.setText(size);
				}else {
					String size=FormetFileSize(homeworkInfoData,true);
					accessoryText.setText(size);
				}
				 accessoryText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Existence is checked again at click time, so a download that finished
						// after binding opens the file instead of downloading it again.
						if (!fileIsExists(name)) {
							//文件不存在,下载附件
							downloadAttach(strUrl);
						}else {
							//打开文件
							OpenFiles openFile=new OpenFiles(WorkDetailsActivity.this);
							openFile.openFile(new File(name));
						}
					}

					
				});
			}else {
				accessoryLayout.setVisibility(View.GONE);
			}
			return view;
		}

		/**
		 * Picks the unit by byte thresholds and replaces "%s" in the matching string with a
		 * two-decimal value. For example, 2048 gives "2.00" in the KB string and 1572864 gives
		 * "1.50" in the M string. The zero case equals the under-1024 branch, which overwrites it;
		 * sizes of 1073741824 or more return an empty string.
		 */
		private String FormetFileSize(HomeworkInfoData homeworkInfoData,boolean isExists) {
			// 格式化大小
			int fileS =homeworkInfoData.getFile().getSize();
			DecimalFormat df = new DecimalFormat("#0.00");
			String fileSizeString = "";
			if (fileS==0) {
				if (isExists) {
					fileSizeString = getString(R.string.grade_homework_attachment_down_finish_B).replace("%s",
							df.format((double) fileS));
				}else {
					fileSizeString = getString(R.string.grade_homework_attachment_down_B).replace("%s",
							df.format((double) fileS));
				}
				
			}
			if (fileS < 1024) {
				if (isExists) {
					fileSizeString = getString(R.string.grade_homework_attachment_down_finish_B).replace("%s",
							df.format((double) fileS));
				}else {
					fileSizeString = getString(R.string.grade_homework_attachment_down_B).replace("%s",
							df.format((double) fileS));
				}
				
			} else if (fileS < 1048576) {
				if (isExists) {
					fileSizeString = getString(R.string.grade_homework_attachment_down_finish_KB).replace("%s",
							df.format((double) fileS / 1024));
				}else {
					fileSizeString = getString(R.string.grade_homework_attachment_down_KB).replace("%s",
							df.format((double) fileS / 1024));
				}
				
			} else if (fileS < 1073741824) {
				if (isExists) {
					fileSizeString = getString(R.string.grade_homework_attachment_down_finish_M).replace("%s",
							df.format((double) fileS / 1048576));
				}else {
					fileSizeString = getString(R.string.grade_homework_attachment_down_M).replace("%s",
							df.format((double) fileS / 1048576));
				}
				
			} 
			return fileSizeString;
		}

		/**
		 * Builds the local path as external storage, then "alravio", then "parents" followed by
		 * the user id, then the last segment of the url's file part. For example,
		 * ".../files/report.pdf" maps to ".../parents42/report.pdf". getFile includes any query
		 * string, so a query would become part of the name.
		 */
		private String getLocalName(String strUrl) {
			long uid = application.getLogonBean().getData().getUser().getUid();
			String path = Environment.getExternalStorageDirectory()
					+ File.separator + "alravio" + File.separator + "parents"
					+ uid;
			System.out.println("------------------------->>> path = " + path);
			URL url = null;
			try {
				url = new URL(strUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			String fileName = url.getFile().substring(
					url.getFile().lastIndexOf("/") + 1,
					url.getFile().length());
			String name = path + File.separator + fileName;
			return name;
		}

		/**
		 * 判断文件是否存在
		 * 
		 * @param name
		 */
		public boolean fileIsExists(String name) {
			// Checks existence only; a partly downloaded file also counts as present.
			File f = new File(name);
			if (!f.exists()) {
				return false;
			}
			return true;
		}

		/**
		 * Hands the download to DownloadService through the "updateUrl" extra. The activity learns
		 * about completion only through the receiver's broadcast.
		 */
		private void downloadAttach(String url) {
			Intent intent = new Intent();
			intent.setClass(WorkDetailsActivity.this, DownloadService.class);
			intent.putExtra("updateUrl", url);
			startService(intent);
		}


	}

	@Override
	protected void onDestroy() {
		// Paired with registerBroadCast. onStart registers the receiver at most once per instance,
		// so one unregister here is enough.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// For the proximity sensor, values[0] is the distance. A reading at the sensor's maximum
		// range means nothing is near and the audio mode is normal. A closer reading, such as 0
		// with a maximum of 5, switches to in-call mode for listening at the ear.
		float range = event.values[0];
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
	    // Registered on every resume and removed in onPause, so the sensor is active only while
	    // the screen is in the foreground.
	    mSensorManager.registerListener(this, mSensor,
	    		SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	/**
	 * Returns false at the first entry without a feedback user, and also when there are no groups.
	 * A response whose groups are all empty still returns true.
	 */
	private Boolean isAllFeedBack() {
		boolean flag=true;
		ArrayList<ClassWorkDetailsData> data = dataBean.getData();
		for (ClassWorkDetailsData classWorkDetailsData : data) {
			ArrayList<HomeworkInfoData> HomeworkInfoDatas = classWorkDetailsData
					.getData();
			for (HomeworkInfoData homeworkInfoData : HomeworkInfoDatas) {
				if (homeworkInfoData.getHomeworkFeedbackUser() == null) {
					return false;
				}
			}
		}
		if(data.isEmpty()){
			flag=false;
		}
		return flag;
	}
}
