/*
 * Runs the phone-verification step that follows registration, using the phone, password, class
 * code, child name and identity passed in the Intent extras. onClick dispatches by view id: a
 * text-message code request goes through requestPhoneCodeData to handler, a voice-code request
 * goes through requestPhoneData to httpPhoneHandler, and the finish button sends the signup
 * through requestData to handler. Because handler serves both text-code and signup replies, it
 * tells them apart by the request URL carried in msg.obj. A successful signup passes through
 * delayHandler one second later, which starts PushService and calls loginSuccess to return result
 * 101, open MainActivity and cache the login. After a text code is sent, TimeCount runs a
 * 60-second countdown and then brings back the resend button.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.bean.CommSmsCodeBean;
import com.alravio.xxztc.android.parents.model.bean.LogonBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaPhoneCodeBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.service.PushService;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.AESUtils;
import com.alravio.xxztc.android.parents.utils.ActivityManagerUtils;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IMD5Utils;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.ProtectServiceUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册成功后，验证手机号
 *
 */
public class RegisterVerifyPhoneActivity extends Activity implements
		CommonOperationInterface,View.OnClickListener {
	private boolean isRegister;
	/**
	 * Sent as the "identity" signup parameter and handed back on the back action; it is -1 when
	 * the extra is missing.
	 */
	private int parent;
	private String phone;
	private String password;
	private String classcode;
	private String childname;
	private EditText verifyEdittext;
	private TextView phoneNumber;
	private RelativeLayout forget_layout;
	private TextView forget_time;
	private TextView forget_tv;
	private Button phone_send_code; //倒数结束后可点的发送验证码按钮
	private TextView forget_again_text; //计时结束后显示的提示
	private Button bindUser;
	private Button mLoginBt;
	private String smsCode;
	/**
	 * Sent as "type" in both code requests and never changed in the shown code.
	 */
	private int type = 0;
	/**
	 * These fill the "method" parameter, which is the only difference between the text-message
	 * request (0) and the voice request (1); both go to the same endpoint.
	 */
	private int methodSms = 0;
	private int methodPhone = 1;
	/**
	 * Created in onCreate and cancelled in onDestroy, so onFinish cannot touch views after the
	 * activity is gone.
	 */
	private TimeCount count;
	private CommonApplication mApplication;
	private LinearLayout actionLeftLayout;
	private TextView actionLeftText;

	private LinearLayout mPhoneLayout;
	private LinearLayout mPhoneVoiceLayout;
	private TextView mPhoneText;
	private TextView mRegisterText;
	private LinearLayout mLoginLayout;
	/**
	 * Replaced on each code request and dismissed by whichever handler receives the reply.
	 */
	private ProgressDialog showLoadingDialog;
	/**
	 * Set by httpPhoneHandler; showPhoneDialog reads its desc, so the dialog must only be shown
	 * after a voice reply has been parsed.
	 */
	private CommSmsCodeBean bean;
	private String aesDecrypt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_activity);
		mApplication = (CommonApplication) this.getApplication();
		ActivityManagerUtils.getInstance().addActivity(this);
		// initData must run before initViews, because initViews copies phone into phoneNumber.
		initData();
		initViews();
		// 60000 ms in total with a tick every 1000 ms gives about sixty onTick calls before
		// onFinish.
		count = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}
	@Override
	protected void onResume() {
		// Page timing for the analytics agent, keyed by the class's simple name; onPause closes
		// the same page.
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
		if (count != null) {
			count.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void initViews() {
		actionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		actionLeftText = (TextView)findViewById(R.id.action_left_text);
		actionLeftText.setText(R.string.phone_vertify);
		actionLeftLayout.setOnClickListener(this);
		forget_layout = (RelativeLayout) findViewById(R.id.forget_layout);
		forget_time = (TextView) findViewById(R.id.forget_time);
		forget_tv = (TextView) findViewById(R.id.forget_tv);
		phone_send_code = (Button) findViewById(R.id.phone_send_code);
		forget_again_text = (TextView) findViewById(R.id.forget_again_text);
		phone_send_code.setOnClickListener(this);
		mLoginBt = (Button) findViewById(R.id.login_forget_phone_send_code_gray);
		phoneNumber = (TextView) findViewById(R.id.phone_num);
		mPhoneVoiceLayout = (LinearLayout) findViewById(R.id.phone_activity_layout);
		mPhoneVoiceLayout.setOnClickListener(this);
		mPhoneText = (TextView) findViewById(R.id.phone_text);
		// Underlined so it reads as a link; tapping mPhoneLayout dials whatever text this view
		// holds.
		mPhoneText.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG );
		mPhoneText.setText("010-55501234");
		mPhoneText.setTextColor(Color.parseColor("#42BCE8"));
		mPhoneText.setTextSize(17);
		mPhoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
		mPhoneLayout.setOnClickListener(this);
		mRegisterText = (TextView) findViewById(R.id.register_phone_text);
		mRegisterText.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG );
		mRegisterText.setText("接听语音验证码");
		mRegisterText.setTextColor(Color.parseColor("#42BCE8"));
		mRegisterText.setTextSize(17);
		mLoginLayout = (LinearLayout) findViewById(R.id.Login_phone_layout);
		// phone is null when the extra was not supplied, so the number view is left empty.
		if (phone != null) {
			phoneNumber.setText(phone.trim());
		}

		bindUser = (Button) findViewById(R.id.register_done);
		bindUser.setOnClickListener(this);
		verifyEdittext = (EditText) findViewById(R.id.phone_code);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			// The back action returns result code 100 with all the registration data, re-reading
			// phone from the view, so the previous screen can refill its fields.
			Intent intent = new Intent();
			intent.putExtra("parent", parent);
			phone = phoneNumber.getText().toString();
			intent.putExtra("phone", phone);
			intent.putExtra("password", password);
			intent.putExtra("classcode", classcode);
			intent.putExtra("childname", childname); 
			setResult(100, intent);
			finish();
			break;
		case R.id.phone_activity_layout:
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(this);
				return;
			}
			String[] key_phone =  new String[]{"phone","child_name","class_code","type","method"};
			String[] value_phone =  new String[]{phone,childname,classcode,""+type, ""+methodPhone};
			requestPhoneData(this,key_phone,value_phone);
			break;
		case R.id.phone_layout:	
			dialPhone();
			break;
		case R.id.phone_send_code:
			//验证码发送
			phone = phoneNumber.getText().toString().trim();
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(this);
				return;
			}
			if (TextUtils.isEmpty(phone)) {
				IToastUtils.toast(getApplicationContext(),"手机号不能为空");
				return;
			}
			if (!NetUtils.isNetConnected(
					getApplicationContext())) {
				IToastUtils.toastNetwork(this);
				return;
			}
			
			String[] key_code =  new String[]{"phone","child_name","class_code","type","method"};
			String[] value_code =  new String[]{phone,childname,classcode,""+type, ""+methodSms};

			requestPhoneCodeData(this,key_code,value_code);
			break;
		case R.id.register_done:
			smsCode = verifyEdittext.getText().toString();
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(this);
				return;
			}
			if (smsCode == null || smsCode.trim().equals("")) {
				Toast.makeText(RegisterVerifyPhoneActivity.this,R.string.register_verify_not_empty, 0).show();
				return;
			}
			
			// The password is MD5-hashed twice before it is sent; the plain value stays in the
			// field for loginSuccess to cache.
			String pass =  IMD5Utils.md5(IMD5Utils.md5(password));
			phone = phoneNumber.getText().toString().trim();
			// Keys and values are paired by index, so any parameter added here needs an entry at
			// the same position in both arrays.
			String[] key = new String[]{"identity","user_name","password","verify_code","child_name","sms_code","width","height"};
			String[] value = new String[]{""+parent,phone,pass,classcode,childname,smsCode,""+Utils.getScreenWidth(this),""+Utils.getScreenHeight(this)};
			// Unlike the code requests, the signup shows no loading dialog of its own.
			requestData(this,key,value);
			break;
		default:
			break;
		}
	}
	/**
	 * Shows the server's desc from the last voice reply in a one-button dialog that only dismisses
	 * itself.
	 */
	private void showPhoneDialog() {
		CustomDialog.Builder builder_updater = new CustomDialog.Builder(this);
		builder_updater.setTitle("提示");
		builder_updater.setMessage(bean.getDesc());
		builder_updater.setBackButton("确定", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog dialog = builder_updater.create();
		dialog.show();
	}

	private void requestPhoneData(Context context,String[] key,String[] value) {
		showLoadingDialog = Utils.showLoadingDialog(this);
		String url = "http://api.school-app.example/comm/sms-vcode";
		// Replies go to httpPhoneHandler rather than handler, so a voice request opens a dialog
		// instead of starting the countdown; the final true stands where requestData passes false
		// for isGet.
		NetUtils.getData(context, httpPhoneHandler, url, key, value, true);
	}
	private void dialPhone() {
		String phone = mPhoneText.getText().toString();
		if (!TextUtils.isEmpty(phone)) {
			// ACTION_CALL places the call without a dialer confirmation, which Android allows only
			// when the call permission has been granted.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone));
			startActivity(intent);
		}
	}
	/**
	 * 初始化该Activity将要用的数据
	 */
	@Override
	public void initData() {
		Intent dataIntent = getIntent();
		if (dataIntent != null) {
			isRegister = dataIntent.getBooleanExtra("register", false);
			parent = dataIntent.getIntExtra("parent", -1);
			phone = dataIntent.getStringExtra("phone");
			password = dataIntent.getStringExtra("password");
			classcode = dataIntent.getStringExtra("classcode");
			childname = dataIntent.getStringExtra("childname");
		}
	}

	/**
	 * 当登录成功时的处理
	 */
	private void loginSuccess(final LogonBean bean) {

		// The result is set and finish called first; the posted runnable runs afterwards on the
		// main thread and still uses this activity as the context for starting MainActivity and
		// opening the cache.
		Intent i = getIntent();
		setResult(101, i);
		finish();

		new Handler().post(new Runnable(){

			public void run() {
				Log.i("RegisterVerifyPhoneActivity", "-->>login success");
				mApplication = (CommonApplication) getApplication();
				mApplication.setLogonBean(bean);

				Intent intent = new Intent(RegisterVerifyPhoneActivity.this,MainActivity.class);
				intent.putExtra("logout", false);
				startActivity(intent);

				ACache mCache = ACache.get(RegisterVerifyPhoneActivity.this);


				// The bean, the phone and the unhashed password are cached under these keys.
				mCache.put("logonbean", bean);
				mCache.put("username", phone);
				mCache.put("password", password);

				Toast.makeText(RegisterVerifyPhoneActivity.this, "登录成功", Toast.LENGTH_LONG).show();
			}
		});

	}
	@Override
	public void fulshView() {
	}
	/**
	 * 处理注册请求和短信验证码请求的结果
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
			}
			// msg.obj carries the request URL, because signup and text-code replies share this
			// handler.
			String requestUrl = (String) msg.obj;
			if (requestUrl.equals("http://api.school-app.example/parent/signup")) {
				switch (msg.what) {
				case 200:
					// 处理注册请求结果
					String webContent = NetUtils.getWebContent(msg);
					LogonBean bean = GsonHelper.json2Bean(
							webContent, LogonBean.class);
					int code = bean.getCode();
					// Code 0 means success; the bean is handed to delayHandler as message 1 after
					// a 1000 ms delay, while any other code shows the server's desc.
					if (code == 0) {
						Message message = delayHandler.obtainMessage();
						message.what = 1;
						message.obj = bean;
						delayHandler.sendMessageDelayed(message, 1000);
					} else {
						IToastUtils.toast(RegisterVerifyPhoneActivity.this,bean.getDesc());
					}
					break;
				// Any status other than 200 on signup shows the generic login error.
				default:
					IToastUtils.toast(RegisterVerifyPhoneActivity.this,
							R.string.login_error);
					break;
				}
			} else if (requestUrl.equals("http://api.school-app.example/comm/sms-vcode")) {
				switch (msg.what) {
				case 200:
					String webContent = NetUtils
							.getWebContent(msg);
					PlazaPhoneCodeBean codeBean = GsonHelper
							.json2Bean(webContent,
									PlazaPhoneCodeBean.class);
					int code = codeBean.getCode();
					if (0 == code) {
						// On success the screen switches to the countdown state: the countdown
						// area and grey button appear, the send button hides, the finish button
						// text changes, and count starts.
						forget_layout.setVisibility(View.VISIBLE);
						forget_tv.setVisibility(View.GONE);
						phone_send_code
								.setText(R.string.phone_resend);
						mLoginBt.setVisibility(View.VISIBLE);
						phone_send_code.setVisibility(View.GONE);
						bindUser.setText("完成注册");
						mLoginLayout.setVisibility(View.VISIBLE);
						count.start();// 开始计时
						IToastUtils.toast(getApplicationContext(), "验证码已发送至您的手机，请查收！");

					} else {
						IToastUtils.toast(getApplicationContext(), codeBean.getDesc() + "");
					}
					break;
				}
			}
		}

	};
	Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Starts PushService, stores its intent in the application, and hands it to
			// ProtectServiceUtils.startPollingService with 60 and the service action before
			// logging in with the bean from msg.obj.
			Intent intent = new Intent(RegisterVerifyPhoneActivity.this,
					PushService.class);
			startService(intent);
			mApplication.setServiceIntent(intent);
			ProtectServiceUtils.startPollingService(RegisterVerifyPhoneActivity.this, 60,
					PushService.class,PushService.ACTION);
			final LogonBean bean = (LogonBean) msg.obj;
			loginSuccess(bean);
		}
	};

	private Handler httpPhoneHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (showLoadingDialog!=null) {
				showLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case 200:
				String content = NetUtils.getWebContent(msg);
				// Only status 200 is handled; other statuses just dismiss the loading dialog.
				bean = GsonHelper.json2Bean(content, CommSmsCodeBean.class);
				if (TextUtils.isEmpty(content)) {
					return;
				}
				int code = bean.getCode();
				if (code == 0) {
					// A decryption failure is caught and printed, so the dialog is still shown and
					// aesDecrypt keeps its earlier value.
					String key_code = "AES_KEY_PLACEHOLDER";
					String data = bean.getData();
					try {
						aesDecrypt = AESUtils.aesDecrypt(data, key_code);
					} catch (Exception e) {
						e.printStackTrace();
					}
					showPhoneDialog();
				}else {
					IToastUtils.toast(RegisterVerifyPhoneActivity.this, bean.getDesc());
				}
				break;
			}
		}	
	};
	
	/**
	 * 计时器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Restores the clickable resend button, hides the grey button and the countdown area, and
		 * shows the hint.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发

			phone_send_code.setText(R.string.phone_resend);
			phone_send_code.setClickable(true);
			phone_send_code.setVisibility(View.VISIBLE);
			mLoginBt.setVisibility(View.GONE);
			forget_again_text.setVisibility(View.VISIBLE);
			forget_layout.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Whole seconds left, truncated; for example, 59500 ms gives 59.
			int time = ((int) (millisUntilFinished / 1000));
			SpannableString ss = new SpannableString(millisUntilFinished / 1000 + "秒后，点击“重新发送”，输入验证码信息，绑定账号。请于1小时内完成操作。");
			// The red span covers the leading number: one digit below 10 (e.g. "9秒…", span 0–1)
			// and otherwise two (e.g. "45秒…", span 0–2), which holds because the count never goes
			// above 60.
			if (time < 10) {
				ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			forget_time.setText(ss);
			// Hidden on every tick, so the hint shows only after onFinish.
			forget_again_text.setVisibility(View.GONE);

		}
	}

	/**
	 * 
	 * 请求短信验证码
	 * @param context 上下文
	 * @param key_code 参数名
	 * @param value_code 参数值
	 */
	private void requestPhoneCodeData(Context context,String[] key_code,String[] value_code) {
		showLoadingDialog = Utils.showLoadingDialog(this);
		String url = "http://api.school-app.example/comm/sms-vcode";
		// The reply goes to handler, which recognises it by this URL and starts the countdown on
		// success.
		NetUtils.getData(context, handler, url, key_code, value_code, true);
	}
	@Override
	public void requestData(Context context, String[] key, String[] value) {
		String url = "http://api.school-app.example/parent/signup";
		boolean isGet = false;
		// The signup is sent with isGet false, and its reply is matched in handler by the signup
		// URL.
		NetUtils.getData(context, handler, url, key, value, isGet);
	}
}
