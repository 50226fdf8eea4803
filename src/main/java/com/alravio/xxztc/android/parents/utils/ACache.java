/*
 * Keeps a persistent key-value store on disk, with one file per key in the ACache folder under the
 * app cache directory. get() hands out one shared instance per absolute directory path, and every
 * public method is synchronized on that instance. Every key is mapped to its file through
 * newFile(). Writes build the bytes in memory and pass them to writeFile(), which stages them in a
 * temp file and renames it into place. Reads load the whole file through readFile() and then
 * decode it.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地文件缓存
 * 
 * 缓存放在应用缓存目录下的 ACache 文件夹里，每个key一个文件（文件名是key的MD5），
 * 所以进程重启后仍然能读到。字符串按UTF-8保存，对象按Java序列化保存；
 * 同一个key后写的覆盖先写的。同一目录只有一个实例，读写都加锁，可以在子线程里使用。
 */
public class ACache {

	/** 缓存目录名，CleanDataUtils清理缓存时跳过这个目录 */
	static final String CACHE_DIR_NAME = "ACache";

	/**
	 * Keyed by absolute path so that callers passing different Context objects of the same app
	 * share one instance, and therefore one lock, for the same directory.
	 */
	private static final Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

	private final File mCacheDir;

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), CACHE_DIR_NAME);
		// Lookup and insert happen under one lock on the map, so two threads calling get() at once
		// cannot create two instances for the same path.
		synchronized (mInstanceMap) {
			ACache cache = mInstanceMap.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(dir);
				mInstanceMap.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	/**
	 * 保存字符串，value为null时删除这个key
	 */
	public synchronized void put(String key, String value) {
		// A null value deletes the entry instead of writing, so a later getAsString returns null,
		// just as for a key that was never stored.
		if (value == null) {
			remove(key);
			return;
		}
		try {
			// Write failures are only printed, including a cache directory that cannot be created,
			// and put returns normally.
			writeFile(key, value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取字符串，没有缓存或读取失败时返回null
	 */
	public synchronized String getAsString(String key) {
		byte[] data = readFile(key);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存可序列化对象，value为null时删除这个key
	 */
	public synchronized void put(String key, Serializable value) {
		if (value == null) {
			remove(key);
			return;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			// Closing first flushes the stream's buffered data into baos, so the bytes taken next
			// hold the whole object.
			oos.close();
			writeFile(key, baos.toByteArray());
		} catch (IOException e) {
			// 对象里有不可序列化的成员时不保存
			e.printStackTrace();
		}
	}

	/**
	 * 读取对象，没有缓存或不是序列化对象（类已改变等）时返回null
	 */
	public synchronized Object getAsObject(String key) {
		byte[] data = readFile(key);
		if (data == null) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new ByteArrayInputStream(data));
			// Catching Exception rather than IOException also covers ClassNotFoundException from
			// readObject and a stream written by the String overload.
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 是否有这个key的缓存
	 */
	public synchronized boolean havaCache(String key) {
		return newFile(key).exists();
	}

	/**
	 * 删除一个key的缓存
	 */
	public synchronized void remove(String key) {
		newFile(key).delete();
	}

	/**
	 * 清空全部缓存
	 */
	public synchronized void clear() {
		// listFiles returns null when the directory was never created, so clear() then does
		// nothing. Only top-level files are deleted, which matches the flat layout writeFile
		// produces, including any leftover .tmp files.
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private File newFile(String key) {
		// String.valueOf turns a null key into the text "null", so a null key shares its file with
		// the literal key "null".
		return new File(mCacheDir, IMD5Utils.md5(String.valueOf(key)));
	}

	/** 先写临时文件再改名，读的一方不会读到写了一半的文件 */
	private void writeFile(String key, byte[] data) throws IOException {
		// The directory is created lazily on the first write, so reads before any write simply
		// find no file.
		if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
			throw new IOException("can't make cache dir " + mCacheDir);
		}
		File file = newFile(key);
		File tmp = new File(mCacheDir, file.getName() + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		// If the rename fails, the temp file is removed and the error goes up to put(), which
		// prints it.
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("can't write cache file " + file);
		}
	}

	private byte[] readFile(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 4096-byte chunks until end of stream, so the whole file ends up in memory.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
