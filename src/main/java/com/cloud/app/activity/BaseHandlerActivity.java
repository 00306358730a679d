/*
 * Adds a message-driven pattern to the base activity. Subclasses implement bindingData, which runs
 * during preliminary by default, and receptionMessage, which receives every message posted to
 * uIHandler. Background work is started through startThread on the shared NetAccessThread, and
 * results reach the UI through uIHandler. The short constants are result codes available to
 * subclasses.
 */
package com.cloud.app.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.cloud.app.assist.NetAccessThread;
import com.cloud.app.servers.CloudServersMessage;

import java.lang.ref.WeakReference;

public abstract class BaseHandlerActivity extends BaseCloudActivity {

	protected static final short VALUE_NULL = 2;
	protected static final short VALUE_WIN = 1;
	protected static final short VALUE_ERR = 3;
	protected static final short LOGIN_ERR = 4;
	protected static final short NETWORK_NULL = -2333;//网络
	
	protected ProgressDialog mProgress;
		
	protected Handler uIHandler;
	protected boolean isDefaultBindingData = true;
	
	protected CloudServersMessage mMesg;
	
	protected String strErr;
	
	@Override
	protected void preliminary() {
		// The handler is created before super.preliminary and bindingData run, so bindingData can
		// already post to it.
		uIHandler = new UIHandler(BaseHandlerActivity.this);
		super.preliminary();
		// A subclass sets isDefaultBindingData to false before preliminary runs to skip this
		// automatic call.
		if(isDefaultBindingData)
			bindingData();
	}
	
	@Override
	protected void initialized() {
		
	}
	
	protected abstract void bindingData();
	protected abstract void receptionMessage(Message msg);
	
	protected void showLoadingProgress(String msg){
		mProgress = ProgressDialog.show(this,null,msg);
	}
	
	protected void dismissLoadingProgress(){
		if(mProgress != null)
			mProgress.dismiss();
	}
	
	protected void startThread(Runnable rb){
		NetAccessThread.getInstance().startThread(rb);
	}
	
	private static class UIHandler extends Handler{  
        /**
         * Holding only a weak reference means queued messages do not keep a finished activity
         * alive.
         */
        private final WeakReference<BaseHandlerActivity> mActivity;  
        public UIHandler(BaseHandlerActivity activity){  
            mActivity = new WeakReference<BaseHandlerActivity>(activity);  
        }  
        @Override  
        public void handleMessage(Message msg) {  
            // A message that arrives after the activity has been collected is dropped.
            if(mActivity.get() != null)  
                mActivity.get().receptionMessage(msg);  
        }  
    }
	
	@Override
	public void defaultFinish() {
		// After this point uIHandler is null, so code that posts results later must check it
		// first.
		uIHandler = null;  
		mMesg = null;
		mProgress = null;
        System.gc();
		super.defaultFinish();
	}
}
