/*
 * Shows a login form, or, when a logon bean is cached from an earlier success, swaps to a splash
 * layout and logs in again with the cached name and password. userLogin checks the input, hashes
 * the password, builds parallel key and value arrays of device parameters and posts them through
 * requestData, and the reply arrives on httpHandler. A zero code schedules delayHandler one second
 * later, which starts PushService and its polling before loginSuccess caches the bean and
 * credentials and opens MainActivity. Every failure path rebuilds the form through loginFailure.
 */
package com.alravio.xxztc.android.parents.model.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.bean.LogonBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.service.PushService;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.ActivityManagerUtils;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IMD5Utils;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.KeyboardListenRelativeLayout;
import com.alravio.xxztc.android.parents.utils.LoginParams;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.ProtectServiceUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 登陆页面
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements CommonOperationInterface, View.OnClickListener {
    /**
     * A disk cache read and written under the keys logonbean, username, password and loadingImage.
     * It is assigned only in initData, so initData must run before autoLogin or any cache read.
     */
    private ACache mCache;
    /**
     * The parsed reply of the last sign-in request, written by httpHandler and read one second
     * later by delayHandler when it calls loginSuccess.
     */
    private LogonBean bean;
    /**
     * Credentials of the current attempt. onClick and onActivityResult set them, or onCreate sets
     * them from the cache, and initViews uses them to refill the form after a rebuild.
     */
    private String username, password;
    private CommonApplication mApplication;
    /**
     * Created only for manual attempts, so an automatic login shows the splash without a dialog;
     * dismissLoadingDialog tolerates it being null.
     */
    private ProgressDialog mLoadingDialog;
    private ImageView mActionLeftImage, loadingImage;
    private TextView mRegister, mTextForgetPassword;
    private LinearLayout mActionLeftLayout;
    private EditText mEditUsername, mEditPassword;
    private Button mButtonLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // These calls come first because autoLogin reads mCache, which initData creates.
        initViews();
        initData();
        if (autoLogin()) {
            // Replacing the layout drops the form views; they come back only if loginFailure runs.
            setContentView(R.layout.login_splash);
            loadingImage = (ImageView) findViewById(R.id.loading_image);

            String fileName = mCache.getAsString("loadingImage");

            File file = null;

            if (!TextUtils.isEmpty(fileName)) {
                file = new File(fileName);
            }

            // The && short-circuits, so file.exists() is reached only when fileName is non-empty,
            // which is the case in which file was created.
            if (!TextUtils.isEmpty(fileName) && file.exists()) {
                System.out.println("fileName = " + fileName);
                ImageLoader.getInstance().displayImage("file://" + fileName, loadingImage);
            } else {
                System.out.println("11fileName = " + fileName);
                loadingImage.setBackgroundResource(R.drawable.login_viewpage);
            }

            // These are the values loginSuccess stored on an earlier run. If either is missing,
            // userLogin in auto mode restores the form and shows a toast.
            username = mCache.getAsString("username");
            password = mCache.getAsString("password");
            userLogin(username, password, true);
        }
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
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.action_left_layout:
            // The back arrow image is hidden in initViews, but its layout still receives clicks
            // and closes the screen.
            finish();
            break;
        case R.id.login_btn:// 登陆
            username = mEditUsername.getText().toString().trim();
            password = mEditPassword.getText().toString().trim();
            userLogin(username, password, false);
            break;
        case R.id.login_forget_tv:// 忘记密码
            Intent intent_forget = new Intent(getApplicationContext(),
                    LoginForgetPwdActivity.class);
            // Request code 10 is matched in onActivityResult with result code 100.
            startActivityForResult(intent_forget, 10);
            break;
        case R.id.login_register:// 注册
            Intent intent_register = new Intent(this, RegisterActivity.class);
            // Request code 11 is matched in onActivityResult with result code 101.
            startActivityForResult(intent_register, 11);
            break;
        default:
            break;
        }
    }

    /***
     * 判断用户是否曾经登陆成功过,如果登陆成功过,则自动走登陆流程
     * 
     * @return
     */
    private boolean autoLogin() {
        // Only the presence of the cached bean decides auto login; its contents are not inspected
        // here.
        LogonBean bean = (LogonBean) mCache.getAsObject("logonbean");
        if (bean != null) {
            return true;
        }
        return false;
    }

    /**
     * 消除登陆等待网路请求框
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 用户登陆操作
     * 
     * @param username 用户id
     * @param password 用户密码
     * @param auto 是否自动
     */
    private void userLogin(String username, String password, boolean auto) {
        // In auto mode the form is rebuilt before the toast, so the message appears over the login
        // page and not over the splash.
        if (username == null || username.equals("")) {
            if (auto) {
                loginFailure();
            }
            Toast.makeText(getApplicationContext(), R.string.login_user_not_empty, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (password == null || password.equals("")) {
            if (auto) {
                loginFailure();
            }
            Toast.makeText(getApplicationContext(), R.string.login_password_not_empty,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The password is hashed twice, as md5(md5(password)), and the request carries only this
        // hash.
        String strMd5Pwd = IMD5Utils.md5(IMD5Utils.md5(password));
        // key and value are parallel arrays: key[i] names the parameter whose value is value[i].
        // Both must keep the same ten entries in the same order.
        String key[] = { "user_name", "password", "imei", "imsi", "aid", "model", "sysver",
                "channel", "width", "height" };
        String value[] = { username, strMd5Pwd, LoginParams.getIMEI(this),
                LoginParams.getIMSI(this), LoginParams.getAID(this), LoginParams.getModel(),
                LoginParams.getSysver(), LoginParams.getChannel(), Utils.getScreenWidth(this) + "",
                Utils.getScreenHeight(this) + "" };

        // When offline, no request is sent. loginFailure rebuilds the form, and initViews refills
        // it from username and password, so the trimmed entries survive.
        if (!NetUtils.isNetConnected(this)) {
            IToastUtils.toast(this, "网络错误，请稍后重试！");
            loginFailure();
        } else {
            if (!auto) {
                mLoadingDialog = Utils.showLoadingDialog(this);
            }
            // The reply reaches httpHandler, not this method.
            requestData(this, key, value);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The forgotten-password screen returns name and password extras; they are shown in the
        // form and used at once for a manual login.
        if (requestCode == 10 && resultCode == 100) {
            if (data != null) {
                username = data.getStringExtra("name");
                password = data.getStringExtra("password");
                mEditUsername.setText(username);
                mEditPassword.setText(password);
                userLogin(username, password, false);
            }

        } else if (requestCode == 11 && resultCode == 101) {
            // A registration result of 101 closes the login screen as well.
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressLint("NewApi")
    public void initViews() {
        // This can run more than once, from onCreate and from loginFailure, so each call looks up
        // the views in the current layout and attaches the listeners again.
        mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
        mActionLeftLayout.setOnClickListener(this);
        mActionLeftImage = (ImageView) findViewById(R.id.action_left_image);
        mActionLeftImage.setVisibility(View.INVISIBLE);
        mButtonLogin = (Button) findViewById(R.id.login_btn);
        mEditUsername = (EditText) findViewById(R.id.login_ID_et);
        mEditPassword = (EditText) findViewById(R.id.login_password_et);
        final ScrollView scroll = (ScrollView) findViewById(R.id.login_scroll);

        KeyboardListenRelativeLayout layout = (KeyboardListenRelativeLayout) findViewById(R.id.scroll_layout);
        layout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:// 软键盘状态变化后,滚动到底部并保持输入框焦点
                    // Focus is read before scrolling because fullScroll gives focus to the
                    // bottommost visible view, which is why the focused field requests it back
                    // afterward.
                    boolean nameHasFocus = mEditUsername.hasFocus();
                    boolean passHasFocus = mEditPassword.hasFocus();
                    if (nameHasFocus) {
                        scroll.fullScroll(ScrollView.FOCUS_DOWN);
                        mEditUsername.requestFocus();
                    } else if (passHasFocus) {
                        mEditPassword.requestFocus();
                        scroll.fullScroll(ScrollView.FOCUS_DOWN);
                        if (passHasFocus) {
                            mEditPassword.requestFocus();
                        }
                    }

                    break;
                default:
                    break;
                }
            }
        });
        mTextForgetPassword = (TextView) findViewById(R.id.login_forget_tv);
        mButtonLogin.setOnClickListener(this);
        mTextForgetPassword.setOnClickListener(this);
        mRegister = (TextView) findViewById(R.id.login_register);
        mRegister.setOnClickListener(this);
        // After a rebuild, these lines put back the credentials of the failed attempt.
        if (!TextUtils.isEmpty(username)) {
            mEditUsername.setText(username);
        }
        if (!TextUtils.isEmpty(password)) {
            mEditPassword.setText(password);
        }
    }

    @Override
    public void initData() {
        mCache = ACache.get(this);
        mApplication = (CommonApplication) getApplication();
    }

    private void loginSuccess(LogonBean bean) {
        // The application keeps the bean for other screens. The launching intent is reused, so its
        // extras travel to MainActivity along with logout set to false.
        mApplication.setLogonBean(bean);
        Intent intent = getIntent();
        intent.setClass(this, MainActivity.class);
        intent.putExtra("logout", false);
        startActivity(intent);
        // After these writes, the next onCreate finds logonbean and takes the auto-login path.
        mCache.put("logonbean", bean);
        mCache.put("username", username);
        mCache.put("password", password);
        if (intent != null) {
            // Returns result 101 with the same intent to any caller that started this screen for a
            // result, then closes it.
            setResult(101, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a pending what-1 message so delayHandler cannot start the service or
        // MainActivity after this screen is destroyed.
        delayHandler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * 登陆失败,恢复登陆页面
     */
    private void loginFailure() {
        // The form must be inflated again because the splash layout may have replaced it;
        // initViews then binds the new views and refills the fields.
        setContentView(R.layout.login_activity);
        initViews();
        initData();
    }

    @Override
    public void fulshView() {

    }

    /**
     * A what value of 200 carries the reply body. Any other what is treated as a network error,
     * which dismisses the dialog, shows login_error and restores the form.
     */
    private Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 200:
                String webContent = NetUtils.getWebContent(msg);
                bean = GsonHelper.json2Bean(webContent, LogonBean.class);
                int code = bean.getCode();

                // A non-zero code is a rejection from the server; its desc text is shown to the
                // user.
                if (code != 0) {
                    dismissLoadingDialog();
                    IToastUtils.toast(LoginActivity.this, bean.getDesc());
                    loginFailure();
                } else {
                    if (bean != null) {
                        // The one-second delay is cancelled by removeMessages(1) in onDestroy and
                        // onBackPressed, which is why the message uses what 1.
                        Message message = delayHandler.obtainMessage();
                        message.what = 1;
                        delayHandler.sendMessageDelayed(message, 1000);
                    }
                }
                break;

            default:
                dismissLoadingDialog();
                IToastUtils.toast(LoginActivity.this, R.string.login_error);
                loginFailure();
                break;
            }
        }
    };
    /**
     * Runs after the delay: it closes the dialog, starts PushService, stores the service intent in
     * the application and registers polling for PushService.ACTION with an interval argument of
     * 60, then completes the login.
     */
    Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoadingDialog();
            ActivityManagerUtils.isServiceRunning(LoginActivity.this,
                    "com.alravio.xxztc.android.parents.service.PushService");
            // 开启推送服务,并开启轮询
            Intent intent = new Intent(LoginActivity.this, PushService.class);
            startService(intent);
            mApplication.setServiceIntent(intent);
            ProtectServiceUtils.startPollingService(LoginActivity.this, 60, PushService.class,
                    PushService.ACTION);
            loginSuccess(bean);
        }
    };

    @Override
    public void requestData(Context context, String[] key, String[] value) {
        // isGet set to false makes NetUtils send the parameters as a non-GET request, and the
        // reply goes to httpHandler.
        String url = "http://api.service.example/user/signin";
        boolean isGet = false;
        NetUtils.getData(context, httpHandler, url, key, value, isGet);
    }

    @Override
    public void onBackPressed() {
        // Returns 101 with the launching intent and cancels any pending delayed login, so
        // MainActivity is not opened after the user has left.
        Intent finishIntent = getIntent();
        setResult(101, finishIntent);
        finish();
        delayHandler.removeMessages(1);
        super.onBackPressed();
    }
}
