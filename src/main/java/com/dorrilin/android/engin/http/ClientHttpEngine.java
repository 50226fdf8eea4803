/*
 * Implements the engine by polling over HTTP: startWithToken stores the uid and token and starts a
 * thread that calls fetchPushData every 15 seconds. Each poll sends the app and session headers to
 * the push URL and drops a reply identical to one seen in the last two hours. It then hands each
 * message to the observer one second apart and acknowledges the delivered ids on a separate
 * thread. The engine, its polling thread and its reply cache are process-wide statics.
 */
package com.dorrilin.android.engin.http;

import com.dorrilin.android.bean.ServerMessage;
import com.dorrilin.android.engin.ClientEngine;
import com.dorrilin.android.engin.ClientEngineObserver;
import com.dorrilin.android.util.AnpnsLogger;
import com.dorrilin.android.util.Curl;
import com.dorrilin.protocol.pkg.PKGPushMessage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ClientHttpEngine extends ClientEngine {

    private static ClientHttpEngine clientHttpEngine = null;

    private String pushServer;

    private String confirmServer;

    private static ClientHttpThread clientHttpThread;

    /**
     * Maps a raw reply body to the time it was stored; all access synchronizes on the map itself.
     */
    private static Map<String, Long> cache = new HashMap<String, Long>();

    @Override
    public void startWithToken(String serverToken, String userId) throws Exception {


        setUid(userId);
        setToken(serverToken);
        // This only flags the old poller; it exits after its current fetch and sleep, so for a
        // short time two threads may poll.
        if (clientHttpThread != null) {
            clientHttpThread.halt();
        }
        clientHttpThread = new ClientHttpThread();
        clientHttpThread.start();
    }

    @Override
    public void halt() {
        if (clientHttpThread != null) {
            clientHttpThread.halt();
        }
    }

    @Override
    public void confirm(PKGPushMessage messagePKG) throws Exception {

    }

    @Override
    public void setTokenHttpServer(String tokenHttpServer) {
        super.setTokenHttpServer(tokenHttpServer);
        // The URL must contain "/push/", and everything before it is kept: "X/push/token" gives
        // "X/push/anpns" and "X/push/confirm". Without it, indexOf returns -1 and substring
        // throws.
        String base = tokenHttpServer.substring(0, tokenHttpServer.indexOf("/push/"));
        pushServer = base + "/push/anpns";
        confirmServer = base + "/push/confirm";

    }

    public static synchronized ClientHttpEngine instance(ClientEngineObserver observer) {
        if (clientHttpEngine == null) {
            clientHttpEngine = new ClientHttpEngine();
        }
        clientHttpEngine.setObserver(observer);

        return clientHttpEngine;
    }

    public String randomPushServer() {

        // Appends a random number followed directly by the uid, so each poll URL differs. For
        // example, random 42 and uid u1 give ?r=42u1, or &r=42u1 when the URL already has a query.
        long random = Math.abs(new Random().nextLong());

        if (pushServer.indexOf("?") == -1) {
            return pushServer + "?r=" + random + getUid();
        } else {
            return pushServer + "&r=" + random + getUid();
        }

    }

    @Override
    public void fetchPushData() throws Exception {
        final Map<String, String> headers = new HashMap<String, String>(3);
        headers.put("app-id", getAppId());
        headers.put("app-type", getAppType());
        headers.put("uid", getUid());
        headers.put("token", getToken());
        String res = Curl.get(randomPushServer(), null, headers);

        // A body identical to one stored less than two hours ago ends the poll with no delivery or
        // acknowledgement. Otherwise entries at least two hours old are pruned and the body is
        // recorded with the current time. For example, a body stored at t=0 is skipped at t=1h and
        // delivered again from t=2h.
        if(res!=null&&res.length()>0){
            synchronized (cache) {
            Long expireTime = cache.get(res);
            Long now = System.currentTimeMillis();
            Long hour2 = (2 * 3600) * 1000L;
            if (expireTime != null && (now - expireTime) < hour2) {
                return;
            }
            // Expired keys are gathered first and removed afterwards, because removing from the
            // map while iterating its key set would throw ConcurrentModificationException.
            List<String> emptyKey = new ArrayList<String>();

            for (Iterator<String> iterator1 = cache.keySet().iterator(); iterator1.hasNext(); ) {
                String key = iterator1.next();
                Long value = cache.get(key);
                if ((now - value) >= hour2) {
                    emptyKey.add(key);
                }
            }
            for (Iterator<String> it2 = emptyKey.iterator(); it2.hasNext(); ) {
                String key = it2.next();
                cache.remove(key);
            }

            cache.put(res, now);
            }
        }

        Gson gson = new Gson();

        // A null body parses to null and ends the poll quietly; a nonzero code only logs the
        // description.
        ServerMessage serverMessage = gson.fromJson(res, ServerMessage.class);
        if (serverMessage != null) {
            if (serverMessage.getCode() == 0) {
                List<ServerMessage.ServerMessageItem> list = serverMessage.getData();
                if (list != null && list.size() > 0) {

                    final StringBuilder stringBuilder = new StringBuilder();
                    int index = 0;
                    for (ServerMessage.ServerMessageItem item : list) {
                        this.getObserver().handleReceivedMessage(item.getMessage());
                        stringBuilder.append(item.getId() + ",");
                        index++;
                        // Pauses one second between messages but not after the last one.
                        if (index < list.size()) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                AnpnsLogger.log(e.getMessage());
                            }

                        }
                    }

                    if (stringBuilder.length() > 0) {
                        // Drops the trailing comma, so ids 5 and 7 are sent as "5,7". The confirm
                        // request reuses the poll's headers and runs on its own thread, so
                        // delivery does not wait for it.
                        stringBuilder.setLength(stringBuilder.length() - 1);
                        new Thread() {
                            public void run() {
                                try {
                                    Map<String, Object> stringStringMap = new HashMap<String, Object>();
                                    stringStringMap.put("ids", stringBuilder.toString());
                                    Curl.get(confirmServer, stringStringMap, headers);
                                } catch (Exception e) {
                                    AnpnsLogger.log(e.getMessage());
                                }
                            }
                        }.start();
                    }
                }
            } else {
                AnpnsLogger.log(serverMessage.getDesc());
            }
        }

    }

    public class ClientHttpThread extends Thread {
        private volatile boolean stop = false;

        @Override
        public void run() {
            // Exceptions from a fetch are logged and the loop goes on. stop is checked only
            // between iterations, so halt takes effect after the current fetch and sleep.
            while (!stop) {

                try {
                    fetchPushData();
                } catch (Exception e) {
                    AnpnsLogger.log(e.getMessage());
                }
                try {
                    Thread.sleep(15 * 1000);
                } catch (Exception e) {

                }
            }


        }

        public void halt() {
            stop = true;
        }

    }

}
