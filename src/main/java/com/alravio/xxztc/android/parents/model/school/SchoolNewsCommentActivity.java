/*
 * Lets a parent write a top-level comment or a reply on a school news item, keeps the unsent text
 * as a draft in ReadCacheUtils, and posts it to the reply endpoint. onCreate runs initViews to
 * wire the two header buttons and the draft watcher, then initData to read the intent extras,
 * choose reply mode when all four ids are present, and restore any saved draft. Each edit rewrites
 * the draft under the key for that mode. A send goes through onClick and requestData, and
 * mHttpHandler gets the answer; on server code 0 it blanks the draft, sets result code 10 and
 * finishes.
 */
package com.alravio.xxztc.android.parents.model.school;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsVoteBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.ReadCacheUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 *
 *  校园小喇叭 评论功能 <br/>
 */
public class SchoolNewsCommentActivity extends FragmentActivity implements
		CommonOperationInterface, View.OnClickListener {

	/**
	 * Ends every draft cache key below, so drafts from this page use a key separate from the
	 * detail screens' "feed_id,category" keys.
	 */
	private final int RECEIVEDETAILFLAG = 15;

	private EditText et_content;
	private String category;
	private String feed_id;
	private String chain_id;
	private String reply_id;

	/**
	 * Set by requestData just before the network call and dismissed by mHttpHandler when the
	 * answer arrives.
	 */
	private ProgressDialog showLoadingDialog;
	// 记录从哪儿进入的标识
	private Boolean theChildComments = false;
	/**
	 * Read from the "isPush" extra, default false; when true every request gets an extra "from" =
	 * "push" pair.
	 */
	private boolean isPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_news_comment_main);

		initViews();
		initData();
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
	public void initViews() {
		LinearLayout action_left_layout = (LinearLayout) findViewById(R.id.action_left_layout);
		TextView action_left_text = (TextView) findViewById(R.id.action_left_text);
		action_left_text.setText("取消");
		action_left_layout.setOnClickListener(this);

		RelativeLayout action_right_layout = (RelativeLayout) findViewById(R.id.action_right_layout);
		TextView action_right_text = (TextView) findViewById(R.id.action_right_text);
		action_right_text.setText("发表评论");
		action_right_layout.setOnClickListener(this);

		et_content = (EditText) findViewById(R.id.school_news_comment_main_et_content);
		// The watcher is added before initData restores a draft, so the setText there also fires
		// it and saves the same text straight back.
		et_content.addTextChangedListener(new ContentTextWatcher());

	}

	@Override
	public void initData() {

		category = getIntent().getStringExtra("category");
		feed_id = getIntent().getStringExtra("feed_id");
		chain_id = getIntent().getStringExtra("chain_id");
		reply_id = getIntent().getStringExtra("reply_id");
		isPush = getIntent().getBooleanExtra("isPush", false);
		// All four ids must be non-empty to enter reply mode; otherwise only feed_id and category
		// are used. Each id must parse as an integer, and Integer.valueOf drops leading zeros, so
		// "012" and "12" share one draft.
		if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(feed_id) && !TextUtils.isEmpty(chain_id) && !TextUtils.isEmpty(reply_id)) {// 子评价
			// The cache key joins the ids with commas: feed_id "12", category "1", chain_id "3",
			// reply_id "4" give "12,1,3,4,15".
			String content = (String) ReadCacheUtils.readCache(this,
					Integer.valueOf(feed_id) + "," + Integer.valueOf(category)
							+ "," + Integer.valueOf(chain_id)
							+ "," + Integer.valueOf(reply_id)
							+ "," + RECEIVEDETAILFLAG);
			// Set before the setText below, because that setText fires the watcher, which picks
			// its cache key from this flag.
			theChildComments = true;
			if (content != null && !"".equals(content)) {// 将要显示的是有值的
				et_content.setText(content);
			}

		} else {// 子评价的值是空
			// Top-level key: feed_id "12", category "1" give "12,1,15".
			String content = (String) ReadCacheUtils
					.readCache(this, Integer.valueOf(feed_id)
							+ "," + Integer.valueOf(category) + "," + RECEIVEDETAILFLAG);
			if (content != null && !"".equals(content)) {
				et_content.setText(content);
			}
			theChildComments = false;

		}

	}

	@Override
	public void fulshView() {

	}

	/**
	 * Given to setResult on success, so the calling screen receives 10 as its resultCode.
	 */
	private static final int COMMENT_RESPONSE_CODE = 10;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			finish();
			break;
		case R.id.action_right_layout:
			// Trimmed, so input made only of spaces counts as empty and gets the "can't be empty"
			// toast rather than being sent.
			String content = et_content.getText().toString().trim();

			if (!TextUtils.isEmpty(content)) {
				//判断网络
				if(!NetUtils.isNetConnected(this)){
					IToastUtils.toastNetwork(getApplicationContext());
					return ;
				}
				// Uses the same four-id test as initData, so the request type always matches the
				// draft key in use.
				if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(feed_id) && !TextUtils.isEmpty(chain_id)&& !TextUtils.isEmpty(reply_id)) {
					//判断从哪个页面过来的
					String[] key=null;
					String[] value=null;
					if(isPush==true){
						// The key and value arrays are parallel: key[i] is sent with value[i], so
						// both must keep the same order and length.
						key = new String[] { "feed_id", "category", "reply_id","chain_id", "content","from" };
						value = new String[] { feed_id, category, reply_id,chain_id, content,"push"};
					}else{
						key = new String[] { "feed_id", "category", "reply_id",
								"chain_id", "content" };
						value = new String[] { feed_id, category, reply_id,
								chain_id, content };
					}
					requestData(this, key, value);
				} else {
					String[] key=null;
					String[] value=null;
					if(isPush==true){
						key = new String[] { "feed_id", "category", "content","from" };
						value = new String[] { feed_id, category, content,"push" };
					}else{
						key = new String[] { "feed_id", "category", "content" };
						value = new String[] { feed_id, category, content };
					}
					requestData(this, key, value);
				}
			} else {
				IToastUtils.toast(getApplicationContext(), "评论内容不能为空，请重新输入！");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 数据请求 <br/>
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	@Override
	public void requestData(Context context, String[] key, String[] value) {
		// Checked again here because requestData is a public interface method that can be called
		// without going through onClick.
		if(!NetUtils.isNetConnected(this)){
			IToastUtils.toastNetwork(this);
		}else{
			showLoadingDialog = Utils.showLoadingDialog(this);

			boolean isGet=false;
			// isGet is false for this call; the answer is delivered to mHttpHandler, not returned.
			NetUtils.getData(context,mHttpHandler, "http://api.schoolapp.example/feed/reply", key, value,isGet);
		}

	}

	/**
	 * 网络请求返回 <br/>
	 *
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHttpHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed first, so the dialog closes whatever message code comes back.
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
			}
			switch (msg.what) {
			// Only code 200 is handled; msg.obj holds the request URL, which is compared so that
			// only answers from the reply endpoint are read.
			case 200:
				String url = (String) msg.obj;
				String webContent = NetUtils.getWebContent(msg);
				if (url.equals("http://api.schoolapp.example/feed/reply")) {
					SchoolNewsVoteBean infoBean = GsonHelper.json2Bean(webContent,SchoolNewsVoteBean.class);
					int code = infoBean.getCode();
					// Code 0 means success; any other code shows the server's desc text and keeps
					// the draft and the screen open.
					if (code == 0) {
						IToastUtils.toast(getApplicationContext(), "提交评论成功！");
						// The draft is overwritten with "" under the same key the watcher uses, so
						// reopening this item starts blank.
						if (theChildComments) {

							// 子评价标识（feed_id、category、chain_id、reply_id）
							ReadCacheUtils.saveCache(
									SchoolNewsCommentActivity.this,
									Integer.valueOf(feed_id)
											+ "," + Integer.valueOf(category)
											+ "," + Integer.valueOf(chain_id)
											+ "," + Integer.valueOf(reply_id)
											+ "," + RECEIVEDETAILFLAG, "");

						} else {
							// 母评价标识（feed_id、category）
							ReadCacheUtils.saveCache(
									SchoolNewsCommentActivity.this,
									Integer.valueOf(feed_id)
											+ "," + Integer.valueOf(category)
											+ "," + RECEIVEDETAILFLAG, "");
						}
						// The result must be set before finish() for the caller to receive it.
						SchoolNewsCommentActivity.this
								.setResult(COMMENT_RESPONSE_CODE);
						finish();
						
					} else {
						Toast.makeText(getApplicationContext(),
								infoBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Saves the trimmed text after every change under the reply or top-level key chosen by
	 * theChildComments; the other two callbacks do nothing.
	 */
	private class ContentTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

			String content = et_content.getText().toString().trim();
			if (theChildComments) {

				// 子评价标识（feed_id、category、chain_id、reply_id）
				ReadCacheUtils.saveCache(SchoolNewsCommentActivity.this,
						Integer.valueOf(feed_id) + "," + Integer.valueOf(category)
								+ "," + Integer.valueOf(chain_id)
								+ "," + Integer.valueOf(reply_id) + "," + RECEIVEDETAILFLAG,
						content);

			} else {
				// 母评价标识（feed_id、category）
				ReadCacheUtils.saveCache(SchoolNewsCommentActivity.this,
						Integer.valueOf(feed_id) + "," + Integer.valueOf(category)
								+ "," + RECEIVEDETAILFLAG, content);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}
}
