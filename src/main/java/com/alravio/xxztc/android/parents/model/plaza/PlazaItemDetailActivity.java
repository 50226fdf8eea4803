/*
 * Web detail page for plaza content. onCreate calls initData before initViews, because initData
 * fills the protected mUrl and mTitle from the Intent and initViews reads them to set the title
 * and load the page. Subclasses may override initData to set these fields directly. The remaining
 * CommonOperationInterface methods are empty.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.PlazaAdvertBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaCommBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.umeng.analytics.MobclickAgent;

/**
 * 广场内容详情：订阅项、横幅公告、推送消息和文中链接的网页
 * 
 * "type" 为 "banner" 时 "info" 是 PlazaAdvertBean，为 "comm" 时 "info" 是 PlazaCommBean，
 * 其他情况 "type" 本身就是网页地址
 */
public class PlazaItemDetailActivity extends Activity implements CommonOperationInterface, View.OnClickListener {

	private LinearLayout mActionLeftLayout;
	private TextView mActionLeftText;
	/** 显示详情的网页 */
	private WebView mWebView;
	/** 网页地址 */
	protected String mUrl;
	/** 标题 */
	protected String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before any content is set, which requestWindowFeature requires, so it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plaza_item_detail_activity);
		initData();
		initViews();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		// Without an Intent both fields stay null, giving the default title and no page.
		if (intent != null) {
			// Null when the extra is absent; that case falls to the last branch and sets mUrl to
			// null.
			String type = intent.getStringExtra("type");
			if ("banner".equals(type)) {
				// 横幅公告，没有公告数据时只有类型
				PlazaAdvertBean advert = (PlazaAdvertBean) intent.getSerializableExtra("info");
				if (advert != null) {
					mUrl = advert.getUrl();
					mTitle = advert.getTitle();
				}
			} else if ("comm".equals(type)) {
				// 我的广场中的订阅项
				PlazaCommBean comm = (PlazaCommBean) intent.getSerializableExtra("info");
				if (comm != null) {
					mUrl = comm.getUrl();
					mTitle = comm.getTitle();
				}
			} else {
				// 推送消息或文中链接，类型就是网页地址
				mUrl = type;
			}
		}
	}

	@Override
	public void initViews() {
		// 头部
		mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		mActionLeftLayout.setOnClickListener(this);
		mActionLeftText = (TextView) findViewById(R.id.action_left_text);
		if (!TextUtils.isEmpty(mTitle)) {
			mActionLeftText.setText(mTitle);
		} else {
			mActionLeftText.setText("详情");
		}

		// 网页
		mWebView = (WebView) findViewById(R.id.plaza_item_detail_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面里的链接继续在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		// An empty or null url skips loading, leaving a blank page under the title.
		if (!TextUtils.isEmpty(mUrl)) {
			mWebView.loadUrl(mUrl);
		}
	}

	@Override
	public void fulshView() {

	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			// The back area only closes the page; it does not step back through the WebView's
			// history.
			finish();
			break;
		default:
			break;
		}
	}
}
