/*
 * Holds the poll reply: a status code, its description and the list of queued items, each with an
 * id and its message text.
 */
package com.dorrilin.android.bean;

import java.util.List;

/**
 * Reply of the push server's poll: the messages queued for the caller.
 */
public class ServerMessage {
    /**
     * No setters or constructor are declared, and values are read through the getters.
     */
    private int code;
    private String desc;
    private List<ServerMessageItem> data;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public List<ServerMessageItem> getData() {
        return data;
    }

    public static class ServerMessageItem {
        private String id;
        private String message;

        public String getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }
    }
}
