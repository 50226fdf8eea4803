/*
 * Empty subclass, so vote replies share every field and setter of SchoolNewsFeedReply.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 投票的回复，与SchoolNewsFeedReply是同一数据
 */
public class SchoolNewsVoteDataVoteReply extends SchoolNewsFeedReply {

    private static final long serialVersionUID = 1L;
}
