/*
 * Edits one review made of text, up to nine image paths and at most one voice clip. It starts from
 * the intent extras review_content, imageList and voice, and on send it returns the same three
 * keys with result code 20 before finishing. Images come from the camera through a MediaStore Uri
 * or from ChoosePicActivity, and the thumbnail strip is rebuilt from imagePics after every change.
 * A clip is recorded by pressing inside the send-voice button's rectangle: ACTION_DOWN starts an
 * AudioRecorder and a one-second Timer, the Timer's ticks reach the main-thread handler to count
 * seconds, and ACTION_UP, ACTION_MOVE or the sixtieth tick ends, cancels or keeps the clip. The
 * static RECODE_STATE and the isCoverVoice flag decide which touch branch runs, and while resumed
 * a proximity sensor switches the audio mode between normal and in-call.
 */
package com.alravio.xxztc.android.parents.model.grade;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.popview.MessageInfoWindowNew;
import com.alravio.xxztc.android.parents.model.bean.MessageNFile;
import com.alravio.xxztc.android.parents.model.image.ChoosePicActivity;
import com.alravio.xxztc.android.parents.model.image.ChoosePicImageLoader;
import com.alravio.xxztc.android.parents.model.interfaces.IMessageInfoListener;
import com.alravio.xxztc.android.parents.utils.AudioRecorder;
import com.alravio.xxztc.android.parents.utils.ContentOnlongClickListener;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.FilePath;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.ImageHelper;
import com.alravio.xxztc.android.parents.utils.ImageOnClickListener;
import com.alravio.xxztc.android.parents.utils.KeyboardListenRelativeLayout;
import com.alravio.xxztc.android.parents.utils.PlayVoiceUtilsNew;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 编辑意见
 */
public class WorkFeedReviewActivity extends FragmentActivity implements View.OnClickListener, IMessageInfoListener, SensorEventListener {

    /**
     * Recording limit in seconds: the countdown shows from count 50, which leaves 10 seconds, and
     * tick 60 ends and keeps the clip.
     */
    public static final int MAX_TIME = 60;
    /**
     * Milliseconds between amplitude polls by mPollTask, which re-posts itself with this delay.
     */
    private static final int POLL_INTERVAL = 300;
    private static final String IMAGE_PICS = "imagePics";
    private static final String EXTRA_IMAGE_LIMIT_COUNT = "imageCount";
    /**
     * Request code for the camera capture; its result is found through photoUri, not through the
     * returned Intent.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Request code for ChoosePicActivity; the chosen paths arrive under the extra imagePics and
     * are appended.
     */
    private static final int CLICK_IMAGE_LIST = 20;
    private LinearLayout actionLeftLayout;
    //    返回
    private TextView back;
    private RelativeLayout actionRightLayout;
    //    发送
    private TextView confirm;
    /**
     * Set by takePhoto to the MediaStore row the camera writes into; onActivityResult turns it
     * back into a file path.
     */
    private Uri photoUri;
    /**
     * Directory for photos, created by takePhoto when absent.
     */
    private String path;
    private AudioRecorder recorder;
    private MessageNFile voicefile;
    /**
     * Millisecond timestamp set by each start(); getAmrPath builds the clip's file name from it,
     * so each recording gets a new file and the earlier clip's file is no longer named by
     * getAmrPath.
     */
    private String voiceName;
    /**
     * True while the too-short notice is on screen; it stops the runnable queued in ACTION_DOWN
     * from swapping the loading view for the recording view.
     */
    private boolean isShort;
    /**
     * Wall-clock time of ACTION_DOWN, used by ACTION_UP to compute whole seconds recorded.
     */
    private long startVoiceTime;
    private LinearLayout shortLayout;
    private LinearLayout loadingLayout;
    private long endVoiceTime;
    private TextView voiceText;
    private LinearLayout popLayout;
    private LinearLayout recodingLayout;
    private ImageView voiceTimerImg;
    private ImageView voiceRecoderImg;
    private TextView voiceToastView;
    private LinearLayout voiceLayout;
    //    摄像图标
    private ImageView cameraImageView;
    //    添加图片
    private ImageView addImageView;
    //    语音图标
    private ImageView voiceView;
    /**
     * Whole seconds of the clip, computed on ACTION_UP.
     */
    private int voiceTime;
    private TextView sendVoiceButton;
    /**
     * Image paths in display order; the size check against 9 guards both the camera and the
     * chooser, and DelClick removes by index into this list.
     */
    private ArrayList<String> imagePics;
    private LinearLayout bottomLayout;
    private ImageView voiceCameraImageView;
    private ImageView voiceAddImageView;
    private LinearLayout voiceBottomLayout;
    private EditText et_content;
    private ImageView voiceImage;

