// Stand-in for the chat SDK's (com.easemob) notification click listener. The stand-in only keeps it in
// EMChatOptions; it shows no notification itself.
package com.easemob.chat;

import android.content.Intent;

public interface OnNotificationClickListener {

	Intent onNotificationClick(EMMessage message);
}
