/*
 * Lazily built singleton, via a holder class, that hands out fixed constants: an activity-message
 * broadcast action string, a login-conflict code, and photo and voice cache size limits.
 */
package com.cloud.app.control;

public class CloudManager {

	private CloudManager() {}
	
	private static class CloudManagerInstance {
		public static CloudManager mInstance = new CloudManager();
	}
	
	public static CloudManager getInstance() {
		return CloudManagerInstance.mInstance;
	}
	
	public String getAtyMessageBroadcastAction() {
		return "com.cloud.app.control.aty.msg.action";
	}
	
	public int getLoginConflict() {
		return 0xE753;
	}
	
	public long getPhotoCacheDirMaxSize() {
		return 1024 * 10;
	}
	
	public long getVoiceCacheDirMaxSize() {
		return 1024 * 10;
	}
}
