/*
 * Settings PushService reads on every start: device, user, app and token server.
 */
package com.dorrilin.android.push;

public interface PushConfigProtocol {
	public String deviceId();
	public String uid();
	public int appId();
	public int appType();
	public String tokenHttpServer();
}
