/*
 * Drives the question chat, expert answers, system messages, expert rating and the message centre
 * through the real screens, checking list rows, the local chat and system-message stores, and the
 * server's own record of each question. Every test first calls login, which sets the shared app
 * and mesg fields; ask then posts a question through ServersMessage and keeps its dispatch text,
 * and chat opens QuestionActivity for that question id. Expert answers and system pushes are made
 * on the server side, through expertSays or GrowServer.pushSystem. Afterwards the services they
 * start are run, repeatedly, until the stores grow by the expected count.
 */
package com.cloud.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.app.assist.CloudSendHttpRequest;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.app.vo.SystemMsgVO;
import com.cloud.grow.activity.ExpertEvaluationActivity;
import com.cloud.grow.activity.ExpertsDetailActivity;
import com.cloud.grow.activity.FarmerInfoActivity;
import com.cloud.grow.activity.HomeAcitivity;
import com.cloud.grow.activity.MessageCenterActivity;
import com.cloud.grow.activity.QuestionActivity;
import com.cloud.grow.activity.WebViewActivity;
import com.cloud.grow.adapter.QuestionChatAdapter;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.severs.ServersMessage;
import com.selrabex.util.Md5Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Question chat, answers and system messages arriving through the chat stand-in, rating the expert and the message
 * centre, run through the screens against the server stand-in. The phone's part: the chat service's broadcasts run
 * the app's receiver, the services it starts are run with Phone.runStartedServices(), the picture store and
 * recorder hand back their files.
 */
@RunWith(GrowTestRunner.class)
public class ChatJobsTest {

	/**
	 * Prefix that post and expertSays put before every path, so HOST + "/v1/question/" + id is the
	 * URL that history reads a question from.
	 */
	private static final String HOST = "http://app.farmserver.example";

	/**
	 * Both fields stay null until login runs, so every test and helper that touches them depends
	 * on login having been called first.
	 */
	private GrowApplication app;
	private ServersMessage mesg;

	@Before
	public void storage() {
		// Mounted storage and a provider under the MediaStore authority let the app, and the
		// insert in the photo test, write pictures through the content resolver to PictureStore.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY);
	}

