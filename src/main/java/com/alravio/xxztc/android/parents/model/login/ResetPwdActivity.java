/*
 * Lets a user set a new password after phone verification: initData reads the phone number and
 * verification code from the launching intent, and initViews wires two password fields whose
 * watchers show a tick or a cross as the user types. On confirm, resetPassword checks that both
 * trimmed entries are non-empty and equal, hashes the new password, and posts it with the phone
 * and code through NetUtils. httpHandler closes the loading dialog, parses the reply, and on code
 * 0 hands the phone and plaintext password back to the caller with result code 100 before
 * finishing; otherwise it toasts the server's description.
 */
package com.alravio.xxztc.android.parents.model.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.LoginResetPwdBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IMD5Utils;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 重置密码
 */
public class ResetPwdActivity extends Activity implements CommonOperationInterface, View.OnClickListener {
    private LinearLayout actionLeftLayout;
    private TextView actionLeftText;
    /**
     * Created in requestData just before the request goes out and dismissed by httpHandler when
     * any response message arrives.
     */
    private ProgressDialog mProgressDialog;
    private ImageView reset_news_right, reset_news_error;
    private ImageView reset_comfirm_right, reset_confirm_error;
    private EditText resetNewPwd;
    private EditText resetConfirmPwd;
    private Button mConfirm;
    /**
     * Filled from the "phone" and "code" intent extras in initData and sent as mobile and vcode;
     * they stay null when the intent lacks those extras.
     */
    private String phone;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_activity);
        initData();
        initViews();
    }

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
        actionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
        actionLeftText = (TextView) findViewById(R.id.action_left_text);
        actionLeftText.setText(R.string.reset_password);
        actionLeftLayout.setOnClickListener(this);
        resetNewPwd = (EditText) findViewById(R.id.reset_news_pwd);
        resetConfirmPwd = (EditText) findViewById(R.id.reset_confirm_pwd);
        reset_news_right = (ImageView) findViewById(R.id.reset_news_right);
        reset_comfirm_right = (ImageView) findViewById(R.id.reset_confirm_right);
        reset_news_error = (ImageView) findViewById(R.id.reset_news_error);
        reset_confirm_error = (ImageView) findViewById(R.id.reset_confirm_error);
        mConfirm = (Button) findViewById(R.id.reset_ok);
        mConfirm.setOnClickListener(this);
        // Each field gets its own watcher; the index argument tells afterTextChanged which field
        // to read and which pair of icons to update.
        resetNewPwd.addTextChangedListener(new resetTextWatcher(0));
        resetConfirmPwd.addTextChangedListener(new resetTextWatcher(1));
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.action_left_layout:
                finish();
                break;
            case R.id.reset_ok:
                resetPassword();
                break;
        }
    }

    /**
     * 重置密码的方法
     */
    private void resetPassword() {
        // Both inputs are trimmed, so "abcd " and "abcd" count as equal and an entry of only
        // spaces counts as empty.
        String newPwd = resetNewPwd.getText().toString().trim();
        String confirmPwd = resetConfirmPwd.getText().toString().trim();

        // Checks run in order: empty new password, empty confirmation, then mismatch. Only the
        // first failure is toasted and nothing is sent; the 4 to 16 length shown by the icons is
        // not checked here.
        if (TextUtils.isEmpty(newPwd)) {
            IToastUtils.toast(getApplicationContext(), "新密码不能为空");
        } else if (TextUtils.isEmpty(confirmPwd)) {
            IToastUtils.toast(getApplicationContext(), "重复密码不能为空");
        } else {
            if (!newPwd.equals(confirmPwd)) {
                IToastUtils.toast(getApplicationContext(), "两次密码不一致，请重新输入！");
            } else {
                // The result of the first md5 call is hashed again, and only this hash is sent to
                // the server.
                String passwd = IMD5Utils.md5(IMD5Utils.md5(newPwd));
                // key and value are parallel arrays: key[i] is sent with value[i].
                String key[] = {"mobile", "vcode", "passwd"};
                String value[] = {phone, code, passwd};
                requestData(ResetPwdActivity.this, key, value);
            }
        }
    }

    /**
     * 获取数据
     */
    @Override
    public void initData() {
        Intent intentData = getIntent();
        if (intentData != null) {
            phone = intentData.getStringExtra("phone");
            code = intentData.getStringExtra("code");
        }
    }

    /**
     * 更新数据界面
     */
    @Override
    public void fulshView() {

    }

    @Override
    public void requestData(Context context, String[] key, String[] value) {
        mProgressDialog = Utils.showLoadingDialog(this);
        String url = "http://api.parentsapp.example/user/reset-passwd";
        boolean isGet = false;
        NetUtils.getData(context, httpHandler, url, key, value, isGet);
    }

    /**
     * Built during activity construction, so it runs on the main thread and can touch views. The
     * dialog is dismissed for every message, but only what == 200 is parsed; any other value just
     * closes the dialog.
     */
    private Handler httpHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            switch (msg.what) {
                case 200:
                    String webContent = NetUtils.getWebContent(msg);
                    LoginResetPwdBean bean = GsonHelper.json2Bean(webContent, LoginResetPwdBean.class);
                    // This local is the server's result code and shadows the verification-code
                    // field; 0 means success.
                    int code = bean.getCode();
                    if (code == 0) {
                        // The launching intent is reused as the result: "name" carries the phone
                        // and "password" the trimmed plaintext new password (not the hash),
                        // returned under result code 100.
                        Intent intent = getIntent();
                        intent.putExtra("name", phone);
                        intent.putExtra("password", resetNewPwd.getText().toString().trim());
                        setResult(100, intent);
                        finish();
                    } else {
                        IToastUtils.toast(ResetPwdActivity.this, bean.getDesc());
                    }
                    break;

            }
        }
    };

    /**
     * 监听重置密码
     */
    class resetTextWatcher implements TextWatcher {
        int index;

        public resetTextWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field itself rather than s. Example: a trimmed length of 3 or 17 shows the
            // cross, 8 shows the tick, and 0 hides both so an empty field shows no mark.
            switch (index) {
                case 0:// 新密码
                    String resetPWD = resetNewPwd.getText().toString().trim();
                    if (resetPWD.length() < 4 || resetPWD.length() > 16) {
                        reset_news_error.setVisibility(View.VISIBLE);
                        reset_news_right.setVisibility(View.INVISIBLE);
                        if (resetPWD.length() == 0) {
                            reset_news_right.setVisibility(View.INVISIBLE);
                            reset_news_error.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        reset_news_error.setVisibility(View.INVISIBLE);
                        reset_news_right.setVisibility(View.VISIBLE);
                    }
                    break;
                // Same length rule for the confirm field; it checks length only, not whether it
                // matches the new password.
                case 1:// 确定密码
                    String resetConfirm = resetConfirmPwd.getText().toString().trim();
                    if (resetConfirm.length() < 4 || resetConfirm.length() > 16) {
                        reset_confirm_error.setVisibility(View.VISIBLE);
                        reset_comfirm_right.setVisibility(View.INVISIBLE);
                        if (resetConfirm.length() == 0) {
                            reset_comfirm_right.setVisibility(View.INVISIBLE);
                            reset_confirm_error.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        reset_confirm_error.setVisibility(View.INVISIBLE);
                        reset_comfirm_right.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }
}
