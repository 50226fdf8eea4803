/*
 * Implements the engine over a persistent socket. startWithToken first asks the addressing server,
 * on a short-lived connection, which push server to use. It then opens a ClientSocketThread to
 * that server and writes an auth packet, and received packets reach the observer through that
 * thread. One engine exists per process; its first creation starts a heartbeat thread that never
 * stops, sending heartbeats every 10 seconds and halting the connection when heartbeats go stale
 * or a write fails.
 */
package com.dorrilin.android.engin.socket;

import com.dorrilin.android.bean.ServerAddress;
import com.dorrilin.android.engin.ClientEngine;
import com.dorrilin.android.engin.ClientEngineObserver;
import com.dorrilin.protocol.pkg.PKGAddr;
import com.dorrilin.protocol.pkg.PKGAddrReply;
import com.dorrilin.protocol.pkg.PKGAuth;
import com.dorrilin.protocol.pkg.PKGHeartbeat;
import com.dorrilin.protocol.pkg.PKGPushMessage;
import com.dorrilin.protocol.pkg.PKGPushMessageReply;
import com.dorrilin.protocol.util.PKGParser;
import com.dorrilin.protocol.util.PKGWriter;
import com.dorrilin.protocol.util.ProtocolCacheData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

public class ClientSocketEngine extends ClientEngine {


    private static ClientSocketEngine engine;


    private ClientEngineObserver observer;

    /**
     * The overridden setters keep the settings in these fields instead of the base class's, and
     * addressing, auth and confirm read them from here.
     */
    private String tokenHttpServer;
    private Integer appType;
    private Integer appId;
    private String addressingHost;
    private int addressingPort;
    ClientSocketThread clientSocketThread;
    HeartBeatThread heartBeatThread = null;

    private ClientSocketEngine() {

    }


    public static synchronized ClientSocketEngine instance(ClientEngineObserver observer) {
        if (engine == null) {
            engine = new ClientSocketEngine();
            // The heartbeat thread starts only on first creation; later calls just replace the
            // observer.
            engine.startHeartbeat();
        }
        engine.observer = observer;
        return engine;
    }

    @Override
    public void setAppType(Integer appType) {
        this.appType = appType;
    }

    @Override
    public void setAppId(Integer appId) {
        this.appId = appId;
    }


    @Override
    public void setAddressingHost(String addressingHost) {
        this.addressingHost = addressingHost;
    }

    @Override
    public void setAddressingPort(int addressingPort) {
        this.addressingPort = addressingPort;
    }

    @Override
    public void setTokenHttpServer(String tokenHttpServer) {
        this.tokenHttpServer = tokenHttpServer;
    }


    @Override
    public void startWithToken(String serverToken, String userId) throws Exception {

        if (clientSocketThread != null) {
            clientSocketThread.halt();
        }
        // Any old connection is halted before the addressing round trip. If addressing or the
        // connect fails, the exception propagates and no new thread starts.
        ServerAddress serverAddress = addressing(serverToken);
        clientSocketThread = new ClientSocketThread(serverAddress.getHost(), serverAddress.getPort(), observer);
        clientSocketThread.start();
        // Auth is written after the reader thread starts, so the server's reply to it is read by
        // that thread.
        auth(serverToken, userId);
    }


    public void halt() {
        if (clientSocketThread != null) {
            clientSocketThread.halt();
            // Clearing the reference makes the heartbeat thread skip writing until the next
            // startWithToken.
            clientSocketThread = null;
        }
    }


    private void startHeartbeat() {
        heartBeatThread = new HeartBeatThread();
        heartBeatThread.start();
    }

    @Override
    public void fetchPushData() throws Exception {

    }

    private void auth(String token, String uid) throws Exception {
        PKGAuth pkgAuth = new PKGAuth();
        pkgAuth.setUid(uid);
        pkgAuth.setAppId("" + appId);
        pkgAuth.setAppType("" + appType);
        pkgAuth.setToken(token);
        pkgAuth.setOther("");
        clientSocketThread.write(pkgAuth);
    }

    public void confirm(PKGPushMessage messagePKG) throws Exception {

        PKGPushMessageReply pkgPushMessageReply = new PKGPushMessageReply();
        pkgPushMessageReply.setMid(messagePKG.getMid());
        // Requires startWithToken to have run first; otherwise clientSocketThread is null.
        pkgPushMessageReply.setAppType(appType);
        pkgPushMessageReply.setAppId(appId);
        clientSocketThread.write(pkgPushMessageReply);
    }


    private ServerAddress addressing(String token) throws Exception {

        PKGAddr pkgAddr = new PKGAddr();
        pkgAddr.setAppId("" + appId);
        pkgAddr.setAppType("" + appType);
        pkgAddr.setToken(token);
        Socket socket = new Socket(addressingHost, addressingPort);
        try {
            PKGWriter.write(socket, pkgAddr);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            // Reads until the addressing server closes the stream, so the whole reply becomes one
            // text with its line breaks removed. That text is parsed as a single address-reply
            // packet, and its server field becomes the ServerAddress.
            while ((line = in.readLine()) != null) {
                stringBuilder.append(line);
            }
            ProtocolCacheData cacheData = new ProtocolCacheData();
            cacheData.append(stringBuilder.toString());
            PKGAddrReply pkgAddrReply = (PKGAddrReply) PKGParser.parse(cacheData.getContent());
            return new ServerAddress(pkgAddrReply.getServer());
        } finally {
            socket.close();
        }
    }


    public class HeartBeatThread extends Thread {
        PKGHeartbeat heartbeat = new PKGHeartbeat();
        private long sleepTime = 10 * 1000;

        public void run() {
            while (true) {
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception e) {
                }
                try {
                    System.out.println("HeartBeatThread monitor ...");
                    // A null time skips the timeout check. Otherwise a last heartbeat more than 20
                    // seconds old halts the connection and reports a timeout; for example, 25000
                    // ms since the last one exceeds 20000. A failing write is handled the same
                    // way. Any other exception, including one from a null observer, is printed and
                    // the loop continues.
                    Long lastHeartbeatTime = observer.lastHeartbeatTime();
                    if (lastHeartbeatTime != null) {
                        if ((System.currentTimeMillis() - lastHeartbeatTime) > 1000 * 20) {
                            halt();
                            observer.handleHeartbeatError(heartbeat, new Exception("heartbeat timeout"));
                            continue;
                        }
                    }
                    try {
                        if (clientSocketThread != null) {
                            clientSocketThread.write(heartbeat);
                        }
                    } catch (Exception ex) {
                        halt();
                        observer.handleHeartbeatError(heartbeat, ex);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
