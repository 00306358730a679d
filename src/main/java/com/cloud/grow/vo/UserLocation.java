/*
 * Stores coordinates and place names through setters; getlocation joins them into one line.
 */
package com.cloud.grow.vo;

/**
 * 定位得到的用户位置。
 */
public class UserLocation {

	private double latitude;
	private double longitude;
	private String province;
	private String city;
	private String district;

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	/**
	 * 省.市.区，后接经纬度
	 */
	public String getlocation() {
		// Longitude comes before latitude. Example: A, B, C with 116.4 and 39.9 gives "A.B.C
		// (116.4,39.9)"; unset names show as null, unset coordinates as 0.0.
		return province + "." + city + "." + district + " (" + longitude + "," + latitude + ")";
	}

}
