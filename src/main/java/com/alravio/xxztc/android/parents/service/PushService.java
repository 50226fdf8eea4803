/*
 * Keeps a push connection alive as a started service and acts on what arrives. onCreate wires a
 * MessagePushObserver to pushHandler and builds the library client from it. Each start command
 * then connects on a background thread, but only when the network is up. The observer's messages
 * come back to pushHandler: a token is uploaded to the server, a failure halts the client and
 * reconnects, and a pushed message becomes either an in-app dialog or a status-bar notification.
 * Connection settings are read from the logon data in CommonApplication, which must be present
 * when connecting.
 */
package com.alravio.xxztc.android.parents.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.dorrilin.android.push.PushConfigProtocol;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.PushDialogActivity;
import com.alravio.xxztc.android.parents.model.bean.PushInfoBean;
import com.alravio.xxztc.android.parents.model.bean.StudentBean;
import com.alravio.xxztc.android.parents.utils.ActivityManagerUtils;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.NotificationUtils;

import java.util.ArrayList;

public class PushService extends Service{
	
	public static String ACTION = "com.alravio.xxztc.android.parents.service.PushService";
	private MessagePushObserver observer;
	private com.dorrilin.android.push.PushService pushService;
	private CommonApplication application;
	@Override
	public void onCreate() {
		super.onCreate();
		application = (CommonApplication) getApplication();
		observer = new MessagePushObserver(pushHandler);
		pushService = new com.dorrilin.android.push.PushService(observer);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("PushService", "onStartCommand");
		// These checks rebuild the observer and client if they are missing; both depend on
		// pushHandler, which is a field initialised at construction, before onCreate runs.
		if (observer==null) {
			observer = new MessagePushObserver(pushHandler);
		}
		if (pushService==null) {
			pushService = new com.dorrilin.android.push.PushService(observer);
		}
		// Connecting involves network work, so it runs off the caller's thread; every start
		// command spawns another such thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				restart();
			}
		}).start();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 重新启动服务
	 */
	private void restart(){
		// Exceptions from the check or the connect are printed and swallowed, so a failed start
		// leaves the client idle until the next start command or the next -1 message.
		try {
			if (NetUtils.isNetConnected(this)) {
				pushService.start(new PushConfigProtocolUtils());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Supplies the settings the library asks for when connecting; uid and the token server are
	 * read from the application's logon data each time they are requested.
	 */
	private class PushConfigProtocolUtils implements PushConfigProtocol {
		@Override
		public int appId() {
			// 推送服务的应用ID（占位值）
			return 0;
		}

		@Override
		public int appType() {
			return 2;
		}

		@Override
		public String uid() {
			String uid = getLogonUid();
			return uid;
		}

		@Override
		public String deviceId() {
			String android_id = getAndroidId();
			return android_id;
		}

		@Override
		public String tokenHttpServer() {
			String pushServer = getPushServer();
			System.out.println("=============pushServer ="+pushServer);
			return pushServer;
		}
		
	}
	

	/**
	 * 上传token标记
	 * @param context 
	 * @param key 参数名，即[token]
	 * @param value 参数值
	 */
	public void requestData(Context context,String[] key,String[] value) {
		String url = "http://api.school.example/user/upload_token";
		boolean isGet = false;
		NetUtils.getData(context, pushHandler, url, key, value, isGet);
	}
	
	/**
	 * Created as a field with the no-arg constructor, so it binds to the looper of the thread that
	 * constructs the service, and every case below runs on that thread.
	 */
	Handler pushHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1 from the observer: the token in obj is uploaded as a single "token"
			// parameter.
			case 1:
				String token = (String) msg.obj;
				String[] key = { "token" };
				String[] value = { token };
				requestData(PushService.this, key, value);
				break;
			// 200 is the code handled as the reply to that upload; the body is only logged.
			case 200:
				String webContent = NetUtils.getWebContent(msg);
				System.out.println("============================"+webContent);
				break;
			// Code -1: halting and restarting touch the network, so they run on a new thread; each
			// failure spawns its own thread.
			case -1:
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (pushService!=null) {
							pushService.halt();
						}
						try {
							restart();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			// Code 2: the message text is parsed from JSON into PushInfoBean.
			case 2:
				Bundle data = msg.getData();
				String msgContent = (String) data.getSerializable("handleMsg");
				PushInfoBean pushBean = GsonHelper.json2Bean(msgContent, PushInfoBean.class);
				// In the foreground, a dialog appears only when three conditions hold: the pushed
				// child id differs from the default user's uid, the type is not 4, and the child
				// is among the application's children. Otherwise nothing is shown. In the
				// background, every message becomes a notification.
				if (ActivityManagerUtils.isCurrentApp(getApplicationContext())) {
						long uid = application.getDefaultUser().getUid();
						ArrayList<StudentBean> children = (ArrayList<StudentBean>) application.getChildren();
						boolean containsClassFlag = false;
						for (int i = 0; i < children.size(); i++) {
							StudentBean studentBean = children.get(i);
							if (studentBean.getUid()==pushBean.getInfo().getChild_id()) {
								containsClassFlag = true;
								break;
							}
						}
						if (pushBean.getInfo().getChild_id()!=uid
								&&pushBean.getInfo().getType()!=4) {
							if (containsClassFlag) {
								Intent intent = new Intent(getApplicationContext(), PushDialogActivity.class);
								intent.putExtra("pushbean", pushBean);
								// Starting an activity from a service context needs a new task.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						}
				} else {
					notification(pushBean);
				}
				break;
			default:
				break;
			}

		}
	};
	
	private String getAndroidId() {
		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return android_id;
	}
	
	private String getLogonUid() {
		CommonApplication application = (CommonApplication) getApplication();
		long uid = application.getLogonBean().getData().getUser().getUid();
		// The numeric uid is sent as its decimal string, e.g. 42 becomes "42".
		return uid+"";
	}
	
	private String getPushServer() {
		CommonApplication application = (CommonApplication) getApplication();
		String server = application.getLogonBean().getData().getPush_token_server();
		return server;
	}
	
	/**
	 * 显示推送通知
	 */
	private void notification(PushInfoBean pushBean){
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
		Notification notification = new Notification();
		notification.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = pushBean.getAps().getAlert();
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("pushbean", pushBean);
		// The push type is the request code, so each type keeps its own PendingIntent, and
		// FLAG_UPDATE_CURRENT swaps in the newest bean when a type repeats.
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), pushBean.getInfo().getType(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationUtils.setLatestEventInfo(notification, getApplicationContext(), "家长版", pushBean.getAps().getAlert(), pi);
		// The fixed id means each new notification replaces the previous one in the status bar.
		notificationManager.notify(R.string.app_name, notification);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the service disconnects the push client.
		if(pushService!=null){
			pushService.halt();
		}
	}

}
