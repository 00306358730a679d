/*
 * Abstract application base that sets up shared state in onCreate and then manages the chat SDK
 * login, logout and listeners. onCreate runs mInit to build the transfer map, the connectivity
 * flag, the dialog sizes, the message helpers and the file path, and only then calls the subclass
 * hook initialized. loginHX logs in and, on success, stores the chat user and registers the
 * new-message receiver and the connection listener. loginOutHX logs out, and can log in again
 * afterwards. mUser and initHX are used but neither assigned nor called in this class.
 */
package com.cloud.app.control;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cloud.app.activity.BaseCloudActivity;
import com.cloud.app.activity.ExtendFragmentActivity;
import com.cloud.app.assist.CloudFilePath;
import com.cloud.app.broadcast.HXNewMessageBroadcastReceiver;
import com.cloud.app.db.ChatMessageHelper;
import com.cloud.app.db.SystemMsgHelper;
import com.cloud.app.servers.CloudServersMessage;
import com.cloud.app.servers.UserPreferences;
import com.cloud.app.vo.CloudUserInfo;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.NetUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import leaf.mo.extend.base.ExtendActivity;
import leaf.mo.utils.AppTool;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

public abstract class CloudApplication extends Application {

	/**
	 * Exists only after mInit, so save and load calls must come after onCreate.
	 */
	protected HashMap<String, Object> transferData;
	/**
	 * Holds at most one activity per key; recycleAty_delete finishes and drops it.
	 */
	protected HashMap<String, ExtendActivity> singleAty = new HashMap<String, ExtendActivity>(); //单例窗口
	protected boolean hasConnectivity;
	protected UserPreferences mUser;
	protected SystemMsgHelper mSystemMsg;
	protected ChatMessageHelper mChatMsg;
	public CloudFilePath cFilePath;
	/**
	 * Set true only in the login success callback; loginHX reads it to decide whether to log in
	 * again.
	 */
	public boolean isLoginHx = false;
	protected MyConnectionListener mEMConnectionListener = null; //环信连接状态监听
	protected HXNewMessageBroadcastReceiver newMessageReceiver = null; //环信 消息接收广播接收者
	/**
	 * Screen size in pixels, plus dialog sizes derived from it in mInit.
	 */
	public int dialogWidth,dialogHeight, screenWidth ,screenHeight;
	protected BaseCloudActivity atyHint;
	protected ExtendFragmentActivity fragmentAtyHint;
	/**
	 * Chooses which hint target, fragmentAtyHint or atyHint, showHint and the conflict handler
	 * call.
	 */
	public boolean isFragme = false;
	
	/**
	 * The cast follows the flag, so passing an activity of the other type throws
	 * ClassCastException.
	 */
	public void setAPPHintDialogContext(Activity atyHint,boolean isFragme) {
		this.isFragme = isFragme;
		if(isFragme)
			this.fragmentAtyHint = (ExtendFragmentActivity) atyHint;
		else
			this.atyHint = (BaseCloudActivity) atyHint;
	}
	/**
	 * 正在处理的问题ID
	 */
	public String nowQuestionUUID = "";

