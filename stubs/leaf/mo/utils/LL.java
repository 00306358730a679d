// Stand-in for the leaf.mo base framework: the log helper. Writes to android.util.Log under one tag, or under the
// tag the caller gives.
package leaf.mo.utils;

import android.util.Log;

public class LL {

	private static final String TAG = "LL";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
