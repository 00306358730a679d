/*
 * Each start spawns its own worker thread. The application's base path is read on the main thread
 * before the thread starts. The thread downloads, opens the installer, and stops the service with
 * that start's id. stopSelf(startId) stops the service only if no later start has arrived, so
 * overlapping downloads each keep it alive until the newest one ends.
 */
package com.cloud.grow.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.cloud.app.assist.CloudFIleGetNET;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.utils.Update;

import java.io.File;

import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

/**
 * Downloads the new release from Update.url (set from the server's version answer) into the app's
 * folder on a worker thread, then opens the package installer on it and stops.
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String basePath = ((GrowApplication) getApplication()).cFilePath.basePath;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The returned local path is the file the installer is pointed at.
					String path = CloudFIleGetNET.getFile2NET(Update.url, basePath, true);
					LL.i("download-->" + path);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(new File(path)),
							"application/vnd.android.package-archive");
					// NEW_TASK is required because the activity is started from a service context,
					// not from an activity.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					ERR.printStackTrace(e);
				}
				// Runs after both success and failure, so the service never stays running after
				// its own download.
				stopSelf(startId);
			}
		}).start();
		// NOT_STICKY: if the process is killed, the system does not restart the service or redo
		// the download.
		return START_NOT_STICKY;
	}
}
