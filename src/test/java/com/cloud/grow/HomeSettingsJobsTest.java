/*
 * Drives the app's start, home, person and settings screens under Robolectric through
 * GrowTestRunner, so GrowServer keeps one state for every test in the JVM. Each test starts the
 * server through Phone, launches a screen or follows the one the app started (Phone.next,
 * Phone.awaitNext), then clicks views and checks texts, toasts, dialogs and the intents queued on
 * the shadow application. Waits go through Phone.await, which runs the main looper and polls,
 * because server answers arrive from worker threads. Tests that change shared state
 * (GrowServer.release, location system properties) put it back in finally blocks so later tests
 * see the first release and no forced location. Each logged-in test uses its own phone number,
 * which keeps its account apart from the other tests' accounts on the shared server.
 */
package com.cloud.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.app.servers.UserPreferences;
import com.cloud.grow.activity.AppStartActivity;
import com.cloud.grow.activity.ExpertsActivity;
import com.cloud.grow.activity.FeedBackActivity;
import com.cloud.grow.activity.HomeAcitivity;
import com.cloud.grow.activity.HotProblemActivity;
import com.cloud.grow.activity.LoginActivity;
import com.cloud.grow.activity.MessageCenterActivity;
import com.cloud.grow.activity.MessageNoticeActivity;
import com.cloud.grow.activity.MyFarmOneActivity;
import com.cloud.grow.activity.MyFocusedExpertActivity;
import com.cloud.grow.activity.PersonActivity;
import com.cloud.grow.activity.PutQuestionOneActivity;
import com.cloud.grow.activity.QuestionListActivity;
import com.cloud.grow.activity.SearchMyFarmActivity;
import com.cloud.grow.activity.SettingActivity;
import com.cloud.grow.activity.UpdateFarmerInfoActivity;
import com.cloud.grow.activity.aboutActivity;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.bean.WeatherBean;
import com.cloud.grow.helper.WeatherInfoHelper;
import com.cloud.grow.service.DownloadService;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.vo.MyFarm;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

import leaf.mo.extend.view.Dialog.LeafDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.GrowServer;

@RunWith(GrowTestRunner.class)
public class HomeSettingsJobsTest {

	/**
	 * The Robolectric application, cast so the tests can reach the app's preferences and
	 * ServersMessage; shadowOf(app) also holds the queues of activities and services the app asked
	 * to start.
	 */
	private final GrowApplication app = (GrowApplication) RuntimeEnvironment.getApplication();

