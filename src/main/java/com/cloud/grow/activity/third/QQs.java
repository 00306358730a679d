/*
 * Signs a user in through ShareSDK's QQ platform and sends the profile to the app's server.
 * loginPartyThree either reads an existing authorization from the platform database or calls
 * showUser, which reports back through onComplete. Both paths store the user id in the shared
 * field id and then call ThirdLogin. ThirdLogin runs the server call on a new thread and posts the
 * returned code to handler, which either opens the home screen, opens the third-party success
 * screen, or shows a failure toast. The context must be an Activity, because the handler casts it
 * to call finish and startActivityForResult.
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
import cn.sharesdk.tencent.qq.QQ;

import com.cloud.grow.activity.HomeAcitivity;
import com.cloud.grow.activity.ThridLoginSucActivity;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.control.assist.ATYResultOrRequest;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.utils.PubUtil;

import java.util.HashMap;

public class QQs implements PlatformActionListener{
	String id;
	Context mContext;
	Intent intent;
	ServersMessage mMesg;
	/**
	 * Created with no Looper argument when the object is built, so messages posted from the worker
	 * thread are handled on the constructing thread, where the Activity calls run.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Intent intent;
			switch (msg.what) {
			// Code 100 opens the home screen, calls loginOutHX(true) and finishes the current
			// activity; only 100 and 102 have their own branches.
			case 100:
				intent = new Intent(mContext,HomeAcitivity.class);
				mContext.startActivity(intent);
				//注销环信账号
				((GrowApplication)mContext.getApplicationContext()).loginOutHX(true);
				((Activity)mContext).finish();
				break;
			case 102:
				intent = new Intent(mContext, ThridLoginSucActivity.class);
				intent.putExtra("third", 1);
				// Relies on id having been set before ThirdLogin started; both callers assign it
				// first.
				intent.putExtra("userId", id);
				intent.putExtra("account_type", "1");
				((Activity)mContext).startActivityForResult(intent, ATYResultOrRequest.LOGIN_ATY_REQUEST);
				break;
			default:
				Toast.makeText(mContext, "验证失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	public QQs(Context context){
		mContext = context;
		mMesg = ((GrowApplication)context.getApplicationContext()).getServersMsgInstance();
	}

	public void loginPartyThree() {
		Platform qq = ShareSDK.getPlatform(QQ.NAME); // QQ平台
        qq.setPlatformActionListener(this);
        // A valid cached authorization skips the platform UI entirely; otherwise showUser starts
        // authorization and the profile arrives later in onComplete.
        if(qq.isValid()){//false:未授权或者授权失败的 true:授权成功的
        	String userId = qq.getDb().getUserId(); // userName 用户名  userId 用户帐号  userGender 用户性别
			String name = qq.getDb().getUserName();
			String gender = qq.getDb().getUserGender();
			id = userId;
			ThirdLogin(userId, name, gender);
        }else{
        	qq.showUser(null);
        }
	}


	@Override
	public void onCancel(Platform platform, int action) {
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
	}

	private void ThirdLogin(final String userId,final String name,final String gender) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				// Blocking network call, hence the separate thread; the "1" sent here matches the
				// account_type extra set in the handler.
				String json = mMesg.sendThridLogin(userId, "1",name,gender);
				int code = PubUtil.getCode(json);
				msg.what = code;
				handler.sendMessage(msg);
			}
		}).start();

	
	}
}
