// Stand-in for ShareSDK's platform (a QQ / WeChat sign-in service). Signing in is played by the settings: the
// user of platform "p" is taken from the system properties grow.p.uid, grow.p.name and grow.p.gender (the
// subclass names p and the defaults). showUser() signs in if not yet signed in, keeps the user in getDb() and
// reports it to the listener's onComplete on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	private static final int ACTION_USER_INFO = 8;

	private String settingPrefix;
	private String defaultUid;
	private String defaultName;
	private PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context, String name, String settingPrefix, String defaultUid, String defaultName) {
		this.settingPrefix = settingPrefix;
		this.defaultUid = defaultUid;
		this.defaultName = defaultName;
		db = new PlatformDb(context.getSharedPreferences("ShareSDK_" + name, Context.MODE_PRIVATE));
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isValid() {
		return !"".equals(db.getUserId());
	}

	public PlatformDb getDb() {
		return db;
	}

	public void showUser(String account) {
		if (!isValid())
			db.saveUser(System.getProperty(settingPrefix + ".uid", defaultUid),
					System.getProperty(settingPrefix + ".name", defaultName),
					System.getProperty(settingPrefix + ".gender", "m"));
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("userId", db.getUserId());
		res.put("userName", db.getUserName());
		res.put("userGender", db.getUserGender());
		// The post runs only when the main looper is idled, whereas ShareSDK itself calls
		// listeners back on a worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (listener != null)
					listener.onComplete(Platform.this, ACTION_USER_INFO, res);
			}
		});
	}
}
