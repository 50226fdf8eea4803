/*
 * Runs the settings screen: five push-notification switches, cache clearing, update checking,
 * feedback and about links, and sign-out. During creation, initViews sends requests for the
 * server's push configuration and latest version, and then initData paints the switches from
 * cached states. Every network reply comes back through one Handler, which routes it by the
 * request URL carried in the message. Push states are kept both in boolean fields and in ACache as
 * strings, where 0 means enabled. Tapping a switch flips the field and icon first and then sends
 * the change; the update button acts on the lasted and forced values filled in by the check-update
 * reply.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.bean.BaseBean;
import com.alravio.xxztc.android.parents.model.bean.LogonBean;
import com.alravio.xxztc.android.parents.model.bean.ObtainSystemSettingBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaCheckUpdateBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaSytemConfigBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaVersionUpdateData;
import com.alravio.xxztc.android.parents.model.bean.SystemConfigData;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.service.PushService;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.ActivityManagerUtils;
import com.alravio.xxztc.android.parents.utils.CleanDataUtils;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.ProtectServiceUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 系统设置
 */
public class SystemSettingActivity extends Activity implements  CommonOperationInterface ,View.OnClickListener{

	//左侧标题文字
	private TextView actionLftText;
	//左侧按钮
	private LinearLayout actionLayout;
	
	private Button  clearCache;
	private Button  checkUpdate;
	private Button  userfeedBack;
	private Button  settingAbout;
	private Button  appExit;
	
	/**
	 * Switch states, where true means the category is on; they mirror the cached server flags, in
	 * which a stored 0 becomes true.
	 */
	private  boolean bClassMsgPush;
	private  boolean bClassWorkPush;
	private  boolean bClassMarkPush;
	private  boolean bPrivateMsgPush;
	private  boolean bSettingPush;

	/**
	 * Loading dialog created only by the sign-out request; httpHandler dismisses it on whichever
	 * reply arrives next.
	 */
	private ProgressDialog mShowDialog;

	private ImageView    mClassMsgPush;
	private ImageView    mClassWorkPush;
	private ImageView    mClassMarkPush;
	private ImageView    mPrivateMsgPush;
	private ImageView    mSystemSettingPush;
	
	/**
	 * Assigned in initData; savePushState and readPushState dereference it, so initData must run
	 * before either is called.
	 */
	private ACache aCache;
	
	private  int  isPush = 0;
	
	/**
	 * Cache keys for the five push switches, each holding the server flag as a decimal string.
	 */
	private static final String PUSH_CLASS_MSG = "PUSH_CLASS_MSG";
	private static final String PUSH_HOMEWORK_MSG = "PUSH_HOMEWORK_MSG";
	private static final String PUSH_CLASS_SCORE_MSG = "PUSH_CLASS_SCORE_MSG";
	private static final String PUSH_PRIVATE_MSG = "PUSH_PRIVATE_MSG";
	private static final String PUSH_SYSTEM_NOTIFICATION_MSG = "PUSH_SYSTEM_NOTIFICATION_MSG";
	
	private CommonApplication mApplication;
	private LogonBean logonBean;
	private BaseBean baseBean;
	
	private String newVersion;
	private String nowVersion;
	
	private PlazaCheckUpdateBean updateBean;
	
	private TextView mUpdatePoint;
	
