/*
 * Callback interface through which engines report token fetches, the socket thread's lifecycle,
 * received packets and messages, and heartbeat failures.
 */
package com.dorrilin.android.engin;

import com.dorrilin.android.bean.ServerToken;
import com.dorrilin.android.engin.socket.ClientSocketThread;
import com.dorrilin.protocol.pkg.PKG;
import com.dorrilin.protocol.pkg.PKGHeartbeat;

public interface ClientEngineObserver {
    
    void handleFetchedServerToken(ServerToken serverToken);

    
    void handleSocketThreadStart(ClientSocketThread clientSocketThread);

    
    void handleSocketThreadStopped(ClientSocketThread clientSocketThread, Throwable e);

    
    void handleReceivedPkg(PKG pkg);


    void handleReceivedMessage(String message);

    
    void handleContentError(ClientSocketThread clientSocketThread, String content, Throwable e);

    
    void handleHeartbeatError(PKGHeartbeat pkgHeartbeat, Exception e);


    /**
     * A null return disables the socket engine's heartbeat timeout; otherwise a time more than 20
     * seconds old makes it halt the connection.
     */
    Long lastHeartbeatTime();

}
