/*
 * Runs a password-recovery screen that asks a server for a verification code for an 11-digit phone
 * number, either by SMS or by voice call, and then lets the user go on to the reset screen. Both
 * requests hit the same endpoint and differ only in the "method" value; each reply arrives on its
 * own Handler, which parses a CommSmsCodeBean, decrypts its data with AESUtils and keeps the
 * result in aesDecrypt. Submit compares the typed code with aesDecrypt and requires the phone
 * field to equal phoneCode. When ResetPwdActivity returns result 100, its name and password are
 * handed back to this activity's caller.
 */
package com.alravio.xxztc.android.parents.model.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.CommSmsCodeBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.AESUtils;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class LoginForgetPwdActivity extends Activity implements CommonOperationInterface, View.OnClickListener {

	/**
	 * Request code for starting ResetPwdActivity, checked again in onActivityResult.
	 */
	private static final int REQUEST_FORGET_CODE = 1;
	private LinearLayout mActionLeftLayout;
	private TextView mActionText;
	private EditText mLoginForgetPhone;
	/**
	 * Set from the phone field on each send-code or voice-code click, before validation, so it can
	 * hold a rejected number; submit requires the typed phone to equal it.
	 */
	private String phoneCode;
	private String code;
	private EditText mLoginForgetCode;
	private Button mLoginForgetSendCode;
	private Button mLoginForgetSubmitButton;
	private TextView mLoginForgetTime;
	private TimeCount count;
	private TextView mLoginForgetText;
	/**
	 * Sent as the "type" parameter; stays 1 for every request made here.
	 */
	private int type = 1;
	/**
	 * "method" values: 0 for SMS sends, 1 (methodPhone) for voice-call requests.
	 */
	private int methodSms = 0;
	private int methodPhone = 1;
	private ProgressDialog mProgressDialog;
	/**
	 * Expected code from the last successful reply; null before any reply and after a failed
	 * decrypt, and since code.equals(null) is false, submit fails until a request succeeds.
	 */
	private String aesDecrypt;
	private RelativeLayout mLoginForgetLayout;
	private LinearLayout mPhoneLayout;
	private TextView mPhoneText;
	private LinearLayout mLoginLayout;
	private TextView mRegisterText;
	/**
	 * Last parsed reply, shared by both handlers; showPhoneDialog reads its desc.
	 */
	private CommSmsCodeBean bean;
	private LinearLayout mLayout;
	/**
	 * Separate from mProgressDialog so each handler dismisses only the dialog its own request
	 * opened.
	 */
	private ProgressDialog showLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_forget_pwd_activity);
		initViews();
		// Counts 60 seconds, ticking each second; started only after a successful SMS reply, and
		// cancelled in onDestroy so its callbacks stop touching this activity's views.
		count = new TimeCount(60000, 1000);// 构造CountDownTimer对象

		
	}
	
	@Override
	protected void onResume() {
		// Page start and resume here pair with page end and pause in onPause for Umeng timing.
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		count.cancel();
		super.onDestroy();
	}

	@Override
	public void initViews() {
		mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		mActionText = (TextView) findViewById(R.id.action_left_text);
		mActionText.setText(R.string.login_forget_pwd);
		mActionLeftLayout.setOnClickListener(this);
		mLoginForgetLayout = (RelativeLayout) findViewById(R.id.login_forget_layout);
		mLoginForgetPhone = (EditText) findViewById(R.id.login_forget_phone_num);
		mLoginForgetCode = (EditText) findViewById(R.id.login_forget_phone_code);
		mLoginForgetSendCode = (Button) findViewById(R.id.login_forget_phone_send_code);
		mLoginForgetText = (TextView) findViewById(R.id.login_forget_tv);
		mLoginForgetSubmitButton = (Button) findViewById(R.id.login_forget_submit);
		mLoginForgetTime = (TextView) findViewById(R.id.login_forget_time);
		mPhoneLayout = (LinearLayout) findViewById(R.id.phone_activity_layout);
		mPhoneLayout.setOnClickListener(this);
		mPhoneText = (TextView) findViewById(R.id.phone_text);
		
		// Paint.setFlags replaces the paint's existing flags instead of adding to them.
		mPhoneText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		// dialPhone reads this label, so the displayed text is exactly what gets dialed.
		mPhoneText.setText("010-12345678");
		mPhoneText.setTextColor(Color.parseColor("#42BCE8"));
		mPhoneText.setTextSize(17);
		mRegisterText = (TextView) findViewById(R.id.register_phone_text);
		mRegisterText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		mRegisterText.setText("接听语音验证码");
		mRegisterText.setTextColor(Color.parseColor("#42BCE8"));
		mRegisterText.setTextSize(17);
		mLayout = (LinearLayout) findViewById(R.id.phone_layout);
		mLayout.setOnClickListener(this);
		// Gets no listener; httpHandler only makes it visible after a successful SMS send.
		mLoginLayout = (LinearLayout) findViewById(R.id.Login_phone_layout);
		mLoginForgetSendCode.setOnClickListener(this);
		mLoginForgetSubmitButton.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void fulshView() {

	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
		// Stored so httpHandler can dismiss it when the reply arrives.
		mProgressDialog = Utils.showLoadingDialog(this);
		String url = "http://api.sms-service.example/comm/sms-vcode";
		NetUtils.getData(context, httpHandler, url, key, value, true);
	}

	@Override
	public void onClick(View v) {
		// Parallel arrays: the i-th key is sent with the i-th value.
		String[] key, value;
		switch (v.getId()) {
		case R.id.action_left_layout:
			finish();
			break;
		case R.id.login_forget_phone_send_code:
			phoneCode = mLoginForgetPhone.getText().toString().trim();
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(this);
				return;
			}
			if (TextUtils.isEmpty(phoneCode)) {
				IToastUtils.toast(getApplicationContext(), "手机号不能为空");
				return;
			}
			// Only the length is checked here, so any 11 characters pass, e.g. "12345678901".
			if (phoneCode.length() != 11) {
				IToastUtils.toast(getApplicationContext(), "手机格式错误，请重新输入");
				return;
			}
			key = new String[] { "phone", "type", "method" };
			// For phone 13800000000 this sends "13800000000", "1", "0".
			value = new String[] { phoneCode, type + "", methodSms + "" };
			requestData(this, key, value);
			break;
		// Voice-code request: network is checked before reading the phone, and empty or wrong
		// length share one message.
		case R.id.phone_activity_layout:
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(this);
				return;
			}
			phoneCode = mLoginForgetPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phoneCode) || phoneCode.length() != 11) {
				IToastUtils.toast(getApplicationContext(), "手机格式错误，请重新输入");
				return;
			}
			String[] key_phone = new String[]{"phone","type","method"};
			String[] value_phone = new String[]{phoneCode,type+"",methodPhone+""};
			requestPhoneData(this, key_phone, value_phone);
			break;
		case R.id.phone_layout:
			dialPhone();
			break;
		case R.id.login_forget_submit:
			// Proceeds only if the phone is non-empty, the code is non-empty, the phone equals the
			// requested one, and the code matches the decrypted one, in that order.
			code = mLoginForgetCode.getText().toString().trim();
			String inputPhone = mLoginForgetPhone.getText().toString().trim();

            if(TextUtils.isEmpty(inputPhone)){
                IToastUtils.toast(getApplicationContext(),"手机号不能为空");
                return;
            }

			if (TextUtils.isEmpty(code)) {
				IToastUtils.toast(getApplicationContext(), "验证码不能为空");
				return;
			}

			// Rejects a number edited after the code was requested, so a code is used only with
			// the phone it was sent for.
			if(!inputPhone.equals(phoneCode)){
				IToastUtils.toast(getApplicationContext(),"请输入上一次验证码的手机号！！");
				return;
			}

			// Exact, case-sensitive match; on success both phone and code go on to
			// ResetPwdActivity.
			if (code.equals(aesDecrypt)) {
				Intent intent = new Intent(this,ResetPwdActivity.class);
				intent.putExtra("phone", phoneCode);
				intent.putExtra("code", code);
				startActivityForResult(intent, REQUEST_FORGET_CODE);

			} else {
				IToastUtils.toast(getApplicationContext(), "验证码不正确");
                return;
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Called only from httpPhoneHandler after a successful decrypt, so bean is already set when
	 * desc is read.
	 */
	private void showPhoneDialog(){
		CustomDialog.Builder builder_updater = new CustomDialog.Builder(this);
		builder_updater.setTitle("提示");
		builder_updater.setMessage(
				bean.getDesc());
		builder_updater.setBackButton("确定",new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder_updater.create().show();
	}
	
	private Handler httpPhoneHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Dismissed before checking msg.what, so the spinner closes on every outcome; replies
			// other than 200 end here with no message.
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case 200:
				String webContent = NetUtils.getWebContent(msg);
				// The emptiness check below decides whether the bean is used; an empty reply is
				// dropped silently.
				bean = GsonHelper.json2Bean(webContent, CommSmsCodeBean.class);
				if(!TextUtils.isEmpty(webContent)){
					int code = bean.getCode();
					// Code 0 means the server accepted the request; any other code shows the
					// server's desc.
					if (code == 0) {
						String key_code = "REPLACE_AES_KEY!";
						String data = bean.getData();
						try {
							// The decrypted value becomes the code that submit expects; on failure
							// it is cleared so an earlier code can't be reused.
							aesDecrypt = AESUtils.aesDecrypt(data, key_code);
						} catch (Exception e) {
							e.printStackTrace();
							aesDecrypt = null;
							IToastUtils.toast(getApplicationContext(), "验证码获取失败，请重试");
							return;
						}
						showPhoneDialog();
					} else {
						IToastUtils.toast(LoginForgetPwdActivity.this,bean.getDesc());
					}
				}
				break;
			}
		};
	};

	/**
	 * 发送验证码
	 */
	private Handler httpHandler = new Handler() {
		// Holds the encrypted payload of the last successful reply.
		private String data;

		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			switch (msg.what) {
			case 200:
				String webContent = NetUtils.getWebContent(msg);
				bean = GsonHelper.json2Bean(webContent, CommSmsCodeBean.class);
				if(!TextUtils.isEmpty(webContent)){
					int code = bean.getCode();
					if (code == 0) {
						String key_code = "REPLACE_AES_KEY!";
						data = bean.getData();
						try {
							aesDecrypt = AESUtils.aesDecrypt(data, key_code);
						} catch (Exception e) {
							e.printStackTrace();
							aesDecrypt = null;
							IToastUtils.toast(getApplicationContext(), "验证码获取失败，请重试");
							return;
						}
						// After a successful send, the button is greyed and made unclickable and
						// the countdown area shown; onFinish undoes this, but mLoginLayout stays
						// visible.
						mLoginForgetSendCode.setText("重新发送");
						mLoginForgetSendCode.setBackgroundColor(getResources().getColor(R.color.plaza_person_gray));
						mLoginForgetSendCode.setClickable(false);
						mLoginForgetText.setVisibility(View.GONE);
						mLoginForgetLayout.setVisibility(View.VISIBLE);
						mLoginLayout.setVisibility(View.VISIBLE);
						count.start();// 开始计时
						IToastUtils.toast(getApplicationContext(), "验证码已发送至您的手机，请查收！");
					} else {
						IToastUtils.toast(LoginForgetPwdActivity.this,bean.getDesc());
					}
				}
				break;
			}
		}
	};
	
	
	/**
	 * String.matches needs the whole string to match, so this accepts exactly 11 digits starting
	 * with 1 then 3, 5 or 8: "13912345678" is true, "14912345678" is false, and empty or null is
	 * false.
	 */
	public boolean isMobileNO(String mobiles) {
	    String telRegex = "[1][358]\\d{9}";
	    if (TextUtils.isEmpty(mobiles))
	        return false;
	    else
	        return mobiles.matches(telRegex);
	}
	
	class TimeCount extends CountDownTimer {// 重新发送倒计时
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. 59400 ms gives 59 and 9800 ms gives 9.
			int time = (int)(millisUntilFinished / 1000);
			SpannableString ss = new SpannableString(millisUntilFinished / 1000 +"秒后，点击“重新发送”，输入验证码信息，绑定账号。请于1小时内完成操作。");
			// The red span covers the leading seconds digits: one character below 10, two
			// otherwise, which holds because the timer never exceeds 60 seconds.
			if(time<10){
				ss.setSpan(new ForegroundColorSpan(Color.RED),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				ss.setSpan(new ForegroundColorSpan(Color.RED),0,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mLoginForgetTime.setText(ss);
			mLoginForgetText.setVisibility(View.GONE);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the send button so a new code can be requested, and hides the countdown
			// area.
			mLoginForgetSendCode.setText(R.string.phone_resend);
			mLoginForgetSendCode.setClickable(true);
			mLoginForgetSendCode.setBackgroundResource(R.drawable.blue_btn_shape_selector);
			mLoginForgetText.setVisibility(View.VISIBLE);
			mLoginForgetLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * ACTION_CALL places the call directly rather than opening the dialer, so it needs the
	 * CALL_PHONE permission; an empty label does nothing.
	 */
	private void dialPhone() {
		String phone = mPhoneText.getText().toString();
		if(!TextUtils.isEmpty(phone)){
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
			startActivity(intent);
		}
	}

	/**
	 * Same endpoint as requestData but routed to httpPhoneHandler, so a voice reply shows a dialog
	 * and does not start the countdown or change the send button.
	 */
	private void requestPhoneData(Context context, String[] key, String[] value) {
		showLoadingDialog = Utils.showLoadingDialog(this);
		String url = "http://api.sms-service.example/comm/sms-vcode";
		NetUtils.getData(context, httpPhoneHandler, url, key, value, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 100 carries name and password back; the incoming intent is reused to pass them to
		// this activity's caller with the same code, and null data leaves this screen open.
		if (requestCode == REQUEST_FORGET_CODE && resultCode == 100) {
			if (data != null) {
				String name = data.getStringExtra("name");
				String password = data.getStringExtra("password");

				Intent intent = getIntent();
				intent.putExtra("name", name);
				intent.putExtra("password", password);
				setResult(100, intent);
				finish();
			}
		}
		// Called for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
