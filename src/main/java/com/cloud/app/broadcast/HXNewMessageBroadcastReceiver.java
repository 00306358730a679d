/*
 * Handles the chat SDK's new-message broadcast by looking the message up from the "msgid" extra,
 * then passing the text of text messages to the application's startNewMessageService, ignoring
 * every other type.
 */
package com.cloud.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cloud.app.control.CloudApplication;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import leaf.mo.utils.LL;

/**
 * 环信新消息广播
 */
public class HXNewMessageBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 消息id
		String msgId = intent.getStringExtra("msgid");
		// 判断类型
		EMMessage message = EMChatManager.getInstance().getMessage(msgId);
		// The lookup result is used without a null check, so an unknown id fails here.
		switch (message.getType()) {
		case TXT:
			// 文本消息
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			String msg = txtBody.getMessage();
			LL.i("HX----->msg:" + msg);
			
			// The application context must be a CloudApplication subclass, or this cast throws.
			CloudApplication ma = (CloudApplication) context.getApplicationContext();
			ma.startNewMessageService(msg);
			
			break;
		default:
			break;
		}
	}
}
