// Stand-in for the chat SDK's (com.easemob) connection listener. The stand-in calls onDisconnected(-1014) on the
// main thread when the chat service reports that the account logged in elsewhere (conflict).
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
