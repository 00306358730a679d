/*
 * Holds one question from the expert question list. All values are strings kept exactly as set,
 * including the answer count and the creation time, and nothing is parsed or validated. The asking
 * farmer's uuid, name and head picture travel with the question.
 */
package com.cloud.grow.bean;

import java.util.ArrayList;

public class ExpertsQuestionsListBean {

	private String questionUUID;
	/**
	 * A count kept as text; callers that need a number must parse it themselves.
	 */
	private String answerNum;
	private String specie;
	private String questionTitle;
	private String questionLocation;
	private String farmer_uuid;
	private String farmer_name;
	private String farmer_headImg;
	private String questionCreatTime;
	/** 问题图片地址 */
	public ArrayList<String> listImgUrl = new ArrayList<String>();

	public String getQuestionUUID() {
		return questionUUID;
	}

	public void setQuestionUUID(String questionUUID) {
		this.questionUUID = questionUUID;
	}

	public String getAnswerNum() {
		return answerNum;
	}

	public void setAnswerNum(String answerNum) {
		this.answerNum = answerNum;
	}

	public String getSpecie() {
		return specie;
	}

	public void setSpecie(String specie) {
		this.specie = specie;
	}

	public String getQuestionTitle() {
		return questionTitle;
	}

	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}

	public String getQuestionLocation() {
		return questionLocation;
	}

	public void setQuestionLocation(String questionLocation) {
		this.questionLocation = questionLocation;
	}

	public void setFarmer_uuid(String farmer_uuid) {
		this.farmer_uuid = farmer_uuid;
	}

	public String getFarmer_name() {
		return farmer_name;
	}

	public void setFarmer_name(String farmer_name) {
		this.farmer_name = farmer_name;
	}

	public String getFarmer_headImg() {
		return farmer_headImg;
	}

	public void setFarmer_headImg(String farmer_headImg) {
		this.farmer_headImg = farmer_headImg;
	}

	public String getQuestionCreatTime() {
		return questionCreatTime;
	}

	public void setQuestionCreatTime(String questionCreatTime) {
		this.questionCreatTime = questionCreatTime;
	}

}
