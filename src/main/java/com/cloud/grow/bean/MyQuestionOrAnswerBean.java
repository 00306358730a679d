/*
 * Holds one row of the user's own questions or answers as plain strings: the question uuid, title,
 * specie, step, creation time, the expert's uuid and the uuid of the last speaker. Nothing is
 * parsed; questionStep and the creation time come back exactly as they were set.
 */
package com.cloud.grow.bean;

public class MyQuestionOrAnswerBean {

	private String questionUUID;
	private String questionTitle;
	private String questionspecie;
	private String questionStep;
	private String questionCreateTime;
	/**
	 * The expert's uuid and lastSpeakerUuid are separate fields, so a caller can compare either
	 * one with the current user's uuid.
	 */
	private String expertUUID;
	private String lastSpeakerUuid;

	public String getQuestionUUID() {
		return questionUUID;
	}

	public void setQuestionUUID(String questionUUID) {
		this.questionUUID = questionUUID;
	}

	public String getQuestionTitle() {
		return questionTitle;
	}

	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}

	public String getQuestionspecie() {
		return questionspecie;
	}

	public void setQuestionspecie(String questionspecie) {
		this.questionspecie = questionspecie;
	}

	public String getQuestionStep() {
		return questionStep;
	}

	public void setQuestionStep(String questionStep) {
		this.questionStep = questionStep;
	}

	public String getQuestionCreateTime() {
		return questionCreateTime;
	}

	public void setQuestionCreateTime(String questionCreateTime) {
		this.questionCreateTime = questionCreateTime;
	}

	public String getExpertUUID() {
		return expertUUID;
	}

	public void setExpertUUID(String expertUUID) {
		this.expertUUID = expertUUID;
	}

	public String getLastSpeakerUuid() {
		return lastSpeakerUuid;
	}

	public void setLastSpeakerUuid(String lastSpeakerUuid) {
		this.lastSpeakerUuid = lastSpeakerUuid;
	}

}
