// Stand-in for the leaf.mo base framework: device and app facts read from the Android system services
// (network state and type, telephony, package info, model and OS release, cache folder, display metrics).
package leaf.mo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class AppTool {

	/** True when a network connection is up. */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/** The type name of the active network ("WIFI", "MOBILE", ...), or "" when there is none. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info == null ? "" : info.getTypeName();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** This app's package info. */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The device model. */
	public static String getDeviceType() {
		return Build.MODEL;
	}

	/** The Android release, e.g. "15". */
	public static String getOS_RELEASE() {
		return Build.VERSION.RELEASE;
	}

	/** The external cache folder when external storage is mounted, else the internal cache folder. */
	public static String getDiskCacheDir(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.getExternalCacheDir() != null)
			return context.getExternalCacheDir().getPath();
		return context.getCacheDir().getPath();
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
