package com.dorrilin.android.bean;

/**
 * A push server named by the addressing reply as "host:port".
 */
public class ServerAddress {
    private String host;
    private int port;

    public ServerAddress(String server) {
        int colon = server.lastIndexOf(':');
        host = server.substring(0, colon);
        port = Integer.parseInt(server.substring(colon + 1));
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
