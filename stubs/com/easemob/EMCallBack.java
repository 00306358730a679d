// Stand-in for the chat SDK's (com.easemob) operation callback: the outcome of login and logout.
// The stand-in calls it on the main thread.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
