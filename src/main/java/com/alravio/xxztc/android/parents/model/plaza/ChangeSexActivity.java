/*
 * Lets the user change their sex between two rows, man and woman. initData marks the current
 * choice from the "sex" string extra. Each tap updates the check marks and at once posts gender 0
 * or 1 through requestData, keeping the chosen value in index. httpHandler toasts the server's
 * description; on code 0 it also returns index as an int "sex" extra with result code 100 and
 * finishes. initViews must run before initData because initData changes the icons it looks up.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.PlazaGenderBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改性别
 */
public class ChangeSexActivity extends Activity implements
		CommonOperationInterface, View.OnClickListener {

	/** 返回按钮 **/
	private TextView mActionLeftText;
	private LinearLayout mActionLayout;
	/** 男和女 **/
	private RelativeLayout mChangeMan, mChangeWoman;
	private ImageView mChangeManCheck, mChangeWomanCheck;
	private TextView mChaneManText, mChaneWomanText;
	private String mMan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_sex_activity);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		mActionLeftText = (TextView) findViewById(R.id.action_left_text);
		mActionLeftText.setText(R.string.person_sex);
		mActionLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		mActionLayout.setOnClickListener(this);

		// 中间部分
		mChangeMan = (RelativeLayout) findViewById(R.id.change_sex_man);
		mChangeWoman = (RelativeLayout) findViewById(R.id.change_sex_woman);
		mChangeManCheck = (ImageView) findViewById(R.id.change_sex_man_check);
		mChangeWomanCheck = (ImageView) findViewById(R.id.change_sex_woman_check);
		mChaneManText = (TextView) findViewById(R.id.change_man_text);
		mChaneWomanText = (TextView) findViewById(R.id.change_woman_text);

		mChangeMan.setOnClickListener(this);
		mChangeWoman.setOnClickListener(this);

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

	@Override
	public void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mMan = intent.getStringExtra("sex");
			// Only "男" or "女" selects a mark; a missing or different value leaves both icons as
			// the layout defines them.
			if (mMan != null && mMan.equals("男")) {
				mChangeManCheck.setVisibility(View.VISIBLE);
				mChangeWomanCheck.setVisibility(View.INVISIBLE);
			} else if (mMan != null && mMan.equals("女")) {
				mChangeManCheck.setVisibility(View.INVISIBLE);
				mChangeWomanCheck.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void fulshView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:// 返回键
			this.finish();
			break;
		case R.id.change_sex_man:// 男
			// Tapping sends the request straight away; the marks switch at tap time, not when the
			// server answers.
			getContentMan(0);
			mChangeManCheck.setVisibility(View.VISIBLE);
			mChangeWomanCheck.setVisibility(View.INVISIBLE);
			break;
		case R.id.change_sex_woman:// 女
			getContentMan(1);
			mChangeManCheck.setVisibility(View.INVISIBLE);
			mChangeWomanCheck.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 发送请求
	 * 
	 * @param index
	 */
	private void getContentMan(int index) {
		// Kept for httpHandler, which returns this value when the reply arrives, so the result
		// carries the most recently tapped choice.
		this.index = index;
		String key[] = { "gender" };
		// Gender is sent as a string: "0" for the man row and "1" for the woman row.
		String value[] = { String.valueOf(index) };
		requestData(this, key, value);

	}

	/**
	 * 回退事件
	 */
	@Override
	public void onBackPressed() {
		// Only delegates; leaving by back sets no result, so the caller receives RESULT_CANCELED.
		super.onBackPressed();
	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
		String url = "http://api.parentsapp.example/user/submit-gender";
		boolean isGet = false;
		NetUtils.getData(context, httpHandler, url, key, value, isGet);
	}

	private int index;

	/**
	 * Only what == 200 is parsed; the server's desc is toasted whether the code is 0 or not.
	 */
	Handler httpHandler = new Handler() {
		private PlazaGenderBean genderBean;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String webContent = NetUtils.getWebContent(msg);
				genderBean = GsonHelper.json2Bean(webContent,
						PlazaGenderBean.class);
				int code = genderBean.getCode();
				if (code == 0) {
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					// The result carries "sex" as an int (0 or 1), whereas the incoming "sex"
					// extra is a Chinese string.
					bundle.putInt("sex", index);
					intent.putExtras(bundle);
					setResult(100, intent);
					finish();
					Toast.makeText(ChangeSexActivity.this, genderBean.getDesc(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ChangeSexActivity.this, genderBean.getDesc(),
							Toast.LENGTH_SHORT).show();
				}

				break;
			}
		}
	};
}
