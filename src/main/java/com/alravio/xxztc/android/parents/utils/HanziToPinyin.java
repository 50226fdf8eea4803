/*
 * Turns Chinese characters into lowercase toneless pinyin through pinyin4j and splits strings into
 * typed tokens. getInstance lazily creates one shared converter, and the constructor fixes its
 * output format. get walks the input once and calls toPinyin for each character. Each character
 * with a reading becomes its own token, while neighbouring ASCII characters, or neighbouring
 * characters without a reading, gather in a buffer that addToken flushes as one token.
 */
package com.alravio.xxztc.android.parents.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * 汉字转拼音（拼音表由pinyin4j提供）
 * 
 * 把一个字符串切成若干Token：连续的ASCII字符为一个LATIN，每个汉字为一个PINYIN，
 * 连续的其他字符为一个UNKNOWN。多音字取第一个读音。
 */
public class HanziToPinyin {

	/**
	 * Created on the first getInstance call; the class lock makes concurrent first calls still
	 * produce a single instance.
	 */
	private static HanziToPinyin sInstance;

	private final HanyuPinyinOutputFormat mFormat;

	public static class Token {
		/** 英文、数字等ASCII字符 */
		public static final int LATIN = 1;
		/** 汉字，target为拼音 */
		public static final int PINYIN = 2;
		/** 其他字符 */
		public static final int UNKNOWN = 3;

		/** LATIN、PINYIN或UNKNOWN */
		public int type;
		/** 原文 */
		public String source;
		/** 汉字的拼音（小写、不带声调，ü写作v）；其他类型与source相同 */
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private HanziToPinyin() {
		mFormat = new HanyuPinyinOutputFormat();
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	/**
	 * 把input切成Token，例如“张a1三”为 PINYIN(张,zhang) LATIN(a1,a1) PINYIN(三,san)
	 */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder buffer = new StringBuilder();
		// The starting type does not matter while the buffer is empty, because addToken ignores an
		// empty buffer.
		int bufferType = Token.LATIN;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String pinyin = toPinyin(c);
			int type;
			if (c < 128) {
				type = Token.LATIN;
			} else if (pinyin != null) {
				type = Token.PINYIN;
			} else {
				type = Token.UNKNOWN;
			}
			if (type == Token.PINYIN) {
				// Flushes any pending run first so tokens keep input order, e.g. "ab张" gives
				// LATIN(ab) then PINYIN(张).
				addToken(tokens, buffer, bufferType);
				tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
			} else {
				// A change of type ends the current run: "a" followed by a non-ASCII character
				// without a reading flushes "a" as LATIN and starts an UNKNOWN run.
				if (type != bufferType) {
					addToken(tokens, buffer, bufferType);
				}
				bufferType = type;
				buffer.append(c);
			}
		}
		addToken(tokens, buffer, bufferType);
		return tokens;
	}

	/**
	 * 单个汉字的拼音，不是汉字时为null
	 */
	String toPinyin(char c) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			if (pinyins != null && pinyins.length > 0) {
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}

	private void addToken(ArrayList<Token> tokens, StringBuilder buffer, int type) {
		if (buffer.length() == 0) {
			return;
		}
		String str = buffer.toString();
		tokens.add(new Token(type, str, str));
		buffer.setLength(0);
	}
}