	@Test
	public void guestHomeShowsWeatherOfTheStartLocationAndAsksForLogin() {
		Activity home;
		// The city assertion below expects exactly these three parts joined, so the start screen
		// must see them; the finally block clears them even when a wait times out.
		System.setProperty("grow.location.province", "山东省");
		System.setProperty("grow.location.city", "济南市");
		System.setProperty("grow.location.district", "历下区");
		try {
			Phone.startServer();
			Phone.launch(AppStartActivity.class);
			// Follows the first screen the start screen opens and enters as a guest through
			// btn_look.
			Phone.awaitNext().findViewById(R.id.btn_look).performClick();
			home = Phone.next();
			awaitToast("天气更新成功");
		} finally {
			System.clearProperty("grow.location.province");
			System.clearProperty("grow.location.city");
			System.clearProperty("grow.location.district");
		}
		// Characters 11 to 13 of a "yyyy-MM-dd HH:mm:ss" time are the hour, e.g. "2015-06-01
		// 21:30:00" gives 21.
		int hour = Integer.parseInt(prefs().getBaiTime().substring(11, 13));
		assertEquals("山东省济南市历下区", text(home, R.id.weather_city));
		// Hours 8 to 19 expect the day type and all others the night type; the night type is also
		// what the kept weather holds below.
		assertEquals(hour >= 8 && hour < 20 ? "雷阵雨" : "阵雨", text(home, R.id.weather_type));
		assertEquals("28℃", text(home, R.id.weather_temperature));
		assertEquals("23~33", text(home, R.id.weather_temperatureInterval));
		assertEquals("雷电黄色预警", text(home, R.id.weather_warning));
		assertEquals(View.VISIBLE, home.findViewById(R.id.weather_warning).getVisibility());
		WeatherBean kept = new WeatherInfoHelper(app).loadWeather();
		// The kept location separates its parts with dots, while the screen shows them joined with
		// nothing between.
		assertEquals("山东省.济南市.历下区", kept.getLocation());
		assertEquals("阵雨", kept.getType_night());

		// For a guest each of these buttons only shows the login hint: no activity is queued, and
		// the close button hides the dialog again.
		for (int id : new int[] { R.id.home_put_question, R.id.bottomMeQuestion, R.id.bottomMe }) {
			home.findViewById(id).performClick();
			Dialog hint = ShadowDialog.getLatestDialog();
			assertTrue(hint.isShowing());
			assertNull(shadowOf(app).getNextStartedActivity());
			hint.findViewById(R.id.dialog_login_close).performClick();
			assertFalse(hint.isShowing());
		}
		// After closing, a further click and the dialog's go button do start the login screen.
		home.findViewById(R.id.bottomMe).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_go).performClick();
		assertTrue(Phone.next() instanceof LoginActivity);
	}

	@Test
	public void homeButtonsOpenTheirScreensAndBackTwiceExits() throws Exception {
		Activity home = Phone.loggedIn("13800005002", "pw5002");
		awaitToast("天气更新成功");
		// Pairs of button id and expected activity; only the started intent is taken from the
		// queue, so home stays the screen clicked for the next row.
		Object[][] opens = { { R.id.home_put_question, PutQuestionOneActivity.class },
				{ R.id.tv_home_plant_specialst, ExpertsActivity.class },
				{ R.id.tv_home_animals_specialst, ExpertsActivity.class },
				{ R.id.bottomQuestion, HotProblemActivity.class }, { R.id.bottomMeQuestion, QuestionListActivity.class },
				{ R.id.bottomOpinion, FeedBackActivity.class }, { R.id.bottomMe, PersonActivity.class },
				{ R.id.topRight, MessageCenterActivity.class } };
		for (Object[] o : opens) {
			home.findViewById((Integer) o[0]).performClick();
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) o[1]).getName(), started.getComponent().getClassName());
			// Both specialist buttons open ExpertsActivity; only the "specia" extra tells the two
			// apart.
			if (o[0].equals(R.id.tv_home_plant_specialst))
				assertEquals("plant", started.getStringExtra("specia"));
			if (o[0].equals(R.id.tv_home_animals_specialst))
				assertEquals("animals", started.getStringExtra("specia"));
		}

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is handled and shows the hint toast, but the screen stays open.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// A second press finishes home and queues the start screen with IS_LOGIN_OUT set.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(AppStartActivity.class.getName(), start.getComponent().getClassName());
		assertTrue(start.getBooleanExtra("IS_LOGIN_OUT", false));
		// that start screen closes at once: it neither locates the phone nor signs in again
		prefs().saveBaiDuLoc("山东省.济南市.历下区", "2015-06-01 21:30:00", "117.0,36.6");
		// The location is saved first so the check below shows the start screen leaves it as it
		// was.
		assertTrue(Phone.launch(AppStartActivity.class, start).isFinishing());
		// The start screen queued no further activity.
		assertNull(Phone.next());
		assertEquals("山东省.济南市.历下区", prefs().getBaiDuLocation());
	}

	/** The refresh rule (saved times more than 30000 apart as yyyyMMddHHmmss digits) and the hour of both time forms. */
	@Test
	public void weatherIsRefreshedForAnOldCacheAndDayOrNightFollowsTheSavedHour() {
		// The start screen runs once and its first follow-up is taken, so the home screen can then
		// be launched directly.
		Phone.startServer();
		Phone.launch(AppStartActivity.class);
		Phone.awaitNext();
		UserPreferences prefs = prefs();

		// As digits this time is 20150601213000; with the hour 21 the night type and its icon are
		// expected.
		prefs.saveBaiDuLoc("山东省.济南市.历下区", "2015-06-01 21:30:00", "117.0,36.6");
		Activity home = Phone.launch(HomeAcitivity.class);
		awaitToast("天气更新成功");
		assertWeather(home, "山东省济南市历下区", "阵雨", R.drawable.tq_zhengyu);

		// 20150601213000 minus 20150601143000 is 70000, above 30000, so the cached weather is
		// refreshed for the new location.
		prefs.saveBaiDuLoc("河南省.郑州市.金水区", "2015-06-01 14:30:00", "113.6,34.7");
		int shown = ShadowToast.shownToastCount();
		home = Phone.launch(HomeAcitivity.class);
		// the same text as the first screen's toast: wait for this screen's own
		Phone.await(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("天气更新成功", ShadowToast.getTextOfLatestToast());
		// Hour 14 lies in 8 to 19, so this is the day type.
		assertWeather(home, "河南省郑州市金水区", "多云", R.drawable.tq_duoyun);
		// The kept time is the saved time with its separators removed.
		assertEquals("20150601143000", new WeatherInfoHelper(app).loadWeather().getCurrenttime());

		// an old cache is refreshed for the saved location; a city the server does not know keeps the cache shown
		prefs.saveBaiDuLoc("火星.乌托邦", "2015-06-02 10:00:00", "0,0");
		home = Phone.launch(HomeAcitivity.class);
		awaitToast("天气获取失败");
		assertWeather(home, "河南省郑州市金水区", "多云", R.drawable.tq_duoyun);

		// a cache of the last minutes is shown as it is
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// The kept time is still from the earlier day, so this launch refreshes and keeps Jinan
		// with the current time.
		prefs.saveBaiDuLoc("山东省.济南市.历下区", now, "117.0,36.6");
		Phone.launch(HomeAcitivity.class);
		awaitToast("天气更新成功");
		// Same time as the kept weather, a difference of 0, so the next launch shows the cache
		// instead of Zhengzhou and adds no toast.
		prefs.saveBaiDuLoc("河南省.郑州市.金水区", now, "113.6,34.7");
		int toasts = ShadowToast.shownToastCount();
		home = Phone.launch(HomeAcitivity.class);
		((ServersMessage) app.getServersMsgInstance()).sendWeather("郑州"); // any stray weather call is answered too
		Phone.idle();
		assertEquals("山东省济南市历下区", text(home, R.id.weather_city));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void personShowsMaskedPhoneAndHeadAndOpensItsRows() throws Exception {
		Activity home = Phone.loggedIn("13800005004", "pw5004");
		home.findViewById(R.id.bottomMe).performClick();
		Activity person = Phone.next();
		// The first three and last four digits stay and the middle four are masked: 13800005004
		// gives 138****5004.
		assertEquals("138****5004", text(person, R.id.person_phone));
		person.findViewById(R.id.rl_person_farm).performClick();
		// With no farm kept yet, the farm row opens the first farm screen; after sendKinds below
		// it opens SearchMyFarmActivity instead.
		assertEquals(MyFarmOneActivity.class.getName(), nextStarted());

		// a head picture and a farm kept at the server come with the next login
		ServersMessage mesg = (ServersMessage) app.getServersMsgInstance();
		// A 40 by 40 picture, so its width below tells it apart from the 48 px placeholder.
		File png = new File(app.getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The upload takes the file name and its folder separately.
		mesg.sendChangeHeadPic(png.getName(), png.getParent());
		mesg.sendKinds("1101", "5");
		// Logging in again through the login screen makes the app load the new picture and farm
		// from the server.
		Activity login = Phone.launch(LoginActivity.class);
		((TextView) login.findViewById(R.id.ed_username)).setText("13800005004");
		((TextView) login.findViewById(R.id.ed_password)).setText("pw5004");
		login.findViewById(R.id.btn_login).performClick();
		Phone.awaitNext().findViewById(R.id.bottomMe).performClick();
		person = Phone.next();
		ImageView head = (ImageView) person.findViewById(R.id.person_img1);
		// the uploaded 40 px picture, not the 48 px placeholder shown while loading or on failure
		Phone.await(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 40);

		Object[][] opens = { { R.id.rl_person_message, UpdateFarmerInfoActivity.class },
				{ R.id.rl_person_focus, MyFocusedExpertActivity.class }, { R.id.rl_person_farm, SearchMyFarmActivity.class },
				{ R.id.rl_person_setting, SettingActivity.class }, { R.id.bottomOpinion, FeedBackActivity.class } };
		for (Object[] o : opens) {
			person.findViewById((Integer) o[0]).performClick();
			assertEquals(((Class<?>) o[1]).getName(), nextStarted());
		}
		// Opening these rows leaves the person screen open; the bottom tabs below are what finish
		// it.
		assertFalse(person.isFinishing());
		Object[][] tabs = { { R.id.bottomHome, HomeAcitivity.class }, { R.id.bottomQuestion, HotProblemActivity.class },
				{ R.id.bottomMeQuestion, QuestionListActivity.class } };
		for (Object[] o : tabs) {
			person.findViewById((Integer) o[0]).performClick();
			assertEquals(((Class<?>) o[1]).getName(), nextStarted());
		}
		assertTrue(person.isFinishing());
	}

	@Test
	public void settingsChecksForUpdateAndDownloadsTheNewRelease() throws Exception {
		Activity home = Phone.loggedIn("13800005005", "pw5005");
		home.findViewById(R.id.bottomMe).performClick();
		Phone.next().findViewById(R.id.rl_person_setting).performClick();
		Activity setting = Phone.next();

		setting.findViewById(R.id.rl_update).performClick();
		// With the first release still current, the dialog offers a single confirm button and no
		// choice.
		Dialog shown = awaitUpdateDialog(null);
		assertEquals(View.GONE, shown.findViewById(R.id.rl_chooseupdate).getVisibility());
		assertEquals("确定", ((TextView) shown.findViewById(R.id.btn_mustUpdat)).getText().toString());
		shown.findViewById(R.id.btn_mustUpdat).performClick();
		assertFalse(shown.isShowing());

		// Makes an optional release with version code 2 current; the finally block puts release 1
		// back for the later tests.
		GrowServer.release(2, "2.0", false);
		try {
			setting.findViewById(R.id.rl_update).performClick();
			// Passing the dismissed dialog keeps the wait from returning it at once.
			shown = awaitUpdateDialog(shown);
			assertEquals(View.GONE, shown.findViewById(R.id.rl_mustupdate).getVisibility());
			assertEquals("检测到新版本  2.0", ((TextView) shown.findViewById(R.id.update_title)).getText().toString());
			shown.findViewById(R.id.btn_update).performClick();
			assertFalse(shown.isShowing());
			// The service the app asked to start is run by hand with the intent it was given.
			Robolectric.buildService(DownloadService.class, startedService(DownloadService.class)).create()
					.startCommand(0, 1);
			// The download runs off the main thread, so the wait lasts until the app queues the
			// install view.
			Phone.await(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The downloaded file is read as a zip, and its release.json must carry version code
			// 2, i.e. the new release.
			try (ZipFile apk = new ZipFile(install.getData().getPath())) {
				String release = new String(apk.getInputStream(apk.getEntry("release.json")).readAllBytes(),
						StandardCharsets.UTF_8);
				assertTrue(release, release.contains("\"versionCode\":2"));
			}
		} finally {
			GrowServer.release(1, "1.0", false);
		}
	}

	@Test
	public void settingsClearsCacheAndOpensAboutAndMessageNotice() throws Exception {
		Phone.startServer();
		Activity setting = Phone.launch(SettingActivity.class);
		// A file under the photo folder and one farm row give the clear button something to
		// remove.
		File photo = new File(app.cFilePath.basePath + "/photo", "old.jpg");
		photo.getParentFile().mkdirs();
		new FileOutputStream(photo).close();
		MyFarm farm = new MyFarm();
		farm.setId("1101");
		farm.setKinds("小麦");
		farm.setCounts("5");
		PubUtil.setSQLite(new java.util.ArrayList<MyFarm>(java.util.Arrays.asList(farm)));

		setting.findViewById(R.id.rl_clearM).performClick();
		assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
		// The clear removes the files but keeps the photo folder itself.
		assertFalse(photo.exists());
		assertTrue(photo.getParentFile().isDirectory());
		assertTrue(PubUtil.getSQLite().isEmpty());

		setting.findViewById(R.id.rl_aboutUs).performClick();
		Activity about = Phone.next();
		assertTrue(about instanceof aboutActivity);
		assertEquals("关于我们", text(about, R.id.topTitle));
		about.findViewById(R.id.topLeaf).performClick();
		assertTrue(about.isFinishing());
		setting.findViewById(R.id.rl_setting_message).performClick();
		Activity notice = Phone.next();
		assertTrue(notice instanceof MessageNoticeActivity);
		notice.findViewById(R.id.ib_messageNotice_topBack).performClick();
		assertTrue(notice.isFinishing());
	}

	/** The start screen offers a newer release: an optional one can be put off, a forced one only installed. */
	@Test
	public void startOffersOptionalUpdateWithLaterAndForcedUpdateWithoutIt() {
		Phone.startServer();
		GrowServer.release(2, "2.0", false);
		try {
			Activity start = Phone.launch(AppStartActivity.class);
			// With release 2 optional, the offer shows the choice row and hides the forced one.
			Dialog offer = awaitUpdateDialog(null);
			assertEquals(View.VISIBLE, offer.findViewById(R.id.rl_chooseupdate).getVisibility());
			assertEquals(View.GONE, offer.findViewById(R.id.rl_mustupdate).getVisibility());
			// Putting the update off goes on to the login screen and closes the start screen.
			offer.findViewById(R.id.update_cancle).performClick();
			assertTrue(Phone.next() instanceof LoginActivity);
			assertTrue(start.isFinishing());

			// A forced release replaces the optional one for the next start screen.
			GrowServer.release(3, "3.0", true);
			start = Phone.launch(AppStartActivity.class);
			offer = awaitUpdateDialog(offer);
			assertEquals(View.VISIBLE, offer.findViewById(R.id.rl_mustupdate).getVisibility());
			assertEquals(View.GONE, offer.findViewById(R.id.rl_chooseupdate).getVisibility());
			// The forced offer's button only starts DownloadService: no next screen is queued and
			// the start screen stays open.
			offer.findViewById(R.id.btn_mustUpdat).performClick();
			assertNotNull(startedService(DownloadService.class));
			assertNull(Phone.next());
			assertFalse(start.isFinishing());
		} finally {
			GrowServer.release(1, "1.0", false);
		}
	}

	private UserPreferences prefs() {
		return app.getUserPreferencesInstance();
	}

	/** The intent of the service of that class the app asked to start (the others it asked for are passed over). */
	private Intent startedService(Class<?> cls) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			if (intent.getComponent().getClassName().equals(cls.getName()))
				return intent;
		return null;
	}

	/**
	 * Takes the next started activity intent off the queue and returns only its class name.
	 */
	private String nextStarted() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only the latest toast is compared, so an earlier toast with the same text satisfies the wait
	 * at once; the weather test counts toasts for that case.
	 */
	private static void awaitToast(String text) {
		Phone.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Waits for a showing LeafDialog that is not the given one; null accepts any such dialog.
	 */
	private static Dialog awaitUpdateDialog(Dialog before) {
		Phone.await(() -> ShadowDialog.getLatestDialog() instanceof LeafDialog && ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private void assertWeather(Activity home, String city, String type, int icon) {
		assertEquals(city, text(home, R.id.weather_city));
		assertEquals(type, text(home, R.id.weather_type));
		// Drawables loaded from the same resource share a constant state, so this checks which
		// icon is the view's background.
		assertEquals(home.getResources().getDrawable(icon, null).getConstantState(),
				home.findViewById(R.id.weather_icon).getBackground().getConstantState());
	}
}
