/*
 * Robolectric tests drive the account screens end to end against a local server. Phone.startServer
 * starts it, and Phone moves between activities, waits for background work and reads the last SMS
 * code. Helpers post forms straight to the server to act as another phone and to check what the
 * app stored. Each test uses its own phone number, because server accounts, the static farm table
 * and the application's user preferences persist between tests.
 */
package com.cloud.grow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.app.servers.UserPreferences;
import com.cloud.grow.activity.AppStartActivity;
import com.cloud.grow.activity.ChangePassWordActivity;
import com.cloud.grow.activity.FastRegesterActivity;
import com.cloud.grow.activity.HomeAcitivity;
import com.cloud.grow.activity.LoginActivity;
import com.cloud.grow.activity.PersonActivity;
import com.cloud.grow.activity.RegisterActivity;
import com.cloud.grow.activity.RegisterUserDealActivity;
import com.cloud.grow.activity.SelectPicActivity;
import com.cloud.grow.activity.SettingActivity;
import com.cloud.grow.activity.ThridLoginSucActivity;
import com.cloud.grow.activity.UpdateFarmerInfoActivity;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.vo.MyFarm;
import com.easemob.chat.EMChatManager;
import com.selrabex.util.Md5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(GrowTestRunner.class)
public class AccountJobsTest {

