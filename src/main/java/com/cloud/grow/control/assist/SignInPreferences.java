/*
 * Stores sign-in related flags and values in the private "grow_signin" SharedPreferences file,
 * each setter committing at once. The feedback methods keep a flag together with the day it last
 * changed.
 */
package com.cloud.grow.control.assist;

import android.annotation.SuppressLint;
import android.content.Context;

import com.cloud.app.servers.UserPreferences;
import com.cloud.app.vo.CloudUserInfo;
import com.cloud.grow.utils.PubUtil;

@SuppressLint("CommitPrefEdits")
public class SignInPreferences extends UserPreferences {

	public SignInPreferences(Context context) {
		super(context);
	}

	@Override
	protected void initialized(Context context) {
		// Both file and sharedPreferences must be set here, because every accessor below reads
		// sharedPreferences directly.
		file = context.getCacheDir();
		sharedPreferences = context.getSharedPreferences("grow_signin",
				Context.MODE_PRIVATE);
	}

	@Override
	public CloudUserInfo getUserInfo() {
		return null;
	}

	public void saveLocation(String location) {
		// commit() writes to disk before returning, so a read right afterwards sees the new value.
		sharedPreferences.edit().putString("location", location).commit();
	}

	public String getLocation() {
		return sharedPreferences.getString("location", "");
	}

	public void saveFeedBack() {
		// Saving and deleting both stamp timeReturn with today's date from PubUtil.systemDay();
		// only isReturn differs, so getSysDay reports when the flag last changed either way.
		sharedPreferences.edit().putBoolean("isReturn", true)
				.putString("timeReturn", PubUtil.systemDay()).commit();
	}

	public void deleteFeedBack() {
		sharedPreferences.edit().putBoolean("isReturn", false)
				.putString("timeReturn", PubUtil.systemDay()).commit();
	}

	public boolean getFeedBack() {
		return sharedPreferences.getBoolean("isReturn", false);
	}

	public String getSysDay() {
		// Null, not empty, until one of the feedback methods has run once.
		return sharedPreferences.getString("timeReturn", null);
	}

	public void setNewMessage(boolean has_new_message) {
		sharedPreferences.edit().putBoolean("hasNewMessage", has_new_message)
				.commit();
	}

	public boolean getNewMessage() {
		return sharedPreferences.getBoolean("hasNewMessage", false);
	}

	public void setVisted() {
		// Only true is ever written here; no method in this class sets visit back to false.
		sharedPreferences.edit().putBoolean("visit", true).commit();
	}

	public boolean getVisted() {
		return sharedPreferences.getBoolean("visit", false);
	}
}