    /**
     * Text as received and as sent; it is trimmed only on send.
     */
    private String content;
    //语音输入开关
    Boolean isVoiceClick = false;
    /**
     * Recording state shared by every instance because it is static: 0 is idle, RECODE_ING means a
     * clip is being captured, RECODE_ED means it ended. ACTION_DOWN starts a clip only when the
     * state is not RECODE_ING.
     */
    public static int RECODE_STATE = 0;
    //正在录音
    public static final int RECODE_ING = 1;

    //音频管理器对象
    private AudioManager audioManager;

    //距离感应器
    private SensorManager mSensorManager;
    private Sensor mSensor;

    //结束录音
    public static final int RECODE_ED = 2;

    /**
     * Runs mPollTask and the view swap after start on the main thread; removeCallbacks on it is
     * what stops the amplitude loop.
     */
    private Handler mRecorderHandler = new Handler();
    /**
     * 记录软键盘是否显示
     */
    private Boolean showKeyboard = false;

    /**
     * Delays hiding the too-short notice.
     */
    private Handler mHandler = new Handler();
    /**
     * Seconds elapsed in the current clip, raised once per Timer tick and reset on ACTION_DOWN and
     * when the countdown reaches zero.
     */
    private int count = 0;
    /**
     * Receives the Timer's what=1 messages; a Handler built without a Looper binds to the thread
     * that creates it, here the activity's main thread, so all view changes below run on that
     * thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    /**
                     * 录音时间在50秒到60秒之间时，显示倒计时图标
                     */
                    count++;
                    // From count 50 to 60 the volume icon and hint give way to a countdown image:
                    // count 55 passes 5 seconds left, and count 60 passes 0, which stops the
                    // recorder and keeps the clip.
                    if(count >= 50 && count <= MAX_TIME){
                        voiceRecoderImg.setVisibility(View.GONE);
                        voiceToastView.setVisibility(View.GONE);
                        mRecorderHandler.removeCallbacks(mPollTask);
                        voiceTimerImg.setVisibility(View.VISIBLE);
                        setDialogTimerImage(MAX_TIME-count);
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 设置Dialog显示的图标
     */
    private Runnable mPollTask = new Runnable() {
        // Reads the recorder's amplitude, updates the volume icon and re-posts itself every
        // POLL_INTERVAL ms, so it runs until a path calls removeCallbacks; it expects recorder to
        // have been set by start().
        public void run() {
            double amp = recorder.getAmplitude();
            setDialogImage(amp);
            //录音振幅
            mRecorderHandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };
    /**
     * 是否覆盖现有的语音
     */
    private boolean isCoverVoice = false;
    private Timer timer;
    private CustomTimerTask task;


    /**
     * Gets the audio and sensor services before initViews and initData; the proximity sensor is
     * registered only later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_work_feedback_add_review);

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        initViews();
        initData();
    }


    /**
     * Binds views and click listeners; the keyboard listener keeps the text bar and the voice bar
     * apart, showing the text bar when the keyboard opens and the voice bar on close once the
     * voice icon was tapped.
     */
    public void initViews() {

        //返回按钮
        actionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);

//        返回
        back = (TextView) findViewById(R.id.action_left_text);
        back.setText(R.string.school_news_comment_main_cancel);

        actionLeftLayout.setOnClickListener(this);

        //确定按钮
        actionRightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);

        confirm = (TextView) findViewById(R.id.action_right_text);
        confirm.setText(R.string.school_news_comment_main_send);

        actionRightLayout.setOnClickListener(this);

//        摄像图标
        cameraImageView = (ImageView) findViewById(R.id.class_work_feedback_addreview_camer);
        cameraImageView.setOnClickListener(this);

//        添加图片
        addImageView = (ImageView) findViewById(R.id.class_work_feedback_addreview_pic);
        addImageView.setOnClickListener(this);

//        语音图标
        voiceView = (ImageView) findViewById(R.id.class_work_feedback_addreview_voice);
        voiceView.setOnClickListener(this);
//        语音输入框中摄像图标
        voiceCameraImageView = (ImageView) findViewById(R.id.class_work_feedback_addreview_bottom_voice_layout_camera);
        voiceCameraImageView.setOnClickListener(this);

        //        语音输入框中添加图片
        voiceAddImageView = (ImageView) findViewById(R.id.class_work_feedback_addreview_bottom_voice_layout_pic);
        voiceAddImageView.setOnClickListener(this);

//        发送语音
        sendVoiceButton = (TextView) findViewById(R.id.class_work_feedback_addreview_bottom_voice_layout_bt_voice);
//        编辑框内容
        et_content = (EditText) findViewById(R.id.class_work_feedback_addreview_content);
//        语音输入框
        voiceBottomLayout = (LinearLayout) findViewById(R.id.class_work_feedback_addreview_bottom_voice_layout);
//        底部输入框
        bottomLayout = (LinearLayout) findViewById(R.id.class_work_feedback_addreview_bottom_layout);
        //        语音
        voiceImage = (ImageView) findViewById(R.id.class_work_feedback_addreview_talk);
        voiceImage.setImageResource(R.drawable.voice_playing_other_left_three);
        voiceImage.setOnLongClickListener(new ContentOnlongClickListener(voiceImage, false, this, this));
        voiceText = (TextView) findViewById(R.id.class_work_feedback_addreview_talk_timer);
        voiceLayout = (LinearLayout) findViewById(R.id.class_work_feedback_addreview_talk_layout);
        //=========================录音相关
        //弹出布局
        popLayout = (LinearLayout) findViewById(R.id.class_msg_chat_center_popview);
        //加载中显示布局
        loadingLayout = (LinearLayout) findViewById(R.id.class_msg_chat_record_voice_loading);
        //正在录音布局
        recodingLayout = (LinearLayout) findViewById(R.id.class_msg_chat_voice_rcd_hint_rcding);
        //录音过短布局
        shortLayout = (LinearLayout) findViewById(R.id.class_msg_chat_record_voice_tooshort);
        //录音音量图标
        voiceRecoderImg = (ImageView) popLayout.findViewById(R.id.class_msg_chat_record_image);
        //录音最后十秒时间
        voiceTimerImg = (ImageView) popLayout.findViewById(R.id.class_msg_chat_record_timer);
        //录音文字提示
        voiceToastView = (TextView) popLayout.findViewById(R.id.class_msg_chat_record_text);

        KeyboardListenRelativeLayout mainLayout = (KeyboardListenRelativeLayout) findViewById(R.id.layout_class_feedback);
        mainLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
                        showKeyboard = true;
                        // A zero delay still queues the swap on the main looper behind pending
                        // work instead of running it inside the callback.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomLayout.setVisibility(View.VISIBLE);
                                voiceBottomLayout.setVisibility(View.GONE);
                            }
                        }, 0);
                        break;
                    case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
                        //用于键盘未显示时显示语音控件
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showKeyboard = false;
                                // Nothing in this activity resets isVoiceClick, so after one tap
                                // on the voice icon each later keyboard close shows the voice bar.
                                if (isVoiceClick) {
                                    bottomLayout.setVisibility(View.GONE);
                                    voiceBottomLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 0);
                        break;

                }
            }
        });
    }


    /**
     * Fills the screen from the draft passed in; it must run after initViews because it writes
     * into et_content, the image strip and the voice row.
     */
    public void initData() {
        path = FilePath.getDefaultImagePath(this);
        imagePics = new ArrayList<String>();

        Intent data = getIntent();
        if (data != null) {
            content = data.getStringExtra("review_content");
            voicefile = (MessageNFile) data.getSerializableExtra("voice");
            // getStringArrayListExtra returns null when the extra is absent, which is why the else
            // branch below makes a fresh list.
            imagePics = data.getStringArrayListExtra("imageList");
        }

        if (!TextUtils.isEmpty(content)) {
            et_content.setText(content);
        }

        if (imagePics != null && imagePics.size() > 0) {
            addImageView();
        } else {
            this.imagePics = new ArrayList<String>();
        }

        //初始化语音
        if (voicefile != null) {
            // An incoming voice counts as an existing clip: isCoverVoice makes the next press on
            // the button ask before overwriting it.
            isCoverVoice = true;
            voiceLayout.setVisibility(View.VISIBLE);
            voiceLayout.setOnClickListener(new ImageOnClickListener(this, 2, null, voicefile.getUrl(), voiceImage, true, 2));
            voiceLayout.setOnLongClickListener(new VoiceOnLongClick());
            // Length shows as seconds followed by two apostrophes, so 12 becomes 12''.
            voiceText.setText(voicefile.getTime() + "''");
        } else {
            isCoverVoice = false;
            voiceLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds the whole strip from imagePics, one inflated item per path, each with a delete
     * button bound to its current index.
     */
    private void addImageView() {
        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.class_work_feedback_addreview_image_layout);
        linearLayout1.removeAllViews();
        for (int i = 0; i < imagePics.size(); i++) {
            View convertView = LayoutInflater.from(this).inflate(R.layout.class_work_addreview_item, null);
            ImageView picIv = (ImageView) convertView.findViewById(R.id.class_work_addreview_item_iv);
            picIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ChoosePicImageLoader.getInstance(9, ChoosePicImageLoader.Type.LIFO)
                    .loadImage(imagePics.get(i), picIv, this);
            ImageView delPicIv = (ImageView) convertView.findViewById(R.id.class_work_addreview_item_del_iv);
            // The index is fixed when the item is made; it stays correct because every change to
            // imagePics calls addImageView again, so after a removal later images shift down and
            // get matching indexes.
            delPicIv.setOnClickListener(new DelClick(i));

            picIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            linearLayout1.addView(convertView);
        }

    }

    /**
     * Any result other than RESULT_CANCELED is handled; other request codes fall through the
     * switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    try {
                        // The returned Intent is not read; the photo path comes from photoUri, and
                        // any failure is only printed, adding no image.
                        String imgLocal = ImageHelper.loadFilePathByUri(this, photoUri);
                        imagePics.add(imgLocal);
                        addImageView();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CLICK_IMAGE_LIST:
                    // Paths from the chooser are appended after the existing ones, and the strip
                    // is rebuilt once for the whole batch.
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("imagePics");
                    for (String image : images) {
                        imagePics.add(image);
                    }
                    addImageView();
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_left_layout:
                // Cancel finishes without setResult, so the caller gets RESULT_CANCELED and no
                // extras.
                finish();
                break;
            case R.id.action_right_layout:
                // Send returns the trimmed text and the images under the same keys initData reads,
                // so the caller can reopen this screen with the result.
                content = et_content.getText().toString().trim();
                Intent data = new Intent();
                data.putExtra("review_content", content);
                data.putStringArrayListExtra("imageList", imagePics);
                // The voice extra is left out when there is no clip, for example after it was
                // deleted.
                if (voicefile != null) {
                    data.putExtra("voice", voicefile);
                }

                setResult(20, data);
                finish();
                break;
            case R.id.class_work_feedback_addreview_voice:
                // Entering voice mode: with the keyboard open only the keyboard is hidden, and the
                // KEYBOARD_STATE_HIDE callback then swaps the bars because isVoiceClick is now
                // true.
                isVoiceClick = true;
                if (showKeyboard) {
                    /**
                     * 如果键盘打开的话,那么就关闭
                     */
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(voiceView.getWindowToken(), 0); //强制隐藏键盘
                } else {
                    bottomLayout.setVisibility(View.GONE);
                    voiceBottomLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.class_work_feedback_addreview_camer:
                // Nine images at most: with 8 already one more photo is allowed, with 9 a toast
                // refuses.
                if (imagePics.size() < 9) {
                    takePhoto();
                } else {
                    IToastUtils.toast(this, R.string.save_image_limit);
                }
                break;
            case R.id.class_work_feedback_addreview_pic:
                if (imagePics.size() < 9) {
                    Intent intent = new Intent(this, ChoosePicActivity.class);
                    // The chooser is told how many slots remain, e.g. with 7 images it gets 9 - 7
                    // = 2.
                    intent.putExtra(EXTRA_IMAGE_LIMIT_COUNT, 9 - imagePics.size());
                    startActivityForResult(intent, CLICK_IMAGE_LIST);
                } else {
                    IToastUtils.toast(this, R.string.save_image_limit);
                }
                break;
            case R.id.class_work_feedback_addreview_bottom_voice_layout_camera:
                if (imagePics.size() < 9) {
                    takePhoto();
                } else {
                    IToastUtils.toast(this, R.string.save_image_limit);
                }
                break;
            case R.id.class_work_feedback_addreview_bottom_voice_layout_pic:
                if (imagePics.size() < 9) {
                    Intent intent = new Intent(this, ChoosePicActivity.class);
                    intent.putExtra(EXTRA_IMAGE_LIMIT_COUNT, 9 - imagePics.size());
                    startActivityForResult(intent, CLICK_IMAGE_LIST);
                } else {
                    IToastUtils.toast(this, R.string.save_image_limit);
                }
                break;
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Needs mounted external storage; otherwise, or when any step throws, the same toast shows
        // and no camera starts.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            try {

                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues values = new ContentValues();
                // An empty row is inserted to get a Uri for the camera to write to; it is kept in
                // photoUri for onActivityResult.
                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, CAMERA_REQUEST_CODE);

            } catch (Exception e) {
                IToastUtils.toast(this, R.string.sdcard_is_available);
            }
        } else {
            IToastUtils.toast(this, R.string.sdcard_is_available);
        }
    }

    /**
     * Drives recording from the activity's touch events; the button's window position and size are
     * read on every event so the hit test follows its current layout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int[] location = new int[2];
        int height = sendVoiceButton.getHeight();
        int width = sendVoiceButton.getWidth();
        sendVoiceButton.getLocationInWindow(location);
        // Top edge of the button in window coordinates; a finger more than 200 px above it counts
        // as cancelling, so with the top at 1500 any y of 1300 or less cancels.
        int voiceSendButton_Y = location[1]; //上边界

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new press restarts the seconds count and resets the hint to its default
                // look.
                count = 0;
                voiceToastView.setText("手指上滑，取消发送");
                voiceToastView.setBackgroundColor(Color.TRANSPARENT);
                // With a clip already present, a press on the button only asks whether to
                // overwrite; confirming stops playback and clears the clip, and the next press
                // records.
                if (isCoverVoice && eventInRect(location, height, width, event.getX(), event.getY())) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage("是否覆盖当前语音");
                    builder.setBackButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setConfirmButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PlayVoiceUtilsNew.getInstance().release(); //释放上一个播放
                            voiceLayout.setVisibility(View.GONE);
                            isCoverVoice = false;
                            voicefile = null;
                        }
                    });
                    builder.create().show();
                } else if (voiceBottomLayout.getVisibility() == View.VISIBLE) {
                    if (eventInRect(location, height, width, event.getX(), event.getY())) {  //在矩形区域内按下
                        // Prevents a second start while RECODE_STATE is already RECODE_ING.
                        if (RECODE_STATE != RECODE_ING) {
                            RECODE_STATE = RECODE_ING;
                            try {
                                popLayout.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.VISIBLE);
                                recodingLayout.setVisibility(View.GONE);
                                shortLayout.setVisibility(View.GONE);
                                voiceRecoderImg.setVisibility(View.VISIBLE);
                                voiceToastView.setVisibility(View.VISIBLE);
                                voiceTimerImg.setVisibility(View.GONE);

                                startVoiceTime = System.currentTimeMillis();

                                // A Timer left from an earlier clip is cancelled before a new
                                // daemon Timer starts ticking once per second after a one-second
                                // delay.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                timer = new Timer(true);

                                task = new CustomTimerTask();
                                timer.schedule(task, 1000, 1000);

                                // If start() fails it cancels the Timer, hides the popup and
                                // resets the state itself.
                                start();
                                // Blocks the main thread for 100 ms after the recorder starts; the
                                // swap from loading to recording is queued only afterwards and is
                                // skipped while the too-short notice is up.
                                Thread.sleep(100);
                                mRecorderHandler.post(new Runnable() {
                                    public void run() {
                                        if (!isShort) {
                                            loadingLayout.setVisibility(View.GONE);
                                            recodingLayout.setVisibility(View.VISIBLE);

                                        }

                                    }
                                });

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // While a clip exists the release does nothing, which also covers the release
                // after the countdown has already kept a clip.
                if (!isCoverVoice) {
                    System.out.println("MotionEvent.ACTION_UP");
                    // stop() runs before the state check; it acts only while a Timer is live.
                    stop();
                    if (RECODE_STATE == RECODE_ING) {
                        RECODE_STATE = RECODE_ED;
                        // Released above the cancel line: the clip is discarded and its file
                        // deleted.
                        if (event.getY() <= (voiceSendButton_Y - 200)) { //放弃录音
                            popLayout.setVisibility(View.GONE);
                            File file = new File(getAmrPath());
                            if (file.exists()) {
                                file.delete();
                            }
                        } else {
                            endVoiceTime = System.currentTimeMillis();
                            // The millisecond difference is cast to int and then divided, giving
                            // whole seconds rounded down, e.g. 2999 ms gives 2.
                            voiceTime = (int) (endVoiceTime - startVoiceTime) / 1000;

                            // A measured length of 60 s or more is not kept here; a full-length
                            // clip is kept only by the countdown's zero tick in
                            // setDialogTimerImage.
                            if (voiceTime >= MAX_TIME) {
                                return false;
                            }

                            recodingLayout.setVisibility(View.GONE);
                            // Under one second, e.g. 800 ms, the too-short view shows, then after
                            // the 500 ms delay and a further 300 ms sleep on the main thread the
                            // popup hides and isShort clears.
                            if (voiceTime < 1) {
                                isShort = true;
                                loadingLayout.setVisibility(View.GONE);
                                recodingLayout.setVisibility(View.GONE);
                                shortLayout.setVisibility(View.VISIBLE);
                                mHandler.postDelayed(new Runnable() {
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
                            }
                            // A file that exists but is empty is reported as an unusable recording
                            // and not kept; a missing file still goes to sendVoice.
                            File voiceFile =
                                    new File(getAmrPath());
                            if (voiceFile.exists() && voiceFile.length() == 0) {
                                IToastUtils.toast(this, "录音不可用，请更改设置");
                                return false;
                            } else {
                                //发送Voice
                                sendVoice(voiceTime);
                            }
                        }

                    } else {
                        // A release with no recording in progress returns the state to idle.
                        RECODE_STATE = 0;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // While recording, moving above the cancel line stops the amplitude loop and shows
                // the cancel look; moving back below re-posts the loop and restores the normal
                // look.
                if ((RECODE_STATE == RECODE_ING) && !isCoverVoice) {           //正在录音
                    if (event.getY() <= (voiceSendButton_Y - 200)) {  //手指移动出了发送窗口 取消发送
                        mRecorderHandler.removeCallbacks(mPollTask);
                        voiceRecoderImg.setImageResource(R.drawable.voice_cancel);
                        voiceToastView.setText("松开手指，取消发送");
                        voiceToastView.setBackgroundResource(R.drawable.voice_cancle_background);
                    } else {
                        mRecorderHandler.postDelayed(mPollTask, POLL_INTERVAL);
                        voiceRecoderImg.setImageResource(R.drawable.amp1);
                        voiceToastView.setText("手指上滑，取消发送");
                        voiceToastView.setBackgroundColor(Color.TRANSPARENT);
                    }

                }
                break;
            // A cancelled gesture resets the state to idle, stops the recorder and deletes the
            // file of a recording in progress.
            case MotionEvent.ACTION_CANCEL:
                popLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                recodingLayout.setVisibility(View.GONE);
                boolean wasRecording = RECODE_STATE == RECODE_ING;
                RECODE_STATE = 0;//停止录音
                stop();
                sendVoiceButton.setText("按住 说话");
                sendVoiceButton.setBackgroundResource(R.drawable.chat_text_normal);
                File fileCancel = new File(getAmrPath());
                if (wasRecording && fileCancel.exists()) {
                    fileCancel.delete();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Hit test against the button's rectangle built from its window position; Rect.contains
     * includes the left and top edges but not the right and bottom, so with location (100, 1500),
     * width 300 and height 120, point (250, 1550) is inside and (400, 1550) is not.
     */
    private boolean eventInRect(int[] location, int height, int width, float x, float y) {
        Rect rect = new Rect(location[0], location[1], location[0] + width, location[1] + height);
        boolean ret = rect.contains((int) x, (int) y);
        return ret;
    }

    /**
     * Maps the seconds left, MAX_TIME minus count, to a countdown image; values outside 0 to 10
     * change nothing.
     */
    private void setDialogTimerImage(int timer) {
        switch (timer) {
            case 10:
                voiceTimerImg.setImageResource(R.drawable.ten);
                break;
            case 9:
                voiceTimerImg.setImageResource(R.drawable.nine);
                break;
            case 8:
                voiceTimerImg.setImageResource(R.drawable.eight);
                break;
            case 7:
                voiceTimerImg.setImageResource(R.drawable.seven);
                break;
            case 6:
                voiceTimerImg.setImageResource(R.drawable.six);
                break;
            case 5:
                voiceTimerImg.setImageResource(R.drawable.five);
                break;
            case 4:
                voiceTimerImg.setImageResource(R.drawable.four);
                break;
            case 3:
                voiceTimerImg.setImageResource(R.drawable.three);
                break;
            case 2:
                voiceTimerImg.setImageResource(R.drawable.two);
                break;
            case 1:
                voiceTimerImg.setImageResource(R.drawable.one);
                break;
            // Zero left: the clip ends here and is kept with length count, i.e. 60, unless its
            // file is empty.
            case 0:
                voiceTimerImg.setVisibility(View.GONE);
                recodingLayout.setVisibility(View.GONE);
                popLayout.setVisibility(View.GONE);
                int voiceTime = count;
                count = 0;
                // With the state at RECODE_ED, the finger's later release skips the recording
                // branch and only returns the state to idle.
                RECODE_STATE = RECODE_ED;
                stop();
                File voiceFile = new File(getAmrPath());
                if (voiceFile.exists() && voiceFile.length() == 0) {
                    IToastUtils.toast(this, "录音不可用，请更改设置");
                } else {
                    sendVoice(voiceTime);
                }

                break;
        }
    }

    /**
     * 设置Dialog显示的图标
     */
    private void setDialogImage(double signalEMA) {
        // Picks one of five volume icons from the amplitude; a value of exactly 800, 5000, 12000
        // or 24000 matches no branch and leaves the current icon.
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

    /**
     * 开始录音
     */
    private void start() {
        // Names the clip by the current time, starts the recorder at that path and begins the
        // amplitude loop; on IOException the Timer from ACTION_DOWN is cancelled, so a later
        // stop() finds no Timer and leaves the recorder alone.
        try {
            voiceName = System.currentTimeMillis() + "";
            recorder = new AudioRecorder(getAmrPath());
            recorder.start();
            mRecorderHandler.postDelayed(mPollTask, POLL_INTERVAL);  //录音振幅

        } catch (IOException e) {
            e.printStackTrace();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            popLayout.setVisibility(View.GONE);
            RECODE_STATE = 0;
            IToastUtils.toast(this, "录音不可用，请更改设置");
        }
    }

    /**
     * 获取录音AmrPath
     */
    private String getAmrPath() {
        String path = FilePath.getDefaultDataPath(this);
        // Before any recording voiceName is null, and string concatenation makes the name
        // null.amr.
        File file = new File(path, voiceName + ".amr");
        return file.getAbsolutePath();
    }

    /**
     * 停止录音
     */
    private void stop() {

        try {
            // The Timer doubles as the sign that a recording runs: only then are the task, the
            // amplitude loop and the recorder stopped, and a second call does nothing.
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

    /**
     * 发送语音
     */
    private void sendVoice(int voiceTime) {
        // Keeps the just-recorded clip as the review's voice: an existing MessageNFile is reused
        // with its path and length replaced, and isCoverVoice makes the next press ask before
        // overwriting.
        isCoverVoice = true;
        if (voicefile == null) {
            voicefile = new MessageNFile();
        }
        voicefile.setUrl(getAmrPath());
        voicefile.setTime(voiceTime);
        voiceLayout.setVisibility(View.VISIBLE);
        voiceLayout.setOnClickListener(new ImageOnClickListener(WorkFeedReviewActivity.this, 2, null, voicefile.getUrl(), voiceImage, true, 2));
        voiceText.setText(voiceTime + "''");
        voiceLayout.setOnLongClickListener(new VoiceOnLongClick());
    }

    /**
     * Undoes what onResume and playback set up: stops proximity updates, puts the audio mode back
     * to normal and releases any playing clip.
     */
    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);

        mSensorManager.unregisterListener(this);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        PlayVoiceUtilsNew.getInstance().release(); //释放上一个播放
        super.onPause();
    }

    @Override
    public void onBtnSelected(MessageInfoWindowNew.IMessageType iMessageType) {
        // Deletes the file named by the latest voiceName, hides the voice row and drops the voice,
        // so that "send" no longer returns it.
        deleteVocie();
        voiceLayout.setVisibility(View.GONE);
        isCoverVoice = false;
        voicefile = null;
    }

    /**
     * The path comes from voiceName, so it names the clip last recorded in this activity, not the
     * url stored in voicefile.
     */
    private void deleteVocie() {
        File file = new File(getAmrPath());
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * A reading at the sensor's maximum range counts as nothing near and selects MODE_NORMAL;
     * anything closer selects MODE_IN_CALL.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float range = event.values[0];
        if (range >= mSensor.getMaximumRange()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * Registers the proximity listener at normal delay; onPause unregisters it.
     */
    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }


    /**
     * Asks before removing the image at the index captured when its thumbnail was built;
     * confirming removes it and rebuilds the strip, cancelling does nothing.
     */
    class DelClick implements View.OnClickListener {
        private int position;

        public DelClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(WorkFeedReviewActivity.this).setTitle(R.string.is_delete)
                    .setPositiveButton(
                            R.string.be_sure,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    imagePics.remove(position);
                                    addImageView();
                                }
                            })
                    .setNegativeButton(
                            R.string.be_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
        }
    }

    /**
     * Long press on the voice row: vibrates for 100 ms and shows MessageInfoWindowNew above the
     * row, with this object as its listener.
     */
    private class VoiceOnLongClick implements View.OnLongClickListener, IMessageInfoListener {
        @Override
        public boolean onLongClick(View v) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);

            MessageInfoWindowNew messageWindow = new MessageInfoWindowNew(WorkFeedReviewActivity.this, true);
            // Offsets are converted from dp: at a density of 2, left is -100 px, so the window
            // shifts 100 px right, and width is 90 px, so it rises by 90 px plus the row height
            // plus Utils.dip2px(6).
            Float left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -50, getResources().getDisplayMetrics());
            Float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
            //显示信息窗口
            messageWindow.initPopView();
            messageWindow.setiMessageListener(this);
            messageWindow.pop.showAsDropDown(v, -left.intValue(), -v.getHeight() - width.intValue() - Utils.dip2px(6, getApplicationContext()));
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        /**
         * Releases playback, hides the row and drops the voice from the result; unlike the
         * activity's own onBtnSelected it does not delete the recorded file.
         */
        @Override
        public void onBtnSelected(MessageInfoWindowNew.IMessageType iMessageType) {
            PlayVoiceUtilsNew.getInstance().release(); //释放上一个播放
            voiceLayout.setVisibility(View.GONE);
            isCoverVoice = false;
            voicefile = null;
        }
    }

    /**
     * Runs on the Timer's thread once per second and only sends what=1 to handler, so counting and
     * view changes happen on the main thread.
     */
    private final class CustomTimerTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }
}