	@Test
	public void loginChecksFieldsShowsServerErrorThenSavesUserTokenFarmAndOpensHome() throws Exception {
		JSONObject made = account("13800004001", "pass4001");
		// The farm is saved at the server before the app logs in, so the row checked after login
		// can only have come from the login download.
		post("/v1/farmer/setMyFarm", "uuid", made.getJSONObject("userInfo").getString("uuid"), "token",
				made.getString("token"), "speciesIds", "1101", "speciesValues", "30");
		Activity login = loginScreen();
		// These three toasts are read without waiting, so the empty and format checks run before
		// any request.
		login(login, "", "pass4001");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		login(login, "13800004001", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		login(login, "1380000", "pass4001");
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// A wrong password is answered by the server, so the toast is awaited, and the user stays
		// logged out.
		login(login, "13800004001", "wrong");
		awaitToast("手机号或密码错误");
		assertFalse(app().isLogin());

		// the farm table is static in the app: start it empty as on a new phone
		PubUtil.getDataBaseHelper(login);
		// Clears the table; the single row read at the end must come from this login.
		PubUtil.clearSQLiteData();
		login(login, "13800004001", "pass4001");
		assertTrue(Phone.awaitNext() instanceof HomeAcitivity);
		UserPreferences user = app().getUserPreferencesInstance();
		assertTrue(app().isLogin());
		assertEquals("13800004001", user.getPhoneNo());
		assertEquals(made.getJSONObject("userInfo").getString("uuid"), user.getUserUuid());
		// The uuid and token the app saved must still be accepted at the server.
		assertEquals(100, signIn(user).getInt("code"));
		MyFarm farm = PubUtil.getSQLite().get(0);
		assertEquals("1101 小麦 30", farm.getId() + " " + farm.getKinds() + " " + farm.getCounts());
		PubUtil.clearSQLiteData();
	}

	@Test
	public void findPasswordSendsANewPasswordBySmsThatLogsIn() throws Exception {
		account("13800004002", "pass4002");
		Activity login = loginScreen();
		login.findViewById(R.id.txt_findpassword).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView phone = (TextView) dialog.findViewById(R.id.findpw_ed_phonenum);
		// An unregistered number keeps the dialog open with an error toast.
		phone.setText("13800004099");
		dialog.findViewById(R.id.findpw_send).performClick();
		awaitToast("该手机号尚未注册");
		login.findViewById(R.id.txt_findpassword).performClick();
		// Clicking the link again shows the same dialog instance, which the rest of the test
		// reuses.
		assertTrue(dialog.isShowing());
		phone.setText("13800004002");
		dialog.findViewById(R.id.findpw_send).performClick();
		awaitToast("新密码已经发送到您的手机");
		// Success closes the dialog; the old password then fails and the number sent by SMS logs
		// in.
		assertFalse(dialog.isShowing());
		login(login, "13800004002", "pass4002");
		awaitToast("手机号或密码错误");
		login(login, "13800004002", Phone.lastSmsNumber("13800004002"));
		assertTrue(Phone.awaitNext() instanceof HomeAcitivity);
		assertTrue(app().isLogin());
	}

	@Test
	public void guestBrowsesHomeWithoutLoggingIn() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.btn_look).performClick();
		assertTrue(login.isFinishing());
		// No network is involved, so next() needs no waiting.
		assertTrue(Phone.next() instanceof HomeAcitivity);
		assertFalse(app().isLogin());
	}

	@Test
	public void registerSendsCodeCountsDownShowsTermsAndLogsIn() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.quickregister).performClick();
		Activity register = Phone.next();
		assertTrue(register instanceof RegisterActivity);
		Button send = (Button) register.findViewById(R.id.send_code);
		text(register, R.id.register_ed_phone, "13800004004");
		send.performClick();
		awaitToast("验证码已发送，请注意查收短信");
		// While the countdown runs, the button cannot be clicked.
		assertFalse(send.isClickable());
		// Advances the main looper's clock. After 30 s the label still counts; after 61 s in all
		// it reads 重新发送 and is clickable again, so the countdown ends between those two points.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(send.getText().toString().endsWith("秒后重发"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("重新发送", send.getText().toString());
		assertTrue(send.isClickable());

		// The terms screen opens and closes with its back button without leaving registration.
		register.findViewById(R.id.txt_tiaokuan).performClick();
		Activity terms = Phone.next();
		assertTrue(terms instanceof RegisterUserDealActivity);
		terms.findViewById(R.id.ib_term_topBack).performClick();
		assertTrue(terms.isFinishing());

		fillRegister(register, "13800004004", "pass4004");
		register.findViewById(R.id.next_register).performClick();
		Phone.await(register::isFinishing);
		// Registration returns a result to the login screen, which then opens Home logged in.
		giveResult(register, login);
		assertTrue(Phone.next() instanceof HomeAcitivity);
		assertTrue(app().isLogin());
		assertEquals("13800004004", app().getUserPreferencesInstance().getPhoneNo());
		assertEquals(100, signIn(app().getUserPreferencesInstance()).getInt("code"));
	}

	@Test
	public void registerChecksEachFieldBeforeSending() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.quickregister).performClick();
		Activity register = Phone.next();
		// Columns are phone, password, confirm, code and the expected toast. Each row breaks one
		// rule while the earlier fields are valid, and the toast is read at once, so all these
		// checks are local. The last row is valid but no code was asked for.
		String[][] cases = { { "", "pass44", "pass44", "1", "手机号不能为空" },
				{ "13800004005", "", "pass44", "1", "密码不能为空" },
				{ "13800004005", "pass4", "pass4", "1", "密码长度必须大于等于6位" },
				{ "13800004005", "pass44", "pass45", "1", "两次输入的密码不一致" },
				{ "13800004005", "pass44", "pass44", "1", "未获取验证码" } };
		for (String[] c : cases) {
			text(register, R.id.register_ed_phone, c[0]);
			text(register, R.id.register_ed_password, c[1]);
			text(register, R.id.register_qr_ed_password, c[2]);
			text(register, R.id.register_message, c[3]);
			register.findViewById(R.id.next_register).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		text(register, R.id.register_ed_phone, "13800004005");
		register.findViewById(R.id.send_code).performClick();
		awaitToast("验证码已发送，请注意查收短信");
		String code = Phone.lastSmsNumber("13800004005");
		// After a real code is sent: empty code, a code with letters, a phone other than the one
		// the code went to, and an unticked terms box.
		String[][] later = { { "13800004005", "", "验证码不能为空" }, { "13800004005", "12ab", "验证码格式错误" },
				{ "13800004006", code, "输入的手机号和获取验证码的手机号不一致!" },
				{ "13800004005", code, "请阅读协议,并同意!" } };
		for (String[] c : later) {
			text(register, R.id.register_ed_phone, c[0]);
			text(register, R.id.register_message, c[1]);
			register.findViewById(R.id.next_register).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		((CheckBox) register.findViewById(R.id.check_tiaokuan)).setChecked(true);
		// A six-digit code sure to be wrong: 111111 if the real one is 000000, otherwise 000000.
		text(register, R.id.register_message, "000000".equals(code) ? "111111" : "000000");
		register.findViewById(R.id.next_register).performClick();
		awaitToast("验证码错误");
		// The server rejects the code and the register screen stays open.
		assertFalse(register.isFinishing());
	}

	@Test
	public void qqSignInLinksAnExistingAccountAndLaterSignsStraightIn() throws Exception {
		account("13800004007", "pass4007");
		// A distinct uid per test (qq4007 here, wx4008 below) keeps each third-party identity new
		// at the server.
		System.setProperty("grow.qq.uid", "qq4007");
		Activity login = loginScreen();
		login.findViewById(R.id.btn_QQ).performClick();
		Activity choose = Phone.awaitNext();
		assertTrue(choose instanceof ThridLoginSucActivity);
		// relevance leads to linking an existing account; a wrong password is refused there first.
		choose.findViewById(R.id.relevance).performClick();
		Activity link = Phone.next();
		assertTrue(link instanceof FastRegesterActivity);
		text(link, R.id.ed_username, "13800004007");
		text(link, R.id.ed_password, "wrong");
		link.findViewById(R.id.btn_login).performClick();
		awaitToast("手机号或密码错误");
		text(link, R.id.ed_password, "pass4007");
		link.findViewById(R.id.btn_login).performClick();
		Phone.await(link::isFinishing);
		// Results travel back one screen at a time: link to choose (which then finishes), then
		// choose to login, then Home.
		giveResult(link, choose);
		assertTrue(choose.isFinishing());
		giveResult(choose, login);
		assertTrue(Phone.next() instanceof HomeAcitivity);
		assertTrue(app().isLogin());
		assertEquals("13800004007", app().getUserPreferencesInstance().getPhoneNo());

		// logged out, the linked QQ account signs in at once and ends logged in
		app().clearUserInfo();
		Activity again = Phone.launch(LoginActivity.class);
		again.findViewById(R.id.btn_QQ).performClick();
		// Once linked, the QQ button goes straight to Home without the choose screen.
		assertTrue(Phone.awaitNext() instanceof HomeAcitivity);
		assertTrue(again.isFinishing());
		assertTrue(app().isLogin());
		assertEquals("13800004007", app().getUserPreferencesInstance().getPhoneNo());
		assertEquals(100, signIn(app().getUserPreferencesInstance()).getInt("code"));
	}

	@Test
	public void wechatSignInOfANewAccountRegistersThroughTheInfoScreen() throws Exception {
		System.setProperty("grow.wechat.uid", "wx4008");
		Activity login = loginScreen();
		login.findViewById(R.id.btn_wechat).performClick();
		Activity choose = Phone.awaitNext();
		assertTrue(choose instanceof ThridLoginSucActivity);
		choose.findViewById(R.id.register).performClick();
		Activity register = Phone.next();
		// The register screen reached from the choose screen is titled 完善信息 but takes the same
		// code and password flow.
		assertEquals("完善信息", ((TextView) register.findViewById(R.id.topTitle)).getText().toString());
		text(register, R.id.register_ed_phone, "13800004008");
		register.findViewById(R.id.send_code).performClick();
		awaitToast("验证码已发送，请注意查收短信");
		fillRegister(register, "13800004008", "pass4008");
		register.findViewById(R.id.next_register).performClick();
		Phone.await(register::isFinishing);
		// Results go back register to choose to login before Home opens.
		giveResult(register, choose);
		giveResult(choose, login);
		assertTrue(Phone.next() instanceof HomeAcitivity);
		assertTrue(app().isLogin());
		assertEquals("13800004008", app().getUserPreferencesInstance().getPhoneNo());
	}

	@Test
	public void profileChangesNameAndHeadPictureShownOnThePersonScreen() throws Exception {
		Activity home = Phone.loggedIn("13800004009", "pass4009");
		home.findViewById(R.id.bottomMe).performClick();
		Activity person = Phone.next();
		assertTrue(person instanceof PersonActivity);
		person.findViewById(R.id.rl_person_message).performClick();
		Activity info = Phone.next();
		assertTrue(info instanceof UpdateFarmerInfoActivity);
		info.findViewById(R.id.edt_name).performClick();
		text(info, R.id.edt_name, "老王");
		info.findViewById(R.id.btn_submit).performClick();
		awaitToast("个人信息修改成功");
		assertEquals("老王", app().getUserPreferencesInstance().getUserName());

		info.findViewById(R.id.rl_one).performClick();
		Activity select = Phone.next();
		assertTrue(select instanceof SelectPicActivity);
		select.findViewById(R.id.btn_pick_photo).performClick();
		// Picking a photo fires ACTION_PICK; a 40x40 PNG is then fed back as the chosen picture.
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head4009.png");
		try (OutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		giveResult(select, info);
		awaitToast("头像修改成功");
		// The local file path is stored as the head image.
		assertEquals(png.getPath(), app().getUserPreferencesInstance().getHeadImg());

		// The server must hold the new name and serve exactly the uploaded bytes.
		JSONObject me = signIn(app().getUserPreferencesInstance()).getJSONObject("data").getJSONObject("userInfo");
		assertEquals("老王", me.getString("name"));
		assertArrayEquals(Files.readAllBytes(png.toPath()), get(me.getString("headImg")));

		info.findViewById(R.id.ib_gerenxinxi_topBack).performClick();
		giveResult(info, person);
		// the picked picture, decoded at half size
		Drawable head = ((ImageView) person.findViewById(R.id.person_img1)).getDrawable();
		// The 40-pixel picture is shown 20 pixels wide.
		assertEquals(20, ((BitmapDrawable) head).getBitmap().getWidth());
		Activity reopened = Phone.launch(UpdateFarmerInfoActivity.class);
		// A fresh info screen shows the saved name.
		assertEquals("老王", ((TextView) reopened.findViewById(R.id.edt_name)).getText().toString());
	}

	@Test
	public void changePasswordNeedsTheOldOneAndThenOnlyTheNewOneLogsIn() throws Exception {
		Phone.loggedIn("13800004010", "pass4010");
		Activity change = Phone.launch(ChangePassWordActivity.class);
		// Columns are old, new and confirm passwords, then the toast. A lone space in confirm
		// counts as missing. The last row is answered by the server, since only the old password
		// is wrong.
		String[][] cases = { { "", "newpass", "newpass", "请输入原来密码" }, { "wrong0", "", "newpass", "请输入新密码" },
				{ "wrong0", "newpass", " ", "请再次输入新密码" },
				{ "wrong0", "newpass", "newpas", "新密码和再次输入的密码不一致，请重新输入" },
				{ "wrong0", "newpass", "newpass", "原密码错误，请重新输入" } };
		for (String[] c : cases) {
			text(change, R.id.old_pw, c[0]);
			text(change, R.id.new_pw, c[1]);
			text(change, R.id.confirm_pw, c[2]);
			change.findViewById(R.id.btn_changepw).performClick();
			awaitToast(c[3]);
		}
		// The new and confirm fields still hold newpass from the last case; only the old one
		// changes.
		text(change, R.id.old_pw, "pass4010");
		change.findViewById(R.id.btn_changepw).performClick();
		awaitToast("修改成功");
		assertTrue(change.isFinishing());
		// The old password now gets code 101 and the new one 100, the code the successful logins
		// return.
		assertEquals(101, post("/v1/farmer/login", "phoneNo", "13800004010", "password", Md5Util.encode("pass4010"))
				.getInt("code"));
		assertEquals(100, post("/v1/farmer/login", "phoneNo", "13800004010", "password", Md5Util.encode("newpass"))
				.getInt("code"));
	}

	@Test
	public void logoutFromSettingsReturnsToLoginLoggedOut() throws Exception {
		Activity home = Phone.loggedIn("13800004011", "pass4011");
		home.findViewById(R.id.bottomMe).performClick();
		Activity person = Phone.next();
		person.findViewById(R.id.rl_person_setting).performClick();
		Activity setting = Phone.next();
		assertTrue(setting instanceof SettingActivity);
		setting.findViewById(R.id.btn_setting_exit).performClick();
		// Exit asks for confirmation; dialog_empty_sure confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_empty_sure).performClick();
		assertTrue(setting.isFinishing());
		giveResult(setting, person);
		assertTrue(Phone.next() instanceof LoginActivity);
		assertFalse(app().isLogin());
		// Logout empties the stored phone number.
		assertEquals("", app().getUserPreferencesInstance().getPhoneNo());
	}

	@Test
	public void chatLoginElsewhereForcesLogoutWithTheDialog() throws Exception {
		Phone.loggedIn("13800004012", "pass4012");
		UserPreferences user = app().getUserPreferencesInstance();
		String account = user.getImName();
		// Waits until the chat client is connected as this user before another device logs in to
		// the same chat account.
		Phone.await(() -> account.equals(user.getNowHXUser()) && EMChatManager.getInstance().isConnected());
		assertEquals(100, post("/im/login", "account", account, "password", user.getImPsd()).getInt("code"));
		AlertDialog dialog = awaitDialog();
		// The user is already logged out and cleared while the dialog is still showing.
		assertFalse(app().isLogin());
		assertEquals("", user.getPhoneNo());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		// Home leaves through the start screen, which closes at once (IS_LOGIN_OUT)
		assertTrue(shadowOf(app()).getNextStartedActivity().getBooleanExtra("IS_LOGIN_OUT", false));
		assertTrue(Phone.next() instanceof LoginActivity);
	}

	@Test
	public void expiredTokenAtSignInShowsTheSameDialog() throws Exception {
		Phone.loggedIn("13800004013", "pass4013");
		// the same phone logs in on another device: the token this phone keeps is no longer valid
		assertEquals(100, post("/v1/farmer/login", "phoneNo", "13800004013", "password", Md5Util.encode("pass4013"))
				.getInt("code"));
		// Starting again with the now stale token raises the same dialog; confirming closes the
		// start screen and opens login.
		Activity start = Phone.launch(AppStartActivity.class);
		AlertDialog dialog = awaitDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertTrue(start.isFinishing());
		assertTrue(Phone.next() instanceof LoginActivity);
	}

	// ---- helpers

	private static GrowApplication app() {
		return (GrowApplication) RuntimeEnvironment.getApplication();
	}

	/** The start screen signs in as a guest, then the login screen opens. */
	private static Activity loginScreen() {
		// Starts the server on every use; the start screen must then lead to login, because no one
		// is logged in.
		Phone.startServer();
		Phone.launch(AppStartActivity.class);
		Activity login = Phone.awaitNext();
		assertTrue(login instanceof LoginActivity);
		return login;
	}

	private static void login(Activity login, String phone, String password) {
		text(login, R.id.ed_username, phone);
		text(login, R.id.ed_password, password);
		login.findViewById(R.id.btn_login).performClick();
	}

	private static void text(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Phone, code from the last SMS, the password twice and the terms box (the code was asked for). */
	private static void fillRegister(Activity register, String phone, String password) {
		text(register, R.id.register_ed_phone, phone);
		text(register, R.id.register_message, Phone.lastSmsNumber(phone));
		text(register, R.id.register_ed_password, password);
		text(register, R.id.register_qr_ed_password, password);
		((CheckBox) register.findViewById(R.id.check_tiaokuan)).setChecked(true);
	}

	/** Hands the finished activity's result back to the one that started it for a result. */
	private static void giveResult(Activity finished, Activity caller) {
		// The caller's onActivityResult gets the finished activity's result code and data; idle
		// then runs whatever that posts.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		Phone.idle();
	}

	private static void awaitToast(String text) {
		Phone.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static AlertDialog awaitDialog() {
		Phone.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Every forced-logout path must show exactly this message.
		assertEquals("帐号在其他设备上登录,请重新登录", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** An account made at the server by another phone (code by SMS, MD5 password); returns the answer's data. */
	private static JSONObject account(String phone, String password) throws Exception {
		Phone.startServer();
		post("/v1/farmer/sendCode", "phoneNo", phone);
		// Registers the way another phone would: the code from the SMS and the password already
		// MD5-encoded, as the app sends it.
		JSONObject answer = post("/v1/farmer/register", "phoneNo", phone, "code", Phone.lastSmsNumber(phone),
				"password", Md5Util.encode(password));
		assertEquals(100, answer.getInt("code"));
		return answer.getJSONObject("data");
	}

	/** Sign-in with the identity the phone keeps. */
	private static JSONObject signIn(UserPreferences user) throws Exception {
		return post("/v1/sign/farmer", "uuid", user.getUserUuid(), "token", user.getToken());
	}

	private static JSONObject post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		// form holds name/value pairs; only values are URL-encoded. Example:
		// "phoneNo","1","code","a b" gives phoneNo=1&code=a+b. An odd count throws on the missing
		// value.
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
		// Writing a body makes this a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// Every answer must be JSON; anything else throws here.
		JSONObject answer = new JSONObject(new String(read(c.getInputStream()), "UTF-8"));
		return answer;
	}

	private static byte[] get(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies the whole stream, then closes it.
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}
}
