/*
 * Application subclass that configures the shared image loader once at startup and keeps the logon
 * record for the whole process. The record is held in a field backed by ACache under the key
 * "logonbean": getLogonBean fills the field from the cache on first use, and setLogonBean writes
 * to both. getDefaultUser and getChildren call getLogonBean first, then walk from the logon data
 * to the user to the children. A reply-disable flag and an Intent are plain fields that other code
 * sets and reads.
 */
package com.alravio.xxztc.android.parents.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.alravio.xxztc.android.parents.model.bean.LogonBean;
import com.alravio.xxztc.android.parents.model.bean.LogonData;
import com.alravio.xxztc.android.parents.model.bean.StudentBean;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CommonApplication extends Application{
	
	private LogonBean logonBean;
	
	private Intent serviceIntent;
	
	private ACache mCache;
	
	/**是否禁止回复feed*/
	public boolean isDisableRepalyFeed = false;

	@Override
	public void onCreate() {
		super.onCreate();
	    initImageLoader(getApplicationContext());
	}

	/**
	 * Chooses the disk cache. It uses a folder on external storage when that storage is mounted,
	 * and otherwise the library default. Both configurations use LIFO task order, a lowered thread
	 * priority and a 50 MB disk budget.
	 */
	public void initImageLoader(Context context) {
		//外部存储可写
		File cacheDir = null;
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			cacheDir = new File(sdcardDir.getAbsolutePath() + File.separator
					+ "alravio" + File.separator + "parents" + File.separator
					+ "imagecahce");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}
	
		ImageLoaderConfiguration config = null;
		// The LruDiscCache constructor can throw IOException when it cannot use the folder. In
		// that case config stays null, and the fallback below builds a configuration without the
		// custom cache.
		if (cacheDir != null) {
			try {
			config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.diskCacheSize(50 * 1024 * 1024) // 50 Mb
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.writeDebugLogs()
					.diskCache(new LruDiscCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024)) // 自定义缓存路径
					.build();
			} catch (IOException e) {
				config = null;
			}
		}
		if (config == null) {
			config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.diskCacheSize(50 * 1024 * 1024) // 50 Mb
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.writeDebugLogs().build();
		}
		// ImageLoader is a process-wide singleton. onCreate calls this method so that the loader
		// is configured before other code asks it for images.
		ImageLoader.getInstance().init(config);
	}

	public boolean isDisableRepalyFeed() {
		return isDisableRepalyFeed;
	}

	public void setDisableRepalyFeed(boolean isDisableRepalyFeed) {
		this.isDisableRepalyFeed = isDisableRepalyFeed;
	}

	public LogonBean getLogonBean() {
		// A null field means no record has been read yet, so each call asks the cache again until
		// it returns one. The key here must match the one setLogonBean writes.
		if (logonBean == null) {
			mCache = ACache.get(getApplicationContext());
			logonBean = (LogonBean) mCache.getAsObject("logonbean");
		}
		return logonBean;
	}

	public void setLogonBean(LogonBean logonBean) {
		this.logonBean = logonBean;
		if (mCache == null) {
			mCache = ACache.get(getApplicationContext());
		}
		mCache.put("logonbean", logonBean);
	}

    public StudentBean getDefaultUser() {
        // This call is made for its side effect of filling logonBean. The default child is the one
        // whose uid equals the user's stuId. The method returns null when the children list is
        // null or no child matches.
        getLogonBean();
        if (logonBean != null) {
            UserBean userBean = logonBean.getData().getUser();
            long DefaultStuId = userBean.getStuId();
            List<StudentBean> studentBeans = userBean.getChildren();
            if(studentBeans != null) {
                for(StudentBean studentBean : studentBeans) {
                    if(studentBean.getUid() == DefaultStuId) {
                        return studentBean;
                    }
                }
            }
        }
        return null;
    }
    /**
     * Returns null at the first missing level, whether that is the record, its data or its user.
     */
    public List<StudentBean> getChildren() {
		getLogonBean();
		if(logonBean != null) {
			LogonData data = logonBean.getData();
			if(data != null) {
				UserBean userBean = data.getUser();
				if(userBean != null) {
					return userBean.getChildren();
				}
			}
		}
		return null;
	}

	public Intent getServiceIntent() {
		return serviceIntent;
	}

	public void setServiceIntent(Intent serviceIntent) {
		this.serviceIntent = serviceIntent;
	}
}
