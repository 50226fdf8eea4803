/*
 * Loads local image files into ImageViews for a picture chooser. loadImage first checks an LRU
 * cache keyed by path. On a miss it measures the target with getTargetSize and queues a pool task,
 * which decodes a downsampled bitmap, caches it and posts it to the main thread. Each ImageView is
 * tagged with its latest path, so a posted result only lands if the view still wants that path.
 * All callers share the pool, cache and handler through one lazily created instance.
 */
package com.alravio.xxztc.android.parents.model.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alravio.xxztc.android.parents.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 选择图片用的本地图片加载器：按 ImageView 的大小缩小解码本地文件，
 * 在线程池里加载，解码结果放进 LRU 内存缓存。
 * LIFO 先加载最新提交的任务（快速滑动时先显示当前屏幕上的图片）。
 */
public class ChoosePicImageLoader {

	/**
	 * 任务调度方式：FIFO 先提交先加载，LIFO 后提交先加载
	 */
	public enum Type {
		FIFO, LIFO
	}

	private static ChoosePicImageLoader mInstance;

	private LruCache<String, Bitmap> mLruCache;
	private ThreadPoolExecutor mThreadPool;
	private Handler mUIHandler;

	private ChoosePicImageLoader(int threadCount, Type type) {
		// 最多用可用内存的 1/8 缓存图片
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Size in bytes, matching the cache budget. A 1000x800 ARGB_8888 bitmap has 4000
				// row bytes, giving 3,200,000.
				return value.getRowBytes() * value.getHeight();
			}
		};
		// Core and maximum sizes are equal, so the pool never grows past threadCount threads and
		// every extra task waits in this unbounded deque.
		LinkedBlockingDeque<Runnable> queue;
		if (type == Type.LIFO) {
			// 线程池从队头取任务，新任务也放到队头
			queue = new LinkedBlockingDeque<Runnable>() {
				private static final long serialVersionUID = 1L;

				// ThreadPoolExecutor queues work through offer, which is why overriding offer
				// alone is enough to reorder tasks.
				@Override
				public boolean offer(Runnable r) {
					return offerFirst(r);
				}
			};
		} else {
			queue = new LinkedBlockingDeque<Runnable>();
		}
		// 后台线程，不阻止进程退出
		mThreadPool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue,
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "ChoosePicImageLoader");
						thread.setDaemon(true);
						return thread;
					}
				});
		// Bound to the main looper so worker threads can hand bitmaps back to the views.
		mUIHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 单例；线程数和调度方式以第一次调用为准
	 */
	public static synchronized ChoosePicImageLoader getInstance(int threadCount, Type type) {
		// Being synchronized keeps two first callers from building two pools.
		if (mInstance == null) {
			mInstance = new ChoosePicImageLoader(threadCount, type);
		}
		return mInstance;
	}

	/**
	 * 把本地图片 path 显示到 imageView 上（在主线程调用）。
	 * ImageView 被复用时只显示最后一次请求的图片。
	 */
	public void loadImage(final String path, final ImageView imageView, Context context) {
		// The tag is set first, even for null, so a pending load for an older path no longer
		// matches and cannot overwrite this view.
		imageView.setTag(R.id.choose_pic_image_loader_path, path);
		if (path == null) {
			// A null path leaves the current image in place; the view is not cleared.
			return;
		}
		Bitmap bitmap = mLruCache.get(path);
		if (bitmap != null) {
			// A cache hit is shown synchronously on the calling thread.
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Measured on the calling thread, since it reads the view's size and layout params.
		final int[] size = getTargetSize(imageView, context);
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = decodeSampledBitmap(path, size[0], size[1]);
				if (bm == null) {
					// A null decode (missing or unreadable file) caches nothing and leaves the
					// view unchanged.
					return;
				}
				mLruCache.put(path, bm);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						// Compared with the view's current tag: if the view was reused for another
						// path, this result is dropped, though it stays cached.
						if (path.equals(imageView.getTag(R.id.choose_pic_image_loader_path))) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	/**
	 * 目标尺寸：已布局的宽高，否则 LayoutParams 里的固定值，否则屏幕宽高
	 */
	private int[] getTargetSize(ImageView imageView, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		int width = imageView.getWidth();
		// Before layout getWidth is 0. lp.width may then be a fixed pixel size, or MATCH_PARENT
		// (-1) or WRAP_CONTENT (-2), which fail the next check and fall back to the screen.
		if (width <= 0 && lp != null) {
			width = lp.width;
		}
		if (width <= 0) {
			width = dm.widthPixels;
		}
		int height = imageView.getHeight();
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		if (height <= 0) {
			height = dm.heightPixels;
		}
		// For example, an unmeasured view with lp 200 by -2 on a 1080x1920 screen gives {200,
		// 1920}.
		return new int[] { width, height };
	}

	/**
	 * 先只读图片尺寸，算出缩小倍数，再按倍数解码，避免大图占满内存
	 */
	private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills only outWidth and outHeight; no pixels are allocated.
		options.inJustDecodeBounds = true;
		// If the file cannot be opened here, the second pass below returns null as well.
		decodeStream(path, options);
		int inSampleSize = 1;
		// Sampling applies only when the image exceeds the target in either direction; otherwise
		// the image is decoded at full size.
		if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
			int widthRatio = Math.round((float) options.outWidth / reqWidth);
			int heightRatio = Math.round((float) options.outHeight / reqHeight);
			// The smaller ratio keeps both sides near or above the target: 4000x3000 to 1000x1000
			// gives 4 and 3, so 3. For 1200x300 the ratios round to 1 and 0, and max lifts the
			// result to 1.
			inSampleSize = Math.max(1, Math.min(widthRatio, heightRatio));
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		// inJustDecodeBounds has to be reset first, or this call would again return no bitmap.
		return decodeStream(path, options);
	}

	/**
	 * 从文件流解码；文件不存在或读不了时返回 null
	 */
	private Bitmap decodeStream(String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			// BitmapFactory returns null rather than throwing for data it cannot decode, so
			// callers see null in both failure cases.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					// Close errors are ignored; any bitmap has already been decoded by then.
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