	private String desc;
	private String url;
	private String version;
	/**
	 * Forced-update flag from the check-update reply; a value of 1 makes the update button also
	 * show the compulsory dialog.
	 */
	private int    forced;
	/**
	 * Starts at 1, so until a reply with lasted 0 arrives, the update button reports the current
	 * version as the newest.
	 */
	private int    lasted = 1;
	private int    isForced;
	private int    isLasted;
	/**
	 * Server type id most recently sent by settingPush.
	 */
	private int 	index;
	private CustomDialog.Builder builder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setting_activity);
		ActivityManagerUtils.getInstance().addActivity(this);

		mApplication = (CommonApplication) getApplication();
		// Read once here; sign-out and cache clearing both use this in-memory login object later.
		logonBean = mApplication.getLogonBean();
		initViews();
		// initViews has already sent the push-config and update requests when initData paints the
		// cached states, so a push-config reply handled through httpHandler replaces the cached
		// values on screen and in ACache.
		initData();
	}
	@Override
	protected void onResume() {
		// The page start is recorded before onResume and pairs with the page end recorded before
		// onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this); // 基础指标统计 ,需要SDK自己手动接入
	    super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName()); 
		MobclickAgent.onPause(this); // 基础指标统计 ，需要SDK自己手动接入
		super.onPause();
	}
	@Override
	public void initViews() {

		actionLftText = (TextView) findViewById(R.id.action_left_text);
		actionLftText.setText(R.string.setting);
		actionLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		actionLayout.setOnClickListener(this);

		clearCache = (Button) findViewById(R.id.setting_clear_cache);
		checkUpdate = (Button) findViewById(R.id.setting_updater);
		userfeedBack = (Button) findViewById(R.id.setting_user_feedback);
		settingAbout = (Button) findViewById(R.id.setting_about);
		appExit = (Button) findViewById(R.id.setting_exit);
		

		// 推送消息
		mClassMsgPush = (ImageView) findViewById(R.id.setting_class_msg_push_image);
		mClassWorkPush = (ImageView) findViewById(R.id.setting_class_work_push_image);
		mClassMarkPush = (ImageView) findViewById(R.id.setting_class_mark_push_image);
		mPrivateMsgPush= (ImageView) findViewById(R.id.setting_private_msg_push_image);
		mSystemSettingPush= (ImageView) findViewById(R.id.setting_push_image);
		mUpdatePoint = (TextView) findViewById(R.id.setting_tip);

		clearCache.setOnClickListener(this);
		checkUpdate.setOnClickListener(this);
		userfeedBack.setOnClickListener(this);
		settingAbout.setOnClickListener(this);
		appExit.setOnClickListener(this);
		
		mClassMsgPush.setOnClickListener(this);
		mClassWorkPush.setOnClickListener(this);
		mClassMarkPush.setOnClickListener(this);
		mPrivateMsgPush.setOnClickListener(this);
		mSystemSettingPush.setOnClickListener(this);
		
		// Both requests share httpHandler and are told apart later only by their URL.
		getSystemPush();
		getNewVersion();
		
	}
	 // 获得推送消息
	
	 private void getSystemPush() {
	
	 // Sends the push-config request with null keys and values.
	 requesPushData(this,null,null);
	
	 }
	
	 // 获得推送消息
	
	 private void requesPushData(Context mContext, String[] keys, String[] values) {
		String  url="http://api.parentapp.example/user/system-config";
		
		boolean isSetCookie=true;
		
		NetUtils.getData(mContext, httpHandler, url, keys,values, isSetCookie);
	 }
	 
	/**
	 * 获取最新版本信息
	 */
	 private void getNewVersion() {
		// 获取当前版本号
		 try {
			 // Flag 0 asks for no extra package details, since only versionName is read; on
			 // NameNotFoundException nowVersion stays null and the check-update request still goes
			 // out.
			 PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			 nowVersion = packageInfo.versionName;
			 
		 } catch (PackageManager.NameNotFoundException e) {
			 e.printStackTrace();
		 }
		 
		 // One empty key and one empty value are passed here, not null.
		 String[] keys={""};
		 String[] values={""};
		 
		 requesVersionData(this,keys,values);
	 }
	 
	 private void requesVersionData(Context mContext, String[] keys, String[] values) {
			String  url="http://api.parentapp.example/comm/check-update";
		
			boolean isSetCookie=true;
			
			NetUtils.getData(mContext, httpHandler, url, keys,values, isSetCookie);
	 }
	 
	@Override
	public void initData() {
		aCache = ACache.get(this);
		// Builds a bean shaped like the server reply so upDataPush can paint both sources the same
		// way; missing keys read as 0, so with an empty cache every switch shows on.
		ObtainSystemSettingBean  bean=new ObtainSystemSettingBean();
		SystemConfigData data=new SystemConfigData();
		
		data.setPushOnClass(readPushState(PUSH_CLASS_MSG));
		data.setPushOnHomework(readPushState(PUSH_HOMEWORK_MSG));
		data.setPushOnReportCard(readPushState(PUSH_CLASS_SCORE_MSG));
		data.setPushOnMessage(readPushState(PUSH_PRIVATE_MSG));
		data.setPushOnNotice(readPushState(PUSH_SYSTEM_NOTIFICATION_MSG));
		
		bean.setData(data);
		
		upDataPush(bean);
		
 
	}
	
	/**
	 * 控制推送状态的存储
	 */
	public  void savePushState(String pushName,int isPush) {
		
				// Stores the flag as a string, e.g. isPush 1 becomes "1".
				aCache.put(pushName, "" + isPush);
	
	}
	
	/**
	 * 获取推送消息的状态
	 */
	public  Integer readPushState(String pushName) {
		String status=aCache.getAsString(pushName);
		
				// A missing or empty entry yields 0, which upDataPush treats as enabled; a
				// non-numeric string would make Integer.valueOf throw NumberFormatException.
				return  (!TextUtils.isEmpty(status)) ? Integer.valueOf((status)) : Integer.valueOf((0));
	}
	@Override
	public void fulshView() {

	}
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			finish();
			break;
		case R.id.setting_class_msg_push_image:
			
			// Without a network, the tap is dropped before the state flips, so the icon and field
			// stay as they were.
			if (!NetUtils.isNetConnected(getApplicationContext())) {
				IToastUtils.toastNetwork(getApplicationContext());
				break;
			}
			
			if (bClassMsgPush) {
								
				mClassMsgPush.setBackgroundResource(R.drawable.push_off);
				bClassMsgPush = false;
			} else {
				mClassMsgPush.setBackgroundResource(R.drawable.push_on);
				bClassMsgPush = true;
			}
			// Sends the new state in the server's inverted form: turning on sends push_on 0,
			// turning off sends 1. The type ids pair with the cache keys in upDataPush: 3 class, 4
			// homework, 5 report card, 2 private message, 1 notice.
			settingPush(3,((bClassMsgPush) ? 0 : 1));
			
			break;
		case R.id.setting_class_work_push_image:
			
			if (!NetUtils.isNetConnected(getApplicationContext())) {
				IToastUtils.toastNetwork(getApplicationContext());
				break;
			}
			
			if (bClassWorkPush) {
				mClassWorkPush.setBackgroundResource(R.drawable.push_off);
				bClassWorkPush = false;
			} else {
				mClassWorkPush.setBackgroundResource(R.drawable.push_on);
				bClassWorkPush = true;
			}
			settingPush(4,((bClassWorkPush) ? 0 : 1));

			break;
			
		case R.id.setting_class_mark_push_image:
			
			if (!NetUtils.isNetConnected(getApplicationContext())) {
				IToastUtils.toastNetwork(getApplicationContext());
				break;
			}
			
			if (bClassMarkPush) {
				
				mClassMarkPush.setBackgroundResource(R.drawable.push_off);
				bClassMarkPush = false;
			} else {
				mClassMarkPush.setBackgroundResource(R.drawable.push_on);
				bClassMarkPush = true;
			}
			settingPush(5,((bClassMarkPush) ? 0 : 1));
			
			break;
			
		case R.id.setting_private_msg_push_image:
			
			if (!NetUtils.isNetConnected(getApplicationContext())) {
				IToastUtils.toastNetwork(getApplicationContext());
				break;
			}
			
			if (bPrivateMsgPush) {
				mPrivateMsgPush.setBackgroundResource(R.drawable.push_off);
				bPrivateMsgPush = false;
			} else {
				mPrivateMsgPush.setBackgroundResource(R.drawable.push_on);
				bPrivateMsgPush = true;
			}
			settingPush(2,((bPrivateMsgPush) ? 0 : 1));

			break;
			
		case  R.id.setting_push_image:
			
			if (!NetUtils.isNetConnected(getApplicationContext())) {
				IToastUtils.toastNetwork(getApplicationContext());
				break;
			}
			
			if (bSettingPush) {
				
				mSystemSettingPush.setBackgroundResource(R.drawable.push_off);
				bSettingPush = false;
			} else {
				mSystemSettingPush.setBackgroundResource(R.drawable.push_on);
				bSettingPush = true;
				
			}
			settingPush(1,(bSettingPush? 0 : 1));
			
			break;
		case R.id.setting_clear_cache:
			showSettingClearCache();
			break;
		case R.id.setting_updater:
			// Both switches run in turn: lasted 0 opens the optional update dialog and 1 the
			// up-to-date notice; then forced 1 adds the compulsory dialog, so lasted 0 with forced
			// 1 opens two dialogs.
			switch(lasted){
			case  0:
				showVersionUpdater();
				break;
			case  1:
				showVersionNotUpdater();
				break;
			default:
				
				break;
			}
			switch(forced){
			case  1:
				showVersionCompelUpdater();
				break;
			default:
			
				break;
			}
			break;
			// 用户诶反馈
		case R.id.setting_user_feedback:
			Intent intent = new Intent();
			intent.setClass(SystemSettingActivity.this, FeedBackActivity.class);
			this.startActivity(intent);
			break;
		case R.id.setting_about:
			Intent intentAbout = new Intent();
			intentAbout.setClass(SystemSettingActivity.this,
					AboutActivity.class);
			this.startActivity(intentAbout);
			break;
		case R.id.setting_exit:
			showSettingExit();
			
			break;

		default:
			break;
		}
	}

	/**
	 * 上推推送消息
	 */
	private  void settingPush(int  index,int isPush){
		// Keys and values are parallel arrays; for example, turning homework off gives keys type
		// and push_on with values "4" and "1".
		this.index=index;
		
		
		String[] keys={"type","push_on"};
		String[] values={String.valueOf(index),isPush+""};
		
		requesSettingPushData(this,keys,values);
		
	}
	
	 // 推送消息
	
	 private void requesSettingPushData(Context mContext, String[] keys, String[] values) {
		String  url="http://api.parentapp.example/user/switch-push";
	 
		boolean isSetCookie=false;
			NetUtils.getData(mContext, httpHandler, url, keys,values, isSetCookie);

	 }
	
	/**
	 * 退出
	 */
	private void exit() {
		
		
		String[] keys={""};
		String[] values={""};
		
		requestExitData(this,keys,values);
		
		
	}
	
	 //退出
	 
	 private void requestExitData(Context mContext, String[] keys, String[] values) {
	
			// Shown before the request; the next reply through httpHandler closes it.
			mShowDialog = Utils.showLoadingDialog(mContext);
			
			String url = "http://api.parentapp.example/user/signout";
			
			boolean isSetCookie = true;
			
			NetUtils.getData(mContext, httpHandler, url, keys,values,isSetCookie);
	 }
	            
	@Override
	public void requestData(Context mContext, String[] keys, String[] values) {
	}

	@Override
	public void onBackPressed() {
		Intent finishIntent = getIntent();
		// Hands the launching intent back with result code 101 before finishing.
		setResult(101, finishIntent);
		finish();
		super.onBackPressed();
	}

	/**
	 * Built during field initialisation on the main thread, so replies run on the main looper.
	 * msg.obj carries the request URL used for routing, and msg.what the status; only 200 is
	 * parsed, except in the switch-push branch.
	 */
	private Handler httpHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Runs for every reply, so any response, not only the sign-out one, closes the loading
			// dialog.
			if (mShowDialog != null) {
				mShowDialog.dismiss();
			}
			String requestUrl=(String)msg.obj;
			
			if (requestUrl.equals("http://api.parentapp.example/user/signout")) {

				switch (msg.what) {
				case 200:
					
					String result;

					try {
						// Parsing failures in this branch are caught and printed, leaving the
						// sign-out steps undone.
						result = NetUtils.getWebContent(msg);
						baseBean = GsonHelper.json2Bean(result,
								BaseBean.class);
						int code = baseBean.getCode();
						switch (code) {
						// On success: stop the service from the application, cancel PushService
						// polling, open MainActivity with a logout extra, overwrite the in-memory
						// session id, then wipe the cache.
						case 0:
							// 停止服务
							if (mApplication != null) {
								Intent intent = mApplication
										.getServiceIntent();
								if (intent != null)
									stopService(intent);

							}
							// 取消定时同步服务
							ProtectServiceUtils
									.stopPollingService(
											SystemSettingActivity.this,
											PushService.class,
											PushService.ACTION);
							Intent intent = new Intent();
							intent.setClass(SystemSettingActivity.this,MainActivity.class);
							// With CLEAR_TOP, an existing MainActivity in the task has the
							// activities above it, this one included, finished.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("logout", true);
							SystemSettingActivity.this.startActivity(intent);
							
							// 内存中退出登录
							logonBean.getData().setSid("0");
							ACache mACache = ACache.get(SystemSettingActivity.this);
							// Wipes every key, push states included, so the next initData reads 0
							// for all and shows every switch on.
							mACache.clear();
							IToastUtils.toast(SystemSettingActivity.this ,"退出成功");
							
							break;
						default:
							IToastUtils.toast(SystemSettingActivity.this ,"退出失败");
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}else if(requestUrl.equals("http://api.parentapp.example/comm/check-update")){
			
				switch (msg.what) {
				case 200:
					String result = NetUtils.getWebContent(msg);
					updateBean = GsonHelper.json2Bean(result,
							PlazaCheckUpdateBean.class);
					int code = updateBean.getCode();
					switch (code) {
					case 0:
						// Code 0 stores the version data; any other code shows the server's desc
						// as a toast.
						if (updateBean != null) {
							getVersionJson(updateBean);
						}
						break;
					default:
						IToastUtils.toast(
								SystemSettingActivity.this,
								updateBean.getDesc());
						break;
					}
					break;

				default:
					break;
				}
			}else if(requestUrl.equals("http://api.parentapp.example/user/system-config")){
			
				switch (msg.what) {
				case 200:
					
					String result = NetUtils.getWebContent(msg);
					ObtainSystemSettingBean  bean = GsonHelper.json2Bean(result,
							ObtainSystemSettingBean.class);
					int code = bean.getCode();
					
					switch(code){
					case 0:
						// Server flags replace the field states, icons and cached values.
						upDataPush(bean);
						break;
					default:
						break;
						
					}
					
					
					break;
					
				default:
					
					break;
					
				}
			}else if(requestUrl.equals("http://api.parentapp.example/user/switch-push")){
			
				// Parsed whatever msg.what is; the switch's field and icon already changed when it
				// was tapped.
				String result = NetUtils.getWebContent(msg);
				PlazaSytemConfigBean  config = GsonHelper.json2Bean(result,
						PlazaSytemConfigBean.class);
				config.getCode();
			}
		}
	};
	
	/**
	 * Turns each server flag into a boolean (0 on, anything else off), writes the raw flag back to
	 * ACache so the next initData starts from it, then sets each icon. Example: pushOnHomework 1
	 * gives bClassWorkPush false, stores "1", and shows push_off.
	 */
	protected  void  upDataPush(ObtainSystemSettingBean bean){
		
		int  pushOnClass=bean.getData().getPushOnClass();
		bClassMsgPush=(pushOnClass==0)?true:false;
		savePushState(PUSH_CLASS_MSG,pushOnClass);
		
		int  pushOnHomework=bean.getData().getPushOnHomework();
		bClassWorkPush=(pushOnHomework==0)?true:false;
		savePushState(PUSH_HOMEWORK_MSG,pushOnHomework);
		
		int  pushOnReportCard=bean.getData().getPushOnReportCard();
		bClassMarkPush=(pushOnReportCard==0)?true:false;
		savePushState(PUSH_CLASS_SCORE_MSG,pushOnReportCard);
		
		int  pushOnMessage=bean.getData().getPushOnMessage();
		bPrivateMsgPush=(pushOnMessage==0)?true:false;
		savePushState(PUSH_PRIVATE_MSG,pushOnMessage);
		
		int  pushOnNotice=bean.getData().getPushOnNotice();
		bSettingPush=(pushOnNotice==0)?true:false;
		savePushState(PUSH_SYSTEM_NOTIFICATION_MSG,pushOnNotice);
			
		//班级消息推送
		if(bClassMsgPush)
			mClassMsgPush.setBackgroundResource(R.drawable.push_on);
		else
			mClassMsgPush.setBackgroundResource(R.drawable.push_off);
		//班级作业推送
		if(bClassWorkPush)
			mClassWorkPush.setBackgroundResource(R.drawable.push_on);
		else
			mClassWorkPush.setBackgroundResource(R.drawable.push_off);
		//班级成绩 推送
		if(bClassMarkPush)
			mClassMarkPush.setBackgroundResource(R.drawable.push_on);
		else
			mClassMarkPush.setBackgroundResource(R.drawable.push_off);
		//私信推送
		if(bPrivateMsgPush)
			mPrivateMsgPush.setBackgroundResource(R.drawable.push_on);
		else
			mPrivateMsgPush.setBackgroundResource(R.drawable.push_off);
		//系统设置推送
		if(bSettingPush)
			mSystemSettingPush.setBackgroundResource(R.drawable.push_on);
		else
			mSystemSettingPush.setBackgroundResource(R.drawable.push_off);
		
		
	}
	
	/**
	 * Copies desc, url, version, lasted and forced into the fields the dialogs read. lasted 0
	 * shows the tip, 1 hides it, and other values leave it unchanged. Returns url, or "" when the
	 * reply has no data, in which case every field keeps its old value.
	 */
	protected String getVersionJson(PlazaCheckUpdateBean bean) {
		String jsonArray = "";
		PlazaVersionUpdateData data = bean.getData();
		if (data != null) {
			
			desc = data.getDesc();
			url = data.getUrl();
			version = data.getVersion();
			lasted=data.getLasted();
			switch(lasted){
			case  0:
				mUpdatePoint.setVisibility(View.VISIBLE);
				mUpdatePoint.setBackgroundResource(R.drawable.new_msg_tip);
				break;
			case  1:
				mUpdatePoint.setVisibility(View.GONE);
				break;
			}
			forced = data.getForced();
			switch(forced){
			default:
				jsonArray = url;
			}
		}
		return jsonArray;
	}
	
	/**
	 * The confirm button checks the network first; only when connected does it remove the cached
	 * login bean and send sign-out, so an offline confirm changes nothing.
	 */
	private void showSettingExit() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要退出吗？");

		builder.setBackButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setConfirmButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (!NetUtils.isNetConnected(SystemSettingActivity.this)) {
							IToastUtils.toastNetwork(SystemSettingActivity.this);
						} else {
							ACache.get(SystemSettingActivity.this).remove("logonbean");
							exit();
						}
					}
				});
		builder.create().show();
	}

	private void showVersionUpdater() {
		CustomDialog.Builder builder_updater = new CustomDialog.Builder(this);
		builder_updater.setTitle("更新提示");
		builder_updater.setMessage("发现新版本(" + version + ")，是否立即更新？\r\n"
				+ desc);
		builder_updater.setBackButton("下次再说",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder_updater.setConfirmButton("立即更新",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						// With a null or empty url, the dialog just closes without opening
						// anything.
						if (url != null && !"".equals(url)) {
							Uri uri = Uri.parse(url);
							intent.setData(uri);
							startActivity(intent);
						}
						dialog.dismiss();
					}
				});
		builder_updater.create().show();
	}
	
	private void showVersionCompelUpdater() {
		CustomDialog.Builder builder_updater = new CustomDialog.Builder(this);
		builder_updater.setTitle("更新提示");
		builder_updater.setMessage("发现新版本(" + version + ")，请立即更新\r\n"
				+ desc);
		// Only a confirm button is set, so this dialog offers no way to decline.
		builder_updater.setConfirmButton("点击下载新版本",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						if (url != null && !"".equals(url)) {
							Uri uri = Uri.parse(url);
							intent.setData(uri);
							startActivity(intent);
						}
						
						//退出应用
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(1);
					}
				});
		builder_updater.create(true).show();
	}
	
	private void showVersionNotUpdater() {
		CustomDialog.Builder builder_updater = new CustomDialog.Builder(this);
		builder_updater.setTitle("更新提示");
		builder_updater.setMessage("当前版本已经是最新版本");
		builder_updater.setBackButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder_updater.create().show();
	}
	
	private void showSettingClearCache() {
		builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要清除缓存？");

		builder.setBackButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setConfirmButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog is shown before this confirm dialog is dismissed.
						showClearCaheProgressBar();
						dialog.dismiss();
						
					}
				});

		builder.create().show();
		
		
	}
	
	 
	/**
	 * The window content is replaced after show(), because showing an AlertDialog installs its own
	 * layout into the window.
	 */
	protected void showClearCaheProgressBar() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        // 设置窗口的内容页面为清除缓存进度条
        window.setContentView(R.layout.clear_cahe_progress_bar);
        ProgressBar progressBar=(ProgressBar)window.findViewById(R.id.clear_cahe_progress_bar);
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);
        
      // Cleaning runs on a separate thread rather than the main thread.
      final  Thread  thread=new Thread(new Runnable(){

		@Override
		public void run() {
			 
			// Looper.prepare lets this thread show the toast at the end; Looper.loop then keeps
			// the thread running its message queue after the work is done.
			Looper.prepare();
				// 清理应用数据
				CleanDataUtils.cleanApplicationData(getApplicationContext());
	
			// 清理SD卡缓存
			if (existSDCard()) {
				// Targets the "alravio" folder under external storage, and only when that storage
				// is mounted.
				deleteAllFiles(new File(Environment
						.getExternalStorageDirectory() + "/alravio"));
			}
			// 清理ACache缓存，保留登录信息
			ACache mACache = ACache.get(SystemSettingActivity.this);
			// Username and password are read before the clear and written back with logonBean, so
			// saved login details survive; every other key, push states included, is lost.
			String username = mACache.getAsString("username");
			String password = mACache.getAsString("password");
			mACache.clear();
			mACache.put("logonbean", logonBean);
			mACache.put("username", username);
			mACache.put("password", password);
			// 清理imageLoader缓存
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			IToastUtils.toast(getApplicationContext(), "清除缓存成功");
			dialog.dismiss();
			
			Looper.loop();
		}
     	  
       });
      thread.start();
	}
	/**
	 * 判断SD卡是否存在
	 * 
	 * @return 存在返回true,否则返回false
	 */
	private boolean existSDCard(){
		// True only for MEDIA_MOUNTED; a read-only mount or a missing card gives false.
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	 public static int dip2px(Context context, float dpValue) {
		 final float scale = context.getResources().getDisplayMetrics().density;
		 // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 5dp at density 1.5
		 // gives 7.5 + 0.5 = 8.
		 return (int) (dpValue * scale + 0.5f); 
	 }
	/**
	 * 清除指定文件夹下所有文件
	 * 
	 * @param root 指定清除目录
	 */
	private void deleteAllFiles(File root) {
		// listFiles returns null for a path that is not a directory or cannot be read, which ends
		// the call with nothing deleted; root itself is never removed.
		File files[] = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) { // 判断是否为文件夹
					String[] dirFile = f.list();
					// An empty subdirectory is deleted; a non-empty one is emptied by recursion,
					// but the directory itself stays.
					if (dirFile.length == 0) {
						f.delete();
					} else {
						deleteAllFiles(f);// recursion
					}
				} else {
					f.delete();
					System.out.println(f);
				}
			}
		}
	}
	
}
