// Stand-in for the chat SDK's (com.easemob) notification text listener. The stand-in only keeps it in
// EMChatOptions; it shows no notification itself.
package com.easemob.chat;

public interface OnMessageNotifyListener {

	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	String onSetNotificationTitle(EMMessage message);

	int onSetSmallIcon(EMMessage message);
}
