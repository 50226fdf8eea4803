/*
 * Downloads one attachment per start command and reports progress in a status-bar notification.
 * onStartCommand reads the "updateUrl" extra, derives a per-user directory on external storage and
 * a ".temp" file named from the URL's last path segment, posts a 0% notification and starts a
 * worker thread. The worker streams the file, updating the same notification, then renames the
 * file and posts to updateHandler. The handler either announces completion with a notification and
 * a broadcast carrying the URL and then stops the service, or shows a failure notice.
 */
package com.alravio.xxztc.android.parents.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 后台下载附件文件
 */
@SuppressLint("HandlerLeak")
public class DownloadService extends Service {
	/**
	 * Used only to read the logged-in user's uid for the directory name.
	 */
	private CommonApplication mApplication;
	/* 下载文件保存路径 */
	private File mUpdateDir = null;
	private File mUpdateFile = null;
	private String mFileName = null;
	private String mNewAppName = null;
	private String mUpdateUrl = null;
	

	/**
	 * Message codes passed from the worker to updateHandler.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;

	/* 通知 */
	private NotificationManager mUpdateNotificationManager = null;
	private Notification mUpdateNotification = null;

	private Intent mUpdateIntent = null;
	private PendingIntent mUpdatePendingIntent = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = (CommonApplication) getApplication();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent starts nothing.
		if (intent!=null) {
			mUpdateUrl = intent.getStringExtra("updateUrl");
			createDirectory();
			opneNotification();
			startDownLoad();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * 创建文件目录
	 */
	private void createDirectory(){
		// The uid keeps each logged-in user's attachments in a separate directory.
		long uid = mApplication.getLogonBean().getData().getUser().getUid();
		// When storage is not mounted, only a toast is shown and the fields keep their previous
		// values (null on the first start); the worker then fails on them and reports
		// DOWNLOAD_FAIL.
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			/* 获取文件目录 */
			mUpdateDir = new File(Environment.getExternalStorageDirectory()+ File.separator + "alravio"+File.separator+"parents"+uid);
			/* 生成新的下载文件名 */
			URL url = null;
			try {
				url = new URL(mUpdateUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}// end try...catch
			/* 文件名称 */
			mFileName = url.getFile().substring(url.getFile().lastIndexOf("/")+ 1, url.getFile().length());
			// The ".temp" suffix marks the file until the worker renames it after a successful
			// download.
			mUpdateFile = new File(mUpdateDir + File.separator+ mFileName + ".temp");
		}else{
			Toast.makeText(this, "SD卡不可用，请检查！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 开始下载
	 */
	private void startDownLoad(){
				/*
				 * 启动下载线程
				 */
		new Thread(new updateRunnable()).start();// 线程启动
	}
	/**
	 * 打开下载进度框
	 */
	private void opneNotification(){
		// 开通通知
		mUpdateNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mUpdateNotification = new Notification();

		/* 更新通知栏 */
		mUpdateIntent = new Intent();
		mUpdatePendingIntent = PendingIntent.getActivity(this, 0,mUpdateIntent, 0);
		/* 设置 */
		mUpdateNotification.icon = R.drawable.ic_launcher;
		mUpdateNotification.tickerText = "开始下载";
		NotificationUtils.setLatestEventInfo(mUpdateNotification, this, "附件下载", "0%", null);
		// Id 0 is reused by every later progress, success and failure update, so each replaces
		// this entry.
		mUpdateNotificationManager.notify(0, mUpdateNotification);
	}
	/**
	 * 安装下载好的apk
	 */
	private void installApk(String fileName){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 下载文件并在通知栏显示进度，返回已下载的字节数
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)throws Exception {
		// Holds the last percentage shown; a new update is posted only once the percentage exceeds
		// it by more than 10.
		int downloadCount = 0;// 用来记录更新进度，避免频繁更新通知栏
		int currentSize = 0;// 保存当前已下载的文件大小
		long totalSize = 0;// 保存已下载的字节数
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			//设置浏览器用户代理
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				//设置请求将要断点续传的数据的起始位置，可用于分块下载
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}// end if
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// The value is -1 when the server sends no length; percent then stays 0 and no
			// progress update is posted.
			int updateTotalSize = httpConnection.getContentLength();

			// Only a 404 is turned into an exception here; other error statuses surface when
			// getInputStream is called.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}// end if

			is = httpConnection.getInputStream();
			// Passing false truncates the temp file, so each attempt starts from zero.
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知，只在百分比超过当前记录10以上时才通知
				int percent = updateTotalSize > 0 ? (int) (totalSize * 100 / updateTotalSize) : 0;
				if (updateTotalSize > 0 && ((downloadCount == 0)|| percent - 10 > downloadCount)) {
					downloadCount = percent;
					NotificationUtils.setLatestEventInfo(mUpdateNotification, this, "正在下载", downloadCount+ "%", mUpdatePendingIntent);
					mUpdateNotificationManager.notify(0,mUpdateNotification);
				}// end if
			}// end while
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		// Counts only the bytes actually read, so an empty body gives 0.
		return totalSize;
	}

	/**
	 * The fields copy the service's URL, directory, file and name when the runnable is
	 * constructed, so a later start command that overwrites them does not change a download
	 * already running. The Message is also obtained at construction.
	 */
	class updateRunnable implements Runnable {
		Message message = updateHandler.obtainMessage();
		private final String url = mUpdateUrl;
		private final File dir = mUpdateDir;
		private final File file = mUpdateFile;
		private final String name = mFileName;

		@Override
		public void run() {
			try {
				// 增加权限<uses-permission
				// android:name="android.permission.WRITE_EXTERNAL_STORAGE">;
				if (!dir.exists()) {
					dir.mkdirs();
				}// end if
				if (!file.exists()) {
					file.createNewFile();
				}// end if
				long downloadSize = downloadUpdateFile(url,file);
				// With zero bytes neither code is sent, so the notification keeps its last
				// progress text.
				if (downloadSize > 0) {
					// 下载成功
					file.renameTo(new File(dir+ File.separator + name));
					message.what = DOWNLOAD_COMPLETE;
					message.obj = url;
					updateHandler.sendMessage(message);
				}// end if
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}// end try...catch
		}// end run
	}// end updateRunnable

	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 下载完成
				mUpdateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				Intent intent = new Intent();
				mUpdatePendingIntent = PendingIntent.getActivity(DownloadService.this, 0,intent, 0);
				mUpdateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				NotificationUtils.setLatestEventInfo(mUpdateNotification, DownloadService.this,"附件下载完毕", "附件已下载完成！",mUpdatePendingIntent);
				mUpdateNotificationManager.notify(0, mUpdateNotification);
				// Receivers of this action get the downloaded file's URL under "url".
				intent.setAction("com.alravio.xxztc.android.parents.down");
				intent.putExtra("url", (String) msg.obj);
				sendBroadcast(intent);
				// Only success stops the service; a failure leaves it running with the failure
				// notice shown.
				stopSelf();
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				NotificationUtils.setLatestEventInfo(mUpdateNotification, DownloadService.this,
						"附件下载异常", "下载失败,请重试。", mUpdatePendingIntent);
				mUpdateNotificationManager.notify(0, mUpdateNotification);
				break;
			default:
				stopSelf();
				break;
			}
		}
	};
}
