/*
 * Holds an id and a name as read from stored JSON; id can be set but has no getter.
 */
package com.cloud.app.vo;

/**
 * One question type of a species group.
 */
public class QuestionTypeVO {

	private String id;
	private String name;

	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
