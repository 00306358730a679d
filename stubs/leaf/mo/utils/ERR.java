// Stand-in for the leaf.mo base framework: the error logger. Writes a caught exception with its stack trace to
// android.util.Log.
package leaf.mo.utils;

import android.util.Log;

public class ERR {

	private static final String TAG = "ERR";

	public static void printStackTrace(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
