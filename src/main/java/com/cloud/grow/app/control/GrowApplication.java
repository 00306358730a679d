/*
 * Sets up the app-wide services when the application starts. initialized() creates the
 * ServersMessage and SignInPreferences once each, registers a location listener, starts
 * DistributeChatMessageService, and starts the IM SDK only in the process named "com.cloud.grow".
 * signIn() runs on NetAccessThread and sends the server sign-in and then the IM login. On
 * LoginTimeOutException it clears the user and shows the login-conflict hint. Location fixes
 * arrive on the listener, which writes the public userLocation field and stops the client after
 * the first result. The chat-broadcast flag is shared between threads behind one lock.
 */
package com.cloud.grow.app.control;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cloud.app.control.CloudApplication;
import com.cloud.app.control.CloudManager;
import com.cloud.app.exception.LoginTimeOutException;
import com.cloud.grow.activity.AppStartActivity;
import com.cloud.grow.activity.LoginActivity;
import com.cloud.grow.activity.MessageCenterActivity;
import com.cloud.app.assist.NetAccessThread;
import com.cloud.grow.control.assist.SignInPreferences;
import com.cloud.grow.severs.DistributeChatMessageService;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.vo.UserLocation;

import java.io.File;

import leaf.mo.utils.AppTool;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

public class GrowApplication extends CloudApplication {

	public UserLocation userLocation;
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	private ServersMessage serversMsg;
	private boolean isChatBroadcast = false;
	/**
	 * Lock object for isChatBroadcast; both the getter and the setter synchronize on it, so a
	 * value set on one thread is visible to a reader on another.
	 */
	private Object key = new Object();

	@Override
	protected String setAPPBaseFile() {
		// mkdir creates only the last directory level, and the path is returned whether or not the
		// directory now exists.
		String path = AppTool.getDiskCacheDir(this);
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
		return path;
	}

	@Override
	public void startNewMessageService(String message) {
		Intent intent = new Intent();
		intent.setClass(this, DistributeChatMessageService.class);
		intent.putExtra("TEXT", message);
		startService(intent);
	}

	@Override
	protected void initialized() {
		// The null checks keep any instance that already exists, so an earlier ServersMessage or
		// user object is not replaced.
		if (null == serversMsg) {
			serversMsg = new ServersMessage(this);
		}
		if (null == mUser) {
			mUser = new SignInPreferences(this);
		}
		initBDMap();
		startService(new Intent(GrowApplication.this,
				DistributeChatMessageService.class));

		// If getAppName returns null or a name other than "com.cloud.grow" (compared ignoring
		// case), the process skips initHX entirely.
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// 只在主进程中初始化IM的SDK
		if (processAppName != null
				&& processAppName.equalsIgnoreCase("com.cloud.grow")) {
			initHX();
		}
	}

	@Override
	public void signIn() {
		NetAccessThread.getInstance().startThread(new Runnable() {

			@Override
			public void run() {
				// Connectivity is checked once, when the thread runs; when it is false the attempt
				// is only logged and never retried here.
				if (hasConnectivity) {
					try {
						// The IM login runs only after the server sign-in returns normally; if
						// sendSignIn throws, loginHX is skipped.
						serversMsg.sendSignIn();
						loginHX();
					} catch (LoginTimeOutException e) {
						// 登录超时异常
						LL.e("login_LoginTimeOutException:");
						clearUserInfo();
						showHint(CloudManager.getInstance().getLoginConflict());
					} catch (Exception e) {
						// Any other failure is only logged, so the caller of signIn gets no signal
						// that sign-in failed.
						ERR.printStackTrace(e);
					}
				} else {
					LL.i("!NET_hasConnectivity");
				}
			}
		});
	}

	@Override
	public ServersMessage getServersMsgInstance() {
		// Returns null while offline, so every caller must check for null before using the result.
		return hasConnectivity ? serversMsg : null;
	}

	@Override
	public SignInPreferences getUserPreferencesInstance() {
		// The cast holds while mUser was created in initialized(); any other UserPreferences
		// subclass stored in mUser would throw ClassCastException here.
		return (SignInPreferences) mUser;
	}

	public boolean isChatBroadcast() {
		synchronized (key) {
			return isChatBroadcast;
		}
	}

	public void setChatBroadcast(boolean isChatBroadcast) {
		synchronized (key) {
			this.isChatBroadcast = isChatBroadcast;
		}
	}

	// hx
	@Override
	public Intent setHXNotificationClickIntent() {
		return new Intent(this, MessageCenterActivity.class);
	}

	// BDLocation
	private void initBDMap() {
		// Must run before startBDLocation or stopBDLocation, because both use mLocationClient
		// without a null check.
		mLocationClient = new LocationClient(getApplicationContext());
		initLocation();
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果为gcj02经纬度
		option.setScanSpan(0);// 只定位一次
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true); // 设置定位结束后，是否杀死定位进程
		mLocationClient.setLocOption(option);
	}

	public void startBDLocation() {
		mLocationClient.start();
		// The client is started before the request is made, since the request goes through the
		// running client.
		mLocationClient.requestLocation();
	}

	public void stopBDLocation() {
		mLocationClient.stop();
	}

	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix replaces the whole object, and there is no lock, so readers see null until
			// the first fix arrives.
			userLocation = new UserLocation();
			userLocation.setLatitude(location.getLatitude());
			userLocation.setLongitude(location.getLongitude());
			userLocation.setProvince(location.getProvince());
			userLocation.setCity(location.getCity());
			userLocation.setDistrict(location.getDistrict());
			LL.i("getlocation:" + userLocation.getlocation());
			// Stopping after the first result means a later fix needs another call to
			// startBDLocation.
			stopBDLocation();
		}
	}

	@Override
	public void startLoginAty(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// Both login launchers set IS_LOGIN_OUT to true; they differ only in the target activity.
		intent.putExtra("IS_LOGIN_OUT", true);
		context.startActivity(intent);
	}

	@Override
	public void startLoginOutAty(Context context) {
		Intent intent = new Intent(context, AppStartActivity.class);
		intent.putExtra("IS_LOGIN_OUT", true);
		context.startActivity(intent);
	}

}