	/**
	 * Keeps hasConnectivity current; a missing NetworkInfo extra counts as disconnected.
	 */
	protected BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo info = intent.getParcelableExtra(
					ConnectivityManager.EXTRA_NETWORK_INFO);
			hasConnectivity = (info != null && info.isConnected());

		}
	};

	protected BroadcastReceiver screenAction = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_ON)) {
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			}
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();

		// mInit runs first so the subclass's initialized already sees the helpers and cFilePath.
		mInit();
		initialized();
	}

	protected void mInit() {
		transferData = new HashMap<String, Object>();

		// Seeds the flag, because the receiver only updates it when connectivity changes.
		hasConnectivity = AppTool.isNetworkAvailable(this);
		// 注册网络连接变化广播接收者
		registerReceiver(mConnectivityChanged, 
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		 screenWidth = getResources().getDisplayMetrics().widthPixels;
		 screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Integer math, e.g. 1080x1920 gives a 972x1280 dialog.
		dialogWidth = screenWidth * 9 / 10;
		dialogHeight = screenHeight * 2 / 3;

		// Each helper is created only if none has been assigned yet.
		if (mSystemMsg == null)
			mSystemMsg = new SystemMsgHelper(this);

		if (mChatMsg == null)
			mChatMsg = new ChatMessageHelper(this);

		// The base folder comes from the subclass's setAPPBaseFile.
		cFilePath = new CloudFilePath(setAPPBaseFile());
	}

	/**
	 * Returns the process name whose pid matches, or null if none does; when getApplicationInfo
	 * throws for that process the exception is swallowed and the loop moves on, so that process is
	 * skipped.
	 */
	protected String getAppName(int pID) {    
		String processName = null;    
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);    
		List l = am.getRunningAppProcesses();    
		Iterator i = l.iterator();    
		PackageManager pm = this.getPackageManager();    
		while (i.hasNext()) {    
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());    
			try {    
				if (info.pid == pID) {    
					pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));   
					processName = info.processName;
					return processName;    
				}    
			} catch (Exception e) {    
			}  
		}    
		return processName;    
	}    

	protected void initHX() {
		// The SDK is initialised before the chat options are read from it.
		EMChat.getInstance().init(this);
		EMChat.getInstance().setAutoLogin(true);
		//设置为调试模式,打成正式包时，最好设为false，以免消耗额外的资源
		EMChat.getInstance().setDebugMode(true);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// 新消息提示
		options.setNotifyText(new OnMessageNotifyListener() {
			
			@Override
			public String onSetNotificationTitle(EMMessage arg0) {
				//修改标题
				//这里可以根据实际情况修改notification的标题,如果不想修改，这个方法返回null即可
				return null;
			}
			
			@Override
			public int onSetSmallIcon(EMMessage arg0) {
				//设置小图标
				//这里可以根据实际情况修改notification的小图
				return 0;
			}

			@Override
			public String onNewMessageNotify(EMMessage arg0) {
				//收到新消息时的提示
				//这里可以根据消息的键值对自定义收到消息时的提示语句
				return "您有一条新消息";
			}

			// Besides returning the summary text, e.g. "您有3条未读消息" for messageNum 3, it passes the
			// text of a text message to startNewMessageService, like the broadcast receiver does.
			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum,
					int messageNum) {
				//目前环信的下拉栏提醒有2种方式，一种是普通刷新，第二种是通知最新一条消息，这里只有在用onLatestMessageNotify
				//时才会被调用
				if (message.getBody() instanceof TextMessageBody) {
					TextMessageBody txtBody = (TextMessageBody) message.getBody();
					String msg = txtBody.getMessage();
					LL.i("HXNot--onLatestMessageNotify--->msg:" + msg);
					startNewMessageService(msg);
				}
				return "您有" + messageNum + "条未读消息";
			}
		});
		// 点击通知栏弹出页面
		options.setOnNotificationClickListener( new OnNotificationClickListener() {
			
			@Override
			public Intent onNotificationClick(EMMessage arg0) {
				//点击事件触发，可以返回一个新的意图，如果不想改变，直接返回null
				return setHXNotificationClickIntent();
			}
		});
	}
	
	/**
	 * Saves a user holding only the uuid with the existing token, clears the login state and
	 * stored chat user, then logs out; because nowHXUser is now "", loginOutHX's check passes and
	 * the logout runs.
	 */
	public void clearUserInfo() {
		CloudUserInfo user = new CloudUserInfo();
		user.setUuid(mUser.getUserUuid());
		mUser.saveSignIn(user, mUser.getToken()); //清空用户信息
		mUser.setLoginState(false);
		//清空聊天用户名
		mUser.setNowHXUser("");
		loginOutHX(false); //关闭环信
	}

	/**
	 * The type argument is not used; setAPPHintDialogContext must have been called first, or the
	 * chosen target is null.
	 */
	public void showHint(int type) {
		if(isFragme)
			fragmentAtyHint.HXloginTimeOut();
		else
			atyHint.HXloginTimeOut();
	}

	//获取系统消息标识
	public SystemMsgHelper getSystemMsgInstance() {
		return mSystemMsg;
	}

	//获取聊天信息标识
	public ChatMessageHelper getChatMsgInstance() {
		return mChatMsg;
	}

	//用户是否在登陆状态
	public boolean isLogin() {
		return mUser.getLoginState();
	}
	
	//视图传递信息
	public void savaTransferData(String key, Object data) {
		// Replaces any earlier value under the same key.
		if (transferData.containsKey(key))
			transferData.remove(key);
		transferData.put(key, data);
	}

	public Object loadTransferData(String key) {
		return loadTransferData(key, true);
	}
	
	/**
	 * With isRemove true a value can be read only once; a missing key and a stored null both
	 * return null.
	 */
	public Object loadTransferData(String key, boolean isRemove) {
		if (transferData.containsKey(key))
			return isRemove ? transferData.remove(key) : transferData.get(key);
		return null;
	}
	//单例窗口
	public void recycleAty_add(String key, ExtendActivity aty) {
		// Replacing an entry does not finish the activity it replaces.
		if (singleAty.containsKey(key))
			singleAty.remove(key);

		singleAty.put(key, aty);
	}
	//将窗口 关闭
	public void recycleAty_delete(String key) {
		if (singleAty.containsKey(key)) {
			ExtendActivity aty = singleAty.get(key);
			aty.defaultFinish();
			singleAty.remove(key);
		}
	}


	public abstract void startLoginAty(Context context);

	public abstract void signIn();

	public abstract void startLoginOutAty(Context context);

	public abstract CloudServersMessage getServersMsgInstance();

	public abstract UserPreferences getUserPreferencesInstance();

	protected abstract String setAPPBaseFile();

	protected abstract void initialized();

	public abstract Intent setHXNotificationClickIntent();

	public abstract void startNewMessageService(String msg);

	/**
	 * Read only by the trace call in loginHX, which increments it.
	 */
	private int loginCount = 0;
	//登录环信
	public void loginHX() {
		LL.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>:i" + loginCount++);
		try {
			//环信登录用户名、输入
			final String name = getUserPreferencesInstance().getImName();
			String psd = getUserPreferencesInstance().getImPsd();
			LL.w("loginHX--->name:" + name );
			
			String nowHXUser = mUser.getNowHXUser();
			LL.w("loginHX:---->nowHXUser:" + nowHXUser );
			
			// Logs in when the name is non-empty and any of these holds: the flag is false, the
			// SDK is disconnected, or the stored user differs; e.g. connected as "a" with name "b"
			// logs in as "b".
			if((!isLoginHx || !EMChatManager.getInstance().isConnected() || !nowHXUser.equals(name))
					&& !"".equals(name))
			 EMChatManager.getInstance().login(name, psd, new EMCallBack() {
				
				@Override
				public void onSuccess() {
					LL.w("HX-->LOGIN-->win");
					// The user, receiver and listener are recorded only after success; onError
					// leaves all state unchanged.
					isLoginHx=true;
					//保存环信登录用户名
					mUser.setNowHXUser(name); 
					//注册环信消息接受者
					registerHXNewMessage(); 
					//注册环信连接状态监听
					registerHXStatusListener(); 
					
				}
				
				@Override
				public void onProgress(int arg0, String arg1) {
					LL.w("HX-->LOGIN-->progress:arg0:" + arg0 + " msg:" + arg1);
				}
				
				@Override
				public void onError(int arg0, String arg1) {
					LL.w("HX-->LOGIN-->err:arg0:" + arg0 + " errorMsg:" + arg1);
				}
			});
		} catch (Exception e) {
			LL.e("HX-->LOGIN-->ERR:" + e.toString());
			ERR.printStackTrace(e);
		}
	}
	//环信退出登录
	public void loginOutHX(final boolean isReset) {
		String name = getUserPreferencesInstance().getImName();
		String nowHXUser = mUser.getNowHXUser();

		LL.w("..................loginOutHX:name:" + name );
		LL.w("..................nowHXUser:" + nowHXUser );
		if ("".equals(nowHXUser) || !nowHXUser.equals(name)) {
			// The listener is added again by registerHXStatusListener on the next successful
			// login.
			if (mEMConnectionListener != null)
				EMChatManager.getInstance().removeConnectionListener(mEMConnectionListener);
			
			EMChatManager.getInstance().logout(new EMCallBack() {
				
				@Override
				public void onSuccess() {
					// Clearing the stored user makes loginHX's user comparison succeed on the next
					// attempt.
					mUser.setNowHXUser("");
					LL.w("退出成功");
					if(isReset) //重新登录
						loginHX();
				}
				
				@Override
				public void onProgress(int arg0, String arg1) {
					
				}
				
				@Override
				public void onError(int arg0, String arg1) {
					LL.w("退出失败");
				}
			});
		}
	}
	//环信接收消息广播者注册
	public void registerHXNewMessage() {
		// unregisterReceiver throws if the receiver is not registered; that case is caught so
		// registration still proceeds.
		try {
			if (newMessageReceiver != null)
				unregisterReceiver(newMessageReceiver);
		} catch (Exception e) {
			LL.e("HX_register_err:" + e.toString());
		}

		// One receiver instance is reused across logins.
		if(newMessageReceiver == null)
			newMessageReceiver = new HXNewMessageBroadcastReceiver();

		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Priority orders this receiver against others for the same action.
		intentFilter.setPriority(3);

		registerReceiver(newMessageReceiver, intentFilter);
	}

	//环信连接状态监听
	protected void registerHXStatusListener() {
		// Removing before adding keeps the single listener from being registered twice.
		if (mEMConnectionListener == null) {
			mEMConnectionListener = new MyConnectionListener();
		} else {
			EMChatManager.getInstance().removeConnectionListener(mEMConnectionListener);
		}

		EMChatManager.getInstance().addConnectionListener(mEMConnectionListener);
	}

	protected class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			LL.i("HX>>>>>>>>>>>>>>>>已连接到服务器");
		}

		@Override
		public void onDisconnected(int error) {
			LL.i("HX>>>>>>>>>>>>>>>>onDisconnected:" + error);
			// This case is only traced, and no state changes.
			if (error == -1023) { // 帐号已被移除
				LL.i("HX>>>>>帐号已经被移除");
			} else if (error == -1014) { // 帐号在其他设备登录
				LL.i("HX>>>>>>>帐号在其他设备登陆");
				// Acts only while the app-level login state is true; clearUserInfo already calls
				// loginOutHX(false), so the call below runs the same check a second time.
				if (isLogin()) {
					clearUserInfo(); 
					loginOutHX(false);
					
					// Tells the activity set through setAPPHintDialogContext that the session
					// ended.
					if(isFragme)
						fragmentAtyHint.loginOutT();
					else
						atyHint.loginOutT();
				}
			} else { 
				//连接不到聊天服务器
				if(NetUtils.hasNetwork(CloudApplication.this)) {
					LL.i("HX>>>>>>>连接不到聊天服务器");
				} else {
					//当前网络不可用，请检查网络设置
					LL.i("HX>>>>>>>当前网络不可用，请检查网络设置");
				}
			}
		}
	}

}
