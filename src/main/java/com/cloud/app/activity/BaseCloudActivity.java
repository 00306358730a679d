/*
 * Base activity that tracks whether it is in the foreground, registers itself with the application
 * as the context for hint dialogs, and shows login-conflict notices. loginOutT can be called from
 * any thread: it posts an empty message to mHandler, which then shows the conflict text from
 * CloudManager through appContext. HXloginTimeOut shows a dialog that lets the user log in again
 * or log out, and either choice finishes this activity. preliminary sets appContext, so it must
 * run before onResume uses it.
 */
package com.cloud.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.cloud.app.control.CloudApplication;
import com.cloud.app.control.CloudManager;

import leaf.mo.extend.base.ExtendActivity;

public abstract class BaseCloudActivity extends ExtendActivity {
	
	/**
	 * Cleared in onPause and set in onResume, so it is true while the activity is in front; it
	 * starts true before the first onResume.
	 */
	protected boolean isAtyVisible = true;
	protected CloudApplication appContext;
	
	/**
	 * The handler is bound to the thread that constructs the activity, normally the main thread.
	 * It ignores the message content and only shows the current conflict text.
	 */
	Handler mHandler = new Handler(){//在UI线程显示登录冲突提示
		@Override
		public void handleMessage(Message msg) {
			appContext.showHint(CloudManager.getInstance().getLoginConflict());
		};
	};
	
	protected void preliminary(){
		appContext = (CloudApplication)getApplicationContext();
		super.preliminary();
	}

	@Override
	protected void onPause() {
		isAtyVisible = false;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		isAtyVisible = true;
		// Runs on every resume so that application hints open over whichever activity is currently
		// visible.
		appContext.setAPPHintDialogContext(this, false);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void onAtyMessageReceive(){
	}
	
	public void loginOutT(){
		new Thread(new Runnable(){
			public void run() {
				   mHandler.sendMessage(new Message());
			}
		}).start();
	}
	
	/**
	 * Must be called on the UI thread because it builds a dialog with this activity as its
	 * context.
	 */
	public void HXloginTimeOut(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		  builder.setTitle("提示")  
		         .setMessage("帐号在其他设备上登录,请重新登录")  
		         .setPositiveButton("登录", new DialogInterface.OnClickListener() {  
		             @Override  
		             public void onClick(DialogInterface dialog, int which) {  
		            	 appContext.startLoginAty(BaseCloudActivity.this);
		            	 defaultFinish();
		             }  
		         }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		             @Override  
		             public void onClick(DialogInterface dialog, int which) {  
		            	 appContext.startLoginOutAty(BaseCloudActivity.this);
		            	 defaultFinish();
		             }  
		         })
		         .setOnKeyListener(new DialogInterface.OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
							// Consuming the back key means the user can close the dialog only by
							// choosing a button.
							if(keyCode== KeyEvent.KEYCODE_BACK)
								return true;
							else
							  return false;
						}
					})
		         .create();       
		        builder.setCancelable(false);
		        builder.show();  
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
