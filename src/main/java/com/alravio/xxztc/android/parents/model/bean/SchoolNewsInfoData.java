/*
 * Holds one news item: id, title, content, author, creation time, attachments, praise and like
 * state, reply settings and a page of replies. Several fields start non-null: commentContent and
 * smsShareContent as empty strings, files as an empty list and replies as an empty
 * SchoolNewsInfoRepliesData, so readers get no null from them unless a setter stores one. The int
 * fields read as 0 until set.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SchoolNewsInfoData  implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private int id;
	private String title;
	private String content;
	private String commentContent="";
	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	/**
	 * attachFile is a single MessageNFile kept apart from the files list and null until set.
	 */
	private MessageNFile attachFile;
	public MessageNFile getAttachFile() {
		return attachFile;
	}
	public void setAttachFile(MessageNFile attachFile) {
		this.attachFile = attachFile;
	}
	private int disable_reply_feed;
	public int getDisable_reply_feed() {
		return disable_reply_feed;
	}
	private int praised;
	public int getPraised() {
		return praised;
	}
	public void setPraised(int praised) {
		this.praised = praised;
	}
	public List<UserBean> getPraisedUserList() {
		return praisedUserList;
	}

	public void setPraisedUserList(List<UserBean> praisedUserList) {
		this.praisedUserList = praisedUserList;
	}
	
	/**
	 * praisedUserList has no default, unlike files, so getPraisedUserList returns null until set.
	 */
	private List<UserBean> praisedUserList;
	public void setDisable_reply_feed(int disable_reply_feed) {
		this.disable_reply_feed = disable_reply_feed;
	}
	/**
	 * files is declared as ArrayList, so setFiles accepts only an ArrayList, not any List.
	 */
	private ArrayList<MessageNFile> files=new ArrayList<MessageNFile>();
	private String smsShareContent="";
	public String getSmsShareContent() {
		return smsShareContent;
	}

	public void setSmsShareContent(String smsShareContent) {
		this.smsShareContent = smsShareContent;
	}

	private int needReply;
	
	private int replySum;

	public int getReplySum() {
		return replySum;
	}

	public void setReplySum(int replySum) {
		this.replySum = replySum;
	}

	private int favId;
	
	private int liked;
	
	private UserBean user;

	/**
	 * createTime is an int, so any value stored here must fit in 32 bits.
	 */
	private int createTime;
	
	/**
	 * A new SchoolNewsInfoRepliesData starts with an empty reply list of its own, so
	 * getReplies().getData() is non-null on a fresh object.
	 */
	private SchoolNewsInfoRepliesData replies = new SchoolNewsInfoRepliesData();
	
	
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

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public ArrayList<MessageNFile> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<MessageNFile> files) {
		this.files = files;
	}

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

	public int getNeedReply() {
		return needReply;
	}

	public void setNeedReply(int needReply) {
		this.needReply = needReply;
	}

	public SchoolNewsInfoRepliesData getReplies() {
		return replies;
	}

	public void setReplies(SchoolNewsInfoRepliesData replies) {
		this.replies = replies;
	}
}
