/*
 * Polls a heartbeat endpoint from a started service. A Timer fires after one second and then every
 * 30 seconds, and each run sends a GET only while the network is connected. Replies reach
 * httpHandler, which parses them into HeartBeatBean and broadcasts a successful one under the
 * app's heartbeat action. Destroying the service cancels the timer.
 */
package com.alravio.xxztc.android.parents.utils;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alravio.xxztc.android.parents.model.bean.HeartBeatBean;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳服务
 * 定时向后台服务器发送心跳包
 */
public class BeatService extends Service{
	
	private Timer mTimer;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		mTimer = new Timer();
		mTimer.schedule(task, 1000, 30*1000);//每隔30秒执行一次
		super.onCreate();
	}
	
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// This runs on the Timer's background thread; a tick skipped while offline is not
			// retried, and the next tick simply tries again.
			boolean netConnected = NetUtils.isNetConnected(BeatService.this);
			if (netConnected) {
				requestData(BeatService.this, null, null);
			}
		}
	};

	/**
	 * 请求心跳包
	 */
	public void requestData(Context context,String[] key,String[] value) {
		String url = "http://api.school.example/comm/heartbeat";
		boolean isGet = true;
		NetUtils.getData(context, httpHandler, url, key, value, isGet);
	}

	/**
	 * Built with the constructing thread's looper, so replies are handled there, not on the Timer
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler httpHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String webContent = NetUtils.getWebContent(msg);
				if (webContent!=null) {
					HeartBeatBean beatBean = GsonHelper.json2Bean(webContent, HeartBeatBean.class);
					int code = beatBean.getCode();
					// Only a code of 0 is broadcast; other codes and a null body are dropped.
					if (code==0) {
						Intent intent = new Intent();
						intent.putExtra("beat", beatBean);
						intent.setAction("com.alravio.xxztc.android.parents.heartbeat");
						sendBroadcast(intent);
					}
				}
				break;
			}
		}
	};

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	@Override
	public void onDestroy() {
		if (mTimer!=null) {
			mTimer.cancel();
		}
	}

}
