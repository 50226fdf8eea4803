/*
 * A dialog-styled activity where the user writes a comment on a feed item, or a reply to another
 * user, and posts it to the feed reply endpoint. initData reads the Intent extras first; initViews
 * then binds the views, sets the header text from those extras and starts a Timer whose task keeps
 * restoring the gray header on the UI thread. Tapping submit builds parallel key and value arrays
 * and hands them to requestData. The server's answer arrives in mHttpHandler, where a success code
 * returns result 10 and finishes. Tapping delete, or any touch no view consumes, closes the dialog
 * without a result.
 */
package com.alravio.xxztc.android.parents.custom.popview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsInfoData;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsVoteBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

//评论显示
public class ClassInfoCommentShowDialog extends Activity implements
		CommonOperationInterface, View.OnClickListener {
	private ImageView mCommentDelete;
	private ImageView mCommentSubmit;
	private EditText mCommentEdit;
	private TextView mCommentText;
	/**
	 * 0 means a new comment on the item; any other value means a reply, which changes the header
	 * text and which extra is read.
	 */
	private int index = 0;
	private SchoolNewsInfoData infoData;
	private String category;
	private String feed_id;
	/**
	 * A non-empty chain_id and reply_id, together with category and feed_id, make submit send the
	 * reply form of the request.
	 */
	private String chain_id;
	private String reply_id;
	/**
	 * When true, every request gets an extra from=push pair.
	 */
	private boolean isPush;
	private String replyName;
	/**
	 * Created by requestData and dismissed by mHttpHandler on any message it receives.
	 */
	private ProgressDialog showLoadingDialog;
	private Timer timer;
	/**
	 * Result code handed back to the calling activity after the server accepts the comment.
	 */
	private static final int COMMENT_RESPONSE_CODE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_news_comment_show_dialog);

		// initData must run before initViews, because initViews picks the header text from index
		// and replyName.
		initData();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further MyTask runs, but a run already sleeping inside the task still
		// finishes and posts updateThread.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void initViews() {
		mCommentDelete = (ImageView) findViewById(R.id.class_comment_delete);
		mCommentSubmit = (ImageView) findViewById(R.id.class_comment_submit);
		mCommentEdit = (EditText) findViewById(R.id.class_comment_show_dialog_edit);
		mCommentText = (TextView) findViewById(R.id.class_comment_text);

		// Index 0 shows a plain comment label; otherwise the label names the user being replied
		// to, e.g. replyName X gives 回复X.
		if (index == 0) {
			mCommentText.setText("评论");
		} else {
			mCommentText.setText("回复" + replyName);

		}
		mCommentDelete.setOnClickListener(this);
		mCommentSubmit.setOnClickListener(this);  
		timer = new Timer();
		// The first run comes after 1 ms, then at a 1000 ms fixed rate. Each run sleeps 3000 ms on
		// the Timer's single thread, so runs follow each other back to back and the header is
		// reset about every 3 seconds. For example, a red warning set by submit turns gray again
		// within about 3 seconds.
		timer.scheduleAtFixedRate(new MyTask(this), 1, 1000);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();

		if (intent != null) {
			// A missing extra defaults to 0, so an Intent without index opens in comment mode.
			index = getIntent().getIntExtra("index", 0);
			if (index == 0) {
				// The item is read only in comment mode, and updateThread later reads its user's
				// name, so in that mode the data extra must carry a user.
				infoData = (SchoolNewsInfoData) intent
						.getSerializableExtra("data");
			} else {
				replyName = intent.getStringExtra("replyName");
			}

			// Read in both modes; onClick chooses between the comment and reply requests from
			// whether these are empty.
			category = getIntent().getStringExtra("category");
			feed_id = getIntent().getStringExtra("feed_id");
			chain_id = getIntent().getStringExtra("chain_id");
			reply_id = getIntent().getStringExtra("reply_id");
			isPush = getIntent().getBooleanExtra("isPush", false);
		}
	}

	/**
	 * Timer job that blocks its thread for 3 seconds, then hands updateThread to the UI thread,
	 * because views may only be changed there.
	 */
	class MyTask extends TimerTask {

		private Activity context;

		public MyTask(Context context) {
			// The cast requires an Activity, since runOnUiThread is an Activity method.
			this.context = (Activity) context;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			context.runOnUiThread(updateThread);
		}
	}

	final int DISAPEAR_TEXT = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISAPEAR_TEXT:
				updateText();
				break;
			}
		};
	};

	protected void updateText() {

	}
	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			// In comment mode the gray label is restored only when the item's user has a name; in
			// reply mode the label also gains a trailing colon.
			if (index == 0) {
				String name = infoData.getUser().getName();
				if (name != null) {
					mCommentText.setText("评论");
					mCommentText.setTextColor(Color.parseColor("#666666"));
				}
			} else {
				mCommentText.setText("回复" + replyName + ":");
				mCommentText.setTextColor(Color.parseColor("#666666"));
			}
		}
	};

	@Override
	public void fulshView() {

	}

	@Override
	public void requestData(Context context, String[] keys, String[] values) {
		// Without a connection it only shows a network toast; no loading dialog appears and no
		// request is sent.
		if (!NetUtils.isNetConnected(this)) {
			IToastUtils.toastNetwork(this);
		} else {
			showLoadingDialog = Utils.showLoadingDialog(this);
			String urlStr = "http://api.example/feed/reply";
			// False selects the non-GET path of NetUtils.getData; the reply comes back to
			// mHttpHandler.
			boolean isGet = false;
			NetUtils.getData(context, mHttpHandler, urlStr, keys, values, isGet);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHttpHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every message, including those outside the 200
			// case.
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case 200:
				String opStr = (String) msg.obj;
				
				String object = NetUtils.getWebContent(msg);
				// msg.obj is compared with the request URL so that only replies from this endpoint
				// are parsed.
				if (opStr.equals("http://api.example/feed/reply")) {
					SchoolNewsVoteBean infoBean = GsonHelper.json2Bean(object,
							SchoolNewsVoteBean.class);

					int code = infoBean.getCode();
					// Code 0 means success: a toast, COMMENT_RESPONSE_CODE handed to the caller,
					// and the activity closes. Any other code shows the server's desc text
					// instead.
					if (code == 0) {
						IToastUtils
								.toast(getApplicationContext(), "提交评论成功！");
						setResult(COMMENT_RESPONSE_CODE);
						finish();
					} else {
						Toast.makeText(getApplicationContext(),
								infoBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
				}

				break;
			}
		};
	};

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.class_comment_delete: {
			// finish runs first; overridePendingTransition then sets the exit animation for that
			// finish.
			finish();
			this.overridePendingTransition(R.anim.comment_dialog,
					R.anim.comment_dialog_out);
			break;
		}
		case R.id.class_comment_submit: {
			String mEdit = mCommentEdit.getText().toString();
			// Empty text sends nothing and turns the header red with a prompt, which MyTask later
			// restores to gray.
			if (TextUtils.isEmpty(mEdit)) {
				mCommentText.setText("在写几句话吧");
				mCommentText.setTextColor(Color.parseColor("#ff0000"));
				break;
			}

			// If any of the four values is empty, a top-level comment is sent with only feed_id,
			// category and content. Only when all four are set does the request add reply_id and
			// chain_id. For example, an empty reply_id with isPush false gives three keys.
			if (TextUtils.isEmpty(category)
					|| TextUtils.isEmpty(feed_id)
					|| TextUtils.isEmpty(chain_id)
					|| TextUtils.isEmpty(reply_id)) {

				String[] keys;
				String[] values;
				if (isPush) {
					keys = new String[] { "feed_id", "category", "content",
							"from" };
					// The push flag is appended last so keys and values stay aligned by index.
					values = new String[] { feed_id, category, mEdit, "push" };
				} else {
					keys = new String[] { "feed_id", "category", "content" };
					values = new String[] { feed_id, category, mEdit };
				}
				requestData(ClassInfoCommentShowDialog.this, keys, values);
			} else {
				String[] keys;
				String[] values;
				if (isPush) {
					keys = new String[] { "feed_id", "category", "reply_id",
							"chain_id", "content", "from" };
					values = new String[] { feed_id, category, reply_id,
							chain_id, mEdit, "push" };
				} else {
					keys = new String[] { "feed_id", "category", "reply_id",
							"chain_id", "content" };
					values = new String[] { feed_id, category, reply_id,
							chain_id, mEdit };
				}
				requestData(ClassInfoCommentShowDialog.this, keys, values);
			}
			break;
		}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent gets only touches that no view consumed, so such a touch closes
		// the dialog without setting a result.
		this.finish();
		return true;
	}
}
