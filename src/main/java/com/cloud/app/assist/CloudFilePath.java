/*
 * Holds the base folder path that other code builds its photo and voice folders from.
 */
package com.cloud.app.assist;

/**
 * The app's base folder. Callers build their own folders under it (photo, voice, cache, chat).
 */
public class CloudFilePath {

	public String basePath;

	public CloudFilePath(String basePath) {
		this.basePath = basePath;
	}
}
