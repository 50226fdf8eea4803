/*
 * Static terms of service screen. onCreate inflates the layout, and initViews sets the bar title
 * and wires the back area to finish. The CommonOperationInterface data methods are empty, and
 * analytics page tracking brackets each visible period.
 */
package com.alravio.xxztc.android.parents.model.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册服务条款
 */
public class LoginDetailActivity extends Activity implements CommonOperationInterface, View.OnClickListener {

	private LinearLayout mActionLeftLayout;
	private TextView mActionLeftText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_detail_activity);
		initViews();
	}

	@Override
	protected void onResume() {
		// The page start is logged before super.onResume, and onPause logs the end before
		// super.onPause. Each start therefore pairs with an end under the same simple class name.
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
		// 标题栏,左侧返回
		mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		mActionLeftText = (TextView) findViewById(R.id.action_left_text);
		mActionLeftText.setText("服务条款");
		mActionLeftLayout.setOnClickListener(this);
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
