/*
 * Lets the user change their password. The submit button runs changePw on a worker thread. That
 * thread checks the three input fields in order, sends the old and new password through the
 * ServersMessage instance, turns the JSON reply into a Message code and posts it to uIHandler.
 * receptionMessage maps each code to a toast, re-enables the submit button, and closes the screen
 * on success.
 */
package com.cloud.grow.activity;

import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.grow.R;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.severs.ServersMessage;

import leaf.mo.extend.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePassWordActivity extends BaseHandlerActivity {
	/**
	 * 输入原密码
	 */
	protected static final short WRITE_OLD_PW = 0x21;
	/**
	 * 输入新密码
	 */
	protected static final short WRITE_NEW_PW = 0x22;
	/**
	 * 输入确认密码
	 */
	protected static final short WRITE_CONFIRM_PW = 0x23;
	/**
	 * 再次输入
	 */
	protected static final short WRITE_AGAIN = 0x24;
	/**
	 * 原密码错误请重新输入
	 */
	protected static final short OLD_PW_ERR = 0x25;

	@ViewInject(id = R.id.old_pw, click = "click")
	private EditText edt_oldPw;
	@ViewInject(id = R.id.new_pw, click = "click")
	private EditText edt_newPw;
	@ViewInject(id = R.id.confirm_pw, click = "click")
	private EditText edt_confirmPw;

	@ViewInject(id = R.id.ib_changepw_topBack, click = "click")
	private TextView back;

	@ViewInject(id = R.id.btn_changepw, click = "click")
	private Button btn_changepw;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_changepassword;
	}

	/**
	 * Handles taps on the back label and the submit button; the three EditTexts are bound to this
	 * method too but fall through to the default branch.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.ib_changepw_topBack:
			closeKeyBoard();
			finish();
			break;
		case R.id.btn_changepw:
			changePw();
			// The button stays unclickable while the request runs, and receptionMessage re-enables
			// it when the worker's message arrives, so extra taps are ignored until the result is
			// handled.
			btn_changepw.setClickable(false);
			closeKeyBoard();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the soft keyboard only when some view holds focus, because that view's window token is
	 * needed for the call.
	 */
	private void closeKeyBoard() {
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void initialized() {
	}

	@Override
	protected void setupViews() {

	}

	@Override
	protected void bindingData() {

	}

	/**
	 * The worker checks the fields in a fixed order (old, new, confirmation, then equality), and
	 * the first failing check decides the code; for example an empty new password with an empty
	 * confirmation reports WRITE_NEW_PW. The server is contacted only after all four checks pass.
	 */
	private void changePw() {
		startThread(new Runnable() {
			public void run() {
				try {
					Message msg = new Message();
					// A null ServersMessage instance is reported as NETWORK_NULL, the no-network
					// case.
					mMesg = ((GrowApplication) appContext).getServersMsgInstance();
					if (mMesg != null) {
						if (!"".equals(edt_oldPw.getText().toString().trim())) {
							if (!"".equals(edt_newPw.getText().toString().trim())) {
								if (!"".equals(edt_confirmPw.getText().toString().trim())) {
									// Fields are compared after trimming, so "abc " and "abc"
									// count as equal, and the trimmed values are the ones sent.
									if (edt_newPw.getText().toString().trim().equals(edt_confirmPw
											.getText().toString().trim())) {
										// 发送提交消息
										String result = ((ServersMessage) mMesg)
												.sendChangePassWord(edt_oldPw.getText().toString()
														.trim(), edt_newPw.getText().toString()
														.trim());

										JSONObject jsonObject = new JSONObject(result);
										// Code "100" gives what = 1 (success) and "101" a wrong
										// old password; any other code leaves what at 0, which
										// receptionMessage handles only by re-enabling the button.
										if (jsonObject.has("code")) {
											if ("100".equals(jsonObject.getString("code"))) {
												msg.what = 1;
											} else if ("101".equals(jsonObject.getString("code"))) {
												msg.what = OLD_PW_ERR;
											}
										} else {
											msg.what = 3;
										}
									} else {
										msg.what = WRITE_AGAIN;
									}
								} else {
									msg.what = WRITE_CONFIRM_PW;
								}
							} else {
								msg.what = WRITE_NEW_PW;
							}
						} else {
							msg.what = WRITE_OLD_PW;
						}
					} else {
						msg.what = NETWORK_NULL;
					}
					if (uIHandler != null) {
						uIHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed call or a reply that is not JSON is shown as a failed change.
					if (uIHandler != null) {
						uIHandler.sendEmptyMessage(3);
					}
				}
			}
		});
	}

	@Override
	protected void receptionMessage(Message msg) {
		// Re-enabled before the switch so every outcome, unknown codes included, lets the user try
		// again.
		btn_changepw.setClickable(true);
		switch (msg.what) {
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		case 1:
			showShortToast("修改成功");
			// 密码设置成功,关闭该界面
			finish();
			break;
		case 2:
			showShortToast("密码修改失败");
			break;
		case 3:
			showShortToast("密码修改失败");
			break;
		case WRITE_OLD_PW:
			showShortToast("请输入原来密码");
			break;
		case WRITE_NEW_PW:
			showShortToast("请输入新密码");
			break;
		case WRITE_CONFIRM_PW:
			showShortToast("请再次输入新密码");
			break;
		case WRITE_AGAIN:
			showShortToast("新密码和再次输入的密码不一致，请重新输入");
			break;
		case OLD_PW_ERR:
			showShortToast("原密码错误，请重新输入");
			break;
		default:
			break;
		}
	}

}
