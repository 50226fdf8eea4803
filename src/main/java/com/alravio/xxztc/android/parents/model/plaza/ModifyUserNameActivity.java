/*
 * Lets the user change a display name that the launching activity may pass in as the "name" extra.
 * onCreate runs initData before initViews, so the incoming name is available to prefill the field.
 * Saving validates the trimmed text, shows a loading dialog and posts it through NetUtils.getData.
 * httpHandler dismisses the dialog and, on code 0, returns the field text under "name" with result
 * code 103 and finishes. Cancel and back close the screen without setting a result.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.PlazaUserNameBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.StringHelper;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class ModifyUserNameActivity extends Activity implements
        CommonOperationInterface, OnClickListener {

    private EditText userName;

    private LinearLayout actionLayout;

    private TextView actionLeftText, actionRightText;

    private RelativeLayout actionRightLayout;

    /**
     * Filled from the intent in initData; stays null when there is no intent or no "name" extra.
     */
    private String name;

    /**
     * Created in requestData and dismissed in httpHandler; null until the first save.
     */
    private ProgressDialog showLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_user_name);
        // Must run before initViews, which reads name to prefill the field; swapping the order
        // would always leave the field empty.
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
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
        actionLeftText = (TextView) findViewById(R.id.action_left_text);
        actionLeftText.setText("取消");
        actionRightText = (TextView) findViewById(R.id.action_right_text);
        actionRightText.setText("保存");
        actionLayout = (LinearLayout) findViewById(R.id.action_left_layout);
        actionLayout.setOnClickListener(this);
        actionRightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
        actionRightLayout.setOnClickListener(this);
        userName = (EditText) findViewById(R.id.person_user_name_et);
        // A null, empty or whitespace-only name is not copied in, so the field keeps its layout
        // default.
        if (name != null && !"".equals(name.trim())) {
            userName.setText(name);
        }

    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            name = intent.getStringExtra("name");
        }
    }

    @Override
    public void fulshView() {

    }

    /**
     * 网络请求回调
     */
    private Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The dialog is dismissed before the status is checked, so it closes on success, on
            // server-side failure and on HTTP errors alike.
            if (showLoadingDialog != null) {
                showLoadingDialog.dismiss();
            }

            switch (msg.what) {

                case HttpURLConnection.HTTP_OK:
                    String webContent = NetUtils.getWebContent(msg);
                    PlazaUserNameBean nameBean = GsonHelper.json2Bean(webContent, PlazaUserNameBean.class);
                    int code = nameBean.getCode();
                    if (code == 0) {
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        // This reads the field when the response arrives, not the value that was
                        // sent. Text edited while the request was running is what gets returned.
                        bundle.putString("name", userName.getText().toString().trim());
                        intent.putExtras(bundle);
                        // The result code is 103, not RESULT_OK, so the caller has to check for
                        // that number to pick up the new name.
                        setResult(103, intent);
                        finish();
                        Toast.makeText(ModifyUserNameActivity.this, nameBean.getDesc(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ModifyUserNameActivity.this, nameBean.getDesc(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    // Any non-200 status shows the submit-error toast, and the screen stays open.
                    Toast.makeText(ModifyUserNameActivity.this, R.string.person_submit_error, Toast.LENGTH_SHORT)
                            .show();
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_left_layout:
                // No result is set, so the caller receives Android's default RESULT_CANCELED with
                // no data.
                finish();
                break;
            case R.id.action_right_layout:
				saveUserName();
                break;

            default:
                break;
        }
    }

    private void saveUserName() {
        String NameET = userName.getText().toString().trim();
        // Checks run in order: blank text is rejected first, then text that
        // StringHelper.isUserName refuses. Only then does the StringHelper.isEmpty branch send the
        // request.
        if (TextUtils.isEmpty(NameET)) {
            IToastUtils.toast(getApplicationContext(), "姓名不能为空");
        } else if (!StringHelper.isUserName(NameET)) {
            IToastUtils.toast(getApplicationContext(), "输入有误");
        } else if (!StringHelper.isEmpty(NameET)) {
            String[] key = {"name"};
            String[] value = {NameET};
            requestData(this, key, value);
        } else {
            Toast.makeText(getApplicationContext(), R.string.person_name_limit,
                    Toast.LENGTH_LONG).show();
        }
    }

    public boolean isUserComment(String comment) {
        String telRegex = "^(?!_)(?!.*?_$)[a-zA-Z_\u4e00-\u9fa5·. ]+$";
        return comment.matches(telRegex);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void requestData(Context context, String[] key, String[] value) {
        // Each save creates a new dialog and overwrites the reference, so only the most recent one
        // is dismissed by the handler.
        showLoadingDialog = Utils
                .showLoadingDialog(this);
        String url = "http://api.parents-app.example/user/submit-name";
        // False makes NetUtils post the arrays, and the response is delivered to httpHandler.
        boolean isGet = false;
        NetUtils.getData(context, httpHandler, url, key, value, isGet);
    }
}
