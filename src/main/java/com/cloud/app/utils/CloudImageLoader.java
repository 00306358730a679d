/*
 * Checks a soft-reference cache first, then queues a load on a three-thread pool of its own. The
 * queued task waits while the loader is stopped, downloads if needed, decodes the picture scaled
 * down, caches it and posts the result. The lock on imageCache also guards loading, so checking
 * the cache and claiming a path happen as one step.
 */
package com.cloud.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.cloud.app.assist.CloudFIleGetNET;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import leaf.mo.utils.ERR;

/**
 * Loads chat pictures from a local file or a URL, downloading URLs into the folder it is given.
 * A picture already in memory is returned at once; otherwise it is read on the loader's own pool
 * and handed to the callback on the main thread, and loadImage returns null.
 * stopThreadpPool holds the pool's work (while a list scrolls), startThreadpPool lets it go on.
 */
public class CloudImageLoader {

	public interface ImageCallBack {
		/**
		 * Called on the pool before a URL is downloaded; false skips the download.
		 */
		boolean onImageLoaderDownload();

		/**
		 * url is the path given to loadImage, nativePath the file's name in the folder, isNative
		 * true when the path was already a local file (false after a download).
		 */
		void onImageLoader(Bitmap bitmap, String url, String nativePath, boolean isNative);
	}

	private File dir;
	/**
	 * Soft references let the garbage collector free bitmaps when memory is short; a cleared entry
	 * counts as a miss and the picture is loaded again.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private HashSet<String> loading = new HashSet<String>();
	/**
	 * Core and maximum size are both 3 and the queue is unbounded, so at most three loads run at
	 * once, the rest queue and none is rejected.
	 */
	private ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private Handler handler = new Handler(Looper.getMainLooper());
	private final Object lock = new Object();
	/**
	 * Read and written only while holding lock.
	 */
	private boolean isStop = false;

	public CloudImageLoader(File dir) {
		this.dir = dir;
		// Each chat screen makes its own loader; idle threads end so a closed screen leaves none.
		pool.allowCoreThreadTimeOut(true);
	}

	/**
	 * @param path a local file path or a URL
	 * @param mPoint the largest size shown, the picture is scaled down by powers of 2 until both
	 *            sides fit within the larger of mPoint's two values
	 */
	public Bitmap loadImage(final String path, final Point mPoint, final ImageCallBack callBack) {
		synchronized (imageCache) {
			SoftReference<Bitmap> reference = imageCache.get(path);
			if (reference != null && reference.get() != null)
				return reference.get();
			// One load per path at a time; the row is found again through its tag.
			if (!loading.add(path))
				return null;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A while loop, so a wakeup with isStop still true waits again. A waiting task
					// keeps its pool thread, so while three tasks wait, every queued task waits
					// behind them.
					synchronized (lock) {
						while (isStop)
							lock.wait();
					}
					File file = new File(path);
					final boolean isNative = file.exists();
					if (!isNative) {
						if (!callBack.onImageLoaderDownload())
							return;
						file = new File(CloudFIleGetNET.getFile2NET(path, dir.getAbsolutePath(), true));
					}
					final String nativePath = file.getName();
					// For mPoint (480, 800) the limit is 800 on both sides.
					final Bitmap bitmap = decode(file.getAbsolutePath(), Math.max(mPoint.x, mPoint.y));
					// A picture that cannot be decoded is not cached, but the callback still runs
					// with a null bitmap.
					if (bitmap != null) {
						synchronized (imageCache) {
							imageCache.put(path, new SoftReference<Bitmap>(bitmap));
						}
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onImageLoader(bitmap, path, nativePath, isNative);
						}
					});
				} catch (Exception e) {
					ERR.printStackTrace(e);
				} finally {
					synchronized (imageCache) {
						loading.remove(path);
					}
				}
			}
		});
		return null;
	}

	public void startThreadpPool() {
		synchronized (lock) {
			isStop = false;
			lock.notifyAll();
		}
	}

	/**
	 * Only tasks that have not yet passed the wait are held; a load that is already decoding goes
	 * on.
	 */
	public void stopThreadpPool() {
		synchronized (lock) {
			isStop = true;
		}
	}

	private Bitmap decode(String path, int length) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// For a 3000x2000 file and length 800, 3000/1 and 3000/2 exceed 800 but 3000/4 = 750 and
		// 2000/4 = 500 do not, so sampleSize is 4 and the bitmap is about 750x500. If the bounds
		// cannot be read, outWidth is -1, the loop ends at 1 and the second decode returns null.
		while (options.outWidth / sampleSize > length || options.outHeight / sampleSize > length) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
