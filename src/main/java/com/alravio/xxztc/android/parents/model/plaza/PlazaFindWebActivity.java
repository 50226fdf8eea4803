/*
 * Reuses the detail page but overrides initData, so the Intent is ignored and both the url and the
 * title are fixed.
 */
package com.alravio.xxztc.android.parents.model.plaza;

/**
 * 发现页面：和广场内容详情一样的网页，地址固定
 */
public class PlazaFindWebActivity extends PlazaItemDetailActivity {

	/** 发现页面地址 */
	private static final String FIND_URL = "http://api.parents-app.example/find";

	@Override
	public void initData() {
		mUrl = FIND_URL;
		mTitle = "发现";
	}
}
