/*
 * Keeps a push connection running for one observer. start(config) stores the settings, drops any
 * previous engine, builds a new engine that reports back to this class, fetches a server token for
 * the device, and then starts the engine with that token and the uid at the token's host and port.
 * Engine callbacks are passed on to the observer as messages, auth codes and heartbeats. A
 * heartbeat error or a stopped socket thread runs restart(), which repeats the same sequence with
 * the stored settings.
 */
package com.dorrilin.android.push;

import com.dorrilin.android.bean.ServerToken;
import com.dorrilin.android.engin.ClientEngine;
import com.dorrilin.android.engin.ClientEngineFactory;
import com.dorrilin.android.engin.ClientEngineObserver;
import com.dorrilin.android.engin.socket.ClientSocketThread;
import com.dorrilin.protocol.pkg.PKG;
import com.dorrilin.protocol.pkg.PKGAuthReply;
import com.dorrilin.protocol.pkg.PKGHeartbeat;
import com.dorrilin.protocol.pkg.PKGPushMessage;

public class PushService implements ClientEngineObserver{
	private ClientEngine clientEngine;
	private PushServiceObserver serviceObserver;
	private int retryConnTimeInterval = 10000;
	private int retryConnTimes = -1;
	private PushConfigProtocol pushConfigProtocol;
	/**
	 * Set at construction and refreshed by every received package, not only by heartbeats; the
	 * engine reads it back through lastHeartbeatTime().
	 */
	private Long lastHeartbeatTime = System.currentTimeMillis();
	
	public PushService(PushServiceObserver serviceObserver){
		this.serviceObserver = serviceObserver;
	}
	
	/**
	 * The settings are stored before starting so that restart() can reuse them; restart() depends
	 * on this call having happened first.
	 */
	public void start(PushConfigProtocol pushConfigProtocol) throws Exception{
		this.pushConfigProtocol = pushConfigProtocol;
		start();
	}
	
	/**
	 * Calls halt() first so the old engine is dropped before a new one is made. The token request
	 * finishes before the connection starts, and any exception is passed up to the caller.
	 */
	private void start() throws Exception{
		halt();
		clientEngine = ClientEngineFactory.clientEngine(this);
		clientEngine.setAppId(pushConfigProtocol.appId());
		clientEngine.setAppType(pushConfigProtocol.appType());
		String tokenServer = pushConfigProtocol.tokenHttpServer();
		clientEngine.setTokenHttpServer(tokenServer);
		ServerToken serverToken = clientEngine.requestToken(pushConfigProtocol.deviceId());
		clientEngine.setAddressingHost(serverToken.getAddressHost());
		clientEngine.setAddressingPort(serverToken.getAddressPort());
		this.serviceObserver.handleTokenResponse(serverToken.getToken(), null);
		String uid = pushConfigProtocol.uid();
		clientEngine.startWithToken(serverToken.getToken(),uid);
	}
	
	private void notiObserverWithDesc(String status,Exception e){
		PushServiceObserver serviceObserver = this.serviceObserver;
		if(serviceObserver!=null){
			serviceObserver.handleServiceStatus(status, e);
		}
	}
	
	private void restart(){
		try {
			// Exceptions from start() are caught here and reported as a status, because this runs
			// from engine callbacks that have no caller to receive them.
			notiObserverWithDesc(String.format("will restart ..."), null);
			start();
			notiObserverWithDesc(String.format("restarted ..."), null);
		} catch (Exception e) {
			notiObserverWithDesc(String.format("restart error [%s] ...",e==null?"":e.getMessage()), e);
		}
	}
	
	public void halt(){
		// Setting the engine to null makes a second halt() do nothing.
		if(clientEngine!=null){
			clientEngine.halt();
			clientEngine = null;
		}
	}

	public int getRetryConnTimeInterval() {
		return retryConnTimeInterval;
	}

	public void setRetryConnTimeInterval(int retryConnTimeInterval) {
		this.retryConnTimeInterval = retryConnTimeInterval;
	}

	public int getRetryConnTimes() {
		return retryConnTimes;
	}

	public void setRetryConnTimes(int retryConnTimes) {
		this.retryConnTimes = retryConnTimes;
	}

	/*=========== ClientEngineObserver==============*/
	@Override
	public void handleReceivedPkg(PKG pkg) {
		this.lastHeartbeatTime = System.currentTimeMillis();
		PushServiceObserver serviceObserver = this.serviceObserver;
		if(serviceObserver!=null){
			if(pkg instanceof PKGPushMessage){
				PKGPushMessage pushMessage = (PKGPushMessage)pkg;
				serviceObserver.handleMessage(pushMessage.getMessage());
				try {
					// The message reaches the observer before it is confirmed; a failed confirm is
					// only printed.
					clientEngine.confirm(pushMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(pkg instanceof PKGAuthReply){
				PKGAuthReply authReply = (PKGAuthReply)pkg;
				serviceObserver.handleAuth(authReply.getCode());
			}else if(pkg instanceof PKGHeartbeat){
				if(this.serviceObserver!=null){
					this.serviceObserver.handleReceivedHeartbeat((PKGHeartbeat)pkg, null);
				}
			}
		}
	}
	@Override
	public void handleReceivedMessage(String message) {
		PushServiceObserver serviceObserver = this.serviceObserver;
		if(serviceObserver!=null){
			this.serviceObserver.handleMessage(message);
		}
	}
	@Override
	public Long lastHeartbeatTime() {
		return this.lastHeartbeatTime;
	}
	@Override
	public void handleHeartbeatError(PKGHeartbeat heartbeat,Exception e) {
		// The engine is already null when restart() runs start(), so the halt() inside start()
		// does nothing.
		halt();
		restart();
	}
	@Override
	public void handleFetchedServerToken(ServerToken serverToken) {
		PushServiceObserver serviceObserver = this.serviceObserver;
		if(serviceObserver!=null){
			serviceObserver.handleFetchedServerToken(serverToken);
		}
	}
	@Override
	public void handleSocketThreadStopped(ClientSocketThread socketThread,Throwable throwable) {
		restart();
	}
	@Override
	public void handleContentError(ClientSocketThread socketThread,String content,Throwable throwable) {
		PushServiceObserver serviceObserver = this.serviceObserver;
		if(serviceObserver!=null){
			serviceObserver.handleMessageWithError(content, throwable);
		}
	}

	@Override
	public void handleSocketThreadStart(ClientSocketThread socketThread) {
		if(this.serviceObserver!=null){
			this.serviceObserver.handleServiceStarted(this);
		}
	}
	/*=================ClientEngineObserver===================*/
}
