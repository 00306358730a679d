// Stand-in for the Baidu location SDK's location result: where the device is (coordinates and address) and
// when it was found. The error types are the failures a caller may meet; the stand-in's own result type is
// TypeSetting (the location the settings give).
package com.baidu.location;

public class BDLocation {

	/**
	 * These codes differ from the Baidu SDK's own (62, 63 and 167), so only comparisons against
	 * the constants carry over.
	 */
	public static final int TypeCriteriaException = 1;
	public static final int TypeNetWorkException = 2;
	public static final int TypeServerError = 3;
	static final int TypeSetting = 0;

	private String time;
	private int locType;
	private double latitude;
	private double longitude;
	private float radius;
	private String province;
	private String city;
	private String district;

	BDLocation(String time, int locType, double latitude, double longitude, float radius,
			String province, String city, String district) {
		this.time = time;
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		if (province == null)
			return null;
		return province + city + district;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
