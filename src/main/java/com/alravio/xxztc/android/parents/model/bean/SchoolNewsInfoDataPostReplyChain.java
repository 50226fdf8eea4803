/*
 * Wraps one comment chain's entries as a list; replies is null when the response omits it.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 评论链：一条评论，或被回复的评论加回复
 */
public class SchoolNewsInfoDataPostReplyChain implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<SchoolNewsFeedReply> replies;

    public List<SchoolNewsFeedReply> getReplies() {
        return replies;
    }
}
