/*
 * Android test case that initializes the chat SDK with the test context and then attempts a login,
 * logging the login and connection state first and each login outcome reported through the
 * callback. loginRetries is an instance field, so its count carries across the recursive calls
 * that loginHX makes on itself and caps how many times it retries.
 */
package com.cloud.grow.z_test;

import android.test.AndroidTestCase;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EMNetworkUnconnectedException;

import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

public class Test extends AndroidTestCase {
    private int loginRetries = 0;
    public  void test1(){
        // The SDK is initialized before loginHX queries its login and connection state.
        EMChat.getInstance().init(this.getContext());
        loginHX();


    }
    public void loginHX(){
        try{
            String name = "1ccbdad4745ceaad1dd1bf38f95bc859";
            String psd = "YOUR_PASSWORD";
            // Both state checks are only logged; the login call is made whatever they return.
            boolean isLogin = EMChat.getInstance().isLoggedIn();
            LL.i("HX>>>>>>>>>>>>>isLoggedIn:"+isLogin);
            boolean isConnected=EMChatManager.getInstance().isConnected();
            LL.i("HX>>>>>>>>>>>>>isLoggedIn2:"+isConnected);
            EMChatManager.getInstance().login(name, psd, new EMCallBack() {//回调
                @Override
                public void onError(int arg0, String errorMsg) {
                    LL.i("HX-->LOGIN-->err:arg0:"+arg0+" errorMsg:"+errorMsg);
                }
                @Override
                public void onProgress(int arg0, String msg) {
                    LL.i("HX-->LOGIN-->progress:arg0:"+arg0+" msg:"+msg);
                }
                @Override
                public void onSuccess() {
                    LL.i("HX-->LOGIN-->win");
                }
            });
        }catch (Exception e){
            LL.i("HX-->LOGIN-->ERR:"+e.toString());
            // An unconnected-network exception calls loginHX again, at most three times, before the
            // trace is printed; other exceptions are only logged.
            if(e instanceof EMNetworkUnconnectedException && loginRetries++ < 3){
                LL.i(">>>>>>>>>>LOGINININININISK");
                loginHX();
            }

            // Runs for every caught exception, including after a retry call returns, so one chain
            // of failures can print several traces.
            ERR.printStackTrace(e);
        }
    }
}
