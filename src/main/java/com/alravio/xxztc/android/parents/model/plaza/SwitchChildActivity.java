/*
 * Shows the parent's bound children in a rounded list and lets the user switch the active child,
 * mark one for deletion or add another, while keeping the application's logon data in step with
 * the server. On creation it asks the server for the child list, and a tap on a row posts a switch
 * request. Replies to both requests arrive on httpHandler, which picks a branch by the URL carried
 * in the message. A successful child-list reply is fed into onActivityResult as if the add-child
 * screen had returned, so fetched and newly added lists share one refresh path that also marks the
 * current child.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.custom.listview.RoundCornerListView;
import com.alravio.xxztc.android.parents.model.adapter.SwichChildAdapter;
import com.alravio.xxztc.android.parents.model.bean.BoundChildBean;
import com.alravio.xxztc.android.parents.model.bean.ClassSwitchChildBean;
import com.alravio.xxztc.android.parents.model.bean.LogonBean;
import com.alravio.xxztc.android.parents.model.bean.StudentBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 添加孩子
 */
@SuppressLint("HandlerLeak")
public class SwitchChildActivity extends Activity implements CommonOperationInterface, View.OnClickListener {

	private TextView mActionLeftText; // 绑定孩子文本框
	private LinearLayout mActionLeftLayout; // 绑定孩子布局
	private LinearLayout mLayoutAddChild; // 绑定孩子布局2
	private LinearLayout mChildLayout;
	private SwichChildAdapter mChildAdapter; // 绑定孩子列表适配器
	private RoundCornerListView mListView; // 绑定孩子列表
	private CommonApplication mApplication; // 全局变量
	private List<StudentBean> children;
	/**
	 * Request code for the add-child screen; the handler also passes it when it reuses
	 * onActivityResult for the fetched list.
	 */
	private int ADD_CHILD = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since window features can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_child_activity);
		mApplication = (CommonApplication) getApplication();
		this.initViews();
		this.initData();
	}

	protected void onResume() {
		// Page start and end are reported to the MobclickAgent analytics library under the class's
		// simple name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		super.onResume();
	};

	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		super.onPause();
	};

	@Override
	public void initViews() {
		// 修改title文字
		mActionLeftText = (TextView) findViewById(R.id.action_left_text);
		mActionLeftText.setText(R.string.action_left_text_add_child);
		mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		// 绑定孩子
		mLayoutAddChild = (LinearLayout) findViewById(R.id.add_child_layout);
		// 注册绑定孩子监听器
		mLayoutAddChild.setOnClickListener(this);
		mActionLeftLayout.setOnClickListener(this);
		mChildLayout = (LinearLayout) findViewById(R.id.add_child_activity_layout);
		mChildLayout.setOnClickListener(this);

		// This is the application's shared list, so clearing the delete flags here also changes
		// the objects other code reads; it keeps any row from opening in delete state.
		children = mApplication.getChildren();
		for (int i = 0; i < children.size(); i++) {
			children.get(i).setbDelete(false);
		}

		// 绑定孩子列表
		mListView = (RoundCornerListView) findViewById(R.id.add_child_listview);
		mListView.setStokeWidth(1);
		mListView.setRoundCorner(6);
		mListView.setStrokeColor(Color.parseColor("#99cacaca"));
		mListView.setBackGroudColor(Color.parseColor("#ffffff"));
		mListView.setPressColor(Color.parseColor("#e8e8e8"));
		// 绑定孩子列表适配器
		String key_list[] = { "" };
		String value_list[] = { "" };
		// The request is sent before the adapter exists; updateChild skips refreshing while
		// mChildAdapter is null.
		requestChildList(SwitchChildActivity.this, key_list, value_list);
		mChildAdapter = new SwichChildAdapter(this, children);
		mListView.setAdapter(mChildAdapter);

		// listview点击事件，点击切换孩子
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				children = mApplication.getChildren();

				String[] key = new String[] { "stu_id" };
				// The child's uid is sent as a string under "stu_id", e.g. uid 42 becomes "42".
				String[] value = new String[] { children.get(position).getUid() + "" };
				requestData(SwitchChildActivity.this, key, value);

				// The loop runs to the adapter's count but indexes children, so both must hold the
				// same number of rows.
				for (int i = 0; i < mChildAdapter.getCount(); i++) {
					children.get(i).setbCheck(false);
					children.get(i).setbDelete(false);
				}
				// The tapped row is checked at once; the stored stuId changes only when the
				// server's 200 reply reaches httpHandler.
				children.get(position).setbCheck(true);
				updateChild();
			}
		});

		// 长按删除子孩子
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				children = mApplication.getChildren();

				// At least one child must stay bound, so with a single child only a toast is shown
				// and nothing is marked.
				if (children.size() == 1) {
					Toast.makeText(getApplicationContext(), R.string.person_must_boud_child, Toast.LENGTH_SHORT).show();
				} else {
					for (int i = 0; i < mChildAdapter.getCount(); i++) {
						children.get(i).setbDelete(false);
					}
					children.get(position).setbDelete(true);
					mChildAdapter.notifyDataSetChanged();
				}
				// Returning true consumes the long press, so the item click, which would switch
				// the child, does not also fire.
				return true;
			}
		});
	}

	@Override
	public void initData() {
	}

	@Override
	public void fulshView() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 点击绑定孩子
		case R.id.add_child_layout:
			// Ten children is the limit: with 10 rows the toast is shown and the add screen is not
			// opened.
			if (mChildAdapter.getCount() >= 10) {
				IToastUtils.toast(this, "您绑定的孩子数量已经超过限制，请先长按删除后再进行添加！");
			} else {
				Intent intent = new Intent(this, BoundChildActivity.class);
				// The result is handled in onActivityResult only when resultCode is 100.
				startActivityForResult(intent, ADD_CHILD);
			}
			break;

		// 点击回退按钮
		case R.id.action_left_layout:
			finish();
			break;

		// Clicks on mChildLayout land here and do nothing.
		default:
			break;
		}
	}

	// 回调函数 接收跳转页面返回的值
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 如果点击绑定孩子后返回值
		if (resultCode == 100 && requestCode == ADD_CHILD) {

			// Expects a BoundChildBean under "addStu"; its data becomes the new list for both this
			// screen and the logged-in user.
			BoundChildBean bean = (BoundChildBean) data.getSerializableExtra("addStu");
			children = bean.getData();
			mApplication.getLogonBean().getData().getUser().setChildren(children);

			for (int i = 0; i < children.size(); i++) {
				// Checks only the child whose uid equals the user's stored stuId, so after a
				// refresh the check follows the stored id rather than the last tapped row.
				if (children.get(i).getUid() == mApplication.getLogonBean().getData().getUser().getStuId()) {
					children.get(i).setbCheck(true);
				} else {
					children.get(i).setbCheck(false);
				}
			}
			updateChild();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 切换绑定的孩子, 通知服务器，获取服务器返回信息
	 */
	@Override
	public void requestData(Context context, String[] key, String[] value) {
		// Sent as a POST, since isGet is false.
		String url = "https://api.school-app.example/parent/switch-child";
		boolean isGet = false;
		NetUtils.getData(context, httpHandler, url, key, value, isGet);
	}

	/**
	 * Serves both requests: msg.obj holds the request URL, msg.what the status, and only 200 is
	 * acted on.
	 */
	private Handler httpHandler = new Handler() {
		// 服务器返回消息
		public void handleMessage(android.os.Message msg) {
			String url = (String) msg.obj;
			if (url.equals("https://api.school-app.example/parent/switch-child")) {
				switch (msg.what) {
				case 200:
					// 解析JSON数据
					String webContent = NetUtils.getWebContent(msg);
					if (!TextUtils.isEmpty(webContent)) {
						ClassSwitchChildBean bean = GsonHelper.json2Bean(webContent, ClassSwitchChildBean.class);

						// The reply's data is the new student id; it is written to the logged-in
						// user and the logon bean is then handed back to the application.
						long stuId = bean.getData();
						// get logonBean
						mApplication.getLogonBean().getData().getUser().setStuId(stuId);

						// 获取登录bean
						long uid = bean.getData();
						LogonBean logonBean = mApplication.getLogonBean();
						logonBean.getData().getUser().setStuId(uid);
						mApplication.setLogonBean(logonBean);
					}
					break;
				default:
					break;
				}
			}

			else if (url.equals("https://api.school-app.example/parent/children")) {
				// 获取服务器中孩子列表
				switch (msg.what) {
				case 200:
					// 解析JSON数据
					String webContent = NetUtils.getWebContent(msg);
					// json解析
					BoundChildBean bean = GsonHelper.json2Bean(webContent, BoundChildBean.class);
					int code = bean.getCode();
					// Only code 0 refreshes the list; any other code leaves it unchanged.
					if (code == 0) {
						// 用服务器返回的孩子列表刷新界面
						Intent intent = getIntent();
						// The bean is put on this activity's own intent and passed to
						// onActivityResult with ADD_CHILD and 100, so it takes the same path as a
						// returned add-child result.
						intent.putExtra("addStu", bean);
						onActivityResult(ADD_CHILD, 100, intent);
					}
				}
			}
		}
	};

	private void requestChildList(Context context, String[] key, String[] value) {
		String url = "https://api.school-app.example/parent/children";
		// Unlike the switch request, this one is sent as a GET.
		NetUtils.getData(context, httpHandler, url, key, value, true);
	}

	/**
	 * Pushes the current children field into the adapter and does nothing before the adapter is
	 * created.
	 */
	public void updateChild() {
		if (mChildAdapter != null) {
			mChildAdapter.refresh(children);
		}
	}
}
