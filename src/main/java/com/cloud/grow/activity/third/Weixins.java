/*
 * Signs a user in through ShareSDK's Wechat platform and forwards the profile to the app's server.
 * loginPartyThree uses a cached authorization when isValid is true and otherwise calls showUser,
 * whose result comes back through onComplete. Both paths store the user id in id and call
 * ThirdLogin. ThirdLogin runs the server request on a worker thread and posts the parsed code to
 * handler. Code 100 opens the home screen and finishes the activity, 102 opens the success screen
 * for result, and any other code shows a failure toast. Cancel and error callbacks only show a
 * toast.
 */
package com.cloud.grow.activity.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.cloud.grow.activity.HomeAcitivity;
import com.cloud.grow.activity.ThridLoginSucActivity;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.control.assist.ATYResultOrRequest;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.utils.PubUtil;

import java.util.HashMap;

public class Weixins implements PlatformActionListener {
	String id;
	Context mContext;
	ServersMessage mMesg;
	/**
	 * Bound at construction to the constructing thread's Looper, so the worker thread's result is
	 * turned into UI calls on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Intent intent;
			switch (msg.what) {
			case 100:
				intent = new Intent(mContext, HomeAcitivity.class);
				mContext.startActivity(intent);
				// 注销环信账号
				((GrowApplication) mContext.getApplicationContext())
						.loginOutHX(true);
				((Activity) mContext).finish();
				break;
			case 102:
				intent = new Intent(mContext, ThridLoginSucActivity.class);
				intent.putExtra("third", 1);
				// id is set before every ThirdLogin call, so the success screen receives the same
				// user id that was sent to the server.
				intent.putExtra("userId", id);
				// "3" matches the account type sent in ThirdLogin; the QQ flow uses "1" for both.
				intent.putExtra("account_type", "3");
				((Activity) mContext).startActivityForResult(intent, ATYResultOrRequest.LOGIN_ATY_REQUEST);
				break;
			default:
				Toast.makeText(mContext, "验证失败", Toast.LENGTH_LONG).show();
				
				break;
			}
		};
	};

	public Weixins(Context context) {
		mContext = context;
		mMesg = ((GrowApplication) context.getApplicationContext()).getServersMsgInstance();
	}

	public void loginPartyThree() {
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(this);// 设置事件回调
		// true means an earlier authorization is stored, so its user id, name and gender are
		// reused without showing the platform UI.
		if (wechat.isValid()) {
			// userName 用户名 userId 用户帐号 userGender 用户性别
			String userId = wechat.getDb().getUserId();
			String name = wechat.getDb().getUserName();
			String gender = wechat.getDb().getUserGender();
			id = userId;
			ThirdLogin(userId, name, gender);
		} else {
			// Authorization and profile fetch happen asynchronously; this call returns at once and
			// the result is delivered to onComplete, onCancel or onError.
			wechat.showUser(null);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Toast.makeText(mContext, "取消", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> hashMap) {
		String gender = platform.getDb().getUserGender();
		String name = platform.getDb().getUserName();
		String userId = platform.getDb().getUserId();
		id = userId;
		ThirdLogin(userId, name, gender);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Toast.makeText(mContext, "失败", Toast.LENGTH_LONG).show();
	}

	private void ThirdLogin(final String userId, final String name,
			final String gender) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				// Runs off the UI thread because the request blocks; the reply is reduced to an
				// int code that decides the handler branch.
				String json = mMesg.sendThridLogin(userId, "3", name, gender);
				int code = PubUtil.getCode(json);
				msg.what = code;
				handler.sendMessage(msg);
			}
		}).start();

	}

}
