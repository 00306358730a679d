/*
 * Carries a farmer's uuid, name and head picture address as strings. Values are stored exactly as
 * they are set.
 */
package com.cloud.grow.bean;

public class FarmerBean {

	private String farmer_uuid;
	private String farmer_name;
	private String farmer_headImg;

	public void setFarmer_uuid(String farmer_uuid) {
		this.farmer_uuid = farmer_uuid;
	}

	public void setFarmer_name(String farmer_name) {
		this.farmer_name = farmer_name;
	}

	public void setFarmer_headImg(String farmer_headImg) {
		this.farmer_headImg = farmer_headImg;
	}

}
