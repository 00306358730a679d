// Stand-in for ShareSDK's entry point: initSDK keeps the app's context, getPlatform hands out the sign-in
// platforms (QQ, WeChat) by name, stopSDK lets them go.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	private static Context context;
	private static HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context c) {
		context = c.getApplicationContext();
	}

	public static void stopSDK(Context c) {
		platforms.clear();
	}

	public static Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (QQ.NAME.equals(name))
				platform = new QQ(context);
			else if (Wechat.NAME.equals(name))
				platform = new Wechat(context);
			else
				return null;
			platforms.put(name, platform);
		}
		return platform;
	}
}
