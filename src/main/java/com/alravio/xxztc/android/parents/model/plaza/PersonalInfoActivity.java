/*
 * Shows and edits the signed-in user's profile: phone, real name, nickname, birth date, password
 * and avatar. Starting values come from a UserBaseInfo passed in the launching intent. Phone, name
 * and nickname are edited in child activities, and their results are copied back into the text
 * views. The birth date is picked here and posted to the server, and the label changes only when
 * the server answers with code 0. For the avatar, a camera or gallery image goes through the
 * system crop activity and is written as a PNG file. Its bytes are posted to the file server read
 * in onResume, the returned image id is submitted in a second request, and on success the bitmap
 * is shown and the shared logon bean's avatar is replaced.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.model.bean.LogonBean;
import com.alravio.xxztc.android.parents.model.bean.LogonData;
import com.alravio.xxztc.android.parents.model.bean.PlazaBirthBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaHeadPicBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaUpFileDataBean;
import com.alravio.xxztc.android.parents.model.bean.UserBaseInfo;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.DateUtils;
import com.alravio.xxztc.android.parents.utils.FilePath;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.ImagePreviewActivity;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as the click listener for every button and the header image, and meets
 * CommonOperationInterface through initViews and initData, which onCreate calls in that order
 * after the layout is set.
 */
