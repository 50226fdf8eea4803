/*
 * A lazily created, process-wide singleton with no state or behaviour beyond getInstance(). That
 * method is synchronized, so concurrent first calls still share one object.
 */
package com.alravio.xxztc.android.parents.utils;

/**
 * 汉字转拼音的解析器（单例）
 * 
 * 联系人界面只取得了实例；拼音的转换由HanziToPinyin和FirstLetterUtil完成。
 */
public class CharacterParser {

	private static CharacterParser sInstance;

	private CharacterParser() {
	}

	public static synchronized CharacterParser getInstance() {
		if (sInstance == null) {
			sInstance = new CharacterParser();
		}
		return sInstance;
	}
}
