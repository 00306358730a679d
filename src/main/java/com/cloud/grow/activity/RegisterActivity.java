/*
 * Runs quick registration: the user requests an SMS code for a phone number, then submits a
 * password together with that code. Sending a code validates the number, disables the button,
 * starts a 60-second countdown and calls the server on a background thread, remembering the number
 * in phone_temp. Registering checks the fields locally in a fixed order, then sends phone_temp,
 * the password and the code from another background thread. Both threads report through message
 * codes handled in receptionMessage. An intent extra "third" equal to 1 relabels the screen as
 * information completion and shows a skip button.
 */
package com.cloud.grow.activity;

import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;

/**
 * 快速注册界面
 * 
 */
public class RegisterActivity extends BaseHandlerActivity {

	@ViewInject(id = R.id.topTitle)
	private TextView topTitle;
	@ViewInject(id = R.id.topRight)
	private TextView topRight;
	@ViewInject(id = R.id.topLeaf, click = "click")
	private TextView topLeaf;
	/** 手机号 */
	@ViewInject(id = R.id.register_ed_phone)
	private EditText registerPhoneEditText;
	/** 设置密码 */
	@ViewInject(id = R.id.register_ed_password)
	private EditText registerPassWordEditText;
	/** 再次输入密码 */
	@ViewInject(id = R.id.register_qr_ed_password)
	private EditText registerPWAgainEditText;
	/** 输入短信 */
	@ViewInject(id = R.id.register_message)
	private EditText registerMessageEditText;
	/** 点击获取验证码 */
	@ViewInject(id = R.id.send_code, click = "click")
	private Button sendcode;
	/** 注册按钮 */
	@ViewInject(id = R.id.next_register, click = "click")
	private Button btnNext;
	/** 跳过注册 */
	@ViewInject(id = R.id.skip_register, click = "click")
	private Button btnSkip;
	/** 条款框 */
	@ViewInject(id = R.id.check_tiaokuan)
	private CheckBox cbTiaokuan;
	/** 选择条款 */
	@ViewInject(id = R.id.txt_tiaokuan, click = "click")
	private TextView tvTiaokuan;
	/**
	 * Codes for the SMS request; both outcomes are shown as a toast built from sendCodeStr.
	 */
	private static final int SEND_CODE_WIN = 2373;
	private static final int SEND_CODE_ERR = 2375;
	private TimeCount time;
	/**
	 * The number the last code was requested for. An empty value means no code has been requested
	 * yet, and registration sends this value rather than the current text of the phone field.
	 */
	private String phone_temp = "";
	/**
	 * Written by the code-sending thread and read on the UI thread once its message arrives.
	 */
	private String sendCodeStr = "";
	/**
	 * Defaults to 2 when the extra is absent; only the value 1 changes the screen.
	 */
	int third;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_register;
	}

	@Override
	protected void setupViews() {
		topLeaf.setVisibility(View.VISIBLE);
		topRight.setVisibility(View.GONE);
		topTitle.setText("快速注册");
	}

	@Override
	protected void initialized() {
		third = getIntent().getIntExtra("third", 2);
		if (third == 1) {
			topTitle.setText("完善信息");
			btnNext.setText("保存信息");
			btnSkip.setVisibility(View.VISIBLE);
		} else {
			LL.i("2");
		}
		// 60000 ms in total with 1000 ms ticks, so the send-code button stays locked for about a
		// minute.
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected boolean backKeyDown() {
		// Back behaves like the top-left button: it sets the error result code, then finishes.
		setResult(ATYResultOrRequest.REGISTER_ATY_RESULT_ERR);
		defaultFinish();
		return true;
	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case 1:
			setResult(ATYResultOrRequest.REGISTER_ATY_RESULT_WIN);
			defaultFinish();
			break;
		// Posted when the application returns no server message instance.
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		case 3:
			// strErr is filled by the worker thread before it posts code 3.
			showShortToast(strErr);
			break;
		case SEND_CODE_WIN:
		case SEND_CODE_ERR:
			showShortToast(sendCodeStr);
			break;
		default:
			break;
		}
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.send_code:
			String phone = registerPhoneEditText.getText().toString().trim();
			if (StringUtil.isEmpty(phone)) {
				showShortToast("手机号不能为空");
				return;
			}
			// The button is locked and the countdown starts before the server answers, and
			// phone_temp is recorded even if the send later fails.
			if (StringTool.isPhone2(phone)) {// 如果手机号码格式正确
				sendcode.setBackgroundResource(R.drawable.register_code1);
				sendcode.setClickable(false);
				senCode(phone);
				time.start();// 开始计时
				phone_temp = phone;
			} else {
				showShortToast("请输入正确的手机号");
			}
			break;
		case R.id.txt_tiaokuan:
			this.startActivityForResult(RegisterUserDealActivity.class, ATYResultOrRequest.REGISTER_ATY_REQUEST);
			break;
		case R.id.skip_register:
			startActivity(HomeAcitivity.class);
			this.defaultFinish();
			break;
		// 注册
		case R.id.next_register:
			// The checks run in the order below and stop at the first failure, each with its own
			// toast.
			String phone2 = registerPhoneEditText.getText().toString().trim();
			String psd1 = registerPassWordEditText.getText().toString().trim();
			String psd2 = registerPWAgainEditText.getText().toString().trim();
			String code = registerMessageEditText.getText().toString().trim();

			if (StringUtil.isEmpty(phone2)) {
				showShortToast("手机号不能为空");
				return;
			}
			if (StringUtil.isEmpty(psd1) || StringUtil.isEmpty(psd2)) {
				showShortToast("密码不能为空");
				return;
			}
			// A password of "12345" is rejected and "123456" passes.
			if (psd1.length() < 6 || psd2.length() < 6) {
				showShortToast("密码长度必须大于等于6位");
				return;
			}
			if (!psd1.equals(psd2)) {
				showShortToast("两次输入的密码不一致");
				return;
			}
			if ("".equals(phone_temp)) {
				showShortToast("未获取验证码");
				return;
			}
			if (StringUtil.isEmpty(code)) {
				showShortToast("验证码不能为空");
				return;
			}
			if (!StringTool.isPureNumber(code)) {
				showShortToast("验证码格式错误");
				return;
			}
			// Ties the code to the entered number; because of this check, phone_temp equals the
			// number sent to register.
			if (!phone_temp.equals(phone2)) {
				showShortToast("输入的手机号和获取验证码的手机号不一致!");
				return;
			}
			if (cbTiaokuan.isChecked()) {
				// psd2 can stand for both fields because the equality check above has already
				// passed.
				register(psd2, code);
			} else {
				showShortToast("请阅读协议,并同意!");
			}
			break;
		case R.id.topLeaf:
			setResult(ATYResultOrRequest.REGISTER_ATY_RESULT_ERR);
			defaultFinish();
			break;
		}
	}

	/**
	 * 发送验证码
	 * 
	 * @param phone
	 */
	private void senCode(final String phone) {
		startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				mMesg = ((GrowApplication) appContext).getServersMsgInstance();
				if (mMesg != null) {
					try {
						sendCodeStr = ((ServersMessage) mMesg)
								.sendRegisterSendCode(phone);
						// An empty reply counts as a failure; any other reply text is shown to the
						// user as it is.
						if ("".equals(sendCodeStr)) {
							sendCodeStr = "发送验证码失败";
							msg.what = SEND_CODE_ERR;
						} else {
							msg.what = SEND_CODE_WIN;
						}
					} catch (NetCodeCloudException e) {
						// This exception carries its own message in strErr; any other exception
						// gets a generic text instead.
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

				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 注册
	 */
	private void register(final String password, final String codestr) {
		startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				mMesg = ((GrowApplication) appContext).getServersMsgInstance();
				if (mMesg != null) {
					try {
						((ServersMessage) mMesg).sendRegister(phone_temp,
								password, codestr);
						// Code 1 makes receptionMessage set REGISTER_ATY_RESULT_WIN and finish.
						msg.what = 1;
					} catch (NetCodeCloudException e) {
						msg.what = 3;
						strErr = e.strErr;
						ERR.printStackTrace(e);
					} catch (Exception e) {
						strErr = "注册失败!";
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
	protected void onDestroy() {
		// The countdown would otherwise keep updating this screen's button after it is gone.
		time.cancel();
		super.onDestroy();
	}

	/* 定义一个倒计时的内部类 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the button is clickable again, with its original background
			// and a resend label.
			sendcode.setText("重新发送");
			sendcode.setClickable(true);
			sendcode.setBackgroundResource(R.drawable.register_code);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			sendcode.setClickable(false);
			// Integer division of the milliseconds left: 59000 ms shows "59秒后重发".
			sendcode.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}

}