	@Test
	public void chatAfterAskingSendsTextShowsSendingSentAndFailedWithRetry() throws Exception {
		login("13800007001", "pass7001");
		String id = ask("麦叶发黄怎么办");
		Bundle entry = new Bundle();
		entry.putString("msgStr", dispatch);
		// The entry bundle carries the text that ask kept from sendPutQuestion; the assertion
		// below expects the hint to show it unchanged.
		QuestionActivity chat = chat(id, 81, entry).get();
		TextView hint = (TextView) chat.findViewById(R.id.tv_qusetion_hint);
		assertEquals(dispatch, hint.getText().toString());
		assertEquals("麦叶发黄怎么办", row(chat, 0).getMsgStr());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ryt_question_consult).getVisibility());

		say(chat, "叶尖也发黄");
		View sending = lastRow(chat);
		assertEquals(View.VISIBLE, sending.findViewById(R.id.pb_question_sending).getVisibility());
		// The progress bar hiding marks the end of the send; the error icon still being gone then
		// means it succeeded, not failed.
		Phone.await(() -> lastRow(chat).findViewById(R.id.pb_question_sending).getVisibility() == View.GONE);
		assertEquals(View.GONE, lastRow(chat).findViewById(R.id.iv_question_send_err).getVisibility());
		// askAnswers does not hold the question itself, so the first follow-up is at index 0.
		assertEquals("叶尖也发黄", history(id).getJSONArray("askAnswers").getJSONObject(0).getString("content"));

		// the same account logs in on another phone: this phone's token is no longer good
		post("/v1/farmer/login", null, "phoneNo", "13800007001", "password", Md5Util.encode("pass7001"));
		// The login above issued a new token on the server, so this send carries the old one and
		// must end with the error icon shown.
		say(chat, "今天又下雨了");
		Phone.await(() -> lastRow(chat).findViewById(R.id.iv_question_send_err).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lastRow(chat).findViewById(R.id.pb_question_sending).getVisibility());

		// sendLogin stores a fresh token; clicking the error icon then resends the same row with
		// it.
		mesg.sendLogin("13800007001", "pass7001");
		lastRow(chat).findViewById(R.id.iv_question_send_err).performClick();
		Phone.await(() -> lastRow(chat).findViewById(R.id.iv_question_send_err).getVisibility() == View.GONE);
		// Two entries, not three, shows the failed attempt never reached the server and the retry
		// was recorded once.
		assertEquals(2, history(id).getJSONArray("askAnswers").length());
		JSONObject said = history(id).getJSONArray("askAnswers").getJSONObject(1);
		assertEquals("今天又下雨了", said.getString("content"));
		// The stored row is looked up by the server's id, so the local copy must have taken on
		// that id when the send succeeded.
		CloudChatMessageVO stored = stored(id, said.getInt("id"));
		assertTrue(stored.isSendWin());
	}

	@Test
	public void photoAndVoiceAreSentReceivedOnesAreDownloadedShownAndPlayed() throws Exception {
		login("13800007006", "pass7006");
		String id = ask("葡萄叶发红");
		QuestionActivity chat = chat(id, 81, new Bundle()).get();
		// a picture on the phone, then picked from the gallery screen
		writeJpeg(app.getContentResolver().openOutputStream(
				app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues())), 0xff3366aa);
		// The extend button opens a popup; its photo item starts the picker for a result, whose
		// intent is kept to hand the result back later.
		chat.findViewById(R.id.iv_question_extend).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ppw_photo).performClick();
		Intent gallery = shadowOf(chat).peekNextStartedActivityForResult().intent;
		Activity pick = Phone.next();
		GridView grid = (GridView) pick.findViewById(R.id.gv_question_chat_photo);
		Phone.await(() -> grid.getAdapter() != null);
		// The grid needs a layout pass before getChildAt(0) returns the first photo's view.
		Phone.layout(pick);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		pick.findViewById(R.id.topRight).performClick();
		// The chat gets only the picker's result code and no data intent.
		shadowOf(chat).receiveResult(gallery, shadowOf(pick).getResultCode(), null);
		// Type 2 is the picture row; the server records it as contentType 2, checked below.
		assertEquals(2, row(chat, 1).getMsgType());
		Phone.await(() -> row(chat, 1).isSendWin());

		chat.findViewById(R.id.iv_question_voice).performClick();
		View record = chat.findViewById(R.id.btn_question);
		assertEquals(View.VISIBLE, record.getVisibility());
		// Holding for three seconds gives voice length 3; the server stores it as contentType 3
		// with remark "3".
		record(record, 3);
		assertEquals(3, row(chat, 2).getVoiceLength());
		Phone.await(() -> row(chat, 2).isSendWin());
		JSONObject sent = history(id);
		assertEquals(2, sent.getJSONArray("askAnswers").getJSONObject(0).getInt("contentType"));
		assertEquals(3, sent.getJSONArray("askAnswers").getJSONObject(1).getInt("contentType"));
		assertEquals("3", sent.getJSONArray("askAnswers").getJSONObject(1).getString("remark"));
		// Holds of 0 and 61 seconds are refused with a toast and add no row, so the count stays at
		// 3: question, photo and voice.
		record(record, 0);
		assertEquals("语音文件过小", ShadowToast.getTextOfLatestToast());
		record(record, 61);
		assertEquals("语音文件过大", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows(chat));

		// the expert answers with a picture and a voice clip: both are downloaded, shown and played
		File pic = new File(app.getCacheDir(), "leaf.jpg");
		writeJpeg(new FileOutputStream(pic), 0xff22aa22);
		File clip = new File(app.getCacheDir(), "answer.aac");
		Files.write(clip.toPath(), new byte[] { 1, 2, 3 });
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("leaf.jpg", pic);
		files.put("answer.aac", clip);
		// "7" becomes the voice clip's duration field, because expertSays sends the text as
		// name_duration for .aac files.
		expertSays(id, "7", files);
		Phone.await(() -> rows(chat) == 5);
		// The two answer rows can arrive in either order, so the picture index is chosen by type
		// and the voice takes the other: picture 3 gives voice 4, and picture 4 gives voice 3.
		int picture = row(chat, 3).getMsgType() == 2 ? 3 : 4, voice = 7 - picture;
		// the user scrolls down to the answer
		((ListView) chat.findViewById(R.id.lv_question_chat)).setSelection(picture);
		Phone.await(() -> new File(row(chat, picture).getMsgPath()).exists() && row(chat, voice).isLoadingWin());
		// The image view starts with the placeholder drawable; any other resource id means the
		// downloaded picture has replaced it.
		Phone.await(() -> shadowOf(((ImageView) rowView(chat, picture).findViewById(R.id.iv_question)).getDrawable())
				.getCreatedFromResId() != R.drawable.friends_sends_pictures_no);

		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every source reports a 7000 ms clip, so the player can prepare and start; the create
		// listener collects each player's shadow for the checks.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		View voiceRow = rowView(chat, voice);
		assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.tv_voice_flag).getVisibility());
		// Playing the clip must use the downloaded local file, hide the unplayed flag and mark the
		// stored row as played.
		voiceRow.findViewById(R.id.v_temp).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(DataSource.toDataSource(row(chat, voice).getMsgPath()), players.get(0).getDataSource());
		assertEquals(View.GONE, voiceRow.findViewById(R.id.tv_voice_flag).getVisibility());
		assertTrue(stored(id, row(chat, voice).getId()).isVoicePlay());
	}

	@Test
	public void entriesShowTheirBarsStepButtonsFavouriteAndAvatars() throws Exception {
		login("13800007007", "pass7007");
		// my own question, no answer yet: the step allows rating and the bar to add to it
		String mine = ask("小麦返青慢");
		Bundle own = new Bundle();
		// State "1" with the question's own createTime as longA is how this entry opens an
		// unanswered question; the top button then offers rating.
		own.putString("state", "1");
		own.putLong("longA", Long.parseLong(history(mine).getString("createTime")));
		QuestionActivity waiting = chat(mine, 82, own).get();
		Phone.await(() -> waiting.findViewById(R.id.topRight).getVisibility() == View.VISIBLE);
		assertEquals("评价", ((TextView) waiting.findViewById(R.id.topRight)).getText().toString());
		assertEquals(app.getString(R.string.question_loading),
				((TextView) waiting.findViewById(R.id.tv_qusetion_hint)).getText().toString());
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.ryt_question_consult).getVisibility());

		// another farmer's answered question from the hot questions: its history comes from the server
		String[] other = otherFarmer("13800007017");
		// The question is asked under the other farmer's identity, so this phone's stores know
		// nothing of it until the chat fetches its history.
		String hot = new JSONObject(post("/v1/question/ask", other, "specie", "小麦", "content", "麦穗发白",
				"questionType", "病害")).getJSONObject("data").getJSONObject("question").getString("questionUUID");
		expertSpeaks(hot, "是赤霉病");
		QuestionActivity look = chat(hot, 85, new Bundle()).get();
		// Two rows, question and answer, come from the server history, and the same two are saved
		// to the chat store.
		Phone.await(() -> rows(look) == 2);
		assertEquals("麦穗发白", row(look, 0).getMsgStr());
		assertEquals("是赤霉病", row(look, 1).getMsgStr());
		assertEquals(2, app.getChatMsgInstance().getList(hot).size());
		assertEquals(View.GONE, look.findViewById(R.id.ryt_question_consult).getVisibility());
		assertEquals(View.GONE, look.findViewById(R.id.lyt_question_look).getVisibility());

		// avatars: the asker's opens his farmer page, the expert's his detail
		rowView(look, 0).findViewById(R.id.iv_question_photo).performClick();
		Intent farmer = shadowOf(app).getNextStartedActivity();
		assertEquals(FarmerInfoActivity.class.getName(), farmer.getComponent().getClassName());
		assertEquals(other[0], farmer.getExtras().getString("farmeruuid"));
		assertEquals("农友7017", farmer.getExtras().getString("farmername"));
		rowView(look, 1).findViewById(R.id.iv_question_photo).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(ExpertsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(expert(hot)[0], detail.getExtras().getString("uuid"));

		TextView favourite = (TextView) look.findViewById(R.id.topRight);
		assertEquals("收藏", favourite.getText().toString());
		// A successful favourite hides the button and shows a toast; the server's step record then
		// reports isFavorite.
		favourite.performClick();
		Phone.await(() -> favourite.getVisibility() == View.GONE);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new JSONObject(mesgPost("/v1/question/" + hot + "/step")).getJSONObject("data").getBoolean("isFavorite"));

		// from the expert's answered list and the farmer page the same; from my collected questions no favourite
		for (int inFlag : new int[] { 86, 87, 83 }) {
			QuestionActivity seen = chat(hot, inFlag, new Bundle()).get();
			assertEquals(inFlag == 83 ? View.GONE : View.VISIBLE, seen.findViewById(R.id.topRight).getVisibility());
			assertEquals(View.GONE, seen.findViewById(R.id.ryt_question_consult).getVisibility());
			assertEquals(2, rows(seen));
		}
	}

	@Test
	public void expertAnswerShowsAtOnceInTheOpenChatElsewhereBecomesSystemMessageAndNotification() throws Exception {
		login("13800007002", "pass7002");
		String id = ask("玉米叶上有斑点");
		ActivityController<QuestionActivity> c = chat(id, 81, new Bundle());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		expertSays(id, "是大斑病，喷代森锰锌", null);
		// With the chat open, the answer goes straight into the list and the store, marked not
		// sent by this user, and raises neither a notification nor a system message.
		Phone.await(() -> rows(c.get()) == 2);
		assertEquals("是大斑病，喷代森锰锌", row(c.get(), 1).getMsgStr());
		assertFalse(row(c.get(), 1).isSend());
		assertEquals("是大斑病，喷代森锰锌", stored(id, row(c.get(), 1).getId()).getMsgStr());
		assertEquals(0, shadowOf(nm).size());
		assertTrue(app.getSystemMsgInstance().getList().isEmpty());

		// Leaving and destroying the chat sends the next answer down the other path: a system
		// message, the new-message flag and notification 111, which opens MessageCenterActivity.
		c.get().findViewById(R.id.topLeaf).performClick();
		c.pause().stop().destroy();
		expertSays(id, "七天后再喷一次", null);
		Phone.await(() -> !app.getSystemMsgInstance().getList().isEmpty());
		SystemMsgVO sys = app.getSystemMsgInstance().getList().get(0);
		assertEquals("聊天消息", sys.getTitle());
		// The content is the expert's name, element 2 of expert(), followed by a fixed suffix.
		assertEquals(expert(id)[2] + "向您发起一条新的消息", sys.getContent());
		assertEquals(id, sys.getChatId());
		assertTrue(app.getUserPreferencesInstance().getNewMessage());
		Notification n = shadowOf(nm).getNotification(111);
		assertEquals("您有一条新的回复", n.tickerText);
		assertEquals(MessageCenterActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// opened again from my questions, the chat shows both answers from the chat store
		Bundle mine = new Bundle();
		mine.putString("state", "2");
		JSONObject asked = history(id);
		mine.putLong("longA", Long.parseLong(asked.getString("createTime")));
		// Opened with state "2", the chat reads both answers back from the chat store, giving
		// three rows.
		QuestionActivity again = chat(id, 82, mine).get();
		Phone.await(() -> rows(again) == 3);
		assertEquals("七天后再喷一次", row(again, 2).getMsgStr());
		// the times kept in the chat store are the server's milliseconds
		assertEquals(asked.getJSONArray("askAnswers").getJSONObject(1).getString("createTime"),
				String.valueOf(row(again, 2).getMsgTime()));
	}

	@Test
	public void systemMessageIsStoredNotifiedAndFlagged() throws Exception {
		login("13800007003", "pass7003");
		server.GrowServer.pushSystem(app.getUserPreferencesInstance().getImName(), "明天有霜冻，注意防寒", null);
		// The push starts a service that the robolectric runtime only queues; the wait sees it
		// queued and runServices runs it.
		Phone.await(() -> shadowOf(app).peekNextStartedService() != null);
		Phone.runStartedServices();
		List<SystemMsgVO> list = app.getSystemMsgInstance().getList();
		assertEquals(1, list.size());
		assertEquals("系统消息", list.get(0).getTitle());
		assertEquals("明天有霜冻，注意防寒", list.get(0).getContent());
		// The message is stored unread and sets the new-message flag that Home's top icon reads.
		assertFalse(list.get(0).isRead());
		assertTrue(app.getUserPreferencesInstance().getNewMessage());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("您有一条新的系统消息", shadowOf(nm).getNotification(111).tickerText);
	}

	@Test
	public void rateTheExpertFromTheChat() throws Exception {
		login("13800007004", "pass7004");
		String id = ask("水稻叶子卷起来");
		expertSays(id, "是稻纵卷叶螟", null);
		Bundle mine = new Bundle();
		mine.putString("state", "2");
		// The expert's uuid travels in the extras so the evaluation screen can load that expert.
		mine.putString("UUID", expert(id)[0]);
		QuestionActivity chat = chat(id, 82, mine).get();
		TextView rate = (TextView) chat.findViewById(R.id.topRight);
		Phone.await(() -> rate.getVisibility() == View.VISIBLE);
		assertEquals("评价", rate.getText().toString());

		rate.performClick();
		Activity eval = Phone.next();
		assertTrue(eval instanceof ExpertEvaluationActivity);
		TextView name = (TextView) eval.findViewById(R.id.expertevaluation_name);
		String expertName = expert(id)[2];
		Phone.await(() -> name.getText().toString().equals(expertName));
		TextView unit = (TextView) eval.findViewById(R.id.expertevaluation_unit);
		assertTrue(unit.getText().toString().matches(".+(研究员|农艺师)"));
		// Submitting before choosing a rating and writing text is refused with a toast, and the
		// screen stays open.
		eval.findViewById(R.id.btn_bottom_expertevaluation).performClick();
		assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
		eval.findViewById(R.id.rl_happy).performClick();
		((TextView) eval.findViewById(R.id.edit_content)).setText("很及时");
		eval.findViewById(R.id.btn_bottom_expertevaluation).performClick();
		Phone.await(eval::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The evaluation screen finishes with result 338; passing it back to the chat hides the
		// rate button.
		assertEquals(338, shadowOf(eval).getResultCode());

		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, 338, null);
		assertEquals(View.GONE, rate.getVisibility());
		// A second comment on the same question is turned down by the server, proving the first
		// was recorded.
		JSONObject rated = new JSONObject(mesgPost("/v1/question/" + id + "/comment", "degree", "1", "comment", "x"));
		assertEquals("您已评价过该问题", rated.getJSONObject("data").getString("msg"));
	}

	@Test
	public void messageCentreReadsMarksDeletesOpensLinksAndClearsTheFlag() throws Exception {
		login("13800007005", "pass7005");
		String account = app.getUserPreferencesInstance().getImName();
		server.GrowServer.pushSystem(account, "新品种推广会", "http://app.grow.example/v1/share?code=1");
		server.GrowServer.pushSystem(account, "明天有霜冻", null);
		// Each push may start its own service, so the services are run again on every poll until
		// both messages are stored.
		Phone.await(() -> {
			Phone.runStartedServices();
			return app.getSystemMsgInstance().getList().size() == 2;
		});
		// Home shown again after the messages came
		HomeAcitivity home = Phone.launch(HomeAcitivity.class);
		// Unread messages make Home show the top_news icon; after the centre closes it switches to
		// top_news_null.
		assertEquals(R.drawable.top_news, topIcon(home));

		home.findViewById(R.id.topRight).performClick();
		Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
		Activity centre = Phone.next();
		ListView list = (ListView) centre.findViewById(R.id.list_messagecenter);
		Phone.layout(centre);
		assertEquals(2, list.getAdapter().getCount());
		// The later push is listed first.
		assertEquals("明天有霜冻", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());
		// Clicking the row with a target URL opens WebViewActivity with that URL and marks only
		// that message read, so one is read.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://app.grow.example/v1/share?code=1", web.getExtras().getString("URL"));
		assertEquals(1, readCount());

		centre.findViewById(R.id.btn_Allread).performClick();
		assertEquals(2, readCount());

		centre.findViewById(R.id.btn_select).performClick();
		Phone.layout(centre);
		// In select mode each row has a checkbox; the adapter must keep checked state per message,
		// not per recycled view.
		android.widget.CheckBox box = (android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.item_cb);
		box.setChecked(true);
		// the checked row recycled for the other message shows it unchecked, and back checked
		list.getAdapter().getView(1, list.getChildAt(0), list);
		assertFalse(box.isChecked());
		list.getAdapter().getView(0, list.getChildAt(0), list);
		assertTrue(box.isChecked());
		// The second click on the select button deletes the checked message from the store and the
		// list, leaving the linked one.
		centre.findViewById(R.id.btn_select).performClick();
		Phone.layout(centre);
		assertEquals(1, app.getSystemMsgInstance().getList().size());
		assertEquals("新品种推广会", app.getSystemMsgInstance().getList().get(0).getContent());
		assertEquals(1, list.getAdapter().getCount());

		// Going back clears the new-message flag; the result handed to Home then switches its
		// icon.
		centre.findViewById(R.id.ib_messagecenter_topBack).performClick();
		assertFalse(app.getUserPreferencesInstance().getNewMessage());
		shadowOf(home).receiveResult(started, shadowOf(centre).getResultCode(), null);
		assertEquals(R.drawable.top_news_null, topIcon(home));
	}

	// ---- the phone's part and the expert's side

	private String dispatch;

	private Activity login(String phone, String password) throws Exception {
		Activity home = Phone.loggedIn(phone, password);
		app = (GrowApplication) home.getApplication();
		mesg = app.getServersMsgInstance();
		// the chat service session of the account that logged in
		Phone.await(() -> app.getUserPreferencesInstance().getImName().equals(app.getUserPreferencesInstance().getNowHXUser()));
		Phone.runStartedServices();
		// Both loops drain the activities started during login, so later getNextStartedActivity
		// calls see only what the test itself starts.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		while (shadowOf(home).getNextStartedActivityForResult() != null)
			;
		return home;
	}

	private String ask(String text) throws Exception {
		// The dispatch text returned here is what the first test puts into the chat's entry
		// bundle.
		dispatch = mesg.sendPutQuestion("小麦", text, "病害", "", null);
		// ServersMessage leaves the new question's id in the app's transfer data under this key.
		return (String) app.loadTransferData("put_question_question", false);
	}

	/** The chat opened as an entry opens it: the question's id, the entry's inFlag and its extras. */
	private ActivityController<QuestionActivity> chat(String id, int inFlag, Bundle extras) {
		Intent intent = new Intent(app, QuestionActivity.class);
		// The extras are added before id and inFlag, so a bundle cannot override those two values.
		intent.putExtras(extras);
		intent.putExtra("id", id);
		intent.putExtra("inFlag", inFlag);
		ActivityController<QuestionActivity> c = Robolectric.buildActivity(QuestionActivity.class, intent).setup();
		// setup runs the activity through create, start and resume; at least one row, the
		// question, must appear before the chat is returned.
		Phone.await(() -> rows(c.get()) > 0);
		return c;
	}

	private static void say(Activity chat, String text) {
		((TextView) chat.findViewById(R.id.et_question)).setText(text);
		chat.findViewById(R.id.btn_question_send).performClick();
	}

	private static int rows(Activity chat) {
		return ((ListView) chat.findViewById(R.id.lv_question_chat)).getAdapter().getCount();
	}

	private static CloudChatMessageVO row(Activity chat, int index) {
		// The rows are the adapter's data objects, which carry the type, sending state, paths and
		// ids that the checks read.
		return ((QuestionChatAdapter) ((ListView) chat.findViewById(R.id.lv_question_chat)).getAdapter()).getItemData(index);
	}

	/** Holds the record button for the given seconds (the recorder writes its clip to the path it was given). */
	private static void record(View button, int seconds) throws Exception {
		// The button's voicePath field holds the path of the clip being recorded; a few bytes are
		// written there so the file exists.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Files.write(new File((String) ReflectionHelpers.getField(button, "voicePath")).toPath(), new byte[] { 9, 8, 7 });
		// Idling the main looper for the given seconds advances the recording timer that yields
		// the voice length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The row at index as the next frame lays it out, null when it is not on the screen. */
	private static View rowView(Activity chat, int index) {
		// lastRow is called only for its layout pass; the child at index minus the first visible
		// position is the row, null when it is off screen.
		lastRow(chat);
		ListView lv = (ListView) chat.findViewById(R.id.lv_question_chat);
		return lv.getChildAt(index - lv.getFirstVisiblePosition());
	}

	/** The last row as the next frame lays it out (without running the main looper). */
	private static View lastRow(Activity chat) {
		View decor = chat.getWindow().getDecorView();
		// Measuring and laying out the decor at its current size makes the list build child views
		// for new adapter data without running the looper.
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		ListView lv = (ListView) chat.findViewById(R.id.lv_question_chat);
		return lv.getChildAt(lv.getChildCount() - 1);
	}

	/**
	 * A linear search of the question's stored messages by id; a missing id fails the test with an
	 * AssertionError that names the id.
	 */
	private CloudChatMessageVO stored(String id, int msgId) {
		for (CloudChatMessageVO m : app.getChatMsgInstance().getList(id))
			if (m.getId() == msgId)
				return m;
		throw new AssertionError("not in the chat store: " + msgId);
	}

	private JSONObject history(String id) throws Exception {
		// The question's record, including askAnswers, createTime and expertUUID, is under data in
		// the reply.
		return new JSONObject(mesgPost("/v1/question/" + id)).getJSONObject("data");
	}

	/** A request of this phone's user, as the app's own calls carry uuid and token. */
	private String mesgPost(String path, String... form) {
		// User type "1" with this phone's uuid and current token, so after another login elsewhere
		// these calls carry the outdated token.
		return post(path, new String[] { app.getUserPreferencesInstance().getUserUuid(),
				app.getUserPreferencesInstance().getToken(), "1" }, form);
	}

	/** A form POST of the user {uuid, token, userType} (none: no identity). */
	private static String post(String path, String[] user, String... form) {
		// The form is read as key and value pairs; a later duplicate key replaces an earlier one,
		// and an odd-length form throws at form[k + 1].
		HashMap<String, String> p = new HashMap<String, String>();
		if (user != null) {
			p.put("uuid", user[0]);
			p.put("token", user[1]);
			p.put("userType", user[2]);
		}
		for (int k = 0; form != null && k < form.length; k += 2)
			p.put(form[k], form[k + 1]);
		return new CloudSendHttpRequest().sendPOSTRequest(HOST + path, p, "UTF-8");
	}

	/** A farmer registered on another phone: {uuid, token, "1"}. */
	private static String[] otherFarmer(String phone) throws Exception {
		// Registration needs the code sent by SMS, so sendCode comes first and the code is read
		// back with Phone.lastSmsNumber.
		post("/v1/farmer/sendCode", null, "phoneNo", phone);
		JSONObject data = new JSONObject(post("/v1/farmer/register", null, "phoneNo", phone, "password",
				Md5Util.encode("other"), "code", Phone.lastSmsNumber(phone))).getJSONObject("data");
		return new String[] { data.getJSONObject("userInfo").getString("uuid"), data.getString("token"), "1" };
	}

	/** The question's expert answers (the asker is not this phone). */
	private void expertSpeaks(String id, String text) throws Exception {
		String[] e = expert(id);
		// User type "2" posts as the expert; no services are run, because the asker is not this
		// phone.
		post("/v1/question/" + id + "/speak", new String[] { e[0], e[1], "2" }, "content", text);
	}

	private int readCount() {
		int n = 0;
		for (SystemMsgVO m : app.getSystemMsgInstance().getList())
			if (m.isRead())
				n++;
		return n;
	}

	private static int topIcon(Activity home) {
		// Index 1 of the compound drawables is the top one; the resource it came from tells which
		// Home icon is shown.
		return shadowOf(((TextView) home.findViewById(R.id.topRight)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/** The question's expert: {uuid, token, name, ...}. */
	private String[] expert(String id) throws Exception {
		// The expert is found by matching the question's expertUUID against the server's expert
		// list; no match fails the test.
		String uuid = history(id).getString("expertUUID");
		for (String[] e : server.GrowServer.experts())
			if (e[0].equals(uuid))
				return e;
		throw new AssertionError("no expert for " + id);
	}

	/**
	 * The question's expert speaks through the speak URL with his own uuid and token, then the phone runs the
	 * service the chat message starts.
	 */
	private void expertSays(String id, String text, HashMap<String, File> files) throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("userType", "2");
		p.put("uuid", expert(id)[0]);
		p.put("token", expert(id)[1]);
		// The store size before the post, plus the number of messages the server reports in
		// data.success, is the size to wait for: one file pair on a store of one gives three.
		int before = app.getChatMsgInstance().getList(id).size();
		String answer;
		if (files == null) {
			p.put("content", text);
			answer = new CloudSendHttpRequest().sendPOSTRequest(HOST + "/v1/question/" + id + "/speak", p, "UTF-8");
		} else {
			for (String name : files.keySet())
				if (name.endsWith(".aac"))
					p.put(name + "_duration", text);
			answer = new CloudSendHttpRequest().sendPOSTFileRequest(HOST + "/v1/question/" + id + "/speak", p, files, true);
		}
		int count = new JSONObject(answer).getJSONObject("data").getJSONArray("success").length();
		Phone.await(() -> {
			// Services are run on every poll, because each new chat message may start another.
			Phone.runStartedServices();
			return app.getChatMsgInstance().getList(id).size() == before + count;
		});
	}

	private static void writeJpeg(OutputStream out, int color) throws Exception {
		// A 40 by 30 bitmap filled with one colour and saved as JPEG at quality 90; the stream is
		// closed here, so callers pass a fresh one.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
