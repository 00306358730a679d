/*
 * Holds one weather reading as ten strings, with no conversion or checks. WeatherInfoHelper saves
 * each field under a preference key of the same name and reads it back the same way. A field that
 * was never set stays null, and after a save and load it is still null.
 */
package com.cloud.grow.bean;

public class WeatherBean {

	private String location;
	private String currenttime;
	private String cityKey;
	private String type_day;
	private String type_night;
	private String wendu;
	/**
	 * wendu_low and wendu_high are stored independently; nothing checks their order or that they
	 * parse as numbers.
	 */
	private String wendu_low;
	private String wendu_high;
	/**
	 * alarmType and alarmDegree are plain text too; a reading without them leaves both null.
	 */
	private String alarmType;
	private String alarmDegree;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCurrenttime() {
		return currenttime;
	}

	public void setCurrenttime(String currenttime) {
		this.currenttime = currenttime;
	}

	public String getCityKey() {
		return cityKey;
	}

	public void setCityKey(String cityKey) {
		this.cityKey = cityKey;
	}

	public String getType_day() {
		return type_day;
	}

	public void setType_day(String type_day) {
		this.type_day = type_day;
	}

	public String getType_night() {
		return type_night;
	}

	public void setType_night(String type_night) {
		this.type_night = type_night;
	}

	public String getWendu() {
		return wendu;
	}

	public void setWendu(String wendu) {
		this.wendu = wendu;
	}

	public String getWendu_low() {
		return wendu_low;
	}

	public void setWendu_low(String wendu_low) {
		this.wendu_low = wendu_low;
	}

	public String getWendu_high() {
		return wendu_high;
	}

	public void setWendu_high(String wendu_high) {
		this.wendu_high = wendu_high;
	}

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	public String getAlarmDegree() {
		return alarmDegree;
	}

	public void setAlarmDegree(String alarmDegree) {
		this.alarmDegree = alarmDegree;
	}

}
