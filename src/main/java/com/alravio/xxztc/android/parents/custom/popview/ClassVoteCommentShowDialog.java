/*
 * A dialog-styled activity for posting a comment on a vote item, or a reply to another user, to
 * the feed reply endpoint. onCreate reads the Intent extras before binding the views, so the
 * header can show either a comment label or the replied-to name. A Timer task repeatedly restores
 * the gray header on the UI thread, undoing the red warning shown for empty input. Submit sends
 * parallel key and value arrays through requestData; mHttpHandler parses the reply and, on code 0,
 * returns result 10 and finishes. The delete button, or a touch no view consumes, closes it with
 * no result.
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
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsVoteBean;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsVoteData;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class ClassVoteCommentShowDialog extends Activity implements
		CommonOperationInterface, View.OnClickListener {
	private ImageView mCommentDelete;
	private ImageView mCommentSubmit;
	private EditText mCommentEdit;
	private TextView mCommentText;
	/**
	 * Zero selects comment mode; any other value selects reply mode, which reads replyName instead
	 * of the vote item.
	 */
	private int index = 0;
	private SchoolNewsVoteData voteData;
	private String category;
	private String feed_id;
	private String chain_id;
	private String reply_id;
	/**
	 * Adds a from=push pair to whichever request submit builds.
	 */
	private boolean isPush;
	private String replyName;
	/**
	 * Shown while a request is in flight and dismissed on any handler message.
	 */
	private ProgressDialog showLoadingDialog;
	private Timer timer;
	/**
	 * Result code set for the caller when the server accepts the comment.
	 */
	private static final int COMMENT_RESPONSE_CODE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_news_comment_show_dialog);

		initData();
		// Order matters: the header text chosen in initViews depends on index and replyName set by
		// initData.
		initViews();
	}

	@Override
	public void initViews() {
		mCommentDelete = (ImageView) findViewById(R.id.class_comment_delete);
		mCommentSubmit = (ImageView) findViewById(R.id.class_comment_submit);
		mCommentEdit = (EditText) findViewById(R.id.class_comment_show_dialog_edit);
		mCommentText = (TextView) findViewById(R.id.class_comment_text);

		// For example, index 1 with replyName X shows 回复X; index 0 shows the plain comment label.
		if (index == 0) {
			mCommentText.setText("评论");
		} else {
			mCommentText.setText("回复" + replyName);

		}
		mCommentDelete.setOnClickListener(this);
		mCommentSubmit.setOnClickListener(this);
		timer = new Timer();
		// Starts after 1 ms at a 1000 ms fixed rate. Each run sleeps 3000 ms on the Timer's only
		// thread, so runs go back to back and the header resets roughly every 3 seconds.
		timer.scheduleAtFixedRate(new MyTask(this), 1, 1000);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();

		if (intent != null) {
			// Absent index falls back to 0, i.e. comment mode.
			index = getIntent().getIntExtra("index", 0);
			if (index == 0) {
				// Read from the voteData extra only in comment mode; in reply mode the field stays
				// null.
				voteData = (SchoolNewsVoteData) intent
						.getSerializableExtra("voteData");
			} else {
				replyName = getIntent().getStringExtra("replyName");
			}

			// Read in both modes; submit uses their emptiness to choose between comment and reply
			// requests.
			category = getIntent().getStringExtra("category");
			feed_id = getIntent().getStringExtra("feed_id");
			chain_id = getIntent().getStringExtra("chain_id");
			reply_id = getIntent().getStringExtra("reply_id");
			isPush = getIntent().getBooleanExtra("isPush", false);
		}
	}

	/**
	 * Sleeps 3 seconds on the Timer thread, then posts updateThread to the UI thread, where view
	 * changes must happen.
	 */
	class MyTask extends TimerTask {

		private Activity context;

		public MyTask(Context context) {
			// The context must be an Activity, because runOnUiThread is called on it.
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
			// Restores the gray label. Unlike the news dialog, comment mode reads no item data
			// here, and reply mode adds a trailing colon.
			if (index == 0) {
				mCommentText.setText("评论");
				mCommentText.setTextColor(Color.parseColor("#666666"));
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
		// Offline, only a network toast appears; no loading dialog is created and no request is
		// made.
		if (!NetUtils.isNetConnected(this)) {
			IToastUtils.toastNetwork(this);
		} else {
			showLoadingDialog = Utils.showLoadingDialog(this);
			String urlStr = "http://api.example/feed/reply";
			// false selects NetUtils.getData's non-GET path, with the response routed to
			// mHttpHandler.
			boolean isGet = false;
			NetUtils.getData(context, mHttpHandler, urlStr, keys, values, isGet);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHttpHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed first so that any message, including one outside the 200 case, clears the
			// loading dialog.
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case 200:
				String opStr = (String) msg.obj;
				
				String object = NetUtils.getWebContent(msg);
				// Only responses whose msg.obj equals this endpoint's URL are parsed.
				if (opStr.equals("http://api.example/feed/reply")) {
					SchoolNewsVoteBean infoBean = GsonHelper.json2Bean(object,
							SchoolNewsVoteBean.class);

					int code = infoBean.getCode();
					// 0 is success: toast, set COMMENT_RESPONSE_CODE and finish. Otherwise the
					// server's desc is shown and the dialog stays open for another try.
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
			// finish is called before overridePendingTransition so the custom animation applies to
			// this exit.
			finish();
			this.overridePendingTransition(R.anim.comment_dialog,
					R.anim.comment_dialog_out);
			break;
		}
		case R.id.class_comment_submit: {
			String mEdit = mCommentEdit.getText().toString();
			// Empty input sends nothing; the red prompt is later reset to gray by MyTask.
			if (TextUtils.isEmpty(mEdit)) {
				mCommentText.setText("在写几句话吧");
				mCommentText.setTextColor(Color.parseColor("#ff0000"));
				break;
			}

			// Any empty value among the four falls back to a top-level comment with feed_id,
			// category and content. Only when all four are present are reply_id and chain_id sent,
			// e.g. all set with isPush true gives six keys.
			if (TextUtils.isEmpty(category)
					|| TextUtils.isEmpty(feed_id)
					|| TextUtils.isEmpty(chain_id)
					|| TextUtils.isEmpty(reply_id)) {

				String[] keys;
				String[] values;
				if (isPush) {
					keys = new String[] { "feed_id", "category", "content",
							"from" };
					// push goes last so each key keeps the same index as its value.
					values = new String[] { feed_id, category, mEdit, "push" };
				} else {
					keys = new String[] { "feed_id", "category", "content" };
					values = new String[] { feed_id, category, mEdit };
				}
				requestData(ClassVoteCommentShowDialog.this, keys, values);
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
				requestData(ClassVoteCommentShowDialog.this, keys, values);
			}
			break;
		}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so no new MyTask run starts; a run already sleeping
		// still posts once.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only by touches no view consumed; the dialog closes without setting a result.
		this.finish();
		return true;
	}
}
