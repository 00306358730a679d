/*
 * Robolectric tests that drive the expert screens through their real activities against the test
 * server started by the Phone helpers. Each test logs in or enters as a guest, opens an expert
 * list from a home button, and waits with Phone.await until the asynchronous page loads have
 * landed. Activity switches are checked by reading the intent that was started, not by following
 * it. The rows, row and text helpers read an ExtendListView that puts one header before its data
 * rows. The answered helper seeds answered questions through ServersMessage and the speak URL
 * before a screen is opened.
 */
package com.cloud.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cloud.grow.activity.ExpertSolveActivity;
import com.cloud.grow.activity.ExpertsActivity;
import com.cloud.grow.activity.ExpertsDetailActivity;
import com.cloud.grow.activity.PutQuestionOneActivity;
import com.cloud.grow.activity.QuestionActivity;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.severs.ServersMessage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import leaf.mo.extend.view.ListView.ExtendListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Experts list (search, filters, paging, follow), expert detail with his answered questions, my followed experts. */
@RunWith(GrowTestRunner.class)
public class ExpertJobsTest {

	/**
	 * Counts only data rows, because the wrapped adapter leaves out the list's header and footer
	 * views.
	 */
	private static int rows(ExtendListView list) {
		ListAdapter a = list.getAdapter();
		// Returns -1 while no adapter has been set, so an await such as rows(list) == 0 cannot
		// pass before the first load has arrived.
		return a == null ? -1 : ((HeaderViewListAdapter) a).getWrappedAdapter().getCount();
	}

