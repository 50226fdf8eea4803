/*
 * Edits the current user's nickname. The "nickname" intent extra prefills the edit box, and Save
 * checks the trimmed text and POSTs it while a loading dialog shows. A code 0 reply returns the
 * new name to the caller with result code 102 and closes the screen. Other replies show a toast
 * and keep it open, and Cancel closes it without a result.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.NickNameBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.StringHelper;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description 修改当前用户昵称页面
 */
public class ModifyNickNameActivity extends Activity implements CommonOperationInterface, View.OnClickListener {
	private LinearLayout mActionLayout;
	private RelativeLayout mActionRightLayout;
	private TextView mActionLeftText, mActionRightText;
	private EditText mEditNickName;
	/**
	 * Value of the "nickname" extra, or null when the extra is absent.
	 */
	private String nickName;
	private NickNameBean mNickNameBean;
	/**
	 * Created in requestData and dismissed first thing in httpHandler for every reply.
	 */
	private ProgressDialog showLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nick_name_activity);
		// initData runs first so nickName is already read when initViews fills the edit box.
		initData();
		initViews();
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
	public void initViews() {
		mActionLeftText = (TextView) findViewById(R.id.action_left_text);
		mActionLeftText.setText("取消");
		mActionRightText = (TextView) findViewById(R.id.action_right_text);
		mActionRightText.setText("保存");
		mActionLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		mActionLayout.setOnClickListener(this);
		mActionRightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
		mActionRightLayout.setOnClickListener(this);
		mEditNickName = (EditText) findViewById(R.id.nick_name_activity_et);
		// A null or blank nickname leaves the edit box empty.
		if (nickName == null || "".equals(nickName.trim())){
			
		}else{
			mEditNickName.setText(nickName);
		}
	}
	
	@Override
	public void initData() {
		Intent intent = getIntent();
		if (intent != null){
			nickName = intent.getStringExtra("nickname");
		}
	}
	
	@Override
	public void fulshView() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_left_layout:
				finish();
				break;
			case R.id.action_right_layout:
				saveNickName();
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void saveNickName() {
		/**
		 * 从编辑框获取NickName
		 */
		String NickNameET = mEditNickName.getText().toString().trim();
		// Checks run in order: empty input, then the StringHelper.isNickName format check, then
		// StringHelper.isEmpty. Only input that passes all three is sent. Input that fails the
		// last check gets the length-limit toast.
		if (TextUtils.isEmpty(NickNameET)){
			IToastUtils.toast(getApplicationContext(), "昵称不能为空");
		}else if (!StringHelper.isNickName(NickNameET)){
			IToastUtils.toast(getApplicationContext(), "输入有误");
		}else if (!StringHelper.isEmpty(NickNameET)){
			String key[] = new String[] { "nickname" };
			String value[] = new String[] { NickNameET };
			requestData(this, key, value);
		}else{
			Toast.makeText(getApplicationContext(), R.string.person_name_nick_limit, Toast.LENGTH_LONG).show();
		}
		
	}
	
	@Override
	public void requestData(Context context, String[] key, String[] value) {
		// The dialog is shown before the request starts, and the handler closes it whatever the
		// reply.
		showLoadingDialog = Utils.showLoadingDialog(this);
		String url = "https://api.parents-app.example/user/submit-nickname";
		boolean isGet = false;
		NetUtils.getData(context, httpHandler, url, key, value, isGet);
	}
	
	Handler httpHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (showLoadingDialog != null){
				showLoadingDialog.dismiss();
			}
			switch (msg.what) {
				case 200:
					String webContent = NetUtils.getWebContent(msg);
					mNickNameBean = GsonHelper.json2Bean(webContent, NickNameBean.class);
					int code = mNickNameBean.getCode();
					switch (code) {
						case 0:
							// The launching intent is reused as the result and gains "value", read
							// again from the edit box when the reply arrives. The caller tells
							// this result apart by code 102.
							Intent intent = getIntent();
							Bundle bundle = new Bundle();
							bundle.putString("value", mEditNickName.getText().toString().trim());
							intent.putExtras(bundle);
							setResult(102, intent);
							Toast.makeText(ModifyNickNameActivity.this, mNickNameBean.getDesc(), Toast.LENGTH_SHORT).show();
							finish();
							break;
						
						default:
							Toast.makeText(ModifyNickNameActivity.this, mNickNameBean.getDesc(), Toast.LENGTH_SHORT).show();
							break;
					}
					break;
				default:
					// Any msg.what other than 200 is reported as a load error, and the screen
					// stays open so the user can retry.
					Toast.makeText(ModifyNickNameActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
					break;
			}
		};
		
	};
}
