/*
 * Base class for push-client engines. It holds the app and server settings plus the session's uid,
 * token and device id, and it fetches a server token over HTTP. A caller sets the settings, calls
 * requestToken, then passes the token to startWithToken. Subclasses implement startWithToken,
 * halt, confirm and fetchPushData. The observer receives the fetched token and later engine
 * events.
 */
package com.dorrilin.android.engin;

import com.dorrilin.android.bean.ServerToken;
import com.dorrilin.android.util.Curl;
import com.dorrilin.protocol.pkg.PKGPushMessage;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public abstract class ClientEngine {


    private String appId;


    private String appType;


    private String addressingHost;


    private int addressingPort;


    private String tokenHttpServer;


    private ClientEngineObserver observer;


    public String getAppType() {
        return appType;
    }


    /**
     * The value is stored as text by string concatenation, so 7 becomes "7" and a null Integer
     * becomes the text "null" rather than null.
     */
    public void setAppType(Integer appType) {
        this.appType = "" + appType;
    }


    public String getAppId() {
        return appId;
    }


    public void setAppId(Integer appId) {
        this.appId = "" + appId;
    }


    public String getAddressingHost() {
        return addressingHost;
    }


    public void setAddressingHost(String addressingHost) {
        this.addressingHost = addressingHost;
    }


    public int getAddressingPort() {
        return addressingPort;
    }


    public void setAddressingPort(int addressingPort) {
        this.addressingPort = addressingPort;
    }


    public String getTokenHttpServer() {
        return tokenHttpServer;
    }


    public void setTokenHttpServer(String tokenHttpServer) {
        this.tokenHttpServer = tokenHttpServer;
    }


    public abstract void halt();


    public abstract void confirm(PKGPushMessage messagePKG) throws Exception;


    public ClientEngineObserver getObserver() {
        return observer;
    }


    public void setObserver(ClientEngineObserver observer) {
        this.observer = observer;
    }


    public abstract void startWithToken(String serverToken, String userId) throws Exception;


    /**
     * Uses the device id set through setDeviceId; if none was set, null is passed as the device-id
     * value.
     */
    public ServerToken requestToken() throws Exception {
        return requestToken(getDeviceId());
    }


    /**
     * Sends appId and appType as headers and the device id as a parameter, then maps the JSON body
     * onto ServerToken. The observer sees the token before the code check, so it also receives
     * failed replies. A nonzero code then throws with the server's description. An empty or null
     * body makes Gson return null, which then fails at getCode.
     */
    public ServerToken requestToken(String deviceId) throws Exception {


        Map<String, String> header = new HashMap<String, String>(3);
        header.put("app-id", "" + appId);
        header.put("app-type", "" + appType);

        Map<String, Object> params = new HashMap<>();
        params.put("device-id", deviceId);

        String res = Curl.get(tokenHttpServer, params, header);
        Gson gson = new Gson();
        ServerToken serverToken = gson.fromJson(res, ServerToken.class);
        if (observer != null) {
            observer.handleFetchedServerToken(serverToken);
        }
        if (serverToken.getCode() != 0) {
            throw new Exception(serverToken.getDesc());
        }
        return serverToken;

    }


    protected String uid;


    protected String token;


    protected String deviceId;


    public String getUid() {
        return uid;
    }


    public void setUid(String uid) {
        this.uid = uid;
    }


    public String getToken() {
        return token;
    }


    public void setToken(String token) {
        this.token = token;
    }


    public String getDeviceId() {
        return deviceId;
    }


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }


    public abstract void fetchPushData() throws Exception;

}
