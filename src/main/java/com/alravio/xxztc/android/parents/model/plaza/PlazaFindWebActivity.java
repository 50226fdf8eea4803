package com.alravio.xxztc.android.parents.model.plaza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.umeng.analytics.MobclickAgent;

/**
 * 发现页面（网页）
 */
public class PlazaFindWebActivity extends Activity implements CommonOperationInterface, View.OnClickListener {

	/** 发现页面地址 */
	private static final String FIND_URL = "http://api.parents-app.example/find";

	private LinearLayout mActionLeftLayout;
	private TextView mActionLeftText;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plaza_item_detail_activity);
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
	public void initViews() {
		// 头部
		mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		mActionLeftLayout.setOnClickListener(this);
		mActionLeftText = (TextView) findViewById(R.id.action_left_text);
		mActionLeftText.setText("发现");

		// 网页
		mWebView = (WebView) findViewById(R.id.plaza_item_detail_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面里的链接继续在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(FIND_URL);
	}

	@Override
	public void initData() {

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
			finish();
			break;
		default:
			break;
		}
	}
}
