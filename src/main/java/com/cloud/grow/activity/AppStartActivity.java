/*
 * Launch screen that either closes at once when started with IS_LOGIN_OUT set to true, or asks the
 * Baidu location SDK for one fix. The fix callback builds a region string, stops the client,
 * starts a worker thread that signs in to the server and then to the IM account, and stores the
 * location. The thread reports an outcome code through uIHandler to receptionMessage. On success,
 * the stored update info is compared with the installed version code, and the screen either shows
 * an update dialog or calls loadMain to open the home or login screen and finish.
 */
package com.cloud.grow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.control.CloudManager;
import com.cloud.app.exception.LoginTimeOutException;
import com.cloud.app.servers.UserPreferences;
import com.cloud.grow.R;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.service.DownloadService;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.utils.Update;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

/**
 * <b>包名：com.cloud.grow.activity<br>
 * <b>类名：</b>AppStartActivity<br>
 */
public class AppStartActivity extends BaseHandlerActivity {
	/**
	 * Built once by initDialog; the null check there stops a second call from building another
	 * dialog.
	 */
	private LeafDialog dialog = null;
	/**
	 * These update fields start empty or false, and showDialog replaces each one only with a
	 * non-empty stored value.
	 */
	private String versionNum = "";
	private String versionOutside = "";
	private String versionContent = "";
	private boolean forceUpdate = false;
	private String downloadURL = "";

	private LocationClient mLocationClient;// 百度定位服务
	private MyLocationListener mMyLocationListener;// 百度定位监听
	private String dw_locationStr = "全国";// 定位信息
	private String dw_latitude = "";// 定位纬度
	private String dw_lontitude = "";// 定位经度
	/**
	 * Accumulates the province, city and district with +=; it is cleared only in the failure path.
	 */
	private String locationStr = "";
	private String dw_currenttime = "";

	@Override
	protected int getLayoutID() {
		return R.layout.activity_app_start;
	}

	@Override
	protected void setupViews() {	
			// 启动页背景
			getWindow().setBackgroundDrawableResource(R.drawable.app_start);
	}

