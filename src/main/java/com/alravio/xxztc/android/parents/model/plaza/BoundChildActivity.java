/*
 * Binds a child to the parent account using a class code and the child's name. The submit button
 * in the right action bar runs saveBound, which checks that both trimmed fields are non-empty and
 * posts them through requestData. httpHandler parses the reply: on code 0 it stores the returned
 * child list, hands the whole response back to the caller under result code 100, toasts success
 * and finishes; on any other code it toasts the server's description. The child list starts from
 * the application object, so mApplication must be set before initViews.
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
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.model.bean.BoundChildBean;
import com.alravio.xxztc.android.parents.model.bean.StudentBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 绑定孩子界面
 */
public class BoundChildActivity extends Activity implements
		CommonOperationInterface, View.OnClickListener {
	/** 编辑框输入班级码 **/
	private EditText mEditClassCode;
	/** 编辑框输入孩子名字 **/
	private EditText mEditChildName;
	/** 提交按钮 **/
	private TextView mActionRightText;
	/** 返回按钮 **/
	private TextView mActionLeftText;
	private LinearLayout mActionLeftLayout;
	private RelativeLayout mActionRightLayout;
	/** 孩子数据集合 **/
	private List<StudentBean> children;
	/**
	 * Last parsed server response; on success it is also returned to the caller.
	 */
	private BoundChildBean bean;
	private CommonApplication mApplication;
	private String action;

	/**
	 * 界面创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bound_child_activity);
		// Must be assigned before initViews, which reads the child list from it.
		mApplication = (CommonApplication) getApplication();

		initViews();
		initData();
	}

	/**
	 * 控件的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:// 返回键
			this.finish();
			break;
		case R.id.action_right_layout:// 提交接口
			saveBound();
			break;
		}
	}

	/**
	 * 保存绑定孩子
	 */
	private void saveBound() {
		// 班级码
		String code = mEditClassCode.getText().toString().trim();
		// 孩子名字
		String child = mEditChildName.getText().toString().trim();
		// The class code is checked before the child name, so with both empty only the class-code
		// message appears; input of only spaces counts as empty because of trim.
		if (TextUtils.isEmpty(code)) {// 班级码不能为空
			Toast.makeText(this, R.string.bound_code_not_null,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(child)) {// 孩子名字不能为空
			Toast.makeText(this, R.string.bound_child_name_not_null,
					Toast.LENGTH_SHORT).show();
		} else {
			// 发送请求
			String[] key = { "verify_code", "stu_name" };
			String[] value = { code, child };
			requestData(BoundChildActivity.this, key, value);
		}
	}

	/**
	 * 友盟统计
	 */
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

	/**
	 * 初始化控件
	 */
	@Override
	public void initViews() {
		mEditClassCode = (EditText) findViewById(R.id.bound_child_activity_code_edit);
		mEditChildName = (EditText) findViewById(R.id.bound_child_activity_name_edit);

		mActionLeftText = (TextView) findViewById(R.id.action_left_text);
		mActionRightText = (TextView) findViewById(R.id.action_right_text);

		mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		mActionLeftLayout.setOnClickListener(this);

		mActionRightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
		mActionRightLayout.setOnClickListener(this);

		mActionLeftText.setText(R.string.action_left_text_bound_child);
		mActionRightText.setText(R.string.action_left_text_submit);
		// Starts as the application's stored child list; httpHandler replaces it with the server's
		// list after a successful bind.
		children = mApplication.getChildren();
	}

	@Override
	public void initData() {

	}

	@Override
	public void fulshView() {

	}

	/**
	 * 发送请求,获取服务器数据
	 */
	@Override
	public void requestData(Context context, String[] key, String[] value) {
		String url = "http://api.parentsapp.example/parent/add-child";
		boolean isGet = false;
		NetUtils.getData(context, httpHandler, url, key, value, isGet);
	}

	/**
	 * Only what == 200 is handled and any other message is ignored; no loading dialog is shown
	 * around this request.
	 */
	private Handler httpHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String webContent = NetUtils.getWebContent(msg);
				bean = GsonHelper.json2Bean(webContent, BoundChildBean.class);
				int code = bean.getCode();

				if (code == 0) {
					children = bean.getData();
					Intent intent = getIntent();
					// The whole response bean is returned under "addStu" with result code 100, so
					// the caller reads the new child list from it rather than from the children
					// field.
					intent.putExtra("addStu", bean);
					setResult(100, intent);
					IToastUtils.toast(BoundChildActivity.this, "绑定成功!");
					finish();
				} else {
					IToastUtils.toast(BoundChildActivity.this, bean.getDesc());
				}
				break;
			}
		}
	};
}
