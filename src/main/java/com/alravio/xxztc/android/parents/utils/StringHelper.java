/*
 * Checks names and nicknames against regular expressions, and isEmpty treats whitespace-only
 * strings as empty.
 */
package com.alravio.xxztc.android.parents.utils;

/**
 * 字符串校验工具
 */
public class StringHelper {

	/** 姓名：汉字、英文字母、间隔号“·”和空格，不能以空格或间隔号开头结尾 */
	private static final String USER_NAME_REGEX = "^[a-zA-Z\u4e00-\u9fa5]([a-zA-Z\u4e00-\u9fa5· ]*[a-zA-Z\u4e00-\u9fa5])?$";

	/** 昵称：汉字、英文字母、数字和下划线 */
	private static final String NICK_NAME_REGEX = "^[a-zA-Z0-9_\u4e00-\u9fa5]+$";

	/**
	 * 是否为合法的姓名（家长或孩子的真实姓名），例如“小明”“Li Lei”“阿卜杜·热合曼”
	 */
	public static boolean isUserName(String str) {
		// The optional group lets a single letter such as "李" pass, while " Li" or "Li·" fail.
		return str.matches(USER_NAME_REGEX);
	}

	/**
	 * 是否为合法的昵称，例如“小明妈妈”“tom_2015”
	 */
	public static boolean isNickName(String str) {
		// The + rejects an empty string.
		return str.matches(NICK_NAME_REGEX);
	}

	/**
	 * 是否为空：null、空串或只有空白字符
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
