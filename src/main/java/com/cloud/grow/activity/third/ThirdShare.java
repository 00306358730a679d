/*
 * Calls ShareSDK.initSDK with the given context on every call before building an OnekeyShare
 * panel. The four strings are passed to the panel as given and are not checked, and show is called
 * with the same context.
 */
package com.cloud.grow.activity.third;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * Opens ShareSDK's share panel (QQ / WeChat) for a link with its title, text and picture.
 */
public class ThirdShare {

	public static void showOnekeyshare(String title, String content, String url, String imageUrl,
			Context context) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setText(content);
		oks.setUrl(url);
		oks.setImageUrl(imageUrl);
		oks.show(context);
	}
}
