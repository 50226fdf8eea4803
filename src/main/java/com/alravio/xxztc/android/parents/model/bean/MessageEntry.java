/*
 * Mutable message record with a setter for every field, so one object can be built locally before
 * sending and later overwritten with server values. Sender and recipient appear twice: as UserBean
 * objects in from and to, and as plain long ids in fromUid and toUid. The attachment, if any, sits
 * in file as a MessageNFile.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 会话消息Bean：服务器返回的消息，以及本地保存的发送中消息
 */
public class MessageEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long targetId;
    private UserBean from;
    private UserBean to;
    private int type;
    private String content;
    private MessageNFile file;
    /**
     * A long here, while ChatRecordData stores createTime as an int.
     */
    private long createTime;
    private long cursor;
    /**
     * localcontent and sendtimestamp are separate from content and createTime, and setting one
     * pair leaves the other unchanged.
     */
    private String localcontent;
    private long sendtimestamp;
    /**
     * Not linked to from and to: setFrom does not update fromUid, and setFromUid does not update
     * from.
     */
    private long fromUid;
    private long toUid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public UserBean getFrom() {
        return from;
    }

    public void setFrom(UserBean from) {
        this.from = from;
    }

    public UserBean getTo() {
        return to;
    }

    public void setTo(UserBean to) {
        this.to = to;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MessageNFile getFile() {
        return file;
    }

    public void setFile(MessageNFile file) {
        this.file = file;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCursor() {
        return cursor;
    }

    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    public String getLocalcontent() {
        return localcontent;
    }

    public void setLocalcontent(String localcontent) {
        this.localcontent = localcontent;
    }

    public long getSendtimestamp() {
        return sendtimestamp;
    }

    public void setSendtimestamp(long sendtimestamp) {
        this.sendtimestamp = sendtimestamp;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }
}
