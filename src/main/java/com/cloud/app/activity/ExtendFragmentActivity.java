package com.cloud.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.cloud.app.control.CloudApplication;
import com.cloud.app.control.CloudManager;

/**
 * Fragment-based screens. Like BaseCloudActivity, each resumed screen registers itself with the
 * application (as the fragment kind) so the login-conflict hint is shown on it.
 */
public abstract class ExtendFragmentActivity extends FragmentActivity {

	protected CloudApplication appContext;

	Handler mHandler = new Handler(){//在UI线程显示登录冲突提示
		@Override
		public void handleMessage(Message msg) {
			appContext.showHint(CloudManager.getInstance().getLoginConflict());
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (CloudApplication) getApplicationContext();
	}

	@Override
	protected void onResume() {
		appContext.setAPPHintDialogContext(this, true);
		super.onResume();
	}

	/**
	 * Callable from any thread; the hint is shown on the UI thread through mHandler.
	 */
	public void loginOutT(){
		new Thread(new Runnable(){
			public void run() {
				mHandler.sendMessage(new Message());
			}
		}).start();
	}

	/**
	 * The user must choose login or logout, and either choice finishes this activity.
	 */
	public void HXloginTimeOut(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示")
				.setMessage("帐号在其他设备上登录,请重新登录")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						appContext.startLoginAty(ExtendFragmentActivity.this);
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						appContext.startLoginOutAty(ExtendFragmentActivity.this);
						finish();
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
						return keyCode == KeyEvent.KEYCODE_BACK;
					}
				});
		builder.setCancelable(false);
		builder.show();
	}
}
