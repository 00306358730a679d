/*
 * Holds the shared static download address and reads this package's versionCode from
 * PackageManager.
 */
package com.cloud.grow.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本更新：服务端给出的新版本下载地址，以及本机安装的版本号。
 */
public class Update {

	/** 新版本安装包的下载地址，由版本检查写入，下载服务读取 */
	public static String url;

	/**
	 * 本机安装的 versionCode，取不到时为 0。
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// Flag 0 asks for no extra package details; only versionCode is used.
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

}
