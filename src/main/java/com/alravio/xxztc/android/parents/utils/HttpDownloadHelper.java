/*
 * Fetches small files such as voice clips in the background into the app's data directory, named
 * by DownloadManager.getamrName from the URL. autoDownload checks for an existing file on the
 * caller's thread and starts a new thread for download. That thread streams the body into a
 * sibling .tmp file and then renames it onto the target.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台自动下载语音等小文件
 */
public class HttpDownloadHelper {

	/**
	 * 在子线程里把url下载到默认数据目录（FilePath.getDefaultDataPath），文件名取url最后一个“/”之后的部分，
	 * 与PlayVoiceUtilsNew播放时查找的文件一致。文件已存在时不再下载；先写临时文件，下完再改名，
	 * 所以播放时不会读到下了一半的文件。
	 */
	public static void autoDownload(Context context, final String url) {
		String dir = FilePath.getDefaultDataPath(context);
		final File target = new File(dir, DownloadManager.getamrName(url));
		if (target.exists()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url, target);
			}
		}).start();
	}

	private static void download(String strUrl, File target) {
		File tmp = new File(target.getAbsolutePath() + ".tmp");
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any reply other than 200 writes nothing, and the finally block still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			is = conn.getInputStream();
			os = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			// Closing before the rename makes sure every byte reaches the temporary file.
			os.close();
			os = null;
			tmp.renameTo(target);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
			// After a successful rename the temporary name no longer exists; after a failure this
			// removes the partial file.
			tmp.delete();
		}
	}
}
