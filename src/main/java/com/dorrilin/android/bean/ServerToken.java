package com.dorrilin.android.bean;

/**
 * Reply of the token server: the push token and the addressing server of the socket transport.
 */
public class ServerToken {
    private int code;
    private String desc;
    private String token;
    private String addressHost;
    private int addressPort;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getToken() {
        return token;
    }

    public String getAddressHost() {
        return addressHost;
    }

    public int getAddressPort() {
        return addressPort;
    }
}
