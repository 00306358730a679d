/*
 * Holds one followed expert's profile as plain strings, including values that read as numbers,
 * such as satisfaction, satisfaction rate and resolved count, so callers parse them as needed.
 * Getters and setters pass values straight through with no checks, and toString prints every field
 * for logging.
 */
package com.cloud.grow.bean;

import java.util.List;

public class MyFocusExpertsBean {

	private String expert_uuid;
	private String expert_name;
	private String expert_professional;
	private String expert_head_img;
	/**
	 * Kept as text next to expert_satisfactionRate; neither is parsed or checked, so any format
	 * the source supplies is stored unchanged.
	 */
	private String expert_satisfaction;
	private String expert_satisfactionRate;
	private String expert_company;
	private String expert_department;
	/**
	 * Printed by toString through List.toString, for example "[a, b]", or "null" when it has not
	 * been assigned.
	 */
	private List<String> goodlist;
	/**
	 * A string, not a boolean; whatever text is stored comes back unchanged.
	 */
	private String attention;
	/**
	 * A count stored as text, so an empty or non-numeric value is kept as is and has to be handled
	 * by whoever parses it.
	 */
	private String resolveNum;
	private String good;

	public String getExpert_uuid() {
		return expert_uuid;
	}

	public void setExpert_uuid(String expert_uuid) {
		this.expert_uuid = expert_uuid;
	}

	public String getExpert_name() {
		return expert_name;
	}

	public void setExpert_name(String expert_name) {
		this.expert_name = expert_name;
	}

	public String getExpert_professional() {
		return expert_professional;
	}

	public void setExpert_professional(String expert_professional) {
		this.expert_professional = expert_professional;
	}

	public String getExpert_head_img() {
		return expert_head_img;
	}

	public void setExpert_head_img(String expert_head_img) {
		this.expert_head_img = expert_head_img;
	}

	public String getExpert_satisfaction() {
		return expert_satisfaction;
	}

	public void setExpert_satisfaction(String expert_satisfaction) {
		this.expert_satisfaction = expert_satisfaction;
	}

	public String getExpert_satisfactionRate() {
		return expert_satisfactionRate;
	}

	public void setExpert_satisfactionRate(String expert_satisfactionRate) {
		this.expert_satisfactionRate = expert_satisfactionRate;
	}

	public String getExpert_company() {
		return expert_company;
	}

	public void setExpert_company(String expert_company) {
		this.expert_company = expert_company;
	}

	public String getExpert_department() {
		return expert_department;
	}

	public void setExpert_department(String expert_department) {
		this.expert_department = expert_department;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	public String getResolveNum() {
		return resolveNum;
	}

	public void setResolveNum(String resolveNum) {
		this.resolveNum = resolveNum;
	}

	public String getGood() {
		return good;
	}

	public void setGood(String good) {
		this.good = good;
	}

	@Override
	public String toString() {
		// Fields that were never set print as "null", so the output also shows which values are
		// missing.
		return "MyFocusExpertsBean [expert_uuid=" + expert_uuid
				+ ", expert_name=" + expert_name + ", expert_professional="
				+ expert_professional + ", expert_head_img=" + expert_head_img
				+ ", expert_satisfaction=" + expert_satisfaction
				+ ", expert_satisfactionRate=" + expert_satisfactionRate
				+ ", expert_company=" + expert_company
				+ ", expert_department=" + expert_department + ", goodlist="
				+ goodlist + ", attention=" + attention + ", resolveNum="
				+ resolveNum + ", good=" + good + "]";
	}

}
