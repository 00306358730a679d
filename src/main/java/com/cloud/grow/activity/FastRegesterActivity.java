/*
 * Binds an account, identified by the userId and account_type intent extras, to a phone number and
 * password. click checks the fields and starts sendLogin on a worker thread. receptionMessage
 * handles the result on the UI thread: 1 sets a success result and finishes, 3 shows strErr, and
 * NETWORK_NULL shows the no-network toast. onActivityResult handles results from activities
 * started from here by opening the home screen and finishing.
 */
package com.cloud.grow.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.grow.R;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.control.assist.ATYResultOrRequest;
import com.cloud.grow.severs.ServersMessage;
import com.selrabex.util.StringUtil;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.StringTool;

public class FastRegesterActivity extends BaseHandlerActivity {

	@ViewInject(id = R.id.ed_username)
	private EditText usernameEditText;

	@ViewInject(id = R.id.ed_password)
	private EditText passwordEditText;

	@ViewInject(click = "click", id = R.id.btn_login)
	private Button loginButton;

	@ViewInject(click = "click", id = R.id.ib_fastlogin_topBack)
	private TextView back;

	private String userid;
	private String account_type;
	private static final int FIND_WIN = 2455;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_loginfast;
	}

	@Override
	protected void setupViews() {
		

	}

	@Override
	protected void initialized() {
		// Both values are sent unchanged with the bind request; a missing extra leaves its field
		// null.
		userid = getIntent().getStringExtra("userId");

		account_type = getIntent().getStringExtra("account_type");

	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String username = usernameEditText.getText().toString().trim();
			String password = passwordEditText.getText().toString().trim();
			if (StringUtil.isEmpty(username)) {
				showShortToast("用户名不能为空");

			} else if (StringUtil.isEmpty(password)) {
				showShortToast("密码不能为空");
			} else {
				// Only a username that passes the phone check reaches the network call, and the
				// blank checks on the trimmed text run first.
				if (StringTool.isPhone2(username)) {
					
					sendLogin(username, password);
				} else {
					showShortToast("请输入正确的手机号");
				}
			}

			break;

		case R.id.ib_fastlogin_topBack:
			finish();
			break;

		default:
			break;
		}

	}

	// 绑定账号并登录
	private void sendLogin(final String phone, final String password) {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						((ServersMessage) mMesg).sendBindLogin(userid,
								account_type, phone, password);
						// Any return without an exception counts as success; the call's response
						// is not inspected.
						msg.what = 1;
					} catch (NetCodeCloudException e) {
						// Server errors carry their own message and other failures use a generic
						// one; case 3 shows either.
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
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either condition is enough: any result for the login request code, or a register-success
		// result from any request. Both open the home screen, call loginOutHX(true) and close.
		if (requestCode == ATYResultOrRequest.LOGIN_ATY_REQUEST || resultCode == ATYResultOrRequest.REGISTER_ATY_RESULT_WIN) {
			startActivity(HomeAcitivity.class);
			((GrowApplication) appContext).loginOutHX(true);
			defaultFinish();
		}
	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case NETWORK_NULL:

			showShortToast("网络没有连接,请连接后重试");
			break;
		case 1:
			// The caller gets REGISTER_ATY_RESULT_WIN as the sign that the bind went through.
			setResult(ATYResultOrRequest.REGISTER_ATY_RESULT_WIN);
			defaultFinish();
			break;
		case 3:

			showShortToast(strErr);
			break;
		default:
			break;
		}
	}
}
