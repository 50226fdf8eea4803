package com.alravio.xxztc.android.parents.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.photoimage.PhotoView;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Activity: 图片浏览
 * 
 */
public class ImagePreviewActivity extends Activity implements View.OnClickListener,
		View.OnLongClickListener, CommonOperationInterface, View.OnTouchListener {

	// 当前图片显示控件
	private PhotoView mPhotoView = null;
	
	private RelativeLayout mActionLayout;
	private LinearLayout mActionLeftLayout;
	private TextView mActionLeftText;
	private RelativeLayout mActionRightLayout;
	private ImageView mActionRightImage;
	
	private String url;
	/**
	 * Universal Image Loader's singleton; displayImage needs it to have been initialised with a
	 * configuration first.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview_actvity);
		initViews();
	}

	@Override
	public void initViews() {
		mActionLayout = (RelativeLayout) findViewById(R.id.action_layout_main);
		// Alpha 150 of 255 gives a semi-transparent black bar over the image.
		mActionLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));
		mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		mActionLeftLayout.setOnClickListener(this);
		mActionLeftText = (TextView) findViewById(R.id.action_left_text);
		mActionLeftText.setText("图片预览");
		mActionRightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
		mActionRightLayout.setOnClickListener(this);
		mActionRightLayout.setOnTouchListener(this);
		mActionRightImage = (ImageView) findViewById(R.id.action_right_image);
		mActionRightImage.setBackgroundResource(R.drawable.plaza_menu_nor);		
		// getExtras returns null when the intent has no extras, so starting this activity without
		// a "url" extra throws here.
		url = (String) getIntent().getExtras().get("url");
		mPhotoView = (PhotoView) findViewById(R.id.detail_photo_view);
		mPhotoView.setOnLongClickListener(this);
		
		if(url!=null)
			if (!url.contains("http")) {
				url = "file://" + url;
			}
		
		mImageLoader.displayImage(url, mPhotoView, ImageLoadHelp.ImagePreviewOption(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				super.onLoadingComplete(imageUri, view, loadedImage);
			}
		});
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
	}
	
	
	/**
	 * 记录是哪个按钮
	 */
	private Button mButtonSave, mButtonSend,
			mButtonCancel;
	/**
	 * Replaced on each showCustomDialog call, so onClick dismisses only the latest dialog.
	 */
	private AlertDialog dialog;

	@Override
	public void onClick(View v) {
		// dialog is non-null here, because the save button exists only after showCustomDialog has
		// run; the dialog closes only after saveImage returns.
		if (v == mButtonSave) {
			// 保存
			saveImage();
			dialog.dismiss();
		} else if (v == mButtonSend) {
			// 无操作
		} else if (v == mButtonCancel) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} else if (v == mActionLeftLayout) {
			finish();
			overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
		}else if (v == mActionRightLayout) {
			showCustomDialog();
		}
	}

	/**
	 * 显示自定义的dailog
	 */
	private void showCustomDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		// Inflated with a null parent, so the root's layout params are ignored and
		// window.setLayout sets the size instead.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.image_preview_dialog, null);
		dialog.show();
		Window window = dialog.getWindow();
		// The dialog spans the full screen width and 180 dp of height, anchored to the bottom by
		// setGravity.
		window.setLayout(Utils.getScreenWidth(this), Utils.dip2px(
				180, this));
		// Setting the content on the window replaces the builder's empty AlertDialog content with
		// the custom layout.
		window.setContentView(layout);
		window.setGravity(Gravity.BOTTOM);
		// 设置显示动画
		window.setWindowAnimations(R.style.mystyle);
		mButtonSave = (Button) layout.findViewById(R.id.image_preview_dialog_save);
		mButtonCancel = (Button) layout
				.findViewById(R.id.image_preview_dialog_cancel);
		mButtonSave.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);
	}

	/**
	 * dip转成像素
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		// For example, 180 dp at density 2.0 gives 180*2+0.5 = 360.5, which truncates to 360; the
		// 0.5 rounds to the nearest pixel rather than always down.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initData() {
	}

	@Override
	public void fulshView() {

	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unhandled.
		return false;
	}

	/**
	 * 保存当前显示的图片到图库
	 */
	private void saveImage() {
		Drawable drawable = mPhotoView.getDrawable();
		// Only a BitmapDrawable is saved, so nothing happens until the image has finished loading.
		if (!(drawable instanceof BitmapDrawable)) {
			return;
		}
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bitmap = bd.getBitmap();
		save(bitmap);
	}
	public void save(Bitmap bitmap) {
		// insertImage returns null when the insert fails; the two empty strings are the title and
		// description.
		if (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "") == null) {
			IToastUtils.toast(this, "保存失败！");
			return;
		}
		// 通知图库更新
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));	
		IToastUtils.toast(this, "保存成功！");
	}
	/**
	 * 保存图片到本地
	 *
	 *
	 */
	public String saveBitmap(Bitmap bitmap) {

		String imagePath = FilePath
				.getDefaultImagePath(ImagePreviewActivity.this);
		// The file name is the url's last path segment, e.g. "/a/b.png" gives "b.png"; a url
		// ending in "/" gives an empty name.
		final File f = new File(imagePath, getamrName(url));

		// An existing file is replaced only after the user confirms. The path is returned at once
		// in every case, before the background write finishes.
		if (f.exists()) {
			new AlertDialog.Builder(ImagePreviewActivity.this)
					.setMessage("该图片已经存在是否覆盖？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							f.delete();
							saveImageSdcard(f, bitmap);
						}
					}).create()
					.show();
		} else {
			try {
				saveImageSdcard(f, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return f.getAbsolutePath();
	}

	/**
	 * 保存到sdcard
	 * @param f
	 * @param bitmap
	 */
	protected void saveImageSdcard(final File f, final Bitmap bitmap) {
		// Compression and file I/O run off the main thread; the success toast is posted back with
		// runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(f);
					// PNG is lossless, so the quality argument 100 does not affect the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
					// Toast只能在主线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							IToastUtils.toast(ImagePreviewActivity.this, "保存成功！");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Ensures the stream is closed when compress or flush throws before the close
					// in the try.
					if (out != null) {
						try {
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
		super.onBackPressed();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Shows the pressed menu icon on ACTION_DOWN and restores it on UP or CANCEL. Returning
		// false lets the click listener still receive the tap.
		switch (v.getId()) {
		case R.id.action_right_layout:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mActionRightImage.setBackgroundResource(R.drawable.plaza_menu_press);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mActionRightImage.setBackgroundResource(R.drawable.plaza_menu_nor);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				mActionRightImage.setBackgroundResource(R.drawable.plaza_menu_nor);
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * 取路径最后一段作为文件名
	 * 
	 * @param urlPath
	 * @return
	 */
	public static String getamrName(String urlPath) {
		String name = "";
		try {
			// Takes everything after the last "/". With no "/", lastIndexOf returns -1 and the
			// whole string comes back. A null urlPath throws NullPointerException, which is
			// caught, so the result stays "".
			name = urlPath.substring(urlPath.lastIndexOf("/") + 1,
					urlPath.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}
	
}
