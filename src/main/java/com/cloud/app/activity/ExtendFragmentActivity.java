package com.cloud.app.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of fragment-based screens: the counterpart of BaseCloudActivity through which CloudApplication shows its
 * login-conflict hints when such a screen registered itself with setAPPHintDialogContext(aty, true).
 */
public abstract class ExtendFragmentActivity extends FragmentActivity {

	/** Shows the login-conflict hint; callable from any thread. */
	public abstract void loginOutT();

	/** Asks the user to log in again or log out after the chat account logged in elsewhere. */
	public abstract void HXloginTimeOut();
}
