// Stand-in for the Baidu location SDK's client, i.e. for the device's location. It reports the location that
// the settings give (system properties grow.location.lat, grow.location.lng, grow.location.province,
// grow.location.city, grow.location.district; defaults: Zhengzhou, Henan). start() and requestLocation() each
// ask for one location; it is delivered on the main thread to the registered listeners while the client is
// started (a request already waiting is not doubled).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean started;
	private boolean requested;

	// the device's location needs nothing from the context here
	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		request();
	}

	public void requestLocation() {
		if (started)
			request();
	}

	public void stop() {
		started = false;
	}

	private void request() {
		if (requested)
			return;
		requested = true;
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				requested = false;
				if (!started)
					return;
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(location);
			}
		});
	}

	private BDLocation locate() {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		// The settings' coordinates are returned as given whatever coorType asks for, whereas
		// Baidu's SDK gives them in the chosen coordinate system.
		double lat = Double.parseDouble(System.getProperty("grow.location.lat", "34.7472"));
		double lng = Double.parseDouble(System.getProperty("grow.location.lng", "113.6249"));
		String province = null;
		String city = null;
		String district = null;
		if (option.isNeedAddress) {
			province = System.getProperty("grow.location.province", "河南省");
			city = System.getProperty("grow.location.city", "郑州市");
			district = System.getProperty("grow.location.district", "金水区");
		}
		// a location given by the settings is exact: radius 0
		return new BDLocation(time, BDLocation.TypeSetting, lat, lng, 0f, province, city, district);
	}
}
