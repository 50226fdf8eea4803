/*
 * Lets the user change their password: three fields are checked in order, the old password is
 * compared with the cached "password" entry when a "logonbean" object is cached, and both old and
 * new passwords are hashed with IMD5Utils.md5 applied twice before being posted through
 * NetUtils.getData. The reply arrives on httpHandler, which initData builds. onCreate runs
 * initData before any click can reach requestData, so the handler is ready. A reply with code 0
 * closes the screen and writes the new password back to the cache that later checks read.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.LogonBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaPasswordBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IMD5Utils;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Fills in CommonOperationInterface; fulshView has no body here.
 */
public class ModifyPasswordActivity extends Activity implements
		CommonOperationInterface, OnClickListener {
	private LinearLayout actionLayout;
	private TextView actionLeftText;
	private RelativeLayout actionRightLayout;
	private ImageView actionRightImage;
	private TextView mySquare_submit;
	private Handler httpHandler;
	private EditText oldPassword;
	private EditText newsPassword;
	private EditText confirmPassword;
	/**
	 * Shared cache: read for "logonbean" and "password", written with the new password after a
	 * successful change.
	 */
	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this line has
		// to stay ahead of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_change_password);
		mCache = ACache.get(this);
		this.initViews();
		this.initData();
	}

	@Override
	protected void onResume() {
		// Umeng page tracking; onPageStart here pairs with onPageEnd in onPause under the same
		// simple class name.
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
		oldPassword = (EditText) findViewById(R.id.et_old_password);
		//获取光标,将光标放在输入框里面
		oldPassword.requestFocus();
		newsPassword = (EditText) findViewById(R.id.et_news_password);
		confirmPassword = (EditText) findViewById(R.id.et_confirm_password);
		actionRightImage = (ImageView) this.findViewById(R.id.action_right_image);
		actionRightImage.setVisibility(View.GONE);
		// The right action text serves as the save label only; clicks are caught on the
		// surrounding layouts registered below.
		mySquare_submit = (TextView) this.findViewById(R.id.action_right_text);
		mySquare_submit.setText("保存");
		actionLeftText = (TextView) this.findViewById(R.id.action_left_text);
		actionLeftText.setText("取消");
		actionLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		actionRightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
		actionRightLayout.setOnClickListener(this);
		actionLayout.setOnClickListener(this);

	}

	@Override
	public void fulshView() {
	}
	/**
	 * Checks run in a fixed order and the first failure shows its toast and stops. For example, a
	 * new password "abc12" with a matching confirmation still fails the length check, because it
	 * is 5 characters.
	 */
	public void saveSubmit(){
		String oldPaswd = oldPassword.getText().toString().trim();
		String newPaswd = newsPassword.getText().toString().trim();
		String confrimPaswd = confirmPassword.getText().toString().trim();
		if(oldPaswd.equals("")){
			 Toast.makeText(this, R.string.person_password_not_empty,
				Toast.LENGTH_SHORT).show();
		 }else if(newPaswd.equals("")){
			 Toast.makeText(this, R.string.person_new_password_not_empty,
						Toast.LENGTH_SHORT).show();
		 }else if(confrimPaswd.equals("")){
			 Toast.makeText(this, R.string.person_confirm_password_not_empty,
						Toast.LENGTH_SHORT).show();
		 }else if(newPaswd.length()<6||newPaswd.length()>16){
				Toast.makeText(this, R.string.submit_newsPassword_error,
						Toast.LENGTH_SHORT).show();
		 }else if(!newPaswd.equals(confrimPaswd)){
			 Toast.makeText(this, R.string.submit_two_password_error,
						Toast.LENGTH_SHORT).show();
		 }else{
			//如果没有保存的账户密码就不需要判断
			 if(isSavePassword()){
				 String password = mCache.getAsString("password");
				 // If a login object is cached but no "password" entry is, equals(null) is false,
				 // so the user sees the wrong-password toast and nothing is sent.
				 if(!oldPaswd.equals(password)){
					 //提示原始密码不对 toast
					 IToastUtils.toast(getApplicationContext(), "原密码输入错误请重新输入！");  
					 return;
				 }
			 }
			// Each password is hashed, then the hash is hashed again; only these values go to the
			// server.
			String ori_password = IMD5Utils.md5(IMD5Utils.md5(oldPaswd));
			String new_password =IMD5Utils.md5(IMD5Utils.md5(newPaswd));
			// 请求的数据
			 String[] key = { "ori_password", "new_password" };
			 String[] value = {ori_password,new_password  };
			 // 请求这个地址
			 requestData(this, key, value);
			
		 }
	}

	@Override
	public void initData() {
		// 初始化Handler
		httpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Only 200 leads to parsing; any other what value shows the generic failure toast.
				case 200:
					String webContent = NetUtils.getWebContent(msg);
					
					PlazaPasswordBean   passwordBean = GsonHelper.json2Bean(
							webContent, PlazaPasswordBean.class);
					int code = passwordBean.getCode();
					// A code of 0 in the reply body means the change was accepted.
					if (code == 0) {
						// 提交成功
						finish();
						mCache.put("password", confirmPassword.getText().toString().trim());
						IToastUtils.toast(getApplicationContext(), "密码修改成功");
					} else {
						Toast.makeText(ModifyPasswordActivity.this, "提交失败请重试",
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					Toast.makeText(ModifyPasswordActivity.this, "提交失败请重试",
							Toast.LENGTH_SHORT).show();

					break;
				}

			}
		};

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			finish();
			break;
		case R.id.action_right_layout:
			saveSubmit();
			break;
		}

	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
		// 请求这个地址
		String url = "http://api.parents-app.example/user/submit-password";
		// post方式
		boolean isGet = false;
		// 调用工具类获取数据
		NetUtils.getData(context, httpHandler, url, key, value, isGet);
	}
	
	/**
	 * 判断是否有保存的登录信息
	 */
	private boolean isSavePassword(){
		// Returns true exactly when an object is stored under "logonbean"; a null lookup gives
		// false.
		boolean isSave = true;
		LogonBean bean = (LogonBean) mCache.getAsObject("logonbean");
		if(bean==null){
			isSave=false;
		}
		return isSave;
	}

}
