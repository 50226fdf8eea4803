/*
 * Runs the parent registration screen, which collects a phone number, password, confirmation,
 * class code and child name, plus a father or mother choice. Each editor's registerTextWatcher
 * copies its trimmed text into a String field and silently re-runs that field's validator to
 * switch the check and error icons. Tapping done re-runs every validator with toasts, checks the
 * agreement toggle and the network, then posts identity, phone, class code and child name to a
 * verification URL. The Handler built in initData receives the reply; on code 0 it opens
 * RegisterVerifyPhoneActivity, whose result is handled in onActivityResult to refill the form or
 * to close this screen.
 */
package com.alravio.xxztc.android.parents.model.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.BaseBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity implements CommonOperationInterface,View.OnClickListener{

	private LinearLayout mActionLeftLayout;
	private TextView mActionLeftText;
	private TextView mTextViewSelectFather;
	private TextView mother_check;
	private EditText register_ID_et;
	private EditText register_pwd_et;
	private EditText register_confirm_pwd_et;
	private EditText register_code;
	private EditText register_child_name;

	private Handler mHttpHandler;
	
	/**
	 * These hold the latest trimmed editor text, written by registerTextWatcher or by
	 * onActivityResult, and stay null until then; register() validates these fields rather than
	 * reading the editors.
	 */
	private String registerID;
	private String registerPWD;
	private String confirmPWD;
	private String registerCode;
	private String registerChildName;
	
	// 手机验证页面的请求码
	private static final int REQUEST_REGISTER_CODE = 1;
	/**
	 * 0 means no choice yet, so register() refuses and asks for an identity; the value is sent as
	 * the "identity" string "1" or "2" and passed on as the "parent" extra.
	 */
	private int parent = 0;//1父亲 2母亲
	private ImageView register_ok;
	private ImageView register_delete_pwd;
	private ImageView register_delete_confirm_pwd ;
	private Button register_done;
	private ImageView register_ID_error;
	private ImageView register_pwd_right;
	private ImageView register_confirm_right;
	private ImageView register_code_error;
	private ImageView register_code_right;
	private ImageView register_child_error;
	private ImageView register_child_right;
	private ImageView mRegisterChanegCanle;
	private TextView mRegisterDeal;
	/**
	 * Starts false, and each tap on register_cancle flips it and swaps the image; while it is true
	 * register() stops with the "请选择我已阅读" toast, so false is the state that lets registration go
	 * ahead.
	 */
	private boolean isChange = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		// initData runs first so mHttpHandler exists before any click can reach requestData, which
		// hands that handler to NetUtils.
		initData();
		initViews();
	}

	@Override
	protected void onResume() {
		// Paired with onPageEnd/onPause in onPause so the analytics page session covers exactly
		// the time this screen is in the foreground.
		MobclickAgent.onPageStart(getClass().getSimpleName());//参数为PageName,用作后台标识
		MobclickAgent.onResume(this);
		super.onResume();
	}

	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());//参数为PageName,用作后台标识
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:// 标题栏左侧按钮
			finish();
			
			break;
		case R.id.register_done://注册本页面需要的信息
			register();
		break;
		case R.id.father_check_tv://选择父亲
			// parent is only written here and in the next case, so it keeps the last identity
			// tapped until the activity ends.
			isFathter();
			parent = 1;//1：父亲 2：母亲
			break;
		case R.id.mother_check_tv://选择母亲
			isMother();
			parent = 2;
			break;
		case R.id.register_cancle:
			// The two images alternate on every tap; only the isChange flag, not the image, is
			// read later by register().
			if (isChange) {
				mRegisterChanegCanle.setImageResource(R.drawable.constent);
				isChange = false;
			}else {
				mRegisterChanegCanle.setImageResource(R.drawable.login_cancle);
				isChange = true;
			}
			break;
		case R.id.register_deal://服务条款
			Intent intent = new Intent(RegisterActivity.this, LoginDetailActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择母亲 样式的更改
	 */
	
	private void isMother() {
		 // setCompoundDrawables uses the bounds already on the drawable, so without setBounds the
		 // icon would have zero size and not draw; both TextViews are updated so exactly one shows
		 // the checked image.
		 Drawable drawable;
		 drawable = getResources().getDrawable(R.drawable.mother_checked);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),  
			        drawable.getMinimumHeight());  
		 mother_check.setCompoundDrawables(null, drawable, null, null);
	
		 drawable = getResources().getDrawable(R.drawable.father_not_checked);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),  
			        drawable.getMinimumHeight());  
		 mTextViewSelectFather.setCompoundDrawables(null, drawable, null, null);
	
	
	}

	/**
	 * 选择父亲样式的更改
	 */
	private void isFathter() {
		 Drawable drawable;
			drawable = getResources().getDrawable(R.drawable.father_checked);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),  
			        drawable.getMinimumHeight());  
			mTextViewSelectFather.setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.mother_not_checked);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),  
			        drawable.getMinimumHeight());  
			mother_check.setCompoundDrawables(null, drawable, null, null);
		
	}
	
	/**
	 * 注册
	 */
	private void register() {
		// Order of checks: identity, then the five field validators, then the agreement flag, then
		// connectivity; only when all pass is a request sent.
		if (parent == 0) {
			IToastUtils.toast(getApplicationContext(), "请选择身份");
			return;
		}else {
			// && short-circuits, so only the first failing validator runs with toasts; for an
			// empty phone only the phone-empty toast appears and the later icons are not
			// refreshed.
			if (ValidateMobile(registerID, true) && ValidatePassword(registerPWD, true) && ValidateConfirmPassword(confirmPWD, registerPWD, true) &&
					ValidateClassCode(registerCode, true) && ValidateChildName(registerChildName, true)) {
				if (isChange) {
					IToastUtils.toast(getApplicationContext(), "请选择我已阅读");
					return;
				}
				if(!NetUtils.isNetConnected(RegisterActivity.this)) {
					IToastUtils.toastNetwork(RegisterActivity.this);
					return;
				}
				// Keys and values pair by index; the password is not sent here but is carried to
				// the verify screen as an extra. registerID has passed ValidateMobile, so it is
				// non-null at this point.
				String[] key = { "identity","user_name", "verify_code" ,"child_name"};
				String[] value = {parent + "" ,registerID + "" ,registerCode,registerChildName};
				
				requestData(RegisterActivity.this, key, value);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is REQUEST_REGISTER_CODE. Result 100 brings the form values back:
		// identity styling is redrawn from parent (any value other than 1 draws mother), and each
		// setText fires that editor's watcher, which re-reads, trims and re-validates the text.
		if (requestCode == 1 && resultCode == 100) {
			if (data != null) {
				if (parent == 1) {
					isFathter();
				} else {
					isMother();
				}
				registerID =  data.getStringExtra("phone");
				register_ID_et.setText(registerID);
				registerPWD =  data.getStringExtra("password");
				register_pwd_et.setText(registerPWD);
				// The returned password doubles as the confirmation, so both password editors end
				// up with the same text.
				confirmPWD = registerPWD;
				register_confirm_pwd_et.setText(confirmPWD);
				registerCode =  data.getStringExtra("classcode");
				register_code.setText(registerCode);
				registerChildName =  data.getStringExtra("childname");
				register_child_name.setText(registerChildName);
			}
		} else if (requestCode == 1 && resultCode == 101) {
			// Result 101 hands this screen's own launching Intent back to its caller with code 101
			// and closes it.
			Intent intent = getIntent();
			setResult(101, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void initViews() {
		mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		mActionLeftText = (TextView) findViewById(R.id.action_left_text);
		mActionLeftLayout.setOnClickListener(this);
		mActionLeftText.setText(R.string.register);
		
		mTextViewSelectFather = (TextView) findViewById(R.id.father_check_tv);
		mother_check = (TextView) findViewById(R.id.mother_check_tv);
		register_ID_et = (EditText) findViewById(R.id.register_ID_et);
		register_pwd_et = (EditText) findViewById(R.id.register_password_et);
		register_confirm_pwd_et = (EditText) findViewById(R.id.register_confirm_passwor_et);
		register_code = (EditText) findViewById(R.id.register_code_num);
		register_child_name = (EditText) findViewById(R.id.register_child_name_num);
		register_ok = (ImageView) findViewById(R.id.register_ok);
		register_delete_pwd = (ImageView) findViewById(R.id.regist_pwd_detele);
		register_delete_confirm_pwd = (ImageView) findViewById(R.id.register_confirm_delete);
		register_done = (Button) findViewById(R.id.register_done);
		register_ID_error = (ImageView) findViewById(R.id.register_id_error);
		register_pwd_right = (ImageView) findViewById(R.id.register_pwd_right);
		register_confirm_right = (ImageView) findViewById(R.id.register_confirm_right);
		register_code_error = (ImageView) findViewById(R.id.register_code_delete);
		register_code_right = (ImageView) findViewById(R.id.register_code_right);
		register_child_error = (ImageView) findViewById(R.id.register_child_delete);
		register_child_right = (ImageView) findViewById(R.id.register_child_right);
		mRegisterChanegCanle = (ImageView) findViewById(R.id.register_cancle);
		mRegisterDeal = (TextView) findViewById(R.id.register_deal);
		
		
		mTextViewSelectFather.setOnClickListener(this);
		mother_check.setOnClickListener(this);
		register_done.setOnClickListener(this);
		register_delete_pwd.setOnClickListener(this);
		register_delete_confirm_pwd.setOnClickListener(this);
		mRegisterDeal.setOnClickListener(this);
		mRegisterChanegCanle.setOnClickListener(this);
		
		// The index picks the afterTextChanged branch: 0 phone, 1 password, 2 confirmation, 3
		// class code, 4 child name.
		this.register_ID_et.addTextChangedListener(new registerTextWatcher(0));
		this.register_pwd_et.addTextChangedListener(new registerTextWatcher(1));
		this.register_confirm_pwd_et.addTextChangedListener(new registerTextWatcher(2));
		this.register_code.addTextChangedListener(new registerTextWatcher(3));
		this.register_child_name.addTextChangedListener(new registerTextWatcher(4));
	}

	
	@SuppressLint("HandlerLeak")
	@Override
	public void initData() {
		// Messages arrive on the thread that created this Handler, so toasts and
		// startActivityForResult run on the UI thread; what 200 carries a response body, and any
		// other value shows request_fail.
		mHttpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					String webContent = NetUtils.getWebContent(msg);
					BaseBean baseBean = GsonHelper.json2Bean(webContent,BaseBean.class);
					int code = baseBean.getCode();
					// Code 0 means the server accepted the data; any other code shows the server's
					// desc text as a toast.
					if (code == 0) {
						// The extra names "phone", "password", "classcode" and "childname" must
						// match the keys read back in onActivityResult for the form to be
						// refilled.
						Intent intent = new Intent(getApplicationContext(), RegisterVerifyPhoneActivity.class);
						intent.putExtra("register", true);
						intent.putExtra("parent", parent);
						intent.putExtra("phone", registerID);
						intent.putExtra("password", registerPWD);
						intent.putExtra("confirmpassword", confirmPWD);
						intent.putExtra("classcode", registerCode);
						intent.putExtra("childname", registerChildName);
						startActivityForResult(intent, REQUEST_REGISTER_CODE);
					}else {
						Toast.makeText(RegisterActivity.this,baseBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					Toast.makeText(RegisterActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	@Override
	public void fulshView() {
		
	}
	
	/** 
	 * 手机号码验证
	 * @param mobiles 
	 * @return boolean 
	 */  
	public boolean isMobileNO(String mobiles) {  
			// Example: "13812345678" matches (1, then 3, then nine digits), while "12812345678"
			// fails on the second digit; null or empty returns false before matching.
			String telRegex = "[1][358]\\d{9}";//"[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
			if (TextUtils.isEmpty(mobiles)) return false;  
			else return mobiles.matches(telRegex);  
	}
	/** 
	 * 邮箱验证
	 */  
	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	@Override
	public void requestData(Context context, String[] key, String[] value) {
		// isGet false asks NetUtils for a non-GET request; its reply is delivered to mHttpHandler
		// as a Message.
		String url = "https://api.school-portal.example/parent/verify-info";//注册信息校验
		boolean isGet = false;
		NetUtils.getData(context, mHttpHandler, url, key, value, isGet);
	}
	
	/**
	 * 校验账号是否输入合法
	 * @param registerID 账号
	 * @param toastFlag 是否提示信息
	 * @return
	 */
	private boolean ValidateMobile(String registerID, boolean toastFlag) {
		// Any 11 characters pass, since only length is checked. Blank input hides both icons, and
		// a wrong length shows the error icon; toastFlag is false from the watcher and true from
		// register().
		boolean isValidate = false;
		if (registerID != null && !registerID.trim().equals("")) {
			if (registerID.length() != 11) {
				register_ok.setVisibility(View.INVISIBLE);
				register_ID_error.setVisibility(View.VISIBLE);
				if (toastFlag) {
					Toast.makeText(this, R.string.login_user_not_standard, Toast.LENGTH_SHORT).show();
				}
			} else {
				register_ok.setVisibility(View.VISIBLE);
				register_ID_error.setVisibility(View.INVISIBLE);
				isValidate = true;
			}
		}else {
			register_ok.setVisibility(View.INVISIBLE);
			register_ID_error.setVisibility(View.INVISIBLE);
			if (toastFlag) {
				Toast.makeText(this, R.string.login_user_not_empty, Toast.LENGTH_SHORT).show();
			}
		}
		return isValidate;
	}
	
	/**
	 * 校验密码是否输入合法
	 * @param registerPWD    密码
	 * @param toastFlag 是否提示信息
	 * @return
	 */
	private boolean ValidatePassword(String registerPWD, boolean toastFlag) {
		// Length must be 6 to 16 inclusive; for example "abc12" (5) shows the delete icon and
		// fails, and "abc123" shows the check icon.
		boolean isValidate = false;
		if (registerPWD != null && !registerPWD.trim().equals("")) {
			if (registerPWD.length() >= 6 && registerPWD.length() <= 16) {
				register_delete_pwd.setVisibility(View.INVISIBLE);
				register_pwd_right.setVisibility(View.VISIBLE);
				isValidate = true;
			} else {
				register_delete_pwd.setVisibility(View.VISIBLE);
				register_pwd_right.setVisibility(View.INVISIBLE);
				if (toastFlag) {
					Toast.makeText(this, R.string.login_password_not_standard, Toast.LENGTH_SHORT).show();
				}
			}
		}else {
			register_delete_pwd.setVisibility(View.INVISIBLE);
			register_pwd_right.setVisibility(View.INVISIBLE);
			if (toastFlag) {
				Toast.makeText(this, R.string.login_password_not_empty, Toast.LENGTH_SHORT).show();
			}
		}
		return isValidate;
	}
	
	/**
	 * 确认密码校验是否合法
	 * @param registerConfirmPWD   确认密码
	 * @param toastFlag 是否提示信息
	 * @return
	 */
	private boolean ValidateConfirmPassword(String registerConfirmPWD, String registerPWD, boolean toastFlag) {
		// The first test compares against the password editor's current trimmed text, not the
		// parameter; the parameter registerPWD is checked again in the inner branch. Example:
		// password "abc123" with confirmation "abc12" takes the mismatch branch and shows the
		// delete icon.
		boolean isValidate = false;
		String mRegisterPwd = register_pwd_et.getText().toString().trim();
		if (registerConfirmPWD != null && !registerConfirmPWD.equals(mRegisterPwd)) {
			register_delete_confirm_pwd.setVisibility(View.VISIBLE);
			register_confirm_right.setVisibility(View.INVISIBLE);
			if (toastFlag) {
				Toast.makeText(this, R.string.login_pwd_confimpwd_not_same, Toast.LENGTH_SHORT).show();
			}
		} else {
			if (registerConfirmPWD != null && !registerConfirmPWD.trim().equals("")) {
				if (registerConfirmPWD.length() >= 6 && registerConfirmPWD.length() <= 16) {
					register_delete_confirm_pwd.setVisibility(View.INVISIBLE);
					register_confirm_right.setVisibility(View.VISIBLE);
					if (!registerConfirmPWD.equals(registerPWD)) {
						if (toastFlag) {
							Toast.makeText(this, R.string.login_pwd_confimpwd_not_same, Toast.LENGTH_SHORT).show();
						}
					} else {
						isValidate = true;
					}
				} else {
					register_delete_confirm_pwd.setVisibility(View.VISIBLE);
					register_confirm_right.setVisibility(View.INVISIBLE);
					if (toastFlag) {
						Toast.makeText(this, R.string.login_pass_not_standard, Toast.LENGTH_SHORT).show();
					}
				}
			}else {
				register_delete_confirm_pwd.setVisibility(View.INVISIBLE);
				register_confirm_right.setVisibility(View.INVISIBLE);
				if (toastFlag) {
					Toast.makeText(this, R.string.login_pass_not_empty, Toast.LENGTH_SHORT).show();
				}
			}
		}
		return isValidate;
	}
	
	/**
	 * 班级校验码校验是否合法
	 * @param registerCode  班级校验码
	 * @param toastFlag 是否提示信息
	 * @return
	 */
	private boolean ValidateClassCode(String registerCode, boolean toastFlag) {
		boolean isValidate = false;
		if (registerCode != null && !registerCode.trim().equals("")) {
			// Both bounds are 5, so the code must be exactly five characters; "1234" or "123456"
			// shows the error icon.
			if (registerCode.length() >= 5 && registerCode.length() <= 5) {
				register_code_error.setVisibility(View.INVISIBLE);
				register_code_right.setVisibility(View.VISIBLE);
				isValidate = true;
			} else {
				register_code_error.setVisibility(View.VISIBLE);
				register_code_right.setVisibility(View.INVISIBLE);
				if (toastFlag) {
					Toast.makeText(this, "班级校验码输入不符合规则，请重新输入！", Toast.LENGTH_SHORT).show();
				}
			}
		}else {
			register_code_error.setVisibility(View.INVISIBLE);
			register_code_right.setVisibility(View.INVISIBLE);
			if (toastFlag) {
				Toast.makeText(this, "班级校验码为必填项，请填写", Toast.LENGTH_SHORT).show();
			}
		}
		return isValidate;
	}
	
	/**
	 * 孩子名称验证是否合法
	 * @param registerChild 孩子姓名
	 * @param toastFlag 是否提示信息
	 * @return
	 */
	private boolean ValidateChildName(String registerChild, boolean toastFlag) {
		boolean isValidate = false;
		if (registerChild != null && !registerChild.trim().equals("")) {
			// When isUserName rejects the name, only the toast may appear and both icons keep
			// their previous state; accepted names must also be 2 to 16 characters long.
			if (!StringHelper.isUserName(registerChild)) {
				if (toastFlag) {
					Toast.makeText(this, R.string.login_child_name, Toast.LENGTH_SHORT).show();
				}
			} else {
				if (registerChild.length() >= 2 && registerChild.length() <= 16) {
					register_child_error.setVisibility(View.INVISIBLE);
					register_child_right.setVisibility(View.VISIBLE);
					isValidate = true;
				} else {
					register_child_error.setVisibility(View.VISIBLE);
					register_child_right.setVisibility(View.INVISIBLE);
					if (toastFlag) {
						Toast.makeText(this, R.string.login_child_name_not_standard, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}else {
			register_child_error.setVisibility(View.INVISIBLE);
			register_child_right.setVisibility(View.INVISIBLE);
			if (toastFlag) {
				Toast.makeText(this, R.string.login_child_name_not_empty, Toast.LENGTH_SHORT).show();
			}
		}
		return isValidate;
	}
	
	/**
	 * Non-static inner class, so each instance writes the outer activity's fields; one instance is
	 * attached to each editor, selected by index.
	 */
	class registerTextWatcher implements TextWatcher{
		
		private int index;
		public registerTextWatcher(int index) {
			this.index = index;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// The text is read from the editor rather than from s. Editing the password runs only
			// ValidatePassword, so the confirmation icons update only when the confirmation field
			// itself changes.
			switch (index) {
			case 0:
				registerID = register_ID_et.getText().toString().trim();
				ValidateMobile(registerID, false);
				break;
			case 1:
				registerPWD = register_pwd_et.getText().toString().trim();
				ValidatePassword(registerPWD, false);
				break;
			case 2:
				confirmPWD = register_confirm_pwd_et.getText().toString().trim();
				ValidateConfirmPassword(confirmPWD, registerPWD, false);
				break;
			case 3:
				registerCode = register_code.getText().toString().trim();
				ValidateClassCode(registerCode, false);
				break;
			case 4:
				registerChildName = register_child_name.getText().toString().trim();
				ValidateChildName(registerChildName, false);
				break;
			

			default:
				break;
			}
		}
		
	}
}
