/*
 * Shows one parent's homework feedback: avatar and name from the "parentUser" extra, time spent, a
 * difficulty icon, the comment text, an image grid and an optional voice clip, all from the "bean"
 * extra. onCreate gets the audio service and the proximity sensor, then initView binds the views
 * before initData fills them, so initData depends on that order. onResume registers this activity
 * as the proximity listener and onPause unregisters it, resets the audio mode and releases the
 * shared voice player. While registered, onSensorChanged switches the audio mode between in-call
 * and normal as something nears the sensor.
 */
package com.alravio.xxztc.android.parents.model.grade;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.custom.gridview.MyGridView;
import com.alravio.xxztc.android.parents.model.adapter.CustomGradViewPicAdapter;
import com.alravio.xxztc.android.parents.model.bean.HomeworkFeedbackUserBean;
import com.alravio.xxztc.android.parents.model.bean.MessageNFile;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.utils.HttpDownloadHelper;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.ImageOnClickListener;
import com.alravio.xxztc.android.parents.utils.ImagePreviewActivitys;
import com.alravio.xxztc.android.parents.utils.PlayVoiceUtilsNew;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WorkFeedbackUserDetailsActivity extends FragmentActivity implements
		View.OnClickListener, SensorEventListener {

	private LinearLayout actionLeftLayout;
	private TextView actionLeftText;

	private ImageView headImg;
	private TextView nameText; // 作业提交人姓名
	private TextView timeText; // 作业完成用时
	private ImageView levelImg; // 作业难易级别
	private TextView titleText; // 关于作业情况标题
	private TextView contentText; // 作业评语
	private MyGridView gridView; // 图片展示
	/**
	 * Holds only the type-1 files from the feedback, filled in initData; the grid's adapter and
	 * its click handler both use this list, so a grid position is also an index here.
	 */
	private ArrayList<MessageNFile> images;
	private LinearLayout voiceLayout; // 语音，点击播放
	private ImageView voiceView;
	private TextView voiceText; // 语音时长

	private CommonApplication application;
	private HomeworkFeedbackUserBean bean;

	private CustomGradViewPicAdapter adapter;
	/**
	 * Set to the last type-2 file found, so if several voice files arrive only the last one is
	 * shown.
	 */
	private MessageNFile voiceBean;
	private UserBean parentUser;
	
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private AudioManager audioManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_work_details_feedback_self);
		 audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);  
		initView();
		initData();
	}

	private void initView() {
		actionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		actionLeftText = (TextView) findViewById(R.id.action_left_text);
		actionLeftText.setText(R.string.grade_feedback_work);
		actionLeftLayout.setOnClickListener(this);

		headImg = (ImageView) findViewById(R.id.class_work_feedback_user_title_image);
		nameText = (TextView) findViewById(R.id.class_work_feedback_user_title_name);
		timeText = (TextView) findViewById(R.id.class_work_feedback_user_title_time);
		levelImg = (ImageView) findViewById(R.id.class_work_feedback_user_title_level);
		titleText = (TextView) findViewById(R.id.class_work_feedback_user_title_tv);
		contentText = (TextView) findViewById(R.id.class_work_feedback_user_content_tv);

		gridView = (MyGridView) findViewById(R.id.class_work_feedback_user_gradview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The URL list is rebuilt from images on each tap and sent with the tapped
				// position, so the preview opens at the image that was touched.
				ArrayList<String> urls = new ArrayList<>();
				for (MessageNFile image : images) {
					urls.add(image.getUrl());
				}
				Intent intent = new Intent(WorkFeedbackUserDetailsActivity.this,
						ImagePreviewActivitys.class);
				intent.putExtra("urls", urls);
				intent.putExtra("position", position);
				WorkFeedbackUserDetailsActivity.this.startActivity(intent);
			}
		});

		voiceLayout = (LinearLayout) findViewById(R.id.class_work_feedback_user_talk_layout);
		voiceView = (ImageView) findViewById(R.id.class_work_feedback_user_talk_view);
		voiceText = (TextView) findViewById(R.id.class_work_feedback_user_talk_timer);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		mSensorManager.unregisterListener(this);
		// Resets the mode here because once the listener is unregistered nothing would switch it
		// back from in-call.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		// Stops and frees playback when the screen leaves the foreground.
		PlayVoiceUtilsNew.getInstance().release();
		super.onPause();
	}

	private void initData() {
		application = (CommonApplication) this.getApplication();

		application.getLogonBean().getData().getUser();
                images = new ArrayList<MessageNFile>();
		
		Intent intent = getIntent();
		// Both extras are dereferenced without checks below, so the launching screen must supply
		// "bean" and "parentUser".
		bean = (HomeworkFeedbackUserBean) intent.getSerializableExtra("bean");

		parentUser = (UserBean) intent.getSerializableExtra("parentUser");
		ImageLoader.getInstance().displayImage(parentUser.getAvatar(), headImg,
				ImageLoadHelp.squareImageOption());
		nameText.setText(parentUser.getName());
		int costTime = bean.getCostTime();
		String timeHourStr = getTimeHourStr(costTime);
		timeText.setText(timeHourStr);
		// Levels 1, 2 and 3 pick the easy, hard and difficulty drawables; any other value leaves
		// levelImg's background as the layout set it.
		switch (bean.getLevel()) {
		case 1:
			levelImg.setBackgroundResource(R.drawable.easy_dpi);
			break;
		case 2:
			levelImg.setBackgroundResource(R.drawable.hard_dpi);
			break;
		case 3:
			levelImg.setBackgroundResource(R.drawable.difficulty_dpi);
			break;
		default:
			break;
		}
		titleText.setText("关于作业情况");
		contentText.setText(bean.getComment());

		ArrayList<MessageNFile> filesUrl = bean.getFiles();
		// When files is null or empty, neither the grid nor the voice layout has its visibility
		// set here, so both keep their layout defaults.
		if (filesUrl != null && filesUrl.size() > 0) {
			for (MessageNFile workFileBean : filesUrl) {
				// Type 1 is an image and type 2 is a voice clip; files of any other type are
				// ignored.
				switch (workFileBean.getType()) {
				case 1:
					images.add(workFileBean);
					break;
				case 2:
					voiceBean = workFileBean;
					break;
				}
			}

			if (images != null && images.size() > 0) {
				gridView.setVisibility(View.VISIBLE);
				adapter = new CustomGradViewPicAdapter(
						WorkFeedbackUserDetailsActivity.this, images);
				gridView.setAdapter(adapter);
			} else {
				gridView.setVisibility(View.GONE);
			}

			if (voiceBean != null) {
				// The voice file download starts when the screen opens, before any tap.
				HttpDownloadHelper.autoDownload(this, voiceBean.getUrl());
				voiceLayout.setVisibility(View.VISIBLE);
				// Duration is shown followed by two single quotes, so a time of 12 displays as
				// 12''.
				voiceText.setText(voiceBean.getTime() + "''");
				voiceView.setImageResource(R.drawable.voice_playing_other_left_three);
				// Tapping the layout hands the voice URL and voiceView to ImageOnClickListener.
				voiceLayout.setOnClickListener(new ImageOnClickListener(this,
						2, null, voiceBean.getUrl(), voiceView, true, 2));
			} else {
				voiceLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Splits minutes into hours and the remainder: 135 gives hour 2 and min 15, so "2小时15分钟"; 45
	 * gives hour 0, so only "45分钟" with no hour part.
	 */
	private String getTimeHourStr(int min) {
		int hour = min / 60;
		min = min % 60;
		if (hour == 0) {
			return min + "分钟";
		}
		return hour + "小时" + min + "分钟";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			this.finish();
			break;
		default:
			break;
		}
	}


	/**
	 * Accuracy changes need no handling; only distance readings matter here.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}


	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is the proximity distance; a reading at or above the sensor's maximum range
		// means nothing is near, anything below means the device is close to something such as the
		// ear, which switches audio to in-call mode.
		float range = event.values[0];
		if (range >= mSensor.getMaximumRange()){					
			audioManager.setMode(AudioManager.MODE_NORMAL);			
		}
		else{
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}	
	}

	protected void onResume(){
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		 // Registered here and unregistered in onPause, so sensor readings arrive only while the
		 // screen is in front.
		 mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

}
