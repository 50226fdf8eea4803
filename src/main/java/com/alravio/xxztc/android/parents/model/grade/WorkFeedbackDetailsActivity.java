/*
 * Collects a parent's feedback on one homework assignment (a review text with optional images and
 * a voice clip, a completion time and a level of 1 to 3) and submits it. The review itself is
 * written in WorkFeedReviewActivity, and its result is shown here as a card. Submitting runs a
 * message chain on upLoadHandler: each image is uploaded in turn, then the voice clip, and the
 * collected file references are posted as one JSON field. mHttpHandler handles the server reply
 * and closes the screen on success. A proximity sensor switches the audio mode while voice clips
 * play.
 */
package com.alravio.xxztc.android.parents.model.grade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.custom.time.ScreenInfo;
import com.alravio.xxztc.android.parents.custom.time.WheelMain;
import com.alravio.xxztc.android.parents.model.bean.FileBean;
import com.alravio.xxztc.android.parents.model.bean.HomeworkFeedbackContentBean;
import com.alravio.xxztc.android.parents.model.bean.MessageNFile;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.image.ChoosePicImageLoader;
import com.alravio.xxztc.android.parents.model.image.ChoosePicImageLoader.Type;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.ImageOnClickListener;
import com.alravio.xxztc.android.parents.utils.ImagePreviewActivity;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.NewUploadFiles;
import com.alravio.xxztc.android.parents.utils.PlayVoiceUtilsNew;
import com.alravio.xxztc.android.parents.utils.UploadFiles;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity acts as its own click listener for every control and as the proximity sensor
 * listener; initData and initViews are also required by CommonOperationInterface.
 */
