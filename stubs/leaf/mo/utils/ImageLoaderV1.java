// Stand-in for the leaf.mo base framework: the loader of local picture files for grids. A picture already in
// the memory cache is returned at once; otherwise it is decoded on a worker thread at the size asked, cached,
// and handed to the callback on the main thread (the call then returns null).
package leaf.mo.utils;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoaderV1 {

	public interface ImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	private static ImageLoaderV1 instance;

	private final LruCache<String, Bitmap> cache;
	private final ExecutorService pool = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoaderV1() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageLoaderV1 getInstance() {
		if (instance == null)
			instance = new ImageLoaderV1();
		return instance;
	}

	/** The cached picture of path, or null after starting to decode it at size (x, y) for callBack. */
	public Bitmap loadNativeImage(final String path, final Point size, final ImageCallBack callBack) {
		Bitmap bitmap = cache.get(path);
		if (bitmap != null)
			return bitmap;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap decoded = ImageTool.decodeBitmapForFile(path, size.x, size.y);
				if (decoded != null)
					cache.put(path, decoded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageLoader(decoded, path);
					}
				});
			}
		});
		return null;
	}
}
