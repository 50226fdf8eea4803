/*
 * Binds a new mobile number using a verification code. Tapping send-code stores the typed number
 * and GETs the sms-vcode endpoint with method 0. On success, the button is greyed out and a
 * 60-second TimeCount runs, updating the countdown text every second and restoring the button when
 * it ends. The voice option sends the same request with method 1 through httpPhoneHandler, which
 * shows the server's desc in a dialog. Save posts mobile and vcode. httpHandler serves both the
 * SMS-code and save replies and tells them apart by the URL in msg.obj; a successful save returns
 * the number to the caller with result code 101.
 */
package com.alravio.xxztc.android.parents.model.plaza;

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
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.BaseBean;
import com.alravio.xxztc.android.parents.model.bean.CommSmsCodeBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaPhoneCodeBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.AESUtils;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能：手机验证的activity
 *
 */
public class ModifyPhoneNumActivity extends Activity implements
		CommonOperationInterface, OnClickListener {
	private LinearLayout mActionLeftLayout;
	private TextView mActionLeftText;
	private RelativeLayout mActionRightLayout;
	private TextView mActionRightText;
	private EditText mPLazaPhone;
	private EditText mPlazaCode;
	private Button mPlazaVertifySendCode;
	private Button mPlazaVertifySubmitButton;
	private TextView mPlazaVertifyText;// 提示语
	private TextView mPlazaVertifyTime;
	private RelativeLayout mPlazaVertifyLayout;
	/**
	 * Set only when the send-code button is tapped, and reused as-is by the voice request, so it
	 * is null until that first tap.
	 */
	private String phoneCode;// 手机号
	private LinearLayout mPhoneVoiceLayout;
	/**
	 * Sent as the "type" parameter by both the SMS and the voice code requests.
	 */
	private int type = 1;
	/**
	 * methodSms and methodPhone are the two values sent as "method" to the same endpoint, choosing
	 * SMS or voice delivery.
	 */
	private int methodSms = 0;// 0:短信 1:语音
	private int methodPhone = 1;// 语音
	private ProgressDialog showLoadingDialog;
	private String vCode;// 验证码
	private TextView mPhoneText;
	private LinearLayout mPhoneLayout;
	private TextView mRegisterText;
	private LinearLayout mModifyPhoneLayout;
	// 使用倒计时类
	private TimeCount count;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.plaza_phone_vertify_activity);
		// 初始化数据
		this.initData();
		// 初始化所有的View
		this.initViews();
		// 时间类
		count = new TimeCount(60000, 1000);// 构造CountDownTimer对象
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
	protected void onDestroy() {
		// Cancelling stops pending onTick and onFinish callbacks from touching the views after the
		// activity is gone.
		if (count != null) {
			count.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void initViews() {

		mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		mActionLeftText = (TextView) findViewById(R.id.action_left_text);
		mActionLeftLayout.setOnClickListener(this);
		mActionLeftText.setText(R.string.phone_validation);

		mActionRightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
		mActionRightText = (TextView) findViewById(R.id.action_right_text);
		mActionRightText.setText(R.string.person_save);
		mActionRightLayout.setOnClickListener(this);

		mPLazaPhone = (EditText) findViewById(R.id.plaza_phone_verify_num);
		mPlazaCode = (EditText) findViewById(R.id.plaza_fphone_verify_code);
		mPlazaVertifySendCode = (Button) findViewById(R.id.plaza_phone_verify_send_code);
		// 验证码提示语
		mPlazaVertifyText = (TextView) findViewById(R.id.login_phone_verify_tv);
		// 时间显示
		mPlazaVertifyTime = (TextView) findViewById(R.id.plaza_forget_time);
		// 时间droup
		mPlazaVertifyLayout = (RelativeLayout) findViewById(R.id.plaza_forget_layout);
		mPhoneVoiceLayout = (LinearLayout) findViewById(R.id.phone_activity_layout);
		mPhoneVoiceLayout.setOnClickListener(this);
		// 电话
		mPhoneText = (TextView) findViewById(R.id.phone_text);
		mPhoneText = (TextView) findViewById(R.id.phone_text);
		TextPaint tp = mPhoneText.getPaint();
		// setFlags replaces the paint's whole flag set with just the underline flag.
		tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mPhoneText.setText("010-55550100");
		mPhoneText.setTextColor(Color.parseColor("#42BCE8"));
		mPhoneText.setTextSize(17f);
		mPhoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
		mPhoneLayout.setOnClickListener(this);

		mRegisterText = (TextView) findViewById(R.id.register_phone_text);
		TextPaint vtp = mRegisterText.getPaint();
		vtp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mRegisterText.setText("接听语音验证码");
		mRegisterText.setTextColor(Color.parseColor("#42BCE8"));
		mRegisterText.setTextSize(17f);
		mModifyPhoneLayout = (LinearLayout) findViewById(R.id.Login_phone_layout);

		mPlazaVertifySendCode.setOnClickListener(this);
		// The incoming number is used only if it is non-blank after trimming.
		if (phone != null && !"".equals(phone.trim())) {
			mPLazaPhone.setText(phone);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			finish();
			break;
		case R.id.action_right_layout:
			// 提交
			showSubmit();
			break;
		case R.id.phone_activity_layout:
			// 接听语音验证码
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(this);
			} else {
				String[] key_phone = { "phone", "type", "method" };
				// Sends whatever number the last send-code tap stored, not what the field holds
				// now.
				String[] value_phone = { phoneCode, type + "", methodPhone + "" };
				requestMethodPhoneData(this, key_phone, value_phone);

			}

			break;
		case R.id.phone_layout:
			// 拨号操作
			dialPhone();
			break;
		case R.id.plaza_phone_verify_send_code:
			// 发送验证码验证
			phoneCode = mPLazaPhone.getText().toString().trim();
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(this);
			} else {
				// Only the length is checked here; for example, "1381234567" has 10 characters and
				// gets the format toast, and so does an empty field, whose length is 0.
				if (phoneCode.length() != 11) {
					IToastUtils.toast(getApplicationContext(), "手机格式错误，请重新输入");
				} else {
					if (TextUtils.isEmpty(phoneCode)) {
						IToastUtils.toast(getApplicationContext(), "手机号不能为空");
					} else {
						// 发送验证码
						String[] key = { "phone", "type", "method" };
						String[] value = { phoneCode, type + "", methodSms + "" };
						requestPhoneCodeData(this, key, value);
					}

				}
			}

			break;
		default:
			break;
		}
	}

	/*
	 * 创建dialog对话框
	 */
	private void showPhoneDialog() {
		// Reads the bean field that httpPhoneHandler fills just before calling this method on a
		// code-0 reply.
		CustomDialog.Builder builder_updater = new CustomDialog.Builder(this);
		builder_updater.setTitle("提示");
		builder_updater.setMessage(bean.getDesc());
		builder_updater.setBackButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder_updater.create().show();
	}

	/**
	 * 获取语音验证码
	 */
	private void requestMethodPhoneData(Context context, String[] key,
			String[] value) {
		// 创建loading
		showLoadingDialog = Utils.showLoadingDialog(this);
		// 请求这个地址
		String url = "http://api.parents-app.example/comm/sms-vcode";
		// get方式
		boolean isGet = true;
		// 调用工具类获取数据
		NetUtils.getData(context, httpPhoneHandler, url, key, value, isGet);
	}

	/*
	 * Activity_phone拨号
	 */
	private void dialPhone() {
		// Dials the number shown in mPhoneText directly; ACTION_CALL requires the CALL_PHONE
		// permission on Android.
		String phone = mPhoneText.getText().toString();
		if (!TextUtils.isEmpty(phone)) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone));
			startActivity(intent);
		}
	}

	/**
	 * 获取手机验证码
	 */
	private void requestPhoneCodeData(Context context, String[] key,
			String[] value) {
		// 创建loading
		showLoadingDialog = Utils.showLoadingDialog(this);
		// 请求这个地址
		String url = "http://api.parents-app.example/comm/sms-vcode";
		// get方式
		boolean isGet = true;
		// 调用工具类获取数据
		NetUtils.getData(context, httpHandler, url, key, value, isGet);
	}

	/**
	 * Only checks that both fields are non-empty; the number's length is not re-checked before
	 * posting.
	 */
	private void showSubmit() {
		String mPhone = mPLazaPhone.getText().toString().trim();
		String mPhoneCode = mPlazaCode.getText().toString().trim();
		if (TextUtils.isEmpty(mPhone)) {
			IToastUtils.toast(getApplicationContext(), "手机号码不能为空");
		} else if (TextUtils.isEmpty(mPhoneCode)) {
			IToastUtils.toast(getApplicationContext(), "验证码不能为空");
		} else {
			// 提交新的手机号
			// 请求的数据
			String[] key = { "mobile", "vcode" };
			String[] value = { mPhone, mPhoneCode };
			requestPhoneData(this, key, value);
		}

	}

	/**
	 * Posts to the same URL and handler as requestData.
	 */
	private void requestPhoneData(Context context, String[] key, String[] value) {
		// 请求这个地址
		String url = "http://api.parents-app.example/user/submit-mobile";
		// post方式
		boolean isGet = false;
		// 调用工具类获取数据
		NetUtils.getData(context, httpHandler, url, key, value, isGet);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	private CommSmsCodeBean bean;

	/**
	 * 语音验证码请求的回调
	 */
	private Handler httpPhoneHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 取消loading
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
			}
			switch (msg.what) {

			case 200:
				String webContent = NetUtils.getWebContent(msg);
				// The bean is kept in a field because showPhoneDialog reads its desc.
				bean = GsonHelper.json2Bean(webContent,
						CommSmsCodeBean.class);
				if (!TextUtils.isEmpty(webContent)) {
					int code = bean.getCode();
					if (code == 0) {
						
		                String key_code ="AES_KEY_PLACEHOLDER";
		                String data = bean.getData();
		                // The decrypt result is not stored, and a failure is only printed, so the
		                // dialog is shown either way.
		                try {
		                    AESUtils.aesDecrypt(data, key_code);
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		                
						showPhoneDialog();
					} else {
						IToastUtils.toast(ModifyPhoneNumActivity.this,
								bean.getDesc());
					}

				}

				break;
			default:
				break;
			}
		}

	};

	/**
	 * 提交手机号和获取短信验证码的回调
	 */
	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 取消loading
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
			}
			// 得到就是__url
			String requestUrl = (String) msg.obj;
			if (requestUrl.equals("http://api.parents-app.example/user/submit-mobile")) {
				switch (msg.what) {

				case 200:
					String webContent = NetUtils.getWebContent(msg);
					BaseBean  phoneBean = GsonHelper.json2Bean(webContent,
							BaseBean.class);
				 int code = phoneBean.getCode();
					if (code == 0) {
						// Reuses the launching intent, adds the trimmed number under "phone" and
						// returns it with result code 101.
						Intent	intent_data = getIntent();
						Bundle bundle = new Bundle();
						//把返回数据存入Bundle对象
						bundle.putString("phone", mPLazaPhone.getText().toString().trim());
						//数据存入intent
						intent_data.putExtras(bundle);
						setResult(101, intent_data);
						finish();
						IToastUtils.toast(ModifyPhoneNumActivity.this, phoneBean.getDesc());
						
					} else {
						IToastUtils.toast(ModifyPhoneNumActivity.this,
								phoneBean.getDesc());
					}
					break;
				default:
					break;
				}
			} else if (requestUrl.equals("http://api.parents-app.example/comm/sms-vcode")) {

				switch (msg.what) {

				case 200:
					String webContent = NetUtils.getWebContent(msg);
					System.out.println("---->>webContent = "+webContent);
					PlazaPhoneCodeBean codeBean = GsonHelper.json2Bean(webContent,
							PlazaPhoneCodeBean.class);
				 int code = codeBean.getCode();
					if (code == 0) {
						// 发送成功，提示发送成功
						mPlazaVertifySendCode.setText("重新发送");
						mPlazaVertifySendCode.setBackgroundColor(getResources()
								.getColor(R.color.plaza_person_gray));
						// Disabling clicks blocks resends until TimeCount.onFinish turns them back
						// on.
						mPlazaVertifySendCode.setClickable(false);
						mPlazaVertifyText.setVisibility(View.GONE);
						mPlazaVertifyLayout.setVisibility(View.VISIBLE);
						mModifyPhoneLayout.setVisibility(View.VISIBLE);
						// Starts the 60-second countdown; onTick takes over the time text from
						// here.
						count.start();
						 IToastUtils.toast(getApplicationContext(), "验证码已发送至您的手机，请查收！");
					} else {
						IToastUtils.toast(getApplicationContext(),
								codeBean.getDesc() + "");
					}
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void fulshView() {
		
	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
		// 请求这个地址
		String url = "http://api.parents-app.example/user/submit-mobile";
		// post方式
		boolean isGet = false;
		// 调用工具类获取数据
		NetUtils.getData(context, httpHandler, url, key, value, isGet);
		
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		// If there is no incoming "phone" extra, phone stays null and the field is left empty.
		if(intent != null){
			phone = intent.getStringExtra("phone");
		}
		
	}

	/**
	 * 定义一个倒计时的内部类
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// 验证码重新获取
			mPlazaVertifySendCode.setText(R.string.phone_resend);
			mPlazaVertifySendCode.setClickable(true);
			// 还原颜色以方便选择器的切换
			mPlazaVertifySendCode.setBackgroundResource(R.drawable.blue_btn_shape_selector);
			mPlazaVertifyText.setVisibility(View.VISIBLE);
			mPlazaVertifyLayout.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Whole seconds are taken by integer division. For example, 9500 ms gives 9, so one
			// red character; 45000 ms gives 45, so two red characters, matching the digits at the
			// start of the text.
			int time = (int) (millisUntilFinished / 1000);
			SpannableString ss = new SpannableString(
					millisUntilFinished / 1000 + "秒后，点击“重新发送”，输入验证码信息，绑定账号。"
							+ "请于1小时内完成操作。");

			// 小于10秒显示为1位红色字体
			if (time < 10) {
				ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// 否则显示两位红色字体
				ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mPlazaVertifyTime.setText(ss);
			// Hides the hint on every tick so it stays hidden while the countdown text shows.
			mPlazaVertifyText.setVisibility(View.GONE);
		}

	}

	// 电话号码验证
	public boolean isMobileNO(String mobiles) {
		// 验证不了160和170开头的号码
		String telRegex = "[1][358]\\d{9}";
		// TextUtils.isEmpty also covers null, so a null or empty input returns false without
		// reaching matches.
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);

	}
}
