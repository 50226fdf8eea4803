/*
 * Lets the user edit a personal signature and hands the outcome back to the launching activity
 * under the "sign" extra, always with RESULT_OK. The submit action checks the trimmed text, stores
 * it in mSubmittedSign and posts it through NetUtils.getData, whose response arrives in
 * httpHandler. On code 0 the handler returns that stored value and closes the screen; any other
 * code only shows the server's description. The left action returns the field's current text
 * without contacting the server, and back returns an empty string.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.PlazaSignaTureBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改个性签名
 */
public class ModifySignaTureActitvity extends Activity implements
        CommonOperationInterface, OnClickListener {
    private TextView mActionLeftText, mActionRightText;

    private LinearLayout mActionLeftlayout;

    private RelativeLayout mActionRightLayout;

    private EditText mSignContent;

    /**
     * Set only in submitSign, just before the request goes out; null until the first submission.
     */
    private String mSubmittedSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_sign_actitvity);
        initViews();

    }

    @Override
    protected void onResume() {
        // Page start here and page end in onPause bracket each visible period for the analytics
        // agent.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void initViews() {
        mActionLeftlayout = (LinearLayout) findViewById(R.id.action_left_layout);
        mActionRightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
        mActionLeftText = (TextView) findViewById(R.id.action_left_text);
        mActionRightText = (TextView) findViewById(R.id.action_right_text);
        mActionLeftText.setText(R.string.person_sign);
        mActionRightText.setText(R.string.school_news_details_questionnaire_main_submit);
        mActionLeftlayout.setOnClickListener(this);
        mActionRightLayout.setOnClickListener(this);
        // Nothing is prefilled into the field, so it starts with whatever the layout defines.
        mSignContent = (EditText) findViewById(R.id.person_sign_cotent);
    }

    @Override
    public void initData() {

    }

    @Override
    public void fulshView() {

    }

    /**
     * msg.what carries the HTTP status from NetUtils. Any status other than 200 falls to the
     * generic load-error toast and leaves the screen open.
     */
    Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HttpURLConnection.HTTP_OK:
                    String webContent = NetUtils.getWebContent(msg);
                    PlazaSignaTureBean signaTureBean = GsonHelper.json2Bean(webContent, PlazaSignaTureBean.class);
                    int code = signaTureBean.getCode();
                    // Only code 0 sets a result and finishes; any other code keeps the activity
                    // open so the user can edit and resubmit.
                    if (code == 0) {
                        // The launching intent is reused as the result intent, so its existing
                        // extras travel back along with "sign".
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        // The value that was submitted is returned, not the field's current text.
                        bundle.putString("sign", mSubmittedSign);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        Toast.makeText(ModifySignaTureActitvity.this, signaTureBean.getDesc(), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(ModifySignaTureActitvity.this, signaTureBean.getDesc(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    Toast.makeText(ModifySignaTureActitvity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    @Override
    public void requestData(Context context, String[] key, String[] value) {

        String url = "http://api.parents-app.example/user/submit-signature";
        // False sends the key/value arrays as a POST.
        boolean isGet = false;
        NetUtils.getData(context, httpHandler, url, key, value, isGet);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_left_layout:
                // Returns the current trimmed text even if it is empty or was never accepted by
                // the server.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putString("sign", mSignContent.getText().toString().trim());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.action_right_layout:
                submitSign();
                break;
        }
    }

    private void submitSign() {
        String sign = mSignContent.getText().toString().trim();
        // The text is trimmed first, so input of only spaces is rejected here with a toast and no
        // request is sent.
        if (TextUtils.isEmpty(sign)) {
            Toast.makeText(this, "签名不能为空", Toast.LENGTH_SHORT).show();
        } else {
            String[] key = {"signature"};
            String[] value = {sign};
            // Recorded before the request so the success handler can return exactly what was sent.
            mSubmittedSign = sign;
            requestData(this, key, value);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // Back always reports an empty signature rather than the field's text.
        bundle.putString("sign", "");
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();

        super.onBackPressed();
    }
}
