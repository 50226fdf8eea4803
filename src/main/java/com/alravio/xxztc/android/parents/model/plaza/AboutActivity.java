/*
 * Shows the About screen: a title, the app version taken from VersionUtils, and a fixed contact
 * number. Tapping the phone row calls that number through dialPhone, and tapping the back layout
 * finishes the activity. The data and request methods of CommonOperationInterface are left empty
 * here. Page analytics are reported on resume and pause.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.VersionUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于界面
 */
public class AboutActivity extends Activity implements CommonOperationInterface, View.OnClickListener {
    private LinearLayout mPhoneLayout;
    private TextView mPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        initViews();
    }

    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this); // 友盟
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this); // 友盟
        super.onPause();
    }

    @Override
    public void initViews() {
        // 头
        LinearLayout mActionLeftlaLayout = (LinearLayout) findViewById(R.id.action_left_layout);
        TextView mActionLeftText = (TextView) findViewById(R.id.action_left_text);
        mActionLeftText.setText("关于");

        TextView version = (TextView) findViewById(R.id.about_activity_tv_version);
        String appVersion = VersionUtils.getAppVersion(getApplicationContext());
        // The version text from VersionUtils is shown after "Version" and two spaces.
        version.setText("Version  " + appVersion);
        mPhoneNumber = (TextView) findViewById(R.id.about_activity_tv_phone_number);
        // dialPhone reads the number back from this TextView, so the text set here is exactly what
        // gets dialed.
        mPhoneNumber.setText("010-12345678");
        mPhoneLayout = (LinearLayout) findViewById(R.id.about_activity_phone);
        mPhoneLayout.setOnClickListener(this);

        TextView aboutUs = (TextView) findViewById(R.id.about_activity_tv_about_us);
        aboutUs.setText("联系我们");

        mActionLeftlaLayout.setOnClickListener(this);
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
            case R.id.about_activity_phone:
                dialPhone();
                break;
            case R.id.action_left_layout:
                finish();
                break;
        }
    }

    /**
     * 拨打联系电话
     */
    private void dialPhone() {
        String phone = mPhoneNumber.getText().toString();
        // An empty number skips the call entirely.
        if (!TextUtils.isEmpty(phone)) {
            // ACTION_CALL places the call directly instead of opening the dialer; Android allows
            // this only when the app holds the CALL_PHONE permission, and otherwise startActivity
            // throws a SecurityException.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            // 激活隐式Intent
            startActivity(intent);
        }
    }
}
