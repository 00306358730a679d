/*
 * Holds the release fields exactly as strings, with no parsing or comparison; every field is null
 * until its setter is called.
 */
package com.cloud.app.vo;

/**
 * The current release as the server announces it. forceUpdate is kept as the server's text.
 */
public class UpdateVersion {

	private String versionId;
	/**
	 * currentVersionInside and currentVersionOutside are separate strings; this class does not
	 * relate one to the other.
	 */
	private String currentVersionInside;
	private String releaseDate;
	/**
	 * Stored unchanged; nothing here checks the URL.
	 */
	private String downloadURL;
	private String currentVersionOutside;
	/**
	 * Stays a string; nothing here turns it into a boolean, so a caller must interpret the
	 * server's value.
	 */
	private String forceUpdate;
	private String updateDesc;

	public String getVersionId() {
		return versionId;
	}
	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}
	public String getCurrentVersionInside() {
		return currentVersionInside;
	}
	public void setCurrentVersionInside(String currentVersionInside) {
		this.currentVersionInside = currentVersionInside;
	}
	public String getReleaseDate() {
		return releaseDate;
	}
	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}
	public String getDownloadURL() {
		return downloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
	public String getCurrentVersionOutside() {
		return currentVersionOutside;
	}
	public void setCurrentVersionOutside(String currentVersionOutside) {
		this.currentVersionOutside = currentVersionOutside;
	}
	public String getForceUpdate() {
		return forceUpdate;
	}
	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
	public String getUpdateDesc() {
		return updateDesc;
	}
	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}
}
