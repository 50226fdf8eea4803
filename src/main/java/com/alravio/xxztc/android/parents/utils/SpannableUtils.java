/*
 * Finds web addresses in a TextView's current text with URL_PATTERN and puts a click span and a
 * colour span over each match. The shared instance holds no per-call state, and the text is
 * replaced only when at least one address was found.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 给 TextView 里的网址加超链接：网址变色，点击用 AutoLinkClickAble 打开详情页
 */
public class SpannableUtils {
	private static SpannableUtils instance;
	// http(s):// 或 www. 开头，到空白或中文字符为止
	private static final Pattern URL_PATTERN = Pattern.compile(
			"((https?://)|(www\\.))[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");

	private SpannableUtils() {
	}

	public static synchronized SpannableUtils getInstance() {
		if (instance == null) {
			instance = new SpannableUtils();
		}
		return instance;
	}

	/**
	 * 在 TextView 已设置好的文字上加链接（保留原有的其他样式）；没有网址时不做改动
	 */
	public void setSpan(Context context, TextView textView) {
		CharSequence text = textView.getText();
		if (text == null || text.length() == 0) {
			return;
		}
		Matcher matcher = URL_PATTERN.matcher(text);
		SpannableString spannable = null;
		int linkColor = context.getResources().getColor(R.color.spannable_link_text);
		while (matcher.find()) {
			// Created on the first match, so text without addresses keeps its original object.
			if (spannable == null) {
				spannable = new SpannableString(text);
			}
			int start = matcher.start();
			int end = matcher.end();
			String url = matcher.group();
			if (url.startsWith("www.")) {
				url = "http://" + url;
			}
			spannable.setSpan(new AutoLinkClickAble(url), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new ForegroundColorSpan(linkColor), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (spannable != null) {
			textView.setText(spannable);
			// Clickable spans receive taps only once LinkMovementMethod is set.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
