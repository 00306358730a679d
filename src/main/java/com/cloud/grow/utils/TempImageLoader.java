/*
 * Keeps a path-keyed map of soft bitmap references plus a Handler on the main looper. The map is
 * keyed by path alone, so the size from the first decode of a path is what later calls get,
 * whatever length they pass.
 */
package com.cloud.grow.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 本地图片的缩小加载与内存缓存。已缓存的图片直接返回；否则在后台线程读入，
 * 读完后在主线程通过回调交出，并返回 null。
 */
public class TempImageLoader {

	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure; a cleared
	 * entry counts as a miss and is decoded again.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	/**
	 * @param path 本地文件路径
	 * @param length 期望的边长，图片按 2 的幂缩小到两边都不小于它为止
	 */
	public Bitmap loadNativeImage(final String path, final int length, final ImageCallBack callBack) {
		// Worker threads write this map, so reads and writes both lock on it.
		synchronized (imageCache) {
			SoftReference<Bitmap> reference = imageCache.get(path);
			if (reference != null && reference.get() != null) {
				// A hit is returned directly and the callback is not called.
				return reference.get();
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, length);
				// A failed decode (null) is not cached, but the callback below still runs with
				// null.
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(path, new SoftReference<Bitmap>(bitmap));
					}
				}
				// The callback is posted to the main looper, so it may touch views.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageLoader(bitmap, path);
					}
				});
			}
		}).start();
		// Null here means "wait for the callback", not failure.
		return null;
	}

	private Bitmap decode(String path, int length) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth/outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least length. Example: 1000x800 with
		// length 200 gives 2, then 4 (250x200), and stops at 8 because 125 < 200; the result is
		// 250x200. A length of 0 or less, or bounds that cannot be read, leaves sample at 1.
		while (length > 0 && options.outWidth / (sample * 2) >= length
				&& options.outHeight / (sample * 2) >= length) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

}