public class WorkFeedbackDetailsActivity extends FragmentActivity implements
		CommonOperationInterface, OnClickListener, SensorEventListener {
	private TextView actionLeftText;
	private LinearLayout actionLeftLayout;
	private TextView actionRightText;
	private RelativeLayout action_right_layout;
	private RelativeLayout addLayout;
	private LinearLayout reviewLayout;
	private LinearLayout addImageLayout;

	private Button timeBt;
	private TextView timeTv;
	private TextView addReviewText;
	private Button mButtonAddNewComment;

	/**
	 * Request code shared by "add review" and "edit review", so both results are handled by the
	 * same branch in onActivityResult.
	 */
	private static final int ADD_REVIEW_REQUEST = 99;

	private ImageView headView;
	private ImageView editView;
	private TextView nameView;
	private TextView contentText;
	private LinearLayout voiceView;
	private ImageView voiceImage;
	private TextView voiceText;
	private RadioButton radiogroup1;
	private RadioButton radiogroup2;
	private RadioButton radiogroup3;
	private LinearLayout radiogroupLayout1;
	private LinearLayout radiogroupLayout2;
	private LinearLayout radiogroupLayout3;

	/**
	 * The upload chain handles this message code as "one image upload finished", reading its file
	 * id from the message data key "fid".
	 */
	private final int REQUEST_SUCCESS = 35;
	private Handler mHttpHandler;
	/**
	 * Stays -1 when the launching intent carries no "work_id" extra, and is sent unchanged as the
	 * feedback id.
	 */
	private int workId;
	private ProgressDialog mLoadingDialog;
	private WheelMain wheelMain;
	private CommonApplication app;
	private UserBean parentUser;

	/**
	 * Local image paths returned by the review screen; it is replaced wholesale on each review
	 * result.
	 */
	private ArrayList<String> picList;
	/**
	 * File references gathered during one submit: images first, then any voice entries; it is
	 * recreated at the start of each submit.
	 */
	private ArrayList<FileBean> beanFiles;
	private MessageNFile voiceFile;

	/**
	 * The three message codes advance the upload chain in order: images, then voice, then the
	 * final request.
	 */
	private static final int REQUEST_IMAGE_DATA = 1;
	private static final int REQUEST_VOICE_DATA = 2;
	private static final int REQUEST_ALL_DATA = 3;

	/**
	 * Number of images still waiting to upload; it counts down in step with picUploadList as each
	 * upload succeeds.
	 */
	private int picCount = 0;

	private ArrayList<String> picUploadList;
	/**
	 * Level 1, 2 or 3, set only by the three radio controls in onClick.
	 */
	private int levelValue = 1;
	/**
	 * Completion time in minutes, 30 unless the picker dialog sets it.
	 */
	private int workTime = 30;
	private String content;

	private SensorManager mSensorManager;
	private Sensor mSensor;
	private AudioManager audioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The audio and proximity services must be fetched here, because onResume registers with
		// mSensor and onPause resets audioManager.
		setContentView(R.layout.class_work_main_feedback);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// initData only reads the intent and builds the reply handler, so it does not depend on
		// the views bound afterwards.
		initData();
		initViews();
	}

	@Override
	public void initViews() {

		actionLeftText = (TextView) findViewById(R.id.action_left_text);
		actionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		actionRightText = (TextView) findViewById(R.id.action_right_text);

		// The right-hand action bar item is labelled as the submit button and starts the upload
		// chain in onClick.
		actionLeftText.setText(R.string.grade_feedback_work);
		actionRightText.setText(R.string.action_left_text_submit);

		actionLeftLayout.setOnClickListener(this);

		action_right_layout = (RelativeLayout) findViewById(R.id.action_right_layout);
		action_right_layout.setOnClickListener(this);

		addReviewText = (TextView) findViewById(R.id.grade_work_feedback_addnews);
		addReviewText.setOnClickListener(this);

		timeBt = (Button) findViewById(R.id.class_work_feedback_bt);
		timeTv = (TextView) findViewById(R.id.class_work_feedback_tv);
		timeBt.setOnClickListener(this);

		mButtonAddNewComment = (Button) findViewById(R.id.grade_work_feedback_relative_button);
		mButtonAddNewComment.setOnClickListener(this);
		addLayout = (RelativeLayout) findViewById(R.id.grade_work_feedback_relative_layout);
		addLayout.setOnClickListener(this);
		reviewLayout = (LinearLayout) findViewById(R.id.class_work_feedback_linear_layout);
		headView = (ImageView) findViewById(R.id.class_work_feedback_title_image);
		nameView = (TextView) findViewById(R.id.class_work_feedback_title_name);
		editView = (ImageView) findViewById(R.id.class_work_feedback_title_eidt);
		editView.setOnClickListener(this);
		contentText = (TextView) findViewById(R.id.class_work_feedback_content);
		addImageLayout = (LinearLayout) findViewById(R.id.class_work_feedback_image_layout);
		voiceView = (LinearLayout) findViewById(R.id.class_work_feedback_talk_progress);
		voiceImage = (ImageView) findViewById(R.id.class_work_feedback_talk_view);
		voiceText = (TextView) findViewById(R.id.class_work_feedback_talk_timer);

		// Each level is both a RadioButton and its surrounding layout. All six are routed through
		// onClick, which sets the checked states by hand.
		radiogroup1 = (RadioButton) findViewById(R.id.evaluate_main_radiogroup1);
		radiogroup2 = (RadioButton) findViewById(R.id.evaluate_main_radiogroup2);
		radiogroup3 = (RadioButton) findViewById(R.id.evaluate_main_radiogroup3);
		radiogroupLayout1 = (LinearLayout) findViewById(R.id.evaluate_radiogroup_layout1);
		radiogroupLayout2 = (LinearLayout) findViewById(R.id.evaluate_radiogroup_layout2);
		radiogroupLayout3 = (LinearLayout) findViewById(R.id.evaluate_radiogroup_layout3);
		radiogroup1.setOnClickListener(this);
		radiogroup2.setOnClickListener(this);
		radiogroup3.setOnClickListener(this);
		radiogroupLayout1.setOnClickListener(this);
		radiogroupLayout2.setOnClickListener(this);
		radiogroupLayout3.setOnClickListener(this);

	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		// Unregistering the sensor and forcing MODE_NORMAL stops a pending in-call mode from
		// outlasting the screen. The player is also released so a clip stops when the page is
		// left.
		mSensorManager.unregisterListener(this);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		PlayVoiceUtilsNew.getInstance().release();
		super.onPause();
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void initData() {
		app = (CommonApplication) getApplication();
		Intent intent = getIntent();
		workId = intent.getIntExtra("work_id", -1);
		parentUser = (UserBean) intent.getSerializableExtra("parentUser");
		// Handles the reply to the feedback POST. The loading dialog is dismissed first for every
		// outcome, so a failed request does not leave it showing.
		mHttpHandler = new Handler() {

			public void handleMessage(Message msg) {

				if ((mLoadingDialog != null) && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}

				switch (msg.what) {

				// A what of 200 carries the body, which holds an int "code" and a "desc" text.
				// desc is always toasted, and only code 0 closes the screen. An empty body or bad
				// JSON ends quietly with the dialog already gone.
				case 200: {
					String webContent = NetUtils.getWebContent(msg);
					if (!TextUtils.isEmpty(webContent)) {
						try {
							JSONObject jsonObject = new JSONObject(webContent);
							int code = jsonObject.getInt("code");
							String desc = jsonObject.getString("desc");
							IToastUtils
									.toast(WorkFeedbackDetailsActivity.this,
											desc);
							if (0 == code) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					break;
				}
				// Any other what value is treated as a failed request and shows a generic failure
				// toast.
				default:
					Toast.makeText(WorkFeedbackDetailsActivity.this,
							R.string.request_fail, Toast.LENGTH_SHORT).show();
					break;
				}

			};

		};
	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
		String url = "http://api.feedback-service.example/parent/homework-feedback";
		boolean isGet = false;
		// isGet is false, so the key/value arrays go out as a POST through NetUtils, and the reply
		// comes back on mHttpHandler.
		NetUtils.getData(context, mHttpHandler, url, key, value, isGet);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			finish();
			break;
		case R.id.action_right_layout:
			// Without a connection, nothing is uploaded and no loading dialog appears.
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(this);
				return;
			}
			// The submit is blocked when the time label still holds that exact literal text. An
			// empty label is let through, and workTime then keeps its last value.
			String trim = timeTv.getText().toString().trim();
			if (!TextUtils.isEmpty(trim)) {
				if (trim.equals("无")) {
					IToastUtils.toast(this, "请选择作业完成时间！");
					return;
				}
			}
			// The upload chain consumes a copy so that picList, which the edit screen and the card
			// still use, stays intact. With no images, picCount is not reset here.
			if (picList != null && !picList.isEmpty()) {
				picUploadList = new ArrayList<String>();
				picUploadList.addAll(picList);
				picCount = picUploadList.size();
			}
			beanFiles = new ArrayList<FileBean>();
			mLoadingDialog = Utils.showLoadingDialog(this);
			// Starts the chain at the image step. Later steps move forward from message to message
			// on the same handler.
			Message msg = upLoadHandler.obtainMessage();
			msg.what = REQUEST_IMAGE_DATA;
			upLoadHandler.sendMessage(msg);

			break;
		case R.id.class_work_feedback_bt:
			new AlertDialog.Builder(this)
					.setView(initDateAndTimeSeletor())
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The code treats the wheel positions as hours and minutes.
									// For example, 1 and 15 give workTime 75, and 0 and 20 give
									// 20. 0 and 0 shows an error and leaves both the label and
									// workTime unchanged.
									int hour = wheelMain.getWv_hours()
											.getCurrentItem();
									int mins = wheelMain.getWv_mins()
											.getCurrentItem();
									if (hour == 0 && mins != 0) {
										timeTv.setText(wheelMain.getTime());
										workTime = mins;
									} else if (hour > 0) {
										timeTv.setText(wheelMain.getTime());
										workTime = hour * 60 + mins;
									} else {
										IToastUtils
												.toast(getApplicationContext(),
														"输入的日期有误，请重新输入！");
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;

		case R.id.evaluate_radiogroup_layout1:
		case R.id.evaluate_main_radiogroup1:
			levelValue = 1;
			radiogroup1.setChecked(true);
			radiogroup2.setChecked(false);
			radiogroup3.setChecked(false);
			break;
		case R.id.evaluate_radiogroup_layout2:
		case R.id.evaluate_main_radiogroup2:
			levelValue = 2;
			radiogroup1.setChecked(false);
			radiogroup2.setChecked(true);
			radiogroup3.setChecked(false);
			break;
		case R.id.evaluate_radiogroup_layout3:
		case R.id.evaluate_main_radiogroup3:
			levelValue = 3;
			radiogroup1.setChecked(false);
			radiogroup2.setChecked(false);
			radiogroup3.setChecked(true);
			break;
		case R.id.grade_work_feedback_relative_button:
		case R.id.grade_work_feedback_addnews:
			// A new review starts with no extras. The edit branch below pre-fills text, images and
			// any voice clip instead.
			Intent reviewIntent = new Intent(this, WorkFeedReviewActivity.class);
			startActivityForResult(reviewIntent, ADD_REVIEW_REQUEST);
			break;
		case R.id.class_work_feedback_title_eidt:
			content = contentText.getText().toString();
			Intent reviewEditIntent = new Intent(this,
					WorkFeedReviewActivity.class);
			reviewEditIntent.putExtra("review_content", content);
			reviewEditIntent.putStringArrayListExtra("imageList", picList);
			if (voiceFile != null) {
				reviewEditIntent.putExtra("voice", voiceFile);
			}
			startActivityForResult(reviewEditIntent, ADD_REVIEW_REQUEST);
			break;

		default:
			break;
		}

	}

	// Uploads the images one by one, then the voice file, then submits the feedback.
	@SuppressLint("HandlerLeak")
	private Handler upLoadHandler = new Handler() {
		// Each case either sends the next message to this handler or starts an upload that is
		// expected to post back here, so the steps run strictly one after another.
		@Override
		public void handleMessage(Message msg) {
			UploadFiles upload = new UploadFiles();
			switch (msg.what) {
			case REQUEST_SUCCESS:
				// The finished upload is always assumed to be the head of the queue. The path is
				// dropped and its fid is kept as a type-1 file entry before the next image is
				// tried.
				picCount--;
				picUploadList.remove(0);
				Bundle bundleFid = msg.getData();

				FileBean fileBean = new FileBean();
				fileBean.setFid(bundleFid.getString("fid"));
				fileBean.setType(1);

				beanFiles.add(fileBean);

				Message msgSuccess = obtainMessage();
				msgSuccess.what = REQUEST_IMAGE_DATA;
				upLoadHandler.sendMessage(msgSuccess);
				break;
			case REQUEST_IMAGE_DATA:
				// picCount, not the list size, decides whether another image is uploaded. Once it
				// reaches zero the chain moves on to the voice step.
				if (picCount != 0) {
					NewUploadFiles instance = new NewUploadFiles();
					instance.uploadFiles(picUploadList.get(0), app.getLogonBean()
							.getData().getFile_server(), upLoadHandler);
				} else {
					Message msg1 = obtainMessage();
					msg1.what = REQUEST_VOICE_DATA;
					upLoadHandler.sendMessage(msg1);
				}

				break;
			case REQUEST_VOICE_DATA:
				// With no voice clip the final step is reached directly. Its message then has no
				// "list", so voiceList is null and only image entries are sent.
				if (voiceFile == null) {
					Message msg2 = obtainMessage();
					msg2.what = REQUEST_ALL_DATA;
					upLoadHandler.sendMessage(msg2);
				} else {
					// The clip is uploaded as "amr" with its recorded duration, to the file server
					// named in the logged-in user's data.
					upload.uploadFile(voiceFile.getUrl(), "amr",
							app.getLogonBean().getData().getFile_server(),
							upLoadHandler, -1L, voiceFile.getTime());
				}

				break;
			case REQUEST_ALL_DATA:
				// Voice file entries arrive as a serializable "list" and are appended after the
				// image entries, so images come first in the submitted files.
				ArrayList<FileBean> voiceList = (ArrayList<FileBean>) msg
						.getData().getSerializable("list");
				if (voiceList != null) {
					if (beanFiles == null) {
						beanFiles = new ArrayList<FileBean>();
					}
					beanFiles.addAll(voiceList);
				}
				uploadRequest();
				break;
			}
		};
	};

	private void uploadRequest() {
		// The comment, minutes, file list, level and work id are serialized into one JSON string.
		// It is sent as the single form field "data".
		HomeworkFeedbackContentBean bean = new HomeworkFeedbackContentBean();
		bean.setComment(content);
		bean.setCost_time(workTime);
		bean.setFiles(beanFiles);
		bean.setLevel(levelValue);
		bean.setId(workId);
		String jsonContent = GsonHelper.bean2Json(bean);
		String[] key = { "data" };
		String[] value = { jsonContent };
		requestData(this, key, value);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than 0 (RESULT_CANCELED) is applied. If data is null, the previous
		// content, voice and image values are kept.
		if (resultCode != 0) {
			if (requestCode == ADD_REVIEW_REQUEST) {
				if (data != null) {
					content = data.getStringExtra("review_content");
					voiceFile = (MessageNFile) data.getSerializableExtra("voice");
					picList = data.getStringArrayListExtra("imageList");
				}
				// With no text, no voice and no images, the empty "add" prompt comes back.
				// Otherwise the review card is filled in and shown.
				if (TextUtils.isEmpty(content) && voiceFile == null
						&& picList.size() <= 0) {
					addLayout.setVisibility(View.VISIBLE);
					reviewLayout.setVisibility(View.GONE);
				} else {
					addLayout.setVisibility(View.GONE);
					reviewLayout.setVisibility(View.VISIBLE);

					app.getLogonBean().getData().getUser();
					app.getDefaultUser();

					// Avatar and name come from the UserBean passed in the launching intent.
					ImageLoader.getInstance().displayImage(
							parentUser.getAvatar(), headView,
							ImageLoadHelp.squareImageOption());

					nameView.setText(parentUser.getName());

					contentText.setText(content);

					if (picList != null && picList.size() > 0) {
						addImageView();
					}
					if (voiceFile != null) {
						voiceView.setVisibility(View.VISIBLE);
						voiceImage
								.setImageResource(R.drawable.voice_playing_other_left_three);
						// The whole clip path and duration are bound to the voice icon. The
						// duration is shown as a number followed by two apostrophes.
						voiceImage.setOnClickListener(new ImageOnClickListener(
								this, 2, null, voiceFile.getUrl(), voiceImage,
								true, 2));
						voiceText.setText(voiceFile.getTime() + "''");
					} else {
						voiceView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private void addImageView() {
		// The image row is rebuilt from scratch on each result, so edits never leave stale
		// thumbnails.
		addImageLayout.removeAllViews();
		for (int i = 0; i < picList.size(); i++) {
			View convertView = LayoutInflater.from(this).inflate(
					R.layout.class_work_addreview_item, null);
			ImageView picIv = (ImageView) convertView
					.findViewById(R.id.class_work_addreview_item_iv);
			picIv.setScaleType(ScaleType.CENTER_CROP);
			ChoosePicImageLoader.getInstance(9, Type.LIFO).loadImage(
					picList.get(i), picIv, this);
			ImageView delIv = (ImageView) convertView
					.findViewById(R.id.class_work_addreview_item_del_iv);
			// The delete icon in each item is hidden, so the card is read-only. Changes are made
			// through the edit screen.
			delIv.setVisibility(View.GONE);
			// The path is copied to a final local for each item so that each thumbnail's preview
			// opens its own image.
			final String imagePath = picList.get(i);
			picIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent picIntent = new Intent(
							WorkFeedbackDetailsActivity.this,
							ImagePreviewActivity.class);
					picIntent.putExtra("url", imagePath);
					startActivity(picIntent);
				}
			});
			addImageLayout.addView(convertView);
		}
	}

	private View initDateAndTimeSeletor() {
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		// wheelMain is kept in a field because the dialog's confirm handler reads the chosen wheel
		// positions from it after this method returns.
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain.initDateTimePicker();
		return timepickerview;
	}

	@Override
	public void fulshView() {

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is the proximity distance. A reading at or beyond the sensor's maximum range
		// means nothing is near, which restores normal audio. Anything closer switches to in-call
		// mode for voice playback.
		float range = event.values[0];
		if (range >= mSensor.getMaximumRange()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		// Registering here and unregistering in onPause limits sensor callbacks to the time the
		// screen is in the foreground.
		mSensorManager.registerListener(this, mSensor,SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

}
