/*
 * Holds one farm entry with the species id, name and count, all as strings stored exactly as set.
 */
package com.cloud.grow.vo;

/**
 * 我的农场中的一项：物种 id、物种名、数量。
 */
public class MyFarm {

	private String id;
	private String kinds;
	/**
	 * The count is text, not a number; callers parse it if they need arithmetic.
	 */
	private String counts;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKinds() {
		return kinds;
	}

	public void setKinds(String kinds) {
		this.kinds = kinds;
	}

	public String getCounts() {
		return counts;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

}
