/*
 * Tests of the feedback chat and of sharing the app. Before each test the process is made fresh
 * and a PictureStore provider under the MediaStore authority is set up holding two JPEGs. External
 * storage is marked mounted, and System.out is copied into serverLog. posts() counts the
 * successful feedback POSTs in that copy of the server's output, and feedbackRows counts the
 * user's rows in the local feedback table. Together they check what was sent and what was kept.
 */
package com.cloud.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cloud.app.assist.CloudSendHttpRequest;
import com.cloud.app.view.RecordButton;
import com.cloud.grow.activity.FeedBackActivity;
import com.cloud.grow.activity.TextShareActivity;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.utils.PubUtil;
import com.selrabex.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

/** Feedback and sharing the app (issue 11). */
@RunWith(GrowTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackShareJobsTest {

	/**
	 * Expected as the reply to the first feedback. The chat below shows it only once, after the
	 * first message.
	 */
	private static final String REPLY = "我们已经收到您的建议，十分感谢您的反馈，我们将尽快处理！祝您今天心情愉快！！";

	/**
	 * The original stream, kept so output still reaches it and so it can be restored after the
	 * test.
	 */
	private PrintStream out = System.out;
	/** What the server stand-in logs while the test runs. */
	private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

	@Before
	public void phone() throws Exception {
		FarmJobsTest.freshProcess();
		// Gallery queries and picture inserts go to PictureStore, because it is registered for the
		// MediaStore authority.
		Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// two pictures already on the phone
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 0; i < 2; i++)
			jpeg(cr.openOutputStream(cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues())));
		// Each byte goes both to the real output and to serverLog. Writes lock serverLog, and
		// posts() reads under the same lock. Autoflush is on.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				synchronized (serverLog) {
					serverLog.write(b);
				}
			}
		}, true));
	}

	@After
	public void done() throws Exception {
		// Restores System.out so later tests do not keep writing into this test's log.
		System.setOut(out);
		FarmJobsTest.freshProcess();
	}

	@Test
	public void feedbackGreetsSendsTextKeepsItAndRepliesOncePerDay() throws Exception {
		Activity home = Phone.loggedIn("13800001101", "pw1101");
		home.findViewById(R.id.bottomOpinion).performClick();
		Activity fb = Phone.next();
		assertTrue(fb instanceof FeedBackActivity);
		ListView lv = (ListView) fb.findViewById(R.id.lv_question_chat);
		Phone.layout(fb);
		// The \A delimiter makes next() return the whole asset file, which is the expected
		// greeting.
		String greeting = new Scanner(new File("src/main/assets/feedBack.txt"), "UTF-8").useDelimiter("\\A").next();
		// The greeting comes first, with its 19-second voice clip.
		assertEquals("19''|" + greeting, texts(lv));
		// the spoken greeting plays R.raw.mess
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects every player the app creates, so the one playing the greeting can be found.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Gives the raw resource a 19000 ms duration, so the player can be prepared and started.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + fb.getPackageName() + "/"
				+ R.raw.mess), new ShadowMediaPlayer.MediaInfo(19000, 0));
		lv.getChildAt(0).findViewById(R.id.v_temp).performClick();
		assertTrue(players.stream().anyMatch(
				p -> p.getSourceResId() == R.raw.mess && p.getState() == ShadowMediaPlayer.State.STARTED));

		// the send button only with text
		View send = fb.findViewById(R.id.btn_question_send);
		// The send button stays invisible while the text field is empty.
		assertEquals(View.INVISIBLE, send.getVisibility());
		EditText et = (EditText) fb.findViewById(R.id.et_question);
		et.setText("麦叶发黄");
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		assertEquals(View.INVISIBLE, send.getVisibility());
		// Four list rows once the reply to the first message has arrived.
		Phone.await(() -> lv.getAdapter().getCount() == 4);
		et.setText("还有虫子");
		send.performClick();
		// Three local rows: both messages and the single reply. The second message gets no reply.
		Phone.await(() -> feedbackRows(fb) == 3);
		// Two successful feedback POSTs.
		assertEquals(2, posts());
		Phone.layout(fb);
		assertEquals("19''|" + greeting + "|麦叶发黄|" + REPLY + "|还有虫子", texts(lv));
		// signed in on another phone: the server refuses this one's feedback, which is shown failed and not kept
		Phone.signInElsewhere("13800001101", "pw1101");
		// This send fails because the session was taken over.
		et.setText("没送到");
		send.performClick();
		Phone.await(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failed message is not added to the local table.
		assertEquals(3, feedbackRows(fb));

		// opened again: the earlier feedback from the local table
		Activity again = Phone.launch(FeedBackActivity.class);
		Phone.layout(again);
		assertEquals("19''|" + greeting + "|麦叶发黄|" + REPLY + "|还有虫子",
				texts((ListView) again.findViewById(R.id.lv_question_chat)));
	}

	@Test
	public void feedbackVoiceCameraAndGalleryPhotos() throws Exception {
		Activity home = Phone.loggedIn("13800001102", "pw1102");
		home.findViewById(R.id.bottomOpinion).performClick();
		Activity fb = Phone.next();
		ListView lv = (ListView) fb.findViewById(R.id.lv_question_chat);
		// (the list's voice rows use the same id)
		fb.findViewById(R.id.ryt_question_consult).findViewById(R.id.iv_question_voice).performClick();
		// The voice toggle shows the record button.
		RecordButton voice = (RecordButton) fb.findViewById(R.id.btn_question);
		assertEquals(View.VISIBLE, voice.getVisibility());
		// A zero-second hold gives a clip that is rejected as too small, and nothing is sent.
		record(voice, 0);
		assertEquals("语音文件过小", ShadowToast.getTextOfLatestToast());
		// A three-second clip is sent. It adds one local row next to the first reply.
		record(voice, 3);
		Phone.await(() -> feedbackRows(fb) == 2);
		assertEquals(1, posts());

		// camera: the phone's camera writes the picture where the app asked
		fb.findViewById(R.id.iv_question_extend).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.ppw_camera).performClick();
		// Picking the camera starts ACTION_IMAGE_CAPTURE for a result, with EXTRA_OUTPUT naming
		// where to write the picture.
		ShadowActivity.IntentForResult camera = shadowOf(fb).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Writes a JPEG to the URI the app passed.
		jpeg(fb.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		// RESULT_OK makes the app send the picture, as one more row and one more POST.
		shadowOf(fb).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Phone.await(() -> feedbackRows(fb) == 3);
		assertEquals(2, posts());

		// two photos from the gallery go in one request
		fb.findViewById(R.id.iv_question_extend).performClick();
		// The same popup is shown again, this time for the gallery.
		pop.getContentView().findViewById(R.id.ppw_photo).performClick();
		// Peeking leaves the intent queued, so Phone.next can open the picker.
		ShadowActivity.IntentForResult gallery = shadowOf(fb).peekNextStartedActivityForResult();
		Activity select = Phone.next();
		GridView gv = (GridView) select.findViewById(R.id.gv_question_chat_photo);
		Phone.await(() -> gv.getAdapter() != null);
		Phone.layout(select);
		// the two pictures that were on the phone (the oldest, at the end)
		int n = gv.getAdapter().getCount();
		gv.performItemClick(gv.getChildAt(n - 1), n - 1, n - 1);
		gv.performItemClick(gv.getChildAt(n - 2), n - 2, n - 2);
		// Confirming the choice finishes the picker with its result code.
		select.findViewById(R.id.topRight).performClick();
		shadowOf(fb).receiveResult(gallery.intent, shadowOf(select).getResultCode(), null);
		// Both photos become rows, but only one more POST is counted.
		Phone.await(() -> feedbackRows(fb) == 5);
		assertEquals(3, posts());
		// the voice clip, the camera photo, two gallery photos and the reply
		assertEquals(7, lv.getAdapter().getCount());
	}

	@Test
	public void shareTheAppFromThePersonScreen() throws Exception {
		Activity home = Phone.loggedIn("13800001103", "pw1103");
		home.findViewById(R.id.bottomMe).performClick();
		Activity person = Phone.next();
		person.findViewById(R.id.rl_person_helpUsUs).performClick();
		Activity share = Phone.next();
		assertTrue(share instanceof TextShareActivity);
		// The share dialog is shown once the invite data has been loaded, so it is awaited.
		share.findViewById(R.id.shared).performClick();
		Phone.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		String text = shadowOf(panel).getMessage().toString();
		// Captures the invite code from the link's code parameter.
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("http://\\S+\\?code=(\\w+)").matcher(text);
		assertTrue(text, link.find());
		assertTrue(text, text.contains("邀请码" + link.group(1)));
		// the shared link opens the invitation of this code
		try (Scanner page = new Scanner(new java.net.URL(link.group()).openStream(), "UTF-8")) {
			assertTrue(page.useDelimiter("\\A").next().contains("邀请码：" + link.group(1)));
		}

		// another phone logs in to the account: this session's share fails
		HashMap<String, String> p = new HashMap<String, String>();
		// Logs in to the same account with the MD5 of the password, so the app's session no longer
		// holds.
		p.put("phoneNo", "13800001103");
		p.put("password", Md5Util.encode("pw1103"));
		new CloudSendHttpRequest().sendPOSTRequest("http://app.farmserver.example/v1/farmer/login", p, "UTF-8");
		// Clears the recorded dialogs, so a null result below shows that this click opened none.
		ShadowAlertDialog.reset();
		share.findViewById(R.id.shared).performClick();
		Phone.await(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---- helpers

	/** Holds the record button for the given seconds while the phone's microphone fills the file. */
	private static void record(RecordButton button, int seconds) throws Exception {
		// ACTION_DOWN starts the recorder kept in RecordButton's private recorder field.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		java.lang.reflect.Field f = RecordButton.class.getDeclaredField("recorder");
		f.setAccessible(true);
		// Writes a few bytes to the recorder's output file, so the clip file is not empty.
		try (FileOutputStream o = new FileOutputStream(shadowOf((MediaRecorder) f.get(button)).getOutputPath())) {
			o.write(new byte[] { (byte) 0xff, (byte) 0xf1, 0x50, (byte) 0x80 });
		}
		// Advances the main looper's clock, so the button measures a hold of that many seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		// ACTION_UP stops the recording. The clip is then rejected or sent, depending on how long
		// it was held.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Requests the server stand-in answered at /v1/farmer/farmerFeedback so far. */
	private int posts() throws Exception {
		String log;
		synchronized (serverLog) {
			log = serverLog.toString("UTF-8");
		}
		// The -1 limit keeps trailing empty strings, so the count is the number of pieces minus
		// one. For example, a log with the line twice splits into 3 pieces, which gives 2.
		return log.split("POST /v1/farmer/farmerFeedback -> 100", -1).length - 1;
	}

	/** The rows of the local feedback table for the logged-in user. */
	private static int feedbackRows(Activity a) {
		// Counts only the rows whose uUUid column matches the logged-in user.
		return PubUtil.getSQLite2("uUUid=?",
				((GrowApplication) a.getApplication()).getUserPreferencesInstance().getUserUuid()).size();
	}

	/** The message texts of the chat list (times left out), joined by '|'. */
	private static String texts(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Lines of the form dd-dd dd:dd are taken as time stamps and left out. The other lines are
		// joined with '|'.
		for (String line : Phone.visibleText(lv).split("\n"))
			if (!line.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"))
				sb.append(sb.length() > 0 ? "|" : "").append(line);
		return sb.toString();
	}

	private static void jpeg(OutputStream o) throws Exception {
		// A small solid-colour bitmap compressed as a JPEG at quality 90.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff669933);
		b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		// Closing the stream finishes the write, which the content provider and the camera URI
		// rely on.
		o.close();
	}
}
