/*
 * Pairs a chain id with an ArrayList of SchoolNewsVoteDataVoteReply entries and prints both in
 * toString.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolNewsVoteDataVoteReplyChain implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private int id;
	/**
	 * replies has no default, so getReplies returns null until set and toString then prints null.
	 */
	private ArrayList<SchoolNewsVoteDataVoteReply> replies;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public ArrayList<SchoolNewsVoteDataVoteReply> getReplies() {
		return replies;
	}
	public void setReplies(ArrayList<SchoolNewsVoteDataVoteReply> replies) {
		this.replies = replies;
	}
	
	@Override
	public String toString() {
		return "SchoolNewsVoteDetailDataVoteReplyChain [id=" + id
				+ ", replies=" + replies + "]";
	}
	
}
