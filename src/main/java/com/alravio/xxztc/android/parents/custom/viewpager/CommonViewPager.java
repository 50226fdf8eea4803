/*
 * A plain ViewPager subclass that only passes its constructor arguments to ViewPager.
 */
package com.alravio.xxztc.android.parents.custom.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 班级通讯、校园小喇叭主页共用的ViewPager(布局common_news_main)，可左右滑动翻页。
 */
public class CommonViewPager extends ViewPager {

	public CommonViewPager(Context context) {
		super(context);
	}

	public CommonViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
