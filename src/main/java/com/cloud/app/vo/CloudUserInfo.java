/*
 * Holds the user's fields as plain strings with no checks; every field starts null, and each
 * setter stores whatever it is given.
 */
package com.cloud.app.vo;

/**
 * The signed-in user as the server describes him. Fields not set stay null.
 */
public class CloudUserInfo {

	private String uuid;
	private String name;
	/**
	 * location has a setter but no getter here, so it can be set but not read through this class.
	 */
	private String location;
	private String headImg;
	private String deviceNo;
	private String phoneNo;
	private String grade;
	/**
	 * imName and imPsd are stored and returned unchanged, like the other fields.
	 */
	private String imName;
	private String imPsd;

	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getDeviceNo() {
		return deviceNo;
	}
	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getImName() {
		return imName;
	}
	public void setImName(String imName) {
		this.imName = imName;
	}
	public String getImPsd() {
		return imPsd;
	}
	public void setImPsd(String imPsd) {
		this.imPsd = imPsd;
	}
}
