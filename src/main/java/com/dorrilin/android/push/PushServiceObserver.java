/*
 * Callbacks through which PushService reports messages, auth codes, tokens, heartbeats, status
 * text and start-up.
 */
package com.dorrilin.android.push;

import com.dorrilin.android.bean.ServerToken;
import com.dorrilin.protocol.pkg.PKGHeartbeat;

public interface PushServiceObserver{
	public void handleMessage(String msg);
	public void handleMessageWithError(String errorMsg,Throwable serviceError);
	public void handleAuth(int code);
	/**
	 * PushService calls this with a null exception once a token request returns.
	 */
	public void handleTokenResponse(String token,Exception e);
	public void handleFetchedServerToken(ServerToken serverToken);
	public void handleServiceStatus(String status,Exception e);
	public void handleReceivedHeartbeat(PKGHeartbeat heartbeat,Exception e);
	public void handleServiceStarted(PushService service);
	public void handleServiceStoppedWithError(PushService service,Throwable e);
}
