// Stand-in for ShareSDK's WeChat platform: WeChat sign-in, its user from the system properties grow.wechat.uid,
// grow.wechat.name, grow.wechat.gender.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context, NAME, "grow.wechat", "wx10001", "微信用户");
	}
}
