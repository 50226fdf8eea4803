/*
 * A singleton that downloads voice files on a fixed pool of five threads into the app's default
 * data directory, naming each file after the last segment of its URL path. start() must be called
 * before addTask, stop or isStop, because only start() creates the pool; after stop(), calling
 * start() again creates a fresh pool. addTask skips the work when offline or when the target file
 * already exists. Each download writes to a ".tmp" sibling and renames it only after the stream
 * ends.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载语音amr
 */
public class DownloadManager {
	
	private int threadPoolCount = 5;// 可同时下块数
	private ExecutorService executorService;
	private String url;
	
	private static final DownloadManager single = new DownloadManager();
	private DownloadManager() {
	}
	//静态工厂方法
	public static DownloadManager getInstance() {
		return single;
	}

	public void addTask(String url, Context context){  
        boolean connected = NetUtils.isNetConnected(context);
        if(connected){
        	this.url = url;
        	String config = FilePath.getDefaultDataPath(context);
        	File downloadFile = new File(config, getamrName(url));
        	if (!downloadFile.exists()) {
        		// DownloadThread recomputes the file name from the same url and context, so both
        		// resolve to the same path.
        		executorService.submit(new DownloadThread(url,context));
			}
        }  
    }
	
	/**
	 * 停止任务
	 */
	public void stop() {
		executorService.shutdown();
	}

	/**
	 * 开始任务
	 */
	public void start() {
		executorService = Executors.newFixedThreadPool(threadPoolCount);
	}

	/**
	 * 是否停止
	 */
	public boolean isStop() {
		return executorService.isShutdown();
	}
	
	class DownloadThread implements Runnable {
		private String mStrUrl;
		private File downloadFile;
		public DownloadThread(String url,Context context) {
			mStrUrl = url;
			String config = FilePath.getDefaultDataPath(context);
        	downloadFile = new File(config, getamrName(url));
		}

		@Override
		public void run() {
			InputStream is = null;
			OutputStream os = null;
			// Writing beside the target means an unfinished transfer never appears under the final
			// name that addTask checks.
			File tmpFile = new File(downloadFile.getPath() + ".tmp");
			try {
				URL url = new URL(mStrUrl);
				URLConnection con = url.openConnection();

				con.getContentLength();
				is = con.getInputStream();
				byte[] bs = new byte[1024];
				int len;
				os = new FileOutputStream(tmpFile);
				while ((len = is.read(bs)) != -1) {
					os.write(bs, 0, len);
				}
				// Closing before the rename flushes every byte first; setting os to null stops the
				// finally block from closing it again.
				os.close();
				os = null;
				tmpFile.renameTo(downloadFile);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(os);
				closeQuietly(is);
				// If the rename failed or an error occurred, the leftover temp file is removed;
				// after a successful rename it no longer exists.
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
			}
		}

		private void closeQuietly(Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		
	}
	/**
	 * Returns the text after the last '/', e.g. "a/b/c.amr" gives "c.amr"; a path with no '/' is
	 * returned whole, and a null path is caught and yields "".
	 */
	public static String getamrName(String urlPath){
		String name = "";
		try {
			name = urlPath.substring(urlPath.lastIndexOf("/") + 1,urlPath.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}
}
