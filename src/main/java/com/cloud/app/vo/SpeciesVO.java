/*
 * Plain serializable holder; a group and its species use the same class, nested through subList.
 */
package com.cloud.app.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A species group or a species. A group holds its species in subList, which is null when it has
 * none. Serializable because SpeciesInfoHelper keeps the lists in files.
 */
public class SpeciesVO implements Serializable {

	/**
	 * Changing this value makes files saved earlier by SpeciesInfoHelper unreadable, and their
	 * load then returns null.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private ArrayList<SpeciesVO> subList;
	/**
	 * Counted up by the species grids each time the item is shown; starts at 0.
	 */
	private int expertNum = 0;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<SpeciesVO> getSubList() {
		return subList;
	}
	public void setSubList(ArrayList<SpeciesVO> subList) {
		this.subList = subList;
	}
	public int getExpertNum() {
		return expertNum;
	}
	public void setExpertNum(int expertNum) {
		this.expertNum = expertNum;
	}
	/**
	 * Prints subList too, so a group's string holds all of its species.
	 */
	@Override
	public String toString() {
		return "SpeciesVO [id=" + id + ", name=" + name + ", subList="
				+ subList + ", expertNum=" + expertNum + "]";
	}
}