	/** Scrolls row i (0 = first entry) into view and returns it. */
	private static View row(ExtendListView list, int i) {
		// Adapter position 0 is the list's header, so data row i sits at position i + 1. The
		// layout pass creates the child views for that position.
		list.setSelection(i + 1);
		Phone.layout((Activity) list.getContext());
		// Children are numbered from the first visible position. For example, with i = 3 and first
		// visible position 2, this returns child 4 - 2 = 2.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	/** The shown text of every row, scrolling through the list. */
	private static String text(ExtendListView list) {
		// Only laid-out rows have views, so each row is scrolled into view before its text is
		// read. The result is every row's text joined in list order.
		StringBuilder sb = new StringBuilder();
		// rows(list) is read again on every pass, so the loop follows the count the list has at
		// that moment.
		for (int i = 0; i < rows(list); i++)
			sb.append(Phone.visibleText(row(list, i)));
		return sb.toString();
	}

	/**
	 * Idles the main looper so that posted click handlers reach startActivity. It then takes the
	 * next recorded intent off the application's queue, so each call consumes one intent.
	 */
	private static Intent started() {
		Phone.idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Clicks the followed button, checks that the latest dialog asks to unfollow, and presses the
	 * given button. BUTTON_NEGATIVE is expected to leave the follow state as it was.
	 */
	private static void confirmUnfollow(View hasFocusBtn, int button) {
		hasFocusBtn.performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Fails if the click did not open the unfollow confirmation, before any button is pressed.
		assertEquals("取消关注该专家?", shadowOf(dlg).getMessage().toString());
		dlg.getButton(button).performClick();
	}

	/**
	 * Finds the server's expert record whose field 2 equals the name. Fields 0 and 1 are used
	 * elsewhere as the uuid and the token. An unknown name fails with an AssertionError that
	 * carries the name.
	 */
	private static String[] expert(String name) {
		for (String[] e : server.GrowServer.experts())
			if (e[2].equals(name))
				return e;
		throw new AssertionError(name);
	}

	private static ServersMessage server(Activity a) {
		// The application hands out its ServersMessage instance, so calls made here use the
		// session of whoever is logged in.
		return (ServersMessage) ((GrowApplication) a.getApplication()).getServersMsgInstance();
	}

	/** n questions the farmer asks the expert through the app, each answered by him through the speak URL. */
	private static List<String> answered(Activity a, String[] expert, int n) throws Exception {
		// The ids are kept in asking order, so the last entry is the newest question.
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// Every title gets its own suffix i, so the rows can be told apart. Only the last
			// question asked carries a photo.
			server(a).sendPutQuestion("黄瓜", "黄瓜叶片发黄" + i, "栽培管理", expert[0], i == n - 1 ? Phone.photo() : null);
			// sendPutQuestion leaves the new question's id under "put_question_question", and that
			// id is read back here.
			String q = (String) ((GrowApplication) a.getApplication()).loadTransferData("put_question_question");
			// The expert answers as himself: the form body carries his uuid and token with
			// userType=2.
			HttpURLConnection c = (HttpURLConnection) new URL("http://app.farmserver.example/v1/question/" + q + "/speak")
					.openConnection();
			c.setDoOutput(true);
			// The answer text is URL-encoded as UTF-8 because the body is sent form-encoded.
			c.getOutputStream().write(("uuid=" + expert[0] + "&token=" + expert[1] + "&userType=2&content="
					+ URLEncoder.encode("控制浇水" + i, "UTF-8")).getBytes(StandardCharsets.UTF_8));
			// The reply must carry code 100, so a failed answer stops the test here and not at a
			// later row count.
			assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":100"));
			ids.add(q);
		}
		return ids;
	}

	/** Opens the species popup and waits for its groups. */
	private static ListView speciesGroups(View button) {
		// Each click shows a new popup, so the latest popup is the one this click opened.
		button.performClick();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView groups = (ListView) p.getContentView().findViewById(R.id.lv_put_question_type);
		// The groups arrive asynchronously, and an empty adapter would make later item clicks
		// miss.
		Phone.await(() -> groups.getAdapter().getCount() > 0);
		return groups;
	}

	private static ExpertsActivity experts(Activity home, int button) {
		// Each home button opens the same ExpertsActivity. The plant and animal buttons are
		// expected to give different expert sets.
		home.findViewById(button).performClick();
		return (ExpertsActivity) Phone.awaitNext();
	}

	/** The plant experts come three a page; the 4th row comes with load-more and can be followed and opened. */
	@Test
	public void expertsPageFollowUnfollowAndOpenDetail() throws Exception {
		// Plant experts, first page.
		ExpertsActivity ea = experts(Phone.loggedIn("13800008001", "pass8001"), R.id.tv_home_plant_specialst);
		ExtendListView list = (ExtendListView) ea.findViewById(R.id.list_experts);
		// The first page holds three experts.
		Phone.await(() -> rows(list) == 3);
		// (?s) lets . cross the newlines between rows, so the pattern checks the order of the
		// three names.
		assertTrue(text(list).matches("(?s).*张明.*李芳.*赵磊.*"));
		// Load-more fetches page two, which adds one row.
		list.loadMore();
		Phone.await(() -> rows(list) == 4);
		assertTrue(text(list).contains("陈静"));
		// A third page does not exist. The toast appears at once, and the list keeps its four
		// rows.
		list.loadMore();
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		assertEquals(4, rows(list));

		// follow and unfollow the row that load-more brought
		row(list, 3).findViewById(R.id.focus_btn).performClick();
		// The toast is awaited because following is a server round trip.
		Phone.await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Following swaps the row's button to the followed button.
		assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.myfocus_btn).getVisibility());
		// A pull refresh resets the list to page one. Loading more again brings the row back, so
		// the followed state seen next comes from the server, not from the old row view.
		list.pullRefresh();
		Phone.await(() -> rows(list) == 3);
		list.loadMore();
		Phone.await(() -> rows(list) == 4);
		assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.myfocus_btn).getVisibility());
		// Cancelling the dialog keeps the expert followed.
		confirmUnfollow(row(list, 3).findViewById(R.id.myfocus_btn), DialogInterface.BUTTON_NEGATIVE);
		Phone.idle();
		assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.myfocus_btn).getVisibility());
		// Confirming unfollows, and the row goes back to the follow button.
		confirmUnfollow(row(list, 3).findViewById(R.id.myfocus_btn), DialogInterface.BUTTON_POSITIVE);
		Phone.await(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.focus_btn).getVisibility());

		// Tapping the row opens the detail screen for that expert's uuid.
		row(list, 3).performClick();
		Intent detail = started();
		assertEquals(ExpertsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(expert("陈静")[0], detail.getStringExtra("uuid"));
	}

	/** Search by name, the animal root, a species filter (after load-more) and then a question type. */
	@Test
	public void expertSearchRootAndFilters() throws Exception {
		Activity home = Phone.loggedIn("13800008002", "pass8002");
		ExpertsActivity ea = experts(home, R.id.tv_home_plant_specialst);
		ExtendListView list = (ExtendListView) ea.findViewById(R.id.list_experts);
		Phone.await(() -> rows(list) == 3);
		// An empty keyword only shows a toast and leaves the list as it is.
		ea.findViewById(R.id.search_btn_expert).performClick();
		Phone.await(() -> "请输入搜索关键字".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) ea.findViewById(R.id.edt_expert_search)).setText("李");
		ea.findViewById(R.id.search_btn_expert).performClick();
		// A one-character name search narrows the list to the single match.
		Phone.await(() -> rows(list) == 1);
		assertTrue(text(list).contains("李芳"));
		// Closing the search brings back the unfiltered first page.
		ea.findViewById(R.id.close_expertsearch).performClick();
		Phone.await(() -> rows(list) == 3);

		// The question-type filter refuses to open until a species is chosen. The toast is checked
		// without waiting.
		ea.findViewById(R.id.questionType).performClick();
		assertEquals("请先选择类型", ShadowToast.getTextOfLatestToast());
		// The list is paged further before filtering, so the filtered result below also shows that
		// a species filter replaces the loaded pages.
		list.loadMore();
		Phone.await(() -> rows(list) == 4);
		ea.findViewById(R.id.plant_species).performClick();
		PopupWindow species = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView groups = (ListView) species.getContentView().findViewById(R.id.lv_put_question_type);
		GridView grid = (GridView) species.getContentView().findViewById(R.id.gv_put_question_type);
		Phone.await(() -> groups.getChildCount() == 4); // 推荐 and the three plant groups
		// Selects the group at index 3 of the popup.
		groups.performItemClick(groups.getChildAt(3), 3, 3);
		Phone.idle();
		assertEquals("苹果\n", Phone.visibleText(grid.getChildAt(0)));
		// Tapping the cell's radio button chooses the species. The list reloads with that species'
		// experts, and the button shows the species name.
		grid.getChildAt(0).findViewById(R.id.rb_species_type).performClick();
		Phone.await(() -> rows(list) == 2);
		assertTrue(text(list).matches("(?s).*李芳.*赵磊.*"));
		assertEquals("苹果", ((TextView) ea.findViewById(R.id.plant_species)).getText().toString());

		// With a species chosen, the question-type popup now opens.
		ea.findViewById(R.id.questionType).performClick();
		PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView typeList = (ListView) types.getContentView().findViewById(R.id.pop_listques_lv);
		Phone.idle();
		assertEquals("全部问题类型\n病害\n虫害\n栽培管理\n", Phone.visibleText(typeList));
		// Index 3 is the last type listed above, and it leaves one expert.
		typeList.performItemClick(typeList.getChildAt(3), 3, 3);
		Phone.await(() -> rows(list) == 1);
		assertTrue(text(list).contains("李芳"));

		// The home activity is still alive, so it can open the animal expert list as well.
		ExpertsActivity animals = experts(home, R.id.tv_home_animals_specialst);
		ExtendListView animalList = (ExtendListView) animals.findViewById(R.id.list_experts);
		Phone.await(() -> rows(animalList) == 1);
		assertTrue(text(animalList).contains("王强"));
		TextView kind = (TextView) animals.findViewById(R.id.plant_species);
		// The species button starts with its placeholder label until a species is chosen.
		assertEquals("养殖种类", kind.getText().toString());

		// choose 猪; opened again, the species list holds each group once, and closing it keeps 猪 the filter
		ListView kinds = speciesGroups(kind);
		// The animal popup has three groups.
		assertEquals(3, kinds.getAdapter().getCount()); // 推荐, 家畜, 家禽
		// Selects the group at index 1 of the popup.
		kinds.performItemClick(kinds.getChildAt(1), 1, 1);
		Phone.idle();
		((GridView) kinds.getRootView().findViewById(R.id.gv_put_question_type)).getChildAt(0)
				.findViewById(R.id.rb_species_type).performClick();
		// The label changes only after the choice is handled, so it is awaited.
		Phone.await(() -> "猪".equals(kind.getText().toString()));
		// Reopening the popup must not add the groups again. The count stays 3.
		assertEquals(3, speciesGroups(kind).getAdapter().getCount());
		// Dismissing the popup without a choice must keep the species filter.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		animals.findViewById(R.id.questionType).performClick();
		PopupWindow animalTypes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The type popup opening shows that the species filter survived the dismiss.
		assertTrue(animalTypes.isShowing());
		Phone.idle();
		// Animal experts get their own list of question types.
		assertEquals("全部问题类型\n病害\n饲养管理\n",
				Phone.visibleText(animalTypes.getContentView().findViewById(R.id.pop_listques_lv)));
	}

	/** The profile, follow toggle, his newest answered questions, all of them paged, and the ask button. */
	@Test
	public void expertDetailQuestionsFollowAndAsk() throws Exception {
		Activity home = Phone.loggedIn("13800008003", "pass8003");
		String[] chen = expert("陈静");
		// Four answered questions are seeded before the list is opened, so the detail and the
		// all-questions screens both have them.
		List<String> questions = answered(home, chen, 4);
		ExpertsActivity ea = experts(home, R.id.tv_home_plant_specialst);
		ExtendListView list = (ExtendListView) ea.findViewById(R.id.list_experts);
		Phone.await(() -> rows(list) == 3);
		list.loadMore();
		Phone.await(() -> rows(list) == 4);
		row(list, 3).performClick();
		Activity d = Phone.next();
		ExtendListView answers = (ExtendListView) d.findViewById(R.id.listquestion_expertsdetail);
		TextView name = (TextView) d.findViewById(R.id.expertdetail_name);
		// The detail loads its profile and its questions separately, so both are awaited. It shows
		// only the newest three answers.
		Phone.await(() -> rows(answers) == 3 && name.length() > 0);
		// Reads the text of the whole window, profile and buttons included.
		String shown = Phone.visibleText(d.getWindow().getDecorView());
		for (String s : new String[] { "陈静", "市蔬菜技术推广站栽培科农艺师", "已解答36", "满意度88%", "专家擅长作物：番茄、黄瓜等",
				"指导设施番茄、黄瓜的栽培管理与水肥管理。", "查看全部", "向TA提问" })
			assertTrue(s, shown.contains(s));
		// Newest first: the questions with suffixes 3, 2 and 1. The first one asked is left out.
		assertTrue(text(answers).matches("(?s).*黄瓜叶片发黄3.*黄瓜叶片发黄2.*黄瓜叶片发黄1.*"));
		// the row of the question with a photo, recycled for one without: no photo shown
		Phone.assertRecycledRowHidesPictures(answers, 1, 2);

		// Tapping the introduction toggles between the expanded 20-line limit and the collapsed
		// 4-line limit.
		TextView intro = (TextView) d.findViewById(R.id.expertdetail_jianjie_content);
		d.findViewById(R.id.rl_expert_introduction).performClick();
		assertEquals(20, intro.getMaxLines());
		d.findViewById(R.id.rl_expert_introduction).performClick();
		assertEquals(4, intro.getMaxLines());

		// Following from the detail screen hides the follow button and shows the followed one.
		d.findViewById(R.id.focus_btn).performClick();
		Phone.await(() -> d.findViewById(R.id.myfocus_btn).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.findViewById(R.id.focus_btn).getVisibility());
		confirmUnfollow(d.findViewById(R.id.myfocus_btn), DialogInterface.BUTTON_POSITIVE);
		Phone.await(() -> d.findViewById(R.id.focus_btn).getVisibility() == View.VISIBLE);

		// Position 1 is the first data row after the header. It opens the newest question, the
		// last id returned by answered.
		answers.performItemClick(row(answers, 0), 1, 0);
		Intent chat = started();
		assertEquals(QuestionActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(questions.get(3), chat.getStringExtra("id"));

		// The ask button passes the expert's uuid on to the question form.
		d.findViewById(R.id.btn_bottom_tiwen).performClick();
		Intent ask = started();
		assertEquals(PutQuestionOneActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(chen[0], ask.getStringExtra("expertuid"));

		// The all-questions screen pages three at a time. The fourth question comes with
		// load-more.
		d.findViewById(R.id.expertdetail_solve_all).performClick();
		Activity solve = Phone.next();
		assertTrue(solve instanceof ExpertSolveActivity);
		ExtendListView all = (ExtendListView) solve.findViewById(R.id.listquestion_expertsolve);
		Phone.await(() -> rows(all) == 3);
		all.loadMore();
		Phone.await(() -> rows(all) == 4);
		all.loadMore();
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		// Position 4 is data row 3, the oldest question, which was the first one asked.
		all.performItemClick(row(all, 3), 4, 0);
		assertEquals(questions.get(0), started().getStringExtra("id"));
	}

	/** All the questions of an expert who has answered none yet: a refresh ends, and one after his first answer shows it. */
	@Test
	public void expertSolveRefreshAfterAnEmptyFirstLoad() throws Exception {
		Activity home = Phone.loggedIn("13800008005", "pass8005");
		String[] wang = expert("王强");
		// This expert has answered nothing yet, so the first load comes back empty.
		Activity solve = Phone.launch(ExpertSolveActivity.class,
				new Intent(home, ExpertSolveActivity.class).putExtra("uuid", wang[0]));
		ExtendListView all = (ExtendListView) solve.findViewById(R.id.listquestion_expertsolve);
		// The refresh is started before load-more is tried.
		all.pullRefresh();
		// load-more answers only once the refresh has ended
		Phone.await(() -> {
			all.loadMore();
			return "已经是最后一页".equals(ShadowToast.getTextOfLatestToast());
		});
		// His first answer arrives through the speak URL.
		answered(home, wang, 1);
		// A second refresh must show it. An empty first load therefore does not stop later
		// refreshes.
		all.pullRefresh();
		Phone.await(() -> rows(all) == 1);
		assertTrue(text(all).contains("黄瓜叶片发黄0"));
	}

	/** A guest (not logged in) sees no ask button on the expert detail. */
	@Test
	public void guestHasNoAskButton() {
		// No login: the server is started and the app is entered from its start screen.
		Phone.startServer();
		Phone.launch(com.cloud.grow.activity.AppStartActivity.class);
		Activity login = Phone.awaitNext();
		// This button enters the app as a guest and leads to home.
		login.findViewById(R.id.btn_look).performClick();
		ExpertsActivity ea = experts(Phone.next(), R.id.tv_home_animals_specialst);
		ExtendListView list = (ExtendListView) ea.findViewById(R.id.list_experts);
		Phone.await(() -> rows(list) == 1);
		row(list, 0).performClick();
		Activity d = Phone.next();
		// Guests get no ask button.
		assertEquals(View.GONE, d.findViewById(R.id.btn_bottom_tiwen).getVisibility());
	}

	/** Followed experts, last followed first, paged; unfollow on a loaded-more row removes it; search; open. */
	@Test
	public void myFollowedExpertsPageUnfollowSearchAndOpen() throws Exception {
		Activity home = Phone.loggedIn("13800008004", "pass8004");
		// The four experts are followed through the API in this order. The list is expected to
		// show the last one followed first.
		for (String n : new String[] { "张明", "李芳", "王强", "陈静" })
			server(home).sendFocusedExpert(expert(n)[0]);
		home.findViewById(R.id.bottomMe).performClick();
		Phone.next().findViewById(R.id.rl_person_focus).performClick();
		Activity my = Phone.next();
		ExtendListView list = (ExtendListView) my.findViewById(R.id.list_myfouseexperts);
		// Page one holds the three latest follows, newest first.
		Phone.await(() -> rows(list) == 3);
		assertTrue(text(list).matches("(?s).*陈静.*王强.*李芳.*"));
		list.loadMore();
		Phone.await(() -> rows(list) == 4);
		assertTrue(text(list).contains("张明"));
		list.loadMore();
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());

		// Unfollowing the load-more row removes it from the list, not just its button.
		confirmUnfollow(row(list, 3).findViewById(R.id.hasfocus_btn), DialogInterface.BUTTON_POSITIVE);
		Phone.await(() -> rows(list) == 3);
		assertTrue(!text(list).contains("张明"));

		// An empty keyword only shows a toast.
		my.findViewById(R.id.search_btn).performClick();
		Phone.await(() -> "请输入搜索关键字".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) my.findViewById(R.id.edt_myfocuse_search)).setText("王");
		my.findViewById(R.id.search_btn).performClick();
		Phone.await(() -> rows(list) == 1);
		assertTrue(text(list).contains("王强"));
		((TextView) my.findViewById(R.id.edt_myfocuse_search)).setText("赵");
		my.findViewById(R.id.search_btn).performClick();
		// No match gives an empty list with an adapter set, so rows returns 0, not -1.
		Phone.await(() -> rows(list) == 0);
		// Closing the search reloads the full list, which has three rows after the unfollow.
		my.findViewById(R.id.close).performClick();
		Phone.await(() -> rows(list) == 3);

		// Row 1 of the newest-first list.
		row(list, 1).performClick();
		Intent detail = started();
		assertEquals(ExpertsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(expert("王强")[0], detail.getStringExtra("uuid"));
	}
}
