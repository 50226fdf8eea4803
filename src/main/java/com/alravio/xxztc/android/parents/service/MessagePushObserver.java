/*
 * Turns push-library callbacks into messages on the Handler it is given, so the owning service
 * reacts on that Handler's thread rather than the library's. Three codes are used: what 1 carries
 * a fetched token in obj, what 2 carries a received message string in the Bundle under
 * "handleMsg", and what -1 signals a failure. The receiving Handler must read the same codes and
 * key. The auth, server-token and service-start callbacks send nothing.
 */
package com.alravio.xxztc.android.parents.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorrilin.android.bean.ServerToken;
import com.dorrilin.android.push.PushServiceObserver;
import com.dorrilin.protocol.pkg.PKGHeartbeat;

public class MessagePushObserver implements PushServiceObserver{
	
	/**
	 * Receives every message this observer posts; it must be non-null, because each posting
	 * callback uses it without a check.
	 */
	private Handler handler;
	
	
	
	public MessagePushObserver(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void handleAuth(int result) {
	}

	@Override
	public void handleMessage(String message) {
		
		System.out.println("==========================handleMessage --"+message);
		/*
		 * 消息通知
		 */
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putSerializable("handleMsg", message);
		msg.setData(bundle);
		msg.what = 2;
		handler.sendMessage(msg);
	}

	@Override
	public void handleMessageWithError(String message, Throwable error) {
		//消息通知出错
		Message msg = handler.obtainMessage();
		msg.what = -1;
		handler.sendMessage(msg);
	}

	@Override
	public void handleReceivedHeartbeat(PKGHeartbeat heartbeat,Exception exception) {
		// A heartbeat with no exception is ignored; only a failed one triggers the -1 recovery
		// path.
		if (exception != null) {
			Message msg = handler.obtainMessage();
			msg.what = -1;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void handleFetchedServerToken(ServerToken serverToken) {
		
	}

	@Override
	public void handleTokenResponse(String arg0, Exception exception) {
		//当前的token值
		Message msg = handler.obtainMessage();
		if(exception==null){
			msg.what = 1;
			msg.obj = arg0;
			handler.sendMessage(msg);
		}else{
			msg.what = -1;
			handler.sendMessage(msg);
		}
		
	}


	@Override
	public void handleServiceStarted(com.dorrilin.android.push.PushService pushService) {
	}

	@Override
	public void handleServiceStoppedWithError(com.dorrilin.android.push.PushService pushService,Throwable arg1) {
		Message msg = handler.obtainMessage();
		msg.what = -1;
		handler.sendMessage(msg);
	}

	@Override
	public void handleServiceStatus(String status, Exception throwable) {
		System.out.println("handleServiceStatus=============================="+status);
	}

}
