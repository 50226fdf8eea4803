/*
 * Holds one vote item: id, type, status, title, content, author uid and user, creation time,
 * expired and open ints, a submit count, favourite, like and acted values, options, share and
 * comment text, and a page of replies. smsShareContent and commentContent start as empty strings
 * and options as an empty list, while replies and user start null. Getters and setters only read
 * and write fields, with no checks.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolNewsVoteData implements Serializable {
	private static final long serialVersionUID = 1L;

	private int disable_reply_feed;
	private String smsShareContent = "";

	public String getSmsShareContent() {
		return smsShareContent;
	}

	public void setSmsShareContent(String smsShareContent) {
		this.smsShareContent = smsShareContent;
	}

	public SchoolNewsInfoRepliesData getReplies() {
		return replies;
	}

	public void setReplies(SchoolNewsInfoRepliesData replies) {
		this.replies = replies;
	}

	public int getDisable_reply_feed() {
		return disable_reply_feed;
	}

	public void setDisable_reply_feed(int disable_reply_feed) {
		this.disable_reply_feed = disable_reply_feed;
	}

	/**
	 * Unlike SchoolNewsInfoData, replies has no default here, so getReplies can return null on a
	 * new object.
	 */
	private SchoolNewsInfoRepliesData replies;

	/**
	 * createTime is an int, so the value must fit in 32 bits.
	 */
	private int createTime;
	private int favId;

	private int liked;
	/**
	 * uid is a primitive long, so it reads as 0 rather than null until set.
	 */
	private long uid;
	private int type;
	private int id;
	private int status;
	/**
	 * expired, open and submitSum are plain ints that read as 0 until their setters run.
	 */
	private int expired;

	public int getExpired() {
		return expired;
	}

	public void setExpired(int expired) {
		this.expired = expired;
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}

	public int getSubmitSum() {
		return submitSum;
	}

	public void setSubmitSum(int submitSum) {
		this.submitSum = submitSum;
	}

	private int open;
	private int submitSum;

	public int getFavId() {
		return favId;
	}

	public void setFavId(int favId) {
		this.favId = favId;
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getActed() {
		return acted;
	}

	public void setActed(int acted) {
		this.acted = acted;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<SchoolNewsVoteOption> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<SchoolNewsVoteOption> options) {
		this.options = options;
	}

	private int acted;
	private String title;
	private String content;
	private String commentContent = "";

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	/**
	 * options is an ArrayList, so setOptions takes only ArrayList values; it starts empty and
	 * stays non-null until a setter stores null.
	 */
	private ArrayList<SchoolNewsVoteOption> options = new ArrayList<SchoolNewsVoteOption>();

	private UserBean user;

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

}
