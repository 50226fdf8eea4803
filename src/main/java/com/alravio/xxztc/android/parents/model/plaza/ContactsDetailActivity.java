/*
 * Shows one contact's profile, taken from a UserBean passed in the intent and filled in from a
 * server lookup. onCreate runs initData and then initViews. initViews shows the bean's avatar and
 * sends the lookup. The reply arrives on httpHandler: code 0 hands it to updateInfo, which fills
 * the text fields and decides whether the message button shows, and code 1 shows a dialog that
 * closes the screen. The message button opens ChatMsgActivity with the same bean.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.model.bean.ContactInfoBean;
import com.alravio.xxztc.android.parents.model.bean.ContactInfoData;
import com.alravio.xxztc.android.parents.model.bean.DataClassBean;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.grade.ChatMsgActivity;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class ContactsDetailActivity extends Activity implements CommonOperationInterface, View.OnClickListener {
	
	private CommonApplication mApplication;
	private LinearLayout mActionLeftLayout;
	private TextView mActionLeftText;
	private ImageView mActionLeftImage;
	private ImageView mImageIcon;
	/**
	 * Comes from the "bean" intent extra. When it is null, initViews returns early, so no avatar
	 * is loaded and no lookup is sent.
	 */
	private UserBean mUserBean;
	private TextView mTextName, mTextRemark, mSchoolName, mClassName, mOfficeName;
	private Button mButtonMsg, mButtonDial, mButtonSavePhone;
	private CustomDialog mShowDialog;
	/**
	 * Set by httpHandler from each successful reply before updateInfo reads it.
	 */
	private ContactInfoBean contactInfo;
	/**
	 * Filled only by updateInfo after a code 0 reply, so dialPhone sees null until then.
	 */
	private String mobile;
	private String name;
	/**
	 * Read from the "isHide" extra, default false; when true, updateInfo always ends with the
	 * message button hidden.
	 */
	private boolean isHide;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_detail);
		mApplication = (CommonApplication) getApplication();
		// initData must come first because initViews reads mUserBean; in the other order mUserBean
		// would still be null and initViews would always return early.
		initData();
		initViews();
		
	}
	
	@Override
	protected void onResume() {
		// Page start and resume are reported here and matched by the page end and pause in
		// onPause, so the analytics agent can time each visit to this screen.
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
		mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		mActionLeftLayout.setOnClickListener(this);
		mActionLeftImage = (ImageView) findViewById(R.id.action_left_image);
		mActionLeftImage.setImageResource(R.drawable.action_back_nor);
		mActionLeftText = (TextView) findViewById(R.id.action_left_text);
		mActionLeftText.setText("个人资料");
		
		mImageIcon = (ImageView) findViewById(R.id.contacts_detail_icon);
		mTextName = (TextView) findViewById(R.id.contacts_detail_name);
		mTextRemark = (TextView) findViewById(R.id.contacts_detail_remars);
		mSchoolName = (TextView) findViewById(R.id.contacts_school_name);
		mClassName = (TextView) findViewById(R.id.contacts_class_name);
		mOfficeName = (TextView) findViewById(R.id.contacts_office_name);
		mButtonMsg = (Button) findViewById(R.id.contacts_detail_message_button);
		mButtonMsg.setOnClickListener(this);
		
		if (mUserBean != null){
			mImageLoader.displayImage(mUserBean.getAvatar(), mImageIcon, ImageLoadHelp.squareImageOption());
		} else {
			return;
		}
		// The class id is sent only when the bean has one. For example, uid 42 with cid "7" sends
		// keys {"uid","cid"} and values {"42","7"}, while a null cid sends only {"uid"} and
		// {"42"}.
		if(mUserBean.getCid() == null){
			String[] key = new String[] { "uid" };
			String[] value = new String[] { mUserBean.getUid()+"" };
			requestData(this, key, value);
		}else{
			String[] key = new String[] { "uid","cid" };
			String[] value = new String[] { mUserBean.getUid()+"" ,mUserBean.getCid()};
			requestData(this, key, value);
		}
	}
	
	@Override
	public void initData() {
		Intent intent = getIntent();
		if (intent != null){
			mUserBean = (UserBean) intent.getSerializableExtra("bean");
			isHide = intent.getBooleanExtra("isHide", false);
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
			case R.id.contacts_detail_message_button:
				// sendMessage passes only mUserBean to the chat screen; the two string arguments
				// do not reach it.
				sendMessage("10010", "temp");
				break;
		}
	}
	
	/**
	 * Uses ACTION_CALL, which places the call directly instead of opening the dialer. It falls
	 * back to a toast while mobile is null or empty, which is the case before a successful lookup.
	 */
	private void dialPhone() {
		if (!TextUtils.isEmpty(mobile)){
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
			startActivity(intent);
		}else{
			Toast.makeText(this, "电话为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void sendMessage(String number, String content) {
		Intent intent = new Intent();
		intent.setClass(this, ChatMsgActivity.class);
		intent.putExtra("bean", mUserBean);
		startActivity(intent);
	}
	@SuppressLint("HandlerLeak")
	private Handler httpHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					String webContent = NetUtils.getWebContent(msg);
					System.out.println("---->> webContent = " + webContent);
					contactInfo = GsonHelper.json2Bean(webContent, ContactInfoBean.class);
					int code = contactInfo.getCode();
					// Code 0 fills the screen and code 1 shows the server's desc in a dialog. Any
					// other code leaves the screen as it is.
					switch (code) {
						case 0:
							updateInfo();
							break;
						case 1:
							CustomDialog.Builder builder = new CustomDialog.Builder(ContactsDetailActivity.this);
							builder.setTitle("提示");
							builder.setMessage(contactInfo.getDesc()+"");
							builder.setConfirmButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});
							mShowDialog = builder.create();
							// Touches outside the dialog are ignored, and a back-press cancel ends
							// in onCancel, so both ways out of this dialog finish the activity.
							mShowDialog.setCanceledOnTouchOutside(false);
							mShowDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									ContactsDetailActivity.this.finish();
								}
							});
							mShowDialog.show();
							break;
						default:
							break;
					}
					break;
			}
		}
		
	};
	
	@Override
	public void requestData(Context context, String[] key, String[] value) {
		String url = "https://api.parents-app.example/contact/info";
		// The final true selects a GET request; FeedBackActivity passes false for its POST under
		// the name isGet.
		NetUtils.getData(context, httpHandler, url, key, value, true);
		
	}
	
	/**
	 * Each field is overwritten only when the reply holds a non-empty value, so missing data
	 * leaves the text that was already shown. The server avatar replaces the one loaded from the
	 * intent bean.
	 */
	protected void updateInfo() {
		ContactInfoData data = contactInfo.getData();
		if (data != null && data.getUser() != null){
			mImageLoader.displayImage(data.getUser().getAvatar(), mImageIcon, ImageLoadHelp.squareImageOption());
		}
		if (data != null){
			DataClassBean clazz = data.getClazz();
			if (clazz != null){
				String schoolName = clazz.getSchoolName();
				if (!TextUtils.isEmpty(schoolName)){
					mSchoolName.setText(schoolName);
				}
				String name = clazz.getName();
				if (!TextUtils.isEmpty(name)){
					mClassName.setText(name);
				}
			}
			String intro = data.getIntro();
			System.out.println("nameintro = "+intro);
			if (!TextUtils.isEmpty(intro)){
				mTextRemark.setText(intro);
			}
			UserBean user = data.getUser();
			if (user != null){
				String name = user.getName();
				if (!TextUtils.isEmpty(name)){
					mTextName.setText(name);
				}
			}
		}
		
		
		
		// The phone number and name are kept for dialPhone; they stay unchanged when the reply has
		// no user.
		if (data != null && data.getUser() != null){
			mobile = contactInfo.getData().getUser().getMobile();
			name = contactInfo.getData().getUser().getName();
		}
		// The value stays -1 when the reply has no data. Values -1 and 1 show the button, 0 hides
		// it, and any other value leaves it visible from the line above.
		int directMessage = -1;
		if (data != null){
			directMessage = contactInfo.getData().getDirectMessage();
		}
		// The login-bean chain is evaluated only when isHide is true, because of short-circuiting.
		// Together with the check below, the result is: isHide true always hides the button, while
		// isHide false follows directMessage. For example, isHide false with directMessage 0 gives
		// GONE.
		if (!isHide || mUserBean.getUid() != mApplication.getLogonBean()
				.getData().getUser().getUid()) {
			mButtonMsg.setVisibility(View.VISIBLE);
			switch (directMessage) {
				case -1:
					mButtonMsg.setVisibility(View.VISIBLE);
					break;
				case 0:
					mButtonMsg.setVisibility(View.GONE);
					break;
				case 1:
					mButtonMsg.setVisibility(View.VISIBLE);
					break;
			}
		}
		if (isHide) {
			mButtonMsg.setVisibility(View.GONE);
		}
	}
	
}
