/*
 * Push message payload. type selects the kind of message and id the target, while the child,
 * class, link, report card and time fields carry extra details.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;

/**
 * 推送消息的内容部分
 */
public class PushInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 1班级通知 2作业 3成绩单 4私信 5广场 6班级投票 7班级问卷 8学校通知 9学校投票 10学校问卷
     */
    private int type;
    /**
     * 消息、作业的id，私信时为发送人uid
     */
    private long id;
    /**
     * The child and class the message belongs to, kept alongside the target id.
     */
    private long child_id;
    private long class_id;
    private String href;
    private StuReportCard rc;
    private int time;

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public long getChild_id() {
        return child_id;
    }

    public long getClass_id() {
        return class_id;
    }

    public String getHref() {
        return href;
    }

    public StuReportCard getRc() {
        return rc;
    }

    public int getTime() {
        return time;
    }
}