public class PersonalInfoActivity extends Activity implements
		View.OnClickListener, CommonOperationInterface {

	/** 拍照 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/** 相册 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/** 剪切结果 */
	private static final int PHOTO_REQUEST_CUT = 3;

	/** 修改电话 */
	private static final int PERSON_PHONE = 10;
	/** 修改用户名称 */
	private static final int PERSON_USER_NAME = 11;
	/** 修改昵称 */
	private static final int PERSON_NICK_NAME = 12;
	
	/**
	 * Starts at the current time and then holds the last date chosen in the picker; the picker
	 * opens on it, the request body is formatted from it, and the label is set from it when the
	 * server answers.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	
	/**
	 * The PNG most recently written by sentPicToNext; httpPicHandler submits the uploaded image id
	 * only while this is non-null.
	 */
	private File file = null; 

	/** 头部布局 */
	private LinearLayout mActionLayoutLeft;
	private ImageView mActionRightImage;
	/** 头标题 */
	private TextView mActionLeftText;

	/** 上传图片的按钮 */
	private Button mButtonUploadHeader;
	/** 头像 */
	private ImageView mImageHeader;
	/** 电话 */
	private Button mButtonModifyPhone;
	/** 密码 */
	private Button mButtonModifyPsw;
	/** 生日 */
	private Button mButtonModifyBirth;
	/** 姓名 */
	private Button mButtonModifyUserName;
	/** 昵称 */
	private Button mButtonModifyNickName;

	/** 电话号码 */
	private TextView mPhoneText;
	/** 出生日期 */
	private TextView mTextBirth;
	/** 真实姓名 */
	private TextView mTextUserName;
	/** 用户昵称 */
	private TextView mTextNickName;

	/** 文件上传服务器地址 */
	private String mUploadServer;

	private ProgressDialog showLoadingDialog;
	/** 系统相机默认保存路径 */
	private String mLocalHeaderPath;
	/** 系统相机默认保存名称 */
	private String mLocalHeaderName;

	/** 获取图片的ID */
	private PlazaUpFileDataBean upFileDataBean;
	/** 上传图片成功后返回的图片 */
	private Bitmap mBitmapHeader;
	/** 用户基本信息 */
	private UserBaseInfo mUserInfo;
	/** 全局变量 */
	private CommonApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_info_activity);
		// Must be set before any photo work, because takePhoto, onActivityResult and sentPicToNext
		// all build files under this directory.
		mLocalHeaderPath = FilePath.getDefaultImagePath(this);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		// The upload server is read again on every resume; if the logon bean or its data is
		// missing, the previous value is kept, which is null on the first resume.
		application = (CommonApplication) getApplication();
		LogonBean logonBean = application.getLogonBean();
		if (logonBean != null) {
			LogonData data = logonBean.getData();
			if (data != null) {
				mUploadServer = data.getFile_server();
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Looks up each view and registers this activity as the click listener; the right-hand header
	 * image is hidden.
	 */
	@Override
	public void initViews() {
		// 头像
		mButtonUploadHeader = (Button) findViewById(R.id.person_head_pic);
		mImageHeader = (ImageView) findViewById(R.id.person_iv);
		mImageHeader.setOnClickListener(this);

		// 密码
		mButtonModifyPsw = (Button) findViewById(R.id.person_change_password);
		// 电话
		mButtonModifyPhone = (Button) findViewById(R.id.person_phone);
		mPhoneText = (TextView) findViewById(R.id.person_phone_tv);
		// 出生年月
		mButtonModifyBirth = (Button) findViewById(R.id.person_birthdy);
		mTextBirth = (TextView) findViewById(R.id.person_birthdy_tv);
		// 真实姓名
		mTextUserName = (TextView) findViewById(R.id.person_name_et);
		mTextNickName = (TextView) findViewById(R.id.person_nick_name);
		mButtonModifyUserName = (Button) findViewById(R.id.person_head_name);
		mButtonModifyNickName = (Button) findViewById(R.id.person_nick);
		
		// 头部信息
		mActionLeftText = (TextView) findViewById(R.id.action_left_text);
		mActionRightImage = (ImageView) findViewById(R.id.action_right_image);
		mActionRightImage.setVisibility(View.GONE);
		mActionLeftText.setText(R.string.personal);
		mActionLayoutLeft = (LinearLayout) findViewById(R.id.action_left_layout);
		// 设置事件监听
		mActionLayoutLeft.setOnClickListener(this);
		mButtonModifyPhone.setOnClickListener(this);
		mButtonModifyPsw.setOnClickListener(this);
		mButtonModifyBirth.setOnClickListener(this);
		mButtonUploadHeader.setOnClickListener(this);
		mButtonModifyNickName.setOnClickListener(this);
		mButtonModifyUserName.setOnClickListener(this);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// The profile arrives serialized under the key "info"; without it the views keep their
			// layout defaults.
			mUserInfo = (UserBaseInfo) intent.getSerializableExtra("info");
			if (mUserInfo != null) {
				updateProfile(mUserInfo);
			}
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
		case R.id.person_head_pic:
			showCustomDialog();
			break;
		case R.id.person_iv:
			Intent intent = new Intent();
			intent.setClass(PersonalInfoActivity.this,
					ImagePreviewActivity.class);
			// The preview URL comes from the application's logon bean rather than mUserInfo, so
			// after an avatar change it points at the avatar stored by httpUpLoaderHandler.
			intent.putExtra("url", application.getLogonBean().getData().getUser().getAvatar());
			startActivity(intent);
			break;
		case R.id.person_head_name:
			Intent intentName = new Intent();
			intentName.setClass(PersonalInfoActivity.this,
					ModifyUserNameActivity.class);
			// Each editor is given the current trimmed text to prefill its field, and its reply is
			// handled in onActivityResult under the matching request code.
			intentName.putExtra("name", mTextUserName.getText().toString().trim());
			startActivityForResult(intentName, PERSON_USER_NAME);
			break;
		case R.id.person_nick:
			Intent intentNick = new Intent();
			intentNick.setClass(PersonalInfoActivity.this,
					ModifyNickNameActivity.class);
			intentNick.putExtra("nickname", mTextNickName.getText().toString().trim());
			startActivityForResult(intentNick, PERSON_NICK_NAME);
			break;
		case R.id.person_birthdy:
			// The picker opens on mCalendar: today on first use, and afterwards the last date
			// picked, including one the listener rejected.
			MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(
					PersonalInfoActivity.this, listener,
					mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
			break;
		case R.id.person_phone:
			Intent intentPhone = new Intent();
			intentPhone.setClass(PersonalInfoActivity.this,
					ModifyPhoneNumActivity.class);
			intentPhone.putExtra("phone", mPhoneText.getText().toString().trim());
			startActivityForResult(intentPhone, PERSON_PHONE);
			break;
		case R.id.person_change_password:
			Intent intent_password = new Intent();
			intent_password.setClass(PersonalInfoActivity.this,
					ModifyPasswordActivity.class);
			// Started without a result code, so nothing on this screen changes when the password
			// editor returns.
			startActivity(intent_password);
			break;
		default:
			break;
		}
	}

	private void showCustomDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog bottomDialog = builder.create();
		bottomDialog.show();
		bottomDialog.setCanceledOnTouchOutside(true);

		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.person_dialog, null);
		bottomDialog.show();
		// The window is sized and given the inflated layout after show(), so the custom sheet
		// replaces the dialog's default content, spans the screen width, is 180 dp high and sits
		// at the bottom.
		Window window = bottomDialog.getWindow();
		window.setLayout(Utils.getScreenWidth(this),
				Utils.dip2px(180, PersonalInfoActivity.this));
		window.setContentView(layout);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle); // 添加动画

		Button buttonCamera = (Button) layout.findViewById(R.id.photo_graph);
		Button buttonAlbum = (Button) layout.findViewById(R.id.photo_album);
		Button buttonCancel = (Button) layout.findViewById(R.id.person_cancle);

		buttonCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				bottomDialog.dismiss();
			}
		});

		buttonAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked image's content URI comes back under PHOTO_REQUEST_GALLERY and is
				// passed on to the crop step.
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, PHOTO_REQUEST_GALLERY);
				bottomDialog.dismiss();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.dismiss();
			}
		});
	}

	// 提交生日的数据
	private void requestBirthData(final Context context, final String[] key,
			final String[] value) {
		// Posts the birth date with isGet false; the reply reaches httpBirthHandler, which
		// recognises it by this same URL string in msg.obj.
		final String url = "http://api.parents-app.example/user/submit-birth";
		final boolean isGet = false;
		NetUtils.getData(context, httpBirthHandler, url, key, value, isGet);
	}

	@SuppressLint("HandlerLeak")
	Handler httpBirthHandler = new Handler() {
		public void handleMessage(Message msg) {
			String url = (String) msg.obj;
			// Messages whose obj is not this exact URL are ignored, so the string here must match
			// the one in requestBirthData.
			if (url
					.equals("http://api.parents-app.example/user/submit-birth")) {
				switch (msg.what) {
				// Only status 200 is handled, and any other status is dropped without a message; a
				// non-zero code shows the server's desc text.
				case 200:
					String webContent = NetUtils.getWebContent(msg);
					PlazaBirthBean birthBean = GsonHelper
							.json2Bean(webContent, PlazaBirthBean.class);
					int code = birthBean.getCode();
					if (code == 0) {
						// The label is formatted from mCalendar at reply time, so picking year
						// 2010, month 2, day 5 shows 2010-03-05, because Calendar months count
						// from zero.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.CHINA);
						mTextBirth.setText(simpleDateFormat.format(mCalendar
								.getTime()));
					} else {
						Toast.makeText(PersonalInfoActivity.this,
								birthBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
					break;
				default:

					break;
				}
			}
		}
	};

	/** 出生日期选择监听 */
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker datePicker, int year,
				int month, int day) {
			// The calendar is updated before the check, so a rejected date still stays in
			// mCalendar and seeds the next picker.
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, month);
			mCalendar.set(Calendar.DAY_OF_MONTH, day);
			// DateUtils.between_seconds decides validity: a request is sent only when it returns a
			// positive value for the chosen date against now and the network is connected.
			if (DateUtils.between_seconds(mCalendar.getTime(), new Date()) > 0) {
				if (!NetUtils.isNetConnected(PersonalInfoActivity.this)) {
					IToastUtils.toastNetwork(PersonalInfoActivity.this);
				} else
					updateDate();
			} else {
				IToastUtils.toast(getApplicationContext(),"您输入的日期格式有误，请重新输入!");
			}

		}
	};

	/** 提交出生日期 */
	private void updateDate() {
		// Sends one parameter, birth, with a value such as 2010-03-05 taken from mCalendar.
		final String[] key = { "birth" };
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		final String[] value = { simpleDateFormat.format(mCalendar.getTime()) };
		requestBirthData(PersonalInfoActivity.this, key, value);
	}

	/**
	 * Adds nothing to DatePickerDialog except the onStop override below; onClick uses the
	 * constructor without a theme.
	 */
	public class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context, int theme,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		}

		public MyDatePickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		/**
		 * The empty body replaces the base dialog's onStop, so none of its own stop-time handling
		 * runs when the dialog stops, and dates arrive only through the listener.
		 */
		protected void onStop() {
		}

	}

	private void showPic() {
	}

	/**
	 * Converts density-independent pixels to pixels, rounding to nearest: at density 2.0, 180 dp
	 * gives 180*2+0.5 = 360.5, truncated to 360.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// 调用系统相机照相
	private void takePhoto() {

		// Each shot gets a new name made from the current milliseconds plus .jpg; onActivityResult
		// reads this field back to find the photo.
		mLocalHeaderName = (System.currentTimeMillis() + ".jpg");
		// 调用系统相机拍照
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// This local handle is only for the directory and is separate from the field of the same
		// name; the directory is created if it is missing.
		File file = new File(mLocalHeaderPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		File out = new File(mLocalHeaderPath, mLocalHeaderName);
		Uri uri = Uri.fromFile(out);
		// The camera writes the full image to this file URI instead of returning a thumbnail.
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(cameraintent, PHOTO_REQUEST_TAKEPHOTO);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			try {
				// The camera's result code is not checked: whether the expected file exists
				// decides if cropping starts, so a cancelled shot with no file does nothing.
				File out = new File(mLocalHeaderPath, mLocalHeaderName);
				if (out.exists()) {
					startPhotoZoom(Uri.fromFile(out));
				}
			} catch (Exception e) {
				Toast.makeText(this, R.string.me_again_take_picture,
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null)
				startPhotoZoom(data.getData());
			break;
		case PHOTO_REQUEST_CUT:// 传递到下一布
			// The crop result carries the bitmap in its extras, and sentPicToNext turns it into a
			// file and starts the upload.
			if (data != null)
				sentPicToNext(data);
			break;
		case PERSON_PHONE:
			// Only the child's result code 101 is accepted; a null or blank phone returns early,
			// before super.onActivityResult is reached.
			if (resultCode == 101) {
				String phone = data.getExtras().getString("phone");
				System.out.println("----->>> phone = " + phone);
				if(phone != null && !phone.trim().equals("")) {
					mPhoneText.setText(phone);
				} else {
					return;
				}
			}
			break;
		case PERSON_USER_NAME:
			if (resultCode == 103) {
				String username = data.getExtras().getString("name");
				if(username != null && !username.trim().equals("")) {
					mTextUserName.setText(username);
				} else {
					return;
				}
			}
			break;
		case PERSON_NICK_NAME:
			if (resultCode == 102) {
				// The nickname editor replies under the key "value", not the "nickname" key used
				// when it was launched.
				String nickName = data.getExtras().getString("value");
				if(nickName != null && !nickName.trim().equals("")) {
					mTextNickName.setText(nickName);
				} else {
					return;
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** 上传个人图片 */
	private void upLoadImage(final File imageFile) {
		// Reading the file and posting it run off the main thread, and the reply comes back
		// through httpPicHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] fileData = null;
				try {
					fileData = getByte(imageFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
				NetUtils.postFile(mUploadServer, fileData, "jpg", "0",
						httpPicHandler, 0);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler httpPicHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// On code 0 the data field holds the stored image id, which upLoadedPic submits in
				// the second request; non-200 statuses are ignored here.
				String webContent = NetUtils.getWebContent(msg);
				upFileDataBean = GsonHelper.json2Bean(
						webContent, PlazaUpFileDataBean.class);
				int code = upFileDataBean.getCode();
				if (code == 0) {
					if (file != null) {
						upLoadedPic(file, upFileDataBean.getData());
					}
				} else {
					Toast.makeText(PersonalInfoActivity.this,
							upFileDataBean.getDesc(), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
			}
		}
	};

	/**
	 * 裁剪照片
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the crop activity for a square 1:1 selection scaled to 240 by 240 and returned
		// inline as a bitmap in the "data" extra, which sentPicToNext reads; the result arrives
		// under PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Wraps the server's image id as the single image_id parameter of the avatar request.
	 */
	protected void upLoadedPic(File file, String data) {
		final String[] key = { "image_id" };
		final String[] value = { data };
		requestLoaderPic(this, key, value);
	}

	// 更换头像
	private void requestLoaderPic(final Context context, final String[] key,
			final String[] value) {
		final String url = "http://api.parents-app.example/user/submit-avatar";
		final boolean isGet = false;
		// The reply goes to httpUpLoaderHandler, the last step of the avatar chain.
		NetUtils.getData(context, httpUpLoaderHandler, url, key, value, isGet);
	}

	@SuppressLint("HandlerLeak")
	private Handler httpUpLoaderHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String webContent = NetUtils.getWebContent(msg);
				PlazaHeadPicBean headPicBean = GsonHelper
						.json2Bean(webContent, PlazaHeadPicBean.class);
				int code = headPicBean.getCode();
				if (code == 0) {
					// On code 0 the bitmap kept by sentPicToNext is shown directly, and the
					// returned avatar value replaces the user's avatar in the shared logon bean
					// that the preview in onClick reads.
					mImageHeader.setImageBitmap(mBitmapHeader);
					LogonBean bean = application.getLogonBean();
					UserBean userBean = bean.getData().getUser();
					userBean.setAvatar(headPicBean.getData());
					bean.getData().setUser(userBean);
					application.setLogonBean(bean);
					Toast.makeText(PersonalInfoActivity.this,
							headPicBean.getDesc(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PersonalInfoActivity.this,
							headPicBean.getDesc(), Toast.LENGTH_SHORT).show();
				}

				break;

			// Unlike the other handlers, any non-200 status here shows the upload-error toast.
			default:
				Toast.makeText(PersonalInfoActivity.this,
						R.string.person_upload_pic_error, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	private void sentPicToNext(Intent picdata) {
		// The network is checked first, so nothing is written or uploaded while offline.
		if (!NetUtils.isNetConnected(this)) {
			IToastUtils.toastNetwork(this);
			return;
		}
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// The cropped bitmap is kept in a field because httpUpLoaderHandler shows it only
			// after both requests succeed.
			mBitmapHeader = bundle.getParcelable("data");
			try {
				// Each crop is saved under a new millisecond-based name in the header directory,
				// and the field keeps it for httpPicHandler.
				file = new File(mLocalHeaderPath, System.currentTimeMillis()+".jpg");
				file.createNewFile();
				if (mBitmapHeader != null) {
					Bitmap bitmap = mBitmapHeader;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// PNG is lossless, so Bitmap.compress ignores the quality argument of 0 here.
					bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
					byte[] bitmapData = bos.toByteArray();
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(bitmapData);
					fos.close();
					// The server address comes from onResume; when it is empty nothing is uploaded
					// and the user is asked to restart the app.
					if (!TextUtils.isEmpty(mUploadServer)) {
						upLoadImage(file);
					} else {
						IToastUtils.toast(this, "上传异常，请重新进入程序再试！");
					}
				}
			} catch (IOException e) {
				// An IOException from creating or writing the file shows the upload-error toast,
				// and no upload starts.
				e.printStackTrace();
				Toast.makeText(this, R.string.person_upload_pic_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void requestData(final Context context, final String[] key,
			final String[] value) {
	}

	/**
	 * Base64 flag 0 is Base64.DEFAULT, which breaks the output into lines; the quality of 100 has
	 * no effect for PNG.
	 */
	public static String getBitmapStrBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), 0);
	}

	/** 更新个人信息界面 */
	private void updateProfile(UserBaseInfo baseInfo) {
		if (baseInfo != null) {
			String avatar = baseInfo.getData().getAvatar();
			String name = baseInfo.getData().getName();
			String nickname = baseInfo.getData().getNickname();
			// The birth value is an int, turned into a string for DateUtils.convertTimeFormat to
			// format as yyyy-MM-dd.
			int mBirth = baseInfo.getData().getBirth();
			String mPhone = baseInfo.getData().getMobile();
			mPhoneText.setText(mPhone);
			mTextBirth.setText(DateUtils.convertTimeFormat(
					String.valueOf(mBirth), "yyyy-MM-dd"));
			mTextUserName.setText(name);
			// An empty nickname leaves the layout's default text in place rather than blanking it.
			if (!TextUtils.isEmpty(nickname)) {
				mTextNickName.setText(nickname);
			}
			// 装载用户头像
			ImageLoader imageLoader = ImageLoader.getInstance();
			// ImageLoader fetches the avatar into the header view with the circle display option.
			imageLoader.displayImage(avatar, mImageHeader,
					ImageLoadHelp.circleImageOption());
		}
	}

	/**
	 * 将一个文件转化为字节
	 * 
	 * @param file
	 * @return byte[]
	 */
	public static byte[] getByte(File file) throws Exception {
		byte[] bytes = null;
		if (file != null) {
			InputStream is = null;
			try {
				is = new FileInputStream(file);
				int length = (int) file.length();
				if (length > Integer.MAX_VALUE) // 当文件的长度超过了int的最大值
				{
					System.out.println("this file is max ");
					return null;
				}
				bytes = new byte[length];
				int offset = 0;
				int numRead = 0;
				// read may return fewer bytes than asked for, so the loop moves offset forward
				// until the buffer is full or read returns -1; a 10-byte file read as 6 and then 4
				// ends with offset 10.
				while (offset < bytes.length
						&& (numRead = is.read(bytes, offset,
								bytes.length - offset)) >= 0) {
					offset += numRead;
				}
				// 如果得到的字节长度和file实际的长度不一致就可能出错了
				if (offset < bytes.length) {
					System.out.println("file length is error");
					return null;
				}
			} catch (Exception e) {
				// Other I/O errors are printed and give null too, as does a null file.
				e.printStackTrace();
				bytes = null;
			} finally {
				// The stream is closed in finally on every path once opened, and a failure while
				// closing leaves the method through its throws clause.
				if (is != null) {
					is.close();
				}
			}
		}
		return bytes;
	}

}