	@Override
	protected void initialized() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Finishes the screen without starting location and login below.
			if (bundle.getBoolean("IS_LOGIN_OUT", false)) {
				defaultFinish();
				return;
			} 
		}

		getBaiDuLocation();
	}

	@Override
	protected void bindingData() {
	}

	/**
	 * 登录环信
	 */
	private void LoginHX() {
		// Runs off the UI thread and sends back a Message code: 1 when both sign-ins finish,
		// LOGIN_ERR on LoginTimeOutException, 3 on any other exception, and NETWORK_NULL when no
		// server messenger is available.
		startThread(new Runnable() {// 耗时操作
					@Override
					public void run() {
						Message msg = new Message();
						mMesg = appContext.getServersMsgInstance();
						if (mMesg != null) {
							// sendSignIn runs first, so an exception there skips the IM login.
							try {
								((ServersMessage) mMesg).sendSignIn();// 登录业务服务器
								((GrowApplication) appContext).loginHX();// 登录环信账号
								msg.what = 1;
							} catch (LoginTimeOutException e) {
								LL.e("login_LoginTimeOutException:");
								msg.what = LOGIN_ERR;
							} catch (Exception e) {
								msg.what = 3;
								ERR.printStackTrace(e);
							}

						} else {
							msg.what = NETWORK_NULL;
						}

						// If the handler is gone, the outcome is dropped and no further screen
						// opens.
						if (uIHandler != null)
							uIHandler.sendMessage(msg);

					}
				});

	}

	/**
	 * 获取百度定位
	 */
	private void getBaiDuLocation() {
		// Options are set and the listener is registered before start and requestLocation, so the
		// first fix already uses these settings and reaches the listener.
		mLocationClient = new LocationClient(appContext);

		// 初始化定位参数
		initLocation();

		mMyLocationListener = new MyLocationListener();
		// 注册监听函数
		mLocationClient.registerLocationListener(mMyLocationListener);

		mLocationClient.start();

		mLocationClient.requestLocation();
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("gcj02");// 可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
		option.setScanSpan(0);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true);// 可选，默认false,设置是否使用gps
		option.setLocationNotify(true);// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
		option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
		mLocationClient.setLocOption(option);
	}

	/**
	 * 监听百度定位
	 * 
	 */
	private class MyLocationListener implements BDLocationListener {
		/**
		 * Called by the SDK with the fix. Both the success path and the exception path stop the
		 * client and call LoginHX once, so startup continues even without a location.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append("\nprovince : ");
				sb.append(location.getProvince());
				sb.append("\ncity : ");
				sb.append(location.getCity());
				sb.append("\ndistrict : ");
				sb.append(location.getDistrict());
				dw_latitude = String.valueOf(location.getLatitude());
				dw_lontitude = String.valueOf(location.getLongitude());
				LL.i("location.getProvince():" + location.getProvince());
				LL.i("location.getCity():" + location.getCity());
				LL.i("location.getDistrict():" + location.getDistrict());
				// A null province, city or district throws here. The catch then skips saving but
				// still stops the client and logs in.
				locationStr += location.getProvince().toString();
				locationStr += "." + location.getCity().toString();
				locationStr += "." + location.getDistrict().toString();

				// 省与市相同时（直辖市）省略市名
				dw_locationStr = "";
				if (location.getProvince().toString()
						.equals(location.getCity().toString())) {
					dw_locationStr += location.getProvince().toString();
					dw_locationStr += "." + location.getDistrict().toString();
				} else {
					dw_locationStr = locationStr;
				}

				dw_currenttime = location.getTime().toString();
				// These location-type checks only add a description to the log text; they do not
				// stop the save or the login below.
				if (location.getLocType() == BDLocation.TypeServerError) {
					sb.append("\ndescribe : ");
					sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
				} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
					sb.append("\ndescribe : ");
					sb.append("网络不同导致定位失败，请检查网络是否通畅");
				} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
					sb.append("\ndescribe : ");
					sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
				}
				LL.i("BaiduLocationApiDem______", sb.toString());
				mLocationClient.stop();

				// The login thread starts before the location is saved, so it may run before
				// saveBaiDuLoc commits.
				LoginHX();

				appContext.getUserPreferencesInstance()
						.saveBaiDuLoc(dw_locationStr, dw_currenttime,
								dw_lontitude + "," + dw_latitude);

			} catch (Exception e) {
				// Reached when any value read above is null or any call throws. Nothing is saved,
				// and startup still moves on to login.
				locationStr = "";
				mLocationClient.stop();
				LoginHX();
				ERR.printStackTrace(e);
			}
		}
	}

	@Override
	protected void receptionMessage(Message msg) {
		// Codes come from LoginHX. Success leads to the version check, no network finishes this
		// screen without opening another, and a login conflict only shows a hint without
		// navigating.
		switch (msg.what) {
		case 1:
			showDialog();
			break;
		case 2:
			showShortToast(strErr);
			loadMain();
			break;
		case 3:
			showShortToast(strErr);
			if (dialog != null)
				dialog.dismiss();
			loadMain();
			break;
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			finish();
			break;
		case LOGIN_ERR:// 冲突下线
			appContext.showHint(CloudManager.getInstance().getLoginConflict());
			break;
		}
	}

	/**
	 * 弹窗更新操作
	 */
	private void showDialog() {
		// A missing stored value leaves its field unchanged, so with no update info versionNum
		// stays "" and no update is offered.
		UserPreferences userPreferences = appContext
				.getUserPreferencesInstance();
		if (!"".equals(userPreferences.getCurrentVersionInside())) {
			versionNum = userPreferences.getCurrentVersionInside();
		}
		if (!"".equals(userPreferences.getCurrentVersionOutside())) {
			versionOutside = userPreferences.getCurrentVersionOutside();
		}
		if (!"".equals(userPreferences.getUpdateDesc())) {
			versionContent = userPreferences.getUpdateDesc();
		}
		// Any non-empty value other than "false", for example "true" or "1", forces the update.
		if (!"".equals(userPreferences.getForceUpdate())) {// 是否强制更新
			if ("false".equals(userPreferences.getForceUpdate())) {
				forceUpdate = false;
			} else {
				forceUpdate = true;
			}
		}
		if (!"".equals(userPreferences.getDownloadURL())) {
			downloadURL = userPreferences.getDownloadURL();
			// The URL is also copied to the static Update.url.
			Update.url = downloadURL;
		}

		// 调用upDate类方法判断是否为最新版本
		if (isNeedUpdate(Update.getVersionCode(getApplicationContext()))) {
			initDialog();// 弹框升级
		} else {
			loadMain();// 跳转
		}
	}

	/**
	 * 弹框
	 */
	private void initDialog() {
		if (dialog == null) {
			View layout = LayoutInflater.from(this).inflate(
					R.layout.dialog_updateapp, null);
			dialog = new LeafDialog(this);
			dialog.setContentView(layout);

			TextView update_title = (TextView) layout
					.findViewById(R.id.update_title);
			TextView update_content = (TextView) layout
					.findViewById(R.id.update_content);
			update_content.setText(versionContent);
			update_title.setText("检测到新版本 " + versionOutside);
			RelativeLayout rl_chooseupdate = (RelativeLayout) layout
					.findViewById(R.id.rl_chooseupdate);
			RelativeLayout rl_mustupdate = (RelativeLayout) layout
					.findViewById(R.id.rl_mustupdate);

			// 是否强制更新
			if (forceUpdate == true) {
				// A forced update shows only the must-update area, and an optional update shows
				// only the choose area.
				rl_mustupdate.setVisibility(View.VISIBLE);
			} else {
				rl_chooseupdate.setVisibility(View.VISIBLE);
			}
			layout.findViewById(R.id.update_cancle).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							loadMain();
						}
					});
			// Starts the download service, then continues into the app just as the cancel button
			// does.
			layout.findViewById(R.id.btn_update).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							appContext.startService(new Intent(
									getApplicationContext(),
									DownloadService.class));
							dialog.dismiss();
							loadMain();
						}
					});
			// Starts the download service but neither dismisses the dialog nor calls loadMain, so
			// the user stays on this screen.
			layout.findViewById(R.id.btn_mustUpdat).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							appContext.startService(new Intent(
									getApplicationContext(),
									DownloadService.class));
						}
					});
			dialog.show();
		}
	}

	/**
	 * 是否升级
	 * 
	 * @param version
	 * @return
	 */
	private boolean isNeedUpdate(int version) {
		// Compares the installed version code with versionNum parsed as an int. For example,
		// installed 5 with stored "6" gives true, and stored "5" gives false. If nothing is
		// parsed, newVersion stays 0 and any non-negative installed code gives false. A
		// non-numeric value throws NumberFormatException.
		int newVersion = 0;
		if (PubUtil.isNotEmptyString(versionNum.trim())) {
			newVersion = Integer.parseInt(versionNum.trim());
		}

		if (version < newVersion) {
			return true;
		} else {
			return false;
		}
	}

	private void loadMain() {
		// Chooses the next screen from the application's login flag, and finishes this one in both
		// cases.
		if (((GrowApplication) appContext).isLogin())
			startActivity(HomeAcitivity.class);// 真实进入主界面
		else
			startActivity(LoginActivity.class);// 进入登录界面
		defaultFinish();
	}

}
