// Stand-in for the chat SDK's (com.easemob) chat options: keeps the app's notification listeners.
package com.easemob.chat;

public class EMChatOptions {

	OnMessageNotifyListener notifyListener;
	OnNotificationClickListener notificationClickListener;

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		notificationClickListener = listener;
	}
}
