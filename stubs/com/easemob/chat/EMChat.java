// Stand-in for the chat SDK's (com.easemob) entry point. init(context) starts the chat client for the app
// (a fresh EMChatManager bound to the application context); the other settings are kept.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static EMChat instance = new EMChat();

	private boolean autoLogin;
	private boolean debugMode;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		EMChatManager.start(context.getApplicationContext());
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/**
	 * Only a login made in this process counts; the SDK also remembers one from an earlier run.
	 */
	public boolean isLoggedIn() {
		return EMChatManager.getInstance().isLoggedIn();
	}
}
