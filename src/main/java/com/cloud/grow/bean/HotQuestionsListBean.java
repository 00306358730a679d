/*
 * Holds one entry of the hot question list: the question id, the asker's name and head picture,
 * the specie, the answer count, the title, the location and the creation time. All of them are
 * strings stored unchanged. Image addresses go into the public list.
 */
package com.cloud.grow.bean;

import java.util.ArrayList;

public class HotQuestionsListBean {

	private String questionId;
	private String askerName;
	private String askerHeadImg;
	private String specie;
	/**
	 * Kept as text as the list delivers it; nothing converts it to a number.
	 */
	private String answerCount;
	private String title;
	private String location;
	private String questionCreateTime;
	/** 问题图片地址 */
	public ArrayList<String> listImgUrl = new ArrayList<String>();

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getAskerName() {
		return askerName;
	}

	public void setAskerName(String askerName) {
		this.askerName = askerName;
	}

	public String getAskerHeadImg() {
		return askerHeadImg;
	}

	public void setAskerHeadImg(String askerHeadImg) {
		this.askerHeadImg = askerHeadImg;
	}

	public String getSpecie() {
		return specie;
	}

	public void setSpecie(String specie) {
		this.specie = specie;
	}

	public String getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(String answerCount) {
		this.answerCount = answerCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getQuestionCreateTime() {
		return questionCreateTime;
	}

	public void setQuestionCreateTime(String questionCreateTime) {
		this.questionCreateTime = questionCreateTime;
	}

}
