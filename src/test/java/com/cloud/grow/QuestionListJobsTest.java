/*
 * Drives the question-list screens under Robolectric. Each test signs a farmer in through Phone,
 * creates questions with the app's own ServersMessage calls, then opens a screen and checks its
 * rows, paging, filters and the intents its clicks start. The helpers read rows through the list
 * adapter itself: they step past the pull-to-refresh header at position 0 and subtract two from
 * the count for header and footer. Because replies arrive asynchronously, the helpers poll with
 * Phone.await. Each test uses its own phone number and title prefix, so its rows can be recognised
 * among whatever else the server holds.
 */
package com.cloud.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.grow.activity.FarmerInfoActivity;
import com.cloud.grow.activity.LoginActivity;
import com.cloud.grow.activity.QuestionActivity;
import com.cloud.grow.activity.QuestionListActivity;
import com.cloud.grow.activity.UpdateFarmerInfoActivity;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.severs.ServersMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import leaf.mo.extend.view.ListView.ExtendListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Hot questions, another farmer's page, my questions and collected questions. */
@RunWith(GrowTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionListJobsTest {

	@Test
	public void hotQuestionsPageSearchFilterOpenAndSwitchTabs() throws Exception {
		Activity home = Phone.loggedIn("13800009101", "pass9101");
		// Asks one rice 病害 question, then eleven wheat ones, then a rice 虫害 question with a photo.
		// That last question is the newest.
		ask(home, "水稻", "九号稻病", "病害", "");
		for (int i = 0; i < 11; i++)
			ask(home, "小麦", "九号热题" + i, "病害", "");
		String rice = ask(home, "水稻", "九号稻题", "虫害", "", Phone.photo());
		home.findViewById(R.id.bottomQuestion).performClick();
		Activity hot = Phone.next();
		ExtendListView lv = (ExtendListView) hot.findViewById(R.id.list_hotquestion);
		// The list is newest first with ten rows to a page. Page one holds 九号稻题, then 九号热题10 down
		// to 九号热题2, so after loadMore rows 10 and 11 hold 九号热题1 and 九号热题0.
		assertEquals(10, awaitRows(lv, 10));
		assertTrue(row(lv, 0).contains("九号稻题"));
		// the row of the question with a photo, recycled for one without: no photo shown
		Phone.assertRecycledRowHidesPictures(lv, 1, 2);
		lv.loadMore();
		awaitRows(lv, 11);
		// The trailing newline keeps 九号热题1 from also matching 九号热题10.
		assertTrue(row(lv, 10).contains("九号热题1\n"));
		assertTrue(row(lv, 11).contains("九号热题0\n"));

		// Position 1 is the first question, because adapter position 0 is the refresh header. That
		// question is the photo question whose id ask() returned as rice, and the chat must
		// receive inFlag 85.
		lv.performItemClick(null, 1, 0);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(rice, chat.getStringExtra("id"));
		assertEquals(85, chat.getIntExtra("inFlag", -1));

		// With an empty search box the button only shows a toast.
		hot.findViewById(R.id.search_btn_question).performClick();
		Phone.await(() -> "请输入关键字在搜索".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) hot.findViewById(R.id.edt_question_search)).setText("九号热题");
		hot.findViewById(R.id.search_btn_question).performClick();
		// The eleven 九号热题 questions come back newest first, ten on page one, so 九号热题0 is left
		// alone on page two.
		Phone.await(() -> rows(lv) == 10 && row(lv, 0).contains("九号热题10"));
		lv.loadMore(); // the search's second page
		Phone.await(() -> !busy(lv));
		assertEquals(11, rows(lv));
		assertTrue(row(lv, 10).contains("九号热题0\n"));
		lv.pullRefresh(); // back to the search's first page
		Phone.await(() -> !busy(lv));
		assertEquals(10, rows(lv));
		assertTrue(row(lv, 0).contains("九号热题10"));
		((TextView) hot.findViewById(R.id.edt_question_search)).setText("九号热题1");
		hot.findViewById(R.id.search_btn_question).performClick();
		// The keyword 九号热题1 matches only 九号热题1 and 九号热题10, giving exactly two rows.
		Phone.await(() -> rows(lv) == 2);
		assertTrue(row(lv, 0).contains("九号热题10") && row(lv, 1).contains("九号热题1\n"));

		// The question-type filter needs a species chosen first, so for now it only toasts.
		hot.findViewById(R.id.hotproblem_question_type).performClick();
		assertEquals("请先选择种植或养殖类型", ShadowToast.getTextOfLatestToast());
		hot.findViewById(R.id.hotproblem_plant_species).performClick();
		View species = popup();
		ListView groups = (ListView) species.findViewById(R.id.lv_put_question_type);
		// The popup's group list fills asynchronously, so it is laid out again on every poll until
		// its four rows exist.
		Phone.await(() -> {
			layout(species);
			return groups.getChildCount() == 4; // 推荐 and the three plant groups
		});
		groups.performItemClick(groups.getChildAt(1), 1, 1); // 粮食作物
		layout(species);
		GridView grid = (GridView) species.findViewById(R.id.gv_put_question_type);
		// Cell 2 of the 粮食作物 grid must be 水稻. Clicking it filters the hot list to rice.
		TextView riceCell = (TextView) grid.getChildAt(2).findViewById(R.id.rb_species_type);
		assertEquals("水稻", riceCell.getText().toString());
		riceCell.performClick();
		// 九号稻题 is the newest rice question, so it heads the filtered list, and every row must
		// mention 水稻.
		Phone.await(() -> rows(lv) > 0 && row(lv, 0).contains("九号稻题"));
		for (int i = 0; i < rows(lv); i++)
			assertTrue(row(lv, i).contains("水稻"));
		// The species button now shows the chosen species.
		assertEquals("水稻\n", Phone.visibleText(hot.findViewById(R.id.hotproblem_plant_species)));

		hot.findViewById(R.id.hotproblem_question_type).performClick();
		View types = popup();
		ListView typeList = (ListView) types.findViewById(R.id.pop_listques_lv);
		assertEquals("全部问题类型\n病害\n虫害\n栽培管理\n", Phone.visibleText(types));
		typeList.performItemClick(typeList.getChildAt(1), 1, 1); // 病害
		// With 病害 chosen, the 虫害 question 九号稻题 drops out. The wait ends once the first row changes
		// or the list empties.
		Phone.await(() -> rows(lv) == 0 || !row(lv, 0).contains("九号稻题"));
		for (int i = 0; i < rows(lv); i++)
			assertFalse(row(lv, i).contains("九号稻题"));
		lv.pullRefresh(); // still rice with 病害
		Phone.await(() -> !busy(lv));
		// 九号稻病 is this test's only rice 病害 question, so it leads after the refresh.
		assertTrue(rows(lv) > 0 && row(lv, 0).contains("九号稻病"));
		for (int i = 0; i < rows(lv); i++)
			assertFalse(row(lv, i).contains("九号稻题"));
		((TextView) hot.findViewById(R.id.edt_question_search)).setText("九号稻"); // searched within rice and 病害
		// The current adapter is kept so the wait can tell when the search reply has replaced it.
		// The keyword search keeps the species and type filters, which leaves only 九号稻病.
		ListAdapter filtered = lv.getAdapter();
		hot.findViewById(R.id.search_btn_question).performClick();
		Phone.await(() -> lv.getAdapter() != filtered);
		assertEquals(1, rows(lv));
		assertTrue(row(lv, 0).contains("九号稻病"));

		// Switching to my questions finishes this screen instead of stacking it.
		hot.findViewById(R.id.bottomMeQuestion).performClick();
		assertTrue(hot.isFinishing());
		assertTrue(Phone.next() instanceof QuestionListActivity);
	}

	@Test
	public void guestOnHotQuestionsGetsTheLoginDialog() {
		Phone.startServer();
		Phone.launch(com.cloud.grow.activity.AppStartActivity.class);
		// The start screen's browse button enters as a guest, without signing in.
		Phone.awaitNext().findViewById(R.id.btn_look).performClick();
		Phone.next().findViewById(R.id.bottomQuestion).performClick();
		Activity hot = Phone.next();
		// As a guest, the personal tab shows a dialog and leaves this screen open. Only the
		// dialog's go button finishes it and opens the login screen.
		hot.findViewById(R.id.bottomMe).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(hot.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_go).performClick();
		assertTrue(hot.isFinishing());
		assertTrue(Phone.next() instanceof LoginActivity);
	}

	@Test
	public void anotherFarmersPageFromTheChatAvatarShowsHimAndHisQuestionsPaged() throws Exception {
		Activity home = Phone.loggedIn("13800009102", "pass9102");
		ServersMessage mesg = mesg(home);
		// A solid red 40×40 PNG becomes the farmer's head picture, so his page can later be
		// checked by sampling the pixel at (20, 20).
		File dir = Files.createTempDirectory("head").toFile();
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffff0000);
		try (FileOutputStream out = new FileOutputStream(new File(dir, "head.png"))) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		mesg.sendChangeHeadPic("head.png", dir.getPath());
		mesg.sendLogin("13800009102", "pass9102");
		String newest = null;
		// Eleven corn questions are asked. Only the last one, the newest, has a photo, and its id
		// is kept in newest.
		for (int i = 0; i < 11; i++)
			newest = ask(home, "玉米", "九号农题" + i, "病害", "", i == 10 ? Phone.photo() : null);
		// another farmer signs in on this phone and browses the hot questions
		mesg.sendRegisterSendCode("13800009103");
		// The registration code is the one Phone recorded as last sent to that number.
		mesg.sendRegister("13800009103", "pass9103", Phone.lastSmsNumber("13800009103"));
		assertTrue(mesg.sendLogin("13800009103", "pass9103"));
		home.findViewById(R.id.bottomQuestion).performClick();
		ExtendListView hotList = (ExtendListView) Phone.next().findViewById(R.id.list_hotquestion);
		awaitRows(hotList, 10);
		// The first hot question is this farmer's newest, 九号农题10.
		hotList.performItemClick(null, 1, 0);
		Activity chat = Phone.next();
		ListView chatList = (ListView) chat.findViewById(R.id.lv_question_chat);
		Phone.await(() -> chatList.getAdapter().getCount() > 0);
		Phone.layout(chat);
		assertTrue(Phone.visibleText(chatList.getChildAt(0)).contains("九号农题10"));
		// Tapping the asker's picture in the chat's first message opens his farmer page.
		chatList.getChildAt(0).findViewById(R.id.iv_question_photo).performClick();

		Activity farmer = Phone.next();
		assertTrue(farmer instanceof FarmerInfoActivity);
		assertEquals("农友9102", ((TextView) farmer.findViewById(R.id.farmerName)).getText().toString());
		ExtendListView list = (ExtendListView) farmer.findViewById(R.id.list_farmer);
		assertEquals(11, awaitRows(list, 11)); // his head row and 10 questions
		Phone.layout(farmer);
		// After layout, child 0 is the refresh header and child 1 is the farmer's head row.
		View head = list.getChildAt(1);
		assertEquals("农友9102\nTA的提问\n", Phone.visibleText(head));
		ImageView picture = (ImageView) head.findViewById(R.id.farmerinfo_img1);
		// The head picture loads asynchronously. An opaque red centre pixel shows that the
		// uploaded picture arrived rather than a placeholder.
		Phone.await(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(20, 20) == 0xffff0000);
		// Row 0 is the head row, so row 1 is his newest question.
		assertTrue(row(list, 1).contains("九号农题10"));
		// the row of his question with a photo, recycled for one without: no photo shown
		Phone.assertRecycledRowHidesPictures(list, 2, 3);
		list.loadMore();
		awaitRows(list, 12);
		assertTrue(row(list, 11).contains("九号农题0"));
		// Ten questions fill page one and page two holds only 九号农题0, so asking for a third page
		// gives the last-page toast.
		list.loadMore();
		Phone.await(() -> "已经是最后一页".equals(ShadowToast.getTextOfLatestToast()));
		// The refresh reloads page one, bringing the list back to the head row plus ten questions.
		list.pullRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame while the reply is on its way
		Phone.await(() -> !busy(list));
		assertEquals(11, rows(list));
		// the viewer signs in on another phone, so this one's refresh is refused: his questions stay
		Phone.signInElsewhere("13800009103", "pass9103");
		list.pullRefresh();
		Phone.await(() -> !busy(list));
		Phone.idle();
		assertEquals(11, rows(list));
		assertTrue(row(list, 1).contains("九号农题10"));

		list.performItemClick(null, 1, 0); // his head row opens nothing
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Position 2 is his newest question. It opens with that question's id and inFlag 87.
		list.performItemClick(null, 2, 0);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(newest, opened.getStringExtra("id"));
		assertEquals(87, opened.getIntExtra("inFlag", -1));
	}

	@Test
	public void farmerPageSaysSoWhenHeHasNoQuestionButNotWithOne() throws Exception {
		Activity home = Phone.loggedIn("13800009104", "pass9104");
		// The page is opened directly for the signed-in farmer's own uuid, before he has asked
		// anything.
		Intent page = new Intent(home, FarmerInfoActivity.class).putExtra("farmername", "农友9104")
				.putExtra("farmeruuid", ((GrowApplication) home.getApplication()).getUserPreferencesInstance().getUserUuid());
		Activity none = Phone.launch(FarmerInfoActivity.class, page);
		Phone.await(() -> "该用户暂时没有提问过问题".equals(ShadowToast.getTextOfLatestToast()));
		// With no questions, the head row carries the empty message where the title would be.
		Phone.layout(none);
		assertEquals("农友9104\n该用户暂时没有提问过问题\n",
				Phone.visibleText(((ListView) none.findViewById(R.id.list_farmer)).getChildAt(1)));

		ask(home, "玉米", "九号独题", "病害", "");
		// A fresh launch with the same intent loads again and now finds one question, giving two
		// rows: the head row and the question.
		Activity one = Phone.launch(FarmerInfoActivity.class, page);
		ListView list = (ListView) one.findViewById(R.id.list_farmer);
		awaitRows(list, 2);
		Phone.layout(one);
		assertEquals("农友9104\nTA的提问\n", Phone.visibleText(list.getChildAt(1)));
		assertTrue(row(list, 1).contains("九号独题"));
	}

	@Test
	public void myQuestionsPagedAndCollectedQuestionsCancelledAfterConfirmation() throws Exception {
		Activity home = Phone.loggedIn("13800009105", "pass9105");
		ServersMessage mesg = mesg(home);
		// This is the first expert the test server lists. Element 0 is his uuid and element 1 his
		// token, as expertSays() sends them.
		String[] expert = server.GrowServer.experts().get(0);
		String[] mine = new String[11];
		String first = mine[0] = ask(home, "小麦", "九号我题0", "病害", "");
		for (int i = 1; i < 10; i++)
			mine[i] = ask(home, "小麦", "九号我题" + i, "病害", "");
		// Only the newest question is put to the expert, who then answers it.
		String answered = mine[10] = ask(home, "小麦", "九号我题10", "病害", expert[0]);
		expertSays(expert, answered, "可能是缺氮");
		home.findViewById(R.id.bottomMeQuestion).performClick();
		QuestionListActivity lists = (QuestionListActivity) Phone.next();
		ExtendListView list = (ExtendListView) lists.findViewById(R.id.list_question);
		assertEquals(10, awaitRows(list, 10));
		// A row shows the title, then the species, and ends with the news mark when the expert has
		// spoken. The unanswered questions have no mark.
		assertTrue(row(list, 0).startsWith("九号我题10\n小麦\n") && row(list, 0).endsWith("有新消息 \n"));
		assertFalse(row(list, 1).contains("有新消息"));
		list.loadMore();
		awaitRows(list, 11);
		// Page two holds only the oldest question.
		assertTrue(row(list, 10).startsWith("九号我题0\n"));
		list.loadMore();
		Phone.await(() -> "已经是最后一页".equals(ShadowToast.getTextOfLatestToast()));

		// Opening the answered question passes its state, the expert's uuid and a positive longA
		// along with the id.
		list.performItemClick(null, 1, 0);
		Bundle chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getExtras();
		assertEquals(answered, chat.getString("id"));
		assertEquals(82, chat.getInt("inFlag"));
		assertEquals("2", chat.getString("state"));
		assertEquals(expert[0], chat.getString("UUID"));
		assertTrue(chat.getLong("longA") > 0);

		// Both questions are collected through the app's own call rather than through the screen.
		mesg.submitFavoriteQuestion(first);
		mesg.submitFavoriteQuestion(answered);
		lists.findViewById(R.id.rb_question_type_collectionquestion).performClick();
		assertEquals(2, awaitRows(list, 2)); // the last collected first, though my list was on page 2
		assertTrue(row(list, 0).startsWith("九号我题10\n") && row(list, 1).startsWith("九号我题0\n"));
		// Position 2 is the second row, 九号我题0, which was collected earlier.
		list.performItemClick(null, 2, 0);
		Intent collected = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(first, collected.getStringExtra("id"));
		assertEquals(83, collected.getIntExtra("inFlag", -1));

		Phone.layout(lists);
		// After layout, child 1 is the first row. Cancelling asks for confirmation, and the
		// negative button keeps both rows.
		list.getChildAt(1).findViewById(R.id.cancelCollection).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消对该问题的收藏?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.idle();
		assertEquals(2, rows(list));
		// Confirming removes the row once the server agrees. Page 1 of the server's collection
		// then no longer lists the question.
		list.getChildAt(1).findViewById(R.id.cancelCollection).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.await(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(list));
		assertTrue(row(list, 0).startsWith("九号我题0\n"));
		assertFalse(mesg.sendCollectionQuestion("1").contains(answered));

		// removed elsewhere meanwhile: the server refuses and the row stays
		mesg.sendCancleCollectionQues(first);
		Phone.layout(lists);
		list.getChildAt(1).findViewById(R.id.cancelCollection).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server refuses this time, so the failure toast shows and the row is kept.
		Phone.await(() -> "取消收藏失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(list));

		// nothing collected any more: a refresh empties the list and ends
		list.pullRefresh();
		Phone.await(() -> !busy(list));
		assertEquals(0, rows(list));

		// all eleven collected: cancelling on the first page after loading the second
		for (String id : mine)
			mesg.submitFavoriteQuestion(id);
		// The refresh and one load-more together bring all eleven collected questions: ten, then
		// one.
		list.pullRefresh();
		Phone.await(() -> !busy(list));
		list.loadMore();
		Phone.await(() -> !busy(list));
		assertEquals(11, rows(list));
		Phone.layout(lists);
		// Cancels 九号我题10, the last collected, which heads page one. Ten rows remain, from 九号我题9
		// down to 九号我题0.
		list.getChildAt(1).findViewById(R.id.cancelCollection).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.await(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, rows(list));
		assertTrue(row(list, 0).startsWith("九号我题9\n") && row(list, 9).startsWith("九号我题0\n"));

		// signed in on another phone: this one's refresh is refused and ends, the rows stay
		Phone.signInElsewhere("13800009105", "pass9105");
		list.pullRefresh();
		Phone.await(() -> !busy(list));
		assertEquals(10, rows(list));
	}

	@Test
	public void myQuestionMarksAClosedQuestionAndNewsOnlyWhenTheExpertSpokeLast() throws Exception {
		Activity home = Phone.loggedIn("13800009106", "pass9106");
		String[] expert = server.GrowServer.experts().get(0);
		String replied = ask(home, "小麦", "九号回题", "病害", expert[0]);
		expertSays(expert, replied, "可能是缺氮");
		// The farmer replies after the expert's answer, so he spoke last and 九号回题 must not show
		// the news mark.
		CloudChatMessageVO reply = new CloudChatMessageVO();
		reply.setChatId(replied);
		reply.setMsgType(1);
		reply.setMsgStr("好的，谢谢");
		mesg(home).submitSendMsg(reply);
		String closed = ask(home, "小麦", "九号结题", "病害", expert[0]);
		expertSays(expert, closed, "已解决");
		// The server closes 九号结题, and the list must show it as ended.
		server.GrowServer.closeQuestion(closed);
		// the farmer's name goes along with the list's request: a space in it still loads the list
		Activity info = Phone.launch(UpdateFarmerInfoActivity.class);
		info.findViewById(R.id.edt_name).performClick();
		((TextView) info.findViewById(R.id.edt_name)).setText("Lao Wang");
		info.findViewById(R.id.btn_submit).performClick();
		// The wait ends when the stored user name shows that the change was accepted.
		Phone.await(() -> "Lao Wang".equals(((GrowApplication) home.getApplication()).getUserPreferencesInstance().getUserName()));
		home.findViewById(R.id.bottomMeQuestion).performClick();
		ExtendListView list = (ExtendListView) Phone.next().findViewById(R.id.list_question);
		awaitRows(list, 2);
		// Newest first: the closed question leads, and its row ends with 已结束.
		assertTrue(row(list, 0).startsWith("九号结题\n") && row(list, 0).endsWith("已结束\n"));
		assertTrue(row(list, 1).startsWith("九号回题\n") && !row(list, 1).contains("有新消息"));
		list.performItemClick(null, 1, 0);
		// The closed question opens with state 3.
		assertEquals("3", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("state"));
	}

	// ---- helpers

	private static ServersMessage mesg(Activity a) {
		return ((GrowApplication) a.getApplication()).getServersMsgInstance();
	}

	/** Asks through the app's own call as the signed-in farmer; returns the new question's id. */
	private static String ask(Activity a, String specie, String text, String type, String expertUUID) throws Exception {
		return ask(a, specie, text, type, expertUUID, null);
	}

	private static String ask(Activity a, String specie, String text, String type, String expertUUID,
			ArrayList<String> photos) throws Exception {
		// The id is read straight after the call returns, so sendPutQuestion must finish its
		// request first. It leaves the new id in the application's transfer data under
		// put_question_question.
		mesg(a).sendPutQuestion(specie, text, type, expertUUID, photos);
		return (String) ((GrowApplication) a.getApplication()).loadTransferData("put_question_question", false);
	}

	/** The question's expert speaks through the speak URL with his own uuid and token. */
	private static void expertSays(String[] e, String questionId, String text) throws Exception {
		// Posts a form body to the question's speak URL as the expert, with the text URL-encoded
		// in UTF-8.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://app.farmserver.example/v1/question/" + questionId + "/speak").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("userType=2&uuid=" + e[0] + "&token=" + e[1] + "&content="
				+ java.net.URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
		// Success is judged only by "code":100 appearing in the reply text.
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"code\":100"));
	}

	/** Rows of the list's adapter, without the pull-to-refresh header and the load-more footer. */
	private static int rows(ListView lv) {
		// A list with no adapter yet counts as empty. Otherwise, for example, 12 adapter items
		// mean 10 rows.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 2;
	}

	/** Whether the pull-down header or the load-more footer still shows that a request runs. */
	private static boolean busy(ListView lv) {
		// Draws the first and last adapter positions, the header and footer, and looks for 正在 in
		// their text.
		return (Phone.visibleText(lv.getAdapter().getView(0, null, lv))
				+ Phone.visibleText(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv))).contains("正在");
	}

	/**
	 * Polls until at least atLeast rows exist, then returns the actual count, which may be higher.
	 */
	private static int awaitRows(ListView lv, int atLeast) {
		Phone.await(() -> rows(lv) >= atLeast);
		return rows(lv);
	}

	/** The text a row shows, drawn by the list's adapter. */
	private static String row(ListView lv, int index) {
		// Index 0 maps to adapter position 1, past the header. Passing null draws a fresh view
		// each time, so the text does not depend on what is on screen.
		return Phone.visibleText(lv.getAdapter().getView(index + 1, null, lv));
	}

	/** The popup the screen shows last, laid out at the screen's size. */
	private static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		layout(p.getContentView());
		return p.getContentView();
	}

	private static void layout(View v) {
		// Measured exactly at the display size, so the popup's lists create child views that
		// getChildAt can return.
		int w = v.getResources().getDisplayMetrics().widthPixels, h = v.getResources().getDisplayMetrics().heightPixels;
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}
}
