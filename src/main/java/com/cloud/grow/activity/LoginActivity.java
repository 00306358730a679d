/*
 * Login screen that checks a phone number and password, then runs login, password recovery and
 * third-party login on worker threads through startThread. Each worker hands its outcome to
 * receptionMessage on the UI thread as a Message. The codes are 1 for logged in, 3 for failure
 * with the text left in the shared strErr field, NETWORK_NULL when there is no server message
 * instance, and FIND_WIN for a sent password. A successful login, a successful registration result
 * or the browse button each open HomeAcitivity and finish this screen.
 */
package com.cloud.grow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.grow.R;
import com.cloud.grow.activity.third.QQs;
import com.cloud.grow.activity.third.Weixins;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.control.assist.ATYResultOrRequest;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.utils.PubUtil;
import com.selrabex.util.StringUtil;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.StringTool;

public class LoginActivity extends BaseHandlerActivity {

	@ViewInject(id = R.id.ed_username)
	private EditText usernameEditText;
	@ViewInject(id = R.id.ed_password)
	private EditText passwordEditText;
	@ViewInject(click = "click", id = R.id.btn_login)
	private Button loginButton;
	@ViewInject(click = "click", id = R.id.txt_findpassword)
	private TextView findpassword;

	@ViewInject(click = "click", id = R.id.quickregister)
	private Button quickRegister;

	private LeafDialog dialog;
	/**
	 * Message code for a successful password recovery, distinct from codes 1 and 3 so
	 * receptionMessage can tell the cases apart.
	 */
	private static final int FIND_WIN = 2455;
	/**
	 * 是否是退出属性，默认为true；为false时按返回键进入首页
	 */
	private boolean isLoginOut = true;

	@ViewInject(click = "click", id = R.id.btn_look)
	private Button btn_look;

	/**
	 * qq登录
	 */
	@ViewInject(click = "click", id = R.id.btn_QQ)
	private Button btnQQ;

