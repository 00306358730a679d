/*
 * Handles pushed message intents by parsing their "TEXT" extra through mMsgHelp and routing on the
 * leading numeric type. Type 1 chat messages are either broadcast to a listening chat screen or
 * recorded as a system-message entry, then stored and possibly notified. Type 2 system messages
 * are stored, flagged as new and always notified. getChatMsg fetches a chat message's file on the
 * shared network thread and then drops its key from the HXMessagDispose cache. Both kinds of
 * notification use the fixed id 111, so a new one replaces the one already shown.
 */
package com.cloud.grow.severs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cloud.app.assist.CloudFIleGetNET;
import com.cloud.app.servers.CloudDistributeMessageService;
import com.cloud.app.servers.HXMessagDispose;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.app.vo.SystemMsgVO;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.app.assist.NetAccessThread;
import com.selrabex.util.StringUtil;

import java.io.IOException;

import leaf.mo.utils.ERR;
import leaf.mo.utils.StringTool;

/**
 * 消息服务转发
 * 
 */
public class DistributeChatMessageService extends CloudDistributeMessageService {
	@Override
	protected void msgDispose(Intent intent) {
		if (intent != null) {
			try {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String message = bundle.getString("TEXT", "");
					if (!StringUtil.isEmpty(message)) {
						// The analysed string starts with a numeric type and a comma; a
						// non-numeric first field makes Integer.valueOf throw, and the catch block
						// below handles that.
						String tempChatId = mMsgHelp.analysisMessage(message);
						int type = Integer.valueOf(tempChatId.split(",")[0]);
						switch (type) {
						case 1:
							int commaIndex=tempChatId.indexOf(",");
							// Only the type prefix is removed, so "1,k9,x" yields the cache key
							// "k9,x". The key's own first field is what goes out as "id" in the
							// broadcast.
							tempChatId=tempChatId.substring(commaIndex+1, tempChatId.length());
							CloudChatMessageVO chatTempData = mMsgHelp.chatMsgCache.get(tempChatId);
                            // The broadcast path needs the application's chat-broadcast flag, a
                            // non-empty key and a cached message. If any of these fails, the
                            // message becomes a system-message entry instead.
                            if (((GrowApplication) appContext).isChatBroadcast() && !"".equals(tempChatId) && chatTempData != null) {
								Intent broadcastIntent = new Intent();
								Bundle extras = new Bundle();
								extras.putString("id", tempChatId.split(",")[0]);
								extras.putString("keyID", tempChatId);
								broadcastIntent.putExtras(extras);
								broadcastIntent.setAction("com.selrabex.question.chat");
								sendBroadcast(broadcastIntent);
							} else {
								SystemMsgVO newSystem = new SystemMsgVO();
								// The system entry's id is the chat message's timestamp as text.
								newSystem.setId("" + chatTempData.getMsgTime());
								newSystem.setTitle("聊天消息");
								newSystem.setContent(chatTempData.getName()+"向您发起一条新的消息");
								newSystem.setTime(StringTool
										.convertTimeFull(""
												+ chatTempData.getMsgTime()));
								newSystem.setChat(true);
								newSystem.setChatId(chatTempData.getChatId());
								appContext.getSystemMsgInstance().addMsg(newSystem);
								((GrowApplication) appContext)
										.getUserPreferencesInstance()
										.setNewMessage(true);
							}
							// The chat message is stored whichever branch ran above.
							appContext.getChatMsgInstance().addMsg(chatTempData);
							// 检测是否为当前聊天，当前聊天不发通知
							String uuid=chatTempData.getChatId();
							String nowUUID = appContext.nowQuestionUUID;
							// No notification is raised when the message belongs to the question
							// currently open (nowQuestionUUID). An empty nowUUID means no question
							// is open.
							if("".equals(nowUUID)||(!uuid.equals(nowUUID)))
							{
							sendNotification(true);
							} break;
						case 2:
							// Unlike case 1, the lookup key here is the whole analysed string,
							// with the type prefix still on it.
							SystemMsgVO systemData = mMsgHelp.sytMsgCache.get(tempChatId);
							appContext.getSystemMsgInstance().addMsg(systemData);
							sendNotification(false);
							((GrowApplication) appContext)
									.getUserPreferencesInstance()
									.setNewMessage(true);
							break;
						}
					}
				}
			} catch (Exception e) {
				// Any failure, such as a bad type field or a missing cache entry, is logged and
				// the message is dropped.
				ERR.printStackTrace(e);
			}
		}
	}

	private void newChatMsg(String tempChatId) throws IOException {
	}

	/**
	 * Runs on NetAccessThread. Type 2 files go to basePath/photo with flag true and type 3 files
	 * to basePath/voice with flag false, and the returned path is stored on the message. Any other
	 * type is left unchanged. The cache entry is removed only if no exception was thrown first.
	 */
	private void getChatMsg(final CloudChatMessageVO chatMsg, final String keyID)
	{
		NetAccessThread.getInstance().startThread(
				new Runnable() {

					@Override
					public void run() {
						try {
							{

								if (chatMsg.getMsgType() == 2) {
									chatMsg.setMsgPath(CloudFIleGetNET
											.getNETFile(
													chatMsg.getMsgUrl(),
													true,
													appContext.cFilePath.basePath + "/photo"));
								} else if (chatMsg.getMsgType() == 3) {
									chatMsg.setMsgPath(CloudFIleGetNET
											.getNETFile(
													chatMsg.getMsgUrl(),
													false,
													appContext.cFilePath.basePath + "/voice"));
								}

							}
							HXMessagDispose.getInstance().chatMsgCache.remove(keyID);
						} catch (Exception e) {
							ERR.printStackTrace(e);
						}
					}
				});
	}
	
	// 通知栏
	private void sendNotification(boolean isChat) {
		// The two branches differ only in ticker and body text. Request code 111 with
		// FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its extras.
		Notification notification=null;
		if(isChat){ notification = new Notification(
				android.R.drawable.stat_notify_chat, "您有一条新的回复",
				System.currentTimeMillis());
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext,
				111, appContext.setHXNotificationClickIntent(),
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, "新的消息");
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, "您有未读的回复");	
}else{ notification = new Notification(
		android.R.drawable.stat_notify_chat, "您有一条新的系统消息",
		System.currentTimeMillis());
PendingIntent pendingIntent = PendingIntent.getActivity(appContext,
		111, appContext.setHXNotificationClickIntent(),
		PendingIntent.FLAG_UPDATE_CURRENT);
notification.contentIntent = pendingIntent;
notification.extras.putCharSequence(Notification.EXTRA_TITLE, "新的消息");
notification.extras.putCharSequence(Notification.EXTRA_TEXT, "您有未读的系统消息");	
}
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationManager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(111, notification);
	}
}
