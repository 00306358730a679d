/*
 * Downloads a voice file once per path on the shared NetAccessThread pool and reports the local
 * path on the main thread. A path that is already a local file skips both the download and
 * callback.onFileLoaderDownload.
 */
package com.cloud.app.utils;

import android.os.Handler;
import android.os.Looper;

import com.cloud.app.assist.CloudFIleGetNET;
import com.cloud.app.assist.NetAccessThread;

import java.io.File;
import java.util.HashSet;

import leaf.mo.utils.ERR;

/**
 * Fetches chat voice clips: a URL is downloaded into the folder it is given on the shared network
 * pool, and the callback then runs on the main thread.
 */
public class CloudFileLoader {

	public interface FileCallBack {
		/**
		 * Called before a URL is downloaded; false skips the download.
		 */
		boolean onFileLoaderDownload();

		/**
		 * fileName is the local file's full path; isNative is true when the given path was
		 * already a local file (false after a download).
		 */
		void onFileLoader(String fileName, boolean isNative);
	}

	private File dir;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Paths being loaded right now; guarded by synchronizing on the set itself.
	 */
	private HashSet<String> loading = new HashSet<String>();

	public CloudFileLoader(File dir) {
		this.dir = dir;
	}

	/**
	 * The file keeps the URL's last path segment as its name, without the extension (as
	 * CloudFIleGetNET stores every file that is not a picture).
	 */
	public void loadFile(final String path, final FileCallBack callBack) {
		// One load per path at a time; the list binds a row again and again while it waits.
		synchronized (loading) {
			// A duplicate call made while a load runs is dropped and gets no callback of its own.
			if (!loading.add(path))
				return;
		}
		NetAccessThread.getInstance().startThread(new Runnable() {
			@Override
			public void run() {
				try {
					final boolean isNative = new File(path).exists();
					String fileName = path;
					if (!isNative) {
						// Returning here still runs finally, so the path leaves loading.
						if (!callBack.onFileLoaderDownload())
							return;
						fileName = CloudFIleGetNET.getFile2NET(path, dir.getAbsolutePath(), false);
					}
					final String result = fileName;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFileLoader(result, isNative);
						}
					});
				} catch (Exception e) {
					ERR.printStackTrace(e);
				} finally {
					// Removing in finally lets a later call for the same path try again after a
					// success, a skip or an exception.
					synchronized (loading) {
						loading.remove(path);
					}
				}
			}
		});
	}
}