	/**
	 * 微信登录
	 */
	@ViewInject(click = "click", id = R.id.btn_wechat)
	private Button btnWechat;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_login;
	}

	@Override
	protected void setupViews() {

	}

	@Override
	protected void initialized() {
		// Started here and stopped in onDestroy, so it spans the whole life of the activity,
		// including the QQ and WeChat buttons.
		ShareSDK.initSDK(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing bundle or missing extra leaves the default true, so only a caller that
			// passes IS_LOGIN_OUT as false makes Back open the home screen.
			isLoginOut = bundle.getBoolean("IS_LOGIN_OUT", true);
		}
	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected boolean backKeyDown() {
		// Returns true when Back is taken over to open home; otherwise it returns whatever the
		// base handler decides.
		boolean isKeyDown = true;
		if (isLoginOut) {
			isKeyDown = super.backKeyDown();
		} else {
			startActivity(HomeAcitivity.class);
			defaultFinish();
		}
		return isKeyDown;
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.btn_login:
			String name = usernameEditText.getText().toString().trim();
			String password = passwordEditText.getText().toString().trim();
			// Checks run in order on the trimmed text: empty name, empty password, then phone
			// format. So a blank name with a blank password shows only the name toast, and only a
			// well-formed phone number with a password reaches sendLogin.
			if (StringUtil.isEmpty(name)) {
				showShortToast("用户名不能为空");
			} else if (StringUtil.isEmpty(password)) {
				showShortToast("密码不能为空");
			} else if (StringTool.isPhone2(name)) {
				sendLogin(name, password);
			} else {
				showShortToast("请输入正确的手机号");
			}
			break;
		case R.id.quickregister:

			// The registration outcome returns through onActivityResult under this request code.
			startActivityForResult(RegisterActivity.class, ATYResultOrRequest.LOGIN_ATY_REQUEST);

			break;
		case R.id.txt_findpassword:
			// initDialog builds the dialog only on first use; later taps show the same instance.
			initDialog();
			dialog.show();
			break;
		case R.id.btn_look:
			startActivity(HomeAcitivity.class);
			defaultFinish();

			break;
		case R.id.btn_QQ:
			QQs qQs = new QQs(this);
			qQs.loginPartyThree();
			break;
		case R.id.btn_wechat:
			Weixins weixins = new Weixins(this);
			weixins.loginPartyThree();
			break;
		}
	}

	/**
	 * 登录
	 * 
	 * @param phone
	 *            手机号
	 * @param password
	 *            密码
	 */
	private void sendLogin(final String phone, final String password) {
		// The network call runs off the UI thread, and the result travels back only as msg.what
		// plus the shared strErr field.
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// Fetched on each attempt; a null instance is reported as NETWORK_NULL without
				// trying the request.
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						((ServersMessage) mMesg).sendLogin(phone, password);
						msg.what = 1;
					} catch (NetCodeCloudException e) {
						// strErr is written before sendMessage below, so the handler shows this
						// attempt's text.
						strErr = e.strErr;
						msg.what = 3;
						ERR.printStackTrace(e);
					} catch (Exception e) {
						strErr = "登录失败！";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					msg.what = NETWORK_NULL;
				}
				// With no handler the outcome is dropped and no toast appears.
				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void receptionMessage(Message msg) {
		// Code 3 is shared by login, recovery and third-party failures, which is why it also
		// dismisses the recovery dialog whenever one exists.
		switch (msg.what) {
		case 1:
			startActivity(HomeAcitivity.class);
			// Reached after either a phone login or a third-party login with code 100.
			appContext.getUserPreferencesInstance().setUpdateHeadImg(false);
			((GrowApplication) appContext).loginOutHX(true);
			defaultFinish();
			break;
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		case 3:
			showShortToast(strErr);
			if (dialog != null) {
				dialog.dismiss();
			}
			break;

		case FIND_WIN:
			showShortToast("新密码已经发送到您的手机");
			// findPassword is called from the dialog's send button, so the dialog already exists
			// here.
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功后进入首页
		if (requestCode == ATYResultOrRequest.LOGIN_ATY_REQUEST && resultCode == ATYResultOrRequest.REGISTER_ATY_RESULT_WIN) {
			startActivity(HomeAcitivity.class);
			((GrowApplication) appContext).loginOutHX(true);
			defaultFinish();
		}

	}

	private void initDialog() {
		if (dialog == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_findpassword, null);
			dialog = new LeafDialog(this);
			dialog.setContentView(view);
			final EditText phoneNum = (EditText) view.findViewById(R.id.findpw_ed_phonenum);
			phoneNum.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing FLAG_ALT_FOCUSABLE_IM once the field is tapped lets the dialog's
					// field work with the soft keyboard.
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				}
			});
			view.findViewById(R.id.findpw_cancle).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			view.findViewById(R.id.findpw_send).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String phone = phoneNum.getText().toString().trim();
					// Uses the same trim, empty, then format order as the login button.
					if (StringUtil.isEmpty(phone)) {
						showShortToast("手机号不能为空!");
					} else if (StringTool.isPhone2(phone)) {
						findPassword(phone);

					} else {
						showShortToast("请输入正确的手机号!");
					}
				}
			});

		}
	}

	/**
	 * 找回密码
	 */
	protected void findPassword(final String phone) {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// Same flow as sendLogin, with FIND_WIN on success and the same codes 3 and
				// NETWORK_NULL otherwise.
				mMesg = ((GrowApplication) appContext).getServersMsgInstance();
				if (mMesg != null) {
					try {
						((ServersMessage) mMesg).sendFindPassword(phone);
						msg.what = FIND_WIN;
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
						ERR.printStackTrace(e);
					} catch (Exception e) {
						strErr = "发送验证码失败";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					msg.what = NETWORK_NULL;
				}
				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}

	String phoneNumString;

	/**
	 * 第三方登录到服务器
	 * 
	 * @param usid
	 * @param username
	 * @param gender
	 * @param account_type
	 */
	protected void ThirdPart(final String usid, final String username, final String gender, final String account_type) {
		// Code 100 (the linked account, saved by sendThridLogin) gives 1 and opens home like a
		// phone login; any other code gives 3.
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = ((GrowApplication) appContext).getServersMsgInstance();
				if (mMesg != null) {
					try {
						if (PubUtil.getCode(((ServersMessage) mMesg).sendThridLogin(usid, account_type, username, gender)) == 100) {
							msg.what = 1;
						} else {
							strErr = "认证失败";
							msg.what = 3;
						}
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
						ERR.printStackTrace(e);
					} catch (Exception e) {
						strErr = "认证失败";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					msg.what = NETWORK_NULL;
				}
				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with initSDK in initialized.
		ShareSDK.stopSDK(this);
	}
}
