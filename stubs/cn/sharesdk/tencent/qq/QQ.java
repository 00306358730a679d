// Stand-in for ShareSDK's QQ platform: QQ sign-in, its user from the system properties grow.qq.uid,
// grow.qq.name, grow.qq.gender.
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context, NAME, "grow.qq", "qq10001", "QQ用户");
	}
}
