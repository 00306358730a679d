// Stand-in for ShareSDK's platform store: the signed-in user of one platform (QQ, WeChat), kept in the app's
// SharedPreferences like an authorisation that outlives the screen.
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class PlatformDb {

	private SharedPreferences store;

	PlatformDb(SharedPreferences store) {
		this.store = store;
	}

	void saveUser(String userId, String userName, String userGender) {
		store.edit().putString("userId", userId).putString("userName", userName)
				.putString("userGender", userGender).commit();
	}

	public String getUserId() {
		return store.getString("userId", "");
	}

	public String getUserName() {
		return store.getString("userName", "");
	}

	public String getUserGender() {
		return store.getString("userGender", "");
	}
}
