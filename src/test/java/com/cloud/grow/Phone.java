/*
 * Test-side helpers that play the phone's part under Robolectric: start GrowServer, launch
 * activities through ActivityController, follow the activities and services the app queued on the
 * shadow application, and run the main looper while worker threads answer. next() and
 * runStartedServices() take intents off the queue, while awaitNext() only peeks until one shows up
 * and then hands over to next(). All waiting goes through await(), which idles the looper, checks
 * the condition and sleeps 20 ms between rounds until 10 s pass. Login, registration and file
 * helpers build on these so tests can reach a signed-in home screen or a drawn window in one call.
 */
package com.cloud.grow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The phone's part under Robolectric for the tests and the start: the server stand-in, launching and following
 * the activities and services the app starts, letting the main looper and the app's worker threads run.
 */
public final class Phone {

	private Phone() {
	}

	/** Starts the server stand-in once per test JVM. */
	public static void startServer() {
		server.GrowServer.start();
	}

	/** The last SMS the server stand-in sent to the phone: its first run of digits (a code or a password). */
	public static String lastSmsNumber(String phone) {
		// Only the latest SMS to this phone is read; an empty list makes get fail with an index
		// error.
		java.util.List<String> texts = server.GrowServer.smsTo(phone);
		// The first run of at least four letters or digits is taken; when the text has none,
		// group() throws because find's result is not checked.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[0-9A-Za-z]{4,}")
				.matcher(texts.get(texts.size() - 1));
		m.find();
		return m.group();
	}

	/**
	 * The start screen (guest sign-in at the server stand-in), then an account for the phone made through the
	 * app's own server calls, then login through the login screen; returns the home screen.
	 */
	public static Activity loggedIn(String phone, String password) throws Exception {
		// Order matters: the server must run before the start screen, whose follow-up is the login
		// screen used below.
		startServer();
		launch(com.cloud.grow.activity.AppStartActivity.class);
		Activity login = awaitNext();
		com.cloud.grow.severs.ServersMessage mesg = (com.cloud.grow.severs.ServersMessage)
				((com.cloud.grow.app.control.GrowApplication) login.getApplication()).getServersMsgInstance();
		// The account is made with the app's own calls: a code is sent, then read back from the
		// last SMS to complete registration.
		mesg.sendRegisterSendCode(phone);
		mesg.sendRegister(phone, password, lastSmsNumber(phone));
		((TextView) login.findViewById(R.id.ed_username)).setText(phone);
		((TextView) login.findViewById(R.id.ed_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// Returns whatever screen the login click starts, waited for through the looper.
		return awaitNext();
	}

	/** The farmer signs in on another phone, which ends this phone's session. */
	public static void signInElsewhere(String phone, String password) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://app.farmserver.example/v1/farmer/login").openConnection();
		c.setDoOutput(true);
		// The form carries the password as its Md5Util encoding, not as plain text.
		c.getOutputStream().write(("phoneNo=" + phone + "&password=" + com.selrabex.util.Md5Util.encode(password))
				.getBytes("UTF-8"));
		// Only a reply holding "code":100 counts as success; any other reply fails the test.
		if (!new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"code\":100"))
			throw new AssertionError("sign-in elsewhere refused");
	}

	/** The list's row at withPhoto shows its first picture; that row view rebound to withoutPhoto shows none. */
	public static void assertRecycledRowHidesPictures(android.widget.ListView lv, int withPhoto, int withoutPhoto) {
		// A null convert view makes the adapter build a new row for the photo position.
		View recycled = lv.getAdapter().getView(withPhoto, null, lv);
		if (recycled.findViewById(R.id.hotproblem_pic1).getVisibility() != View.VISIBLE)
			throw new AssertionError("the question's picture is not shown");
		// The same row is handed back as convert view, as a recycling list would do, and must hide
		// the picture for the row without one.
		lv.getAdapter().getView(withoutPhoto, recycled, lv);
		if (recycled.findViewById(R.id.hotproblem_pic1).getVisibility() != View.GONE)
			throw new AssertionError("the recycled row still shows a picture");
	}

	/** A photo file to ask with. */
	public static java.util.ArrayList<String> photo() throws Exception {
		// An 8 by 8 PNG in a temp file, returned as a one-path list.
		File f = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return new java.util.ArrayList<String>(java.util.Arrays.asList(f.getPath()));
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// setup() brings the activity through create, start, resume and visible before it is
		// returned.
		return c.setup().get();
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next activity the app started (from any context), created and resumed; null if none. */
	public static Activity next() {
		// Idling first lets starts posted to the main looper reach the queue before it is read.
		idle();
		// The intent is taken off the queue, so each started activity is followed only once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			return null;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return launch(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits (letting the main looper run) until the app starts an activity, then follows it. */
	public static Activity awaitNext() {
		final Intent[] found = new Intent[1];
		// Peeking leaves the intent queued for next() to take and launch.
		await(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null);
		return next();
	}

	/** Runs the services the app asked to start, as the phone would. */
	public static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				// Each service is created and given one start command with flags 0 and start id 1.
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// Lets results the services posted to the main looper run before returning.
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper and the worker threads run until the condition holds (10 s at most). */
	public static void await(BooleanSupplier condition) {
		// The condition is checked after each idle, so one already true returns without sleeping;
		// a timeout is raised only after a further failed check past the 10000 ms deadline.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				// The pause gives worker threads time to post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A layout pass of the activity's window, as the next frame would do. */
	public static void layout(Activity a) {
		View decor = a.getWindow().getDecorView();
		// Two passes, with an idle between, so changes posted during the first layout are measured
		// and laid out in the second.
		for (int pass = 0; pass < 2; pass++) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getResources().getDisplayMetrics().widthPixels,
					View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
					decor.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
			idle();
		}
	}

	/** The text of every shown TextView (buttons included) under the view, one per line. */
	public static String visibleText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not VISIBLE hides its whole subtree, so children are not visited.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	public static File screenshot(Activity a, String name) throws Exception {
		layout(a);
		View decor = a.getWindow().getDecorView();
		// Sizes are at least 1 because a bitmap cannot be created with a zero side.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Relative to the working directory of the test JVM.
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
