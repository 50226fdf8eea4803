/*
 * Builds a search key from a string by taking the first pinyin letter of each character from
 * HanziToPinyin and keeping characters that have no reading unchanged.
 */
package com.alravio.xxztc.android.parents.utils;

/**
 * 取汉字拼音首字母，用于联系人按首字母搜索
 */
public class FirstLetterUtil {

	/**
	 * 每个汉字取拼音首字母（小写），其他字符原样保留
	 * 
	 * @param str 例如“张三丰”
	 * @return 例如“zsf”
	 */
	public static String getFirstLetter(String str) {
		HanziToPinyin hanziToPinyin = HanziToPinyin.getInstance();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Characters below 128 skip the lookup and are copied as they are, so "张3" gives "z3".
			String pinyin = c < 128 ? null : hanziToPinyin.toPinyin(c);
			if (pinyin != null && pinyin.length() > 0) {
				sb.append(pinyin.charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
