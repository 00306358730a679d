/*
 * Exercises the two-screen ask flow under Robolectric against the server Phone starts. The first
 * screen picks a species, the second takes a description, photo tiles and an optional question
 * type, and submitting opens QuestionActivity. The camera and gallery helpers click a tile, choose
 * the popup entry, find the started intent and feed a result back, using solid-colour bitmaps so
 * the server's copy can be checked by colour. After submitting, the tests read the question back
 * through ServersMessage, so each description must match exactly one hot-question row. The @Before
 * step must run first because the photo helpers write through the media store provider.
 */
package com.cloud.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cloud.app.vo.SpeciesVO;
import com.cloud.grow.activity.ExpertsDetailActivity;
import com.cloud.grow.activity.PutQuestionTwoActivity;
import com.cloud.grow.activity.QuestionActivity;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.severs.ServersMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Asking a question: species, description, photos (camera and gallery), question type; and asking a chosen expert. */
@RunWith(GrowTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AskJobsTest {

	/** The phone's part: mounted storage and the media store the camera and the gallery go through. */
	@Before
	public void phone() {
		// Without mounted storage the photo paths would have nowhere to write; registering
		// PictureStore under the MediaStore authority makes the helpers' insert and
		// openOutputStream calls resolve to it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(PictureStore.class, MediaStore.AUTHORITY);
	}

	@Test
	public void askFromHomeWithRecommendedSpeciesPhotosAndType() throws Exception {
		Activity home = Phone.loggedIn("13800006001", "abc123");
		ServersMessage mesg = ((GrowApplication) home.getApplication()).getServersMsgInstance();
		// The recommended group's grid asserted below depends on these kinds: it must then hold
		// exactly this one species.
		mesg.sendKinds("1201", "3"); // 番茄 on the farm, then a sign-in as the next start makes
		mesg.sendSignIn();

		home.findViewById(R.id.home_put_question).performClick();
		Activity one = Phone.next();
		GridView grid = (GridView) one.findViewById(R.id.gv_put_question_type);
		// Species load asynchronously, so the test waits for grid items before it reads either
		// adapter.
		Phone.await(() -> grid.getAdapter().getCount() > 0);
		ListView groups = (ListView) one.findViewById(R.id.lv_put_question_type);
		assertEquals("[推荐, 粮食作物, 蔬菜, 果树]", names(groups.getAdapter()));
		assertEquals("[番茄]", names(grid.getAdapter()));
		one.findViewById(R.id.btn_put_question_next).performClick();
		// Next with no species chosen only raises this toast and opens no screen.
		assertEquals("请选择问题详细类型", ShadowToast.getTextOfLatestToast());
		// The animal tab swaps the group list, and the plant tab restores it before a species is
		// picked.
		one.findViewById(R.id.rb_put_question_type_creature).performClick();
		assertEquals("[家畜, 家禽]", names(groups.getAdapter()));
		one.findViewById(R.id.rb_put_question_type_plant).performClick();
		// Layout is needed before getChildAt, because a grid that has not been laid out has no
		// child views.
		Phone.layout(one);
		grid.getChildAt(0).findViewById(R.id.rb_species_type).performClick();
		one.findViewById(R.id.btn_put_question_next).performClick();
		Activity two = Phone.next();
		assertEquals("番茄问题", ((TextView) two.findViewById(R.id.topTitle)).getText().toString());

		camera(two, R.id.it_put_question_2_photo_1, Color.RED);
		camera(two, R.id.it_put_question_2_photo_1, Color.BLUE); // taken again: replaces the first
		gallery(two, R.id.it_put_question_2_photo_2, Color.GREEN);
		// An empty label means the first tile now holds a photo.
		assertEquals("", ((TextView) two.findViewById(R.id.it_put_question_2_photo_1).findViewById(R.id.widget_tv)).getText().toString());
		android.widget.ImageView shown = (android.widget.ImageView) two.findViewById(R.id.it_put_question_2_photo_2).findViewById(R.id.widget_iv);
		// The 40x30 bitmap is one solid colour and the gallery picture is PNG, which is lossless,
		// so pixel (5,5) carries the exact colour.
		assertEquals(Color.GREEN, ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5));

		// the types of the species' real group (蔬菜), not of "推荐"
		two.findViewById(R.id.tv_put_question_2_type).performClick();
		// The type list opens in a PopupWindow, so it is found through the application shadow
		// rather than the activity.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = (ListView) pop.getContentView().findViewById(R.id.dialog_lv);
		Phone.layout(two);
		assertEquals(3, types.getAdapter().getCount());
		// Marks the second of the three types; the confirm button then writes the mark to the
		// label.
		types.performItemClick(types.getChildAt(1), 1, 1);
		pop.getContentView().findViewById(R.id.dialog_btn).performClick();
		assertEquals("虫害", ((TextView) two.findViewById(R.id.tv_put_question_2_type)).getText().toString());

		((TextView) two.findViewById(R.id.et_put_question_2)).setText("番茄叶子发黄");
		two.findViewById(R.id.btn_put_question_submit).performClick();
		// The submit goes through the server before the next screen opens, so the test has to wait
		// for it.
		Activity question = Phone.awaitNext();
		assertTrue(question instanceof QuestionActivity);
		// Both ask screens close once the question is filed, so back does not return to them.
		assertTrue(one.isFinishing() && two.isFinishing());
		assertEquals("您的问题已分配给擅长番茄的李芳专家，请耐心等待回复",
				((TextView) question.findViewById(R.id.tv_qusetion_hint)).getText().toString());
		assertEquals(3, ((ListView) question.findViewById(R.id.lv_question_chat)).getCount());
		assertTrue(Phone.visibleText(question.getWindow().getDecorView()).contains("番茄叶子发黄"));
		Phone.layout(question);
		// the question and its photos are on the server: no row offers a retry
		assertNull(findShown(question.getWindow().getDecorView(), R.id.iv_question_send_err));

		// hotRow asserts exactly one match, so this description must be unique on the server.
		JSONObject row = hotRow(mesg, "番茄叶子发黄");
		assertEquals("虫害", row.getString("questionType"));
		JSONArray photos = row.getJSONArray("extend");
		assertEquals(2, photos.length());
		// The order follows the tiles, with tile 1's blue retake first and tile 2's green next;
		// the replaced red shot is not among the two entries.
		assertEquals(Color.BLUE, served(photos.getString(0)));
		assertEquals(Color.GREEN, served(photos.getString(1)));
		// The question's uuid must also appear on the user's own question list, page 1.
		assertTrue(mesg.sendMyQuestionList("1").contains(row.getString("questionUUID")));
	}

	@Test
	public void askChosenExpertFromHisPage() throws Exception {
		Activity home = Phone.loggedIn("13800006002", "abc123");
		ServersMessage mesg = ((GrowApplication) home.getApplication()).getServersMsgInstance();
		// Opens the expert's page directly with his uuid extra instead of navigating there.
		Intent page = new Intent(home, ExpertsDetailActivity.class).putExtra("uuid", "e0a1c2d3-0004-4000-8000-000000000004");
		Activity expert = Phone.launch(ExpertsDetailActivity.class, page);
		expert.findViewById(R.id.btn_bottom_tiwen).performClick();
		Activity one = Phone.next();
		GridView grid = (GridView) one.findViewById(R.id.gv_put_question_type);
		Phone.await(() -> grid.getAdapter().getCount() > 0);
		ListView groups = (ListView) one.findViewById(R.id.lv_put_question_type);
		// only what 赵磊 answers (小麦, 苹果), plants and animals in one list without tabs
		assertEquals("[粮食作物, 果树]", names(groups.getAdapter()));
		// Coming from an expert's page, the plant and animal tabs are hidden.
		assertFalse(one.findViewById(R.id.rb_put_question_type_plant).isShown());
		Phone.layout(one);
		// Clicking the second group refills the grid with that group's species only.
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		assertEquals("[苹果]", names(grid.getAdapter()));
		Phone.layout(one);
		grid.getChildAt(0).findViewById(R.id.rb_species_type).performClick();
		one.findViewById(R.id.btn_put_question_next).performClick();
		Activity two = Phone.next();

		// Only tile 4 gets a photo, so earlier empty tiles don't block a submit.
		gallery(two, R.id.it_put_question_2_photo_4, Color.RED);
		((TextView) two.findViewById(R.id.et_put_question_2)).setText("苹果树叶有黑斑点");
		two.findViewById(R.id.btn_put_question_submit).performClick();
		Activity question = Phone.awaitNext();
		assertEquals("您的问题已提交给赵磊专家，请耐心等待回复",
				((TextView) question.findViewById(R.id.tv_qusetion_hint)).getText().toString());
		// no type chosen: none is filed
		assertEquals("", hotRow(mesg, "苹果树叶有黑斑点").getString("questionType"));
	}

	@Test
	public void descriptionChecksAndQuestionTheServerRefuses() throws Exception {
		Phone.startServer();
		Phone.launch(com.cloud.grow.activity.AppStartActivity.class);
		// The start screen signs in before it moves on, so the guest session exists before the
		// second screen is built.
		Phone.awaitNext(); // signed in as a guest
		Bundle extras = new Bundle();
		extras.putString("type2", "粮食作物");
		extras.putString("type3", "小麦");
		extras.putString("atyKey", "putQuestionOneATY");
		// Builds the second screen directly with the extras the first screen would pass; setup
		// takes it through create, start and resume.
		ActivityController<PutQuestionTwoActivity> screen = Robolectric.buildActivity(PutQuestionTwoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PutQuestionTwoActivity.class).putExtras(extras)).setup();
		// the gallery is open for a tile when the system kills the screen: the picture picked still fills the tile
		screen.get().findViewById(R.id.it_put_question_2_photo_3).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ppw_photo).performClick();
		started(Intent.ACTION_GET_CONTENT);
		// The request code is read before recreate, because the result has to reach the new
		// instance under the code the old one used.
		int request = shadowOf(screen.get()).getNextStartedActivityForResult().requestCode;
		// Recreate destroys and rebuilds the activity, so the tile can only fill if the pending
		// request survives through saved state.
		Activity two = screen.recreate().get();
		shadowOf(two).callOnActivityResult(request, Activity.RESULT_OK, new Intent().setData(picture(two, Color.GREEN)));
		android.widget.ImageView shown = (android.widget.ImageView) two.findViewById(R.id.it_put_question_2_photo_3).findViewById(R.id.widget_iv);
		assertEquals(Color.GREEN, ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5));

		TextView et = (TextView) two.findViewById(R.id.et_put_question_2);
		two.findViewById(R.id.btn_put_question_submit).performClick();
		// An empty description is caught on the phone with a toast and no request.
		assertEquals("问题详情为空,请尽可能详细的描述问题后提交", ShadowToast.getTextOfLatestToast());
		et.setText("小麦黄叶了");
		two.findViewById(R.id.btn_put_question_submit).performClick();
		// A description under the screen's minimum length gets its own toast.
		assertEquals("问题描述过短", ShadowToast.getTextOfLatestToast());

		// a type chosen, then unmarked in the list and confirmed: no type, the label shows its hint again
		TextView type = (TextView) two.findViewById(R.id.tv_put_question_2_type);
		type.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = (ListView) pop.getContentView().findViewById(R.id.dialog_lv);
		Phone.layout(two);
		// Clicking the same first item again on the second pass unmarks it, so confirming leaves
		// no type.
		types.performItemClick(types.getChildAt(0), 0, 0);
		pop.getContentView().findViewById(R.id.dialog_btn).performClick();
		assertEquals("病害", type.getText().toString());
		type.performClick();
		Phone.layout(two);
		types.performItemClick(types.getChildAt(0), 0, 0);
		pop.getContentView().findViewById(R.id.dialog_btn).performClick();
		assertEquals("", type.getText().toString());
		assertEquals("请选择问题类型", type.getHint().toString());

		// six blanks pass the phone's checks; the server refuses an empty question
		et.setText("      ");
		two.findViewById(R.id.btn_put_question_submit).performClick();
		// The refusal arrives asynchronously, so the test waits until the error toast shows.
		Phone.await(() -> "提交问题出错!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(two.isFinishing());
		// After the refusal no new screen has been started and the ask screen stays open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void askAnExpertWhoAnswersNoSpeciesYet() throws Exception {
		Phone.startServer();
		Phone.launch(com.cloud.grow.activity.AppStartActivity.class);
		Phone.awaitNext(); // signed in as a guest
		String uuid = "e0a1c2d3-0005-4000-8000-000000000005";
		// Used here as a setter that returns the expert's previous list: an empty list is set for
		// the test and the old one is put back in finally so other tests still see it.
		List<String> before = server.GrowServer.expertSpecies(uuid, new ArrayList<String>());
		try {
			Activity expert = Phone.launch(ExpertsDetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), ExpertsDetailActivity.class).putExtra("uuid", uuid));
			expert.findViewById(R.id.btn_bottom_tiwen).performClick();
			Activity one = Phone.next();
			// With no species the toast shows and the group list stays empty.
			Phone.await(() -> "没有物种条目数据".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, ((ListView) one.findViewById(R.id.lv_put_question_type)).getAdapter().getCount());
			one.findViewById(R.id.btn_put_question_next).performClick();
			assertEquals("请选择问题详细类型", ShadowToast.getTextOfLatestToast());
		} finally {
			server.GrowServer.expertSpecies(uuid, before);
		}
	}

	// ---- the phone's part

	private static String names(Adapter a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			out.add(((SpeciesVO) a.getItem(i)).getName());
		return out.toString();
	}

	/** The intent with the action the app started (the ones before it were followed already). */
	private static Intent started(String action) {
		Intent i;
		// Skips intents already started; if the action never appears, getNextStartedActivity
		// returns null and getAction throws a NullPointerException.
		while (!action.equals((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getAction()))
			;
		return i;
	}

	private static void compress(int color, OutputStream out, Bitmap.CompressFormat format) throws Exception {
		// The size is 40x30, so served samples the centre at (20, 15).
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// Quality 90 only affects JPEG; PNG ignores it.
		b.compress(format, 90, out);
		// Closing flushes the data before the activity receives its result and reads the picture.
		out.close();
	}

	/** The tile's camera choice; the camera writes a photo where the intent says. */
	private static void camera(Activity a, int tile, int color) throws Exception {
		a.findViewById(tile).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ppw_camera).performClick();
		Intent intent = started(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to the EXTRA_OUTPUT uri the app chose, and the result carries no data
		// intent because the app reads that file itself.
		Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		compress(color, a.getContentResolver().openOutputStream(out), Bitmap.CompressFormat.JPEG);
		// receiveResult matches the intent to the request code the activity used when it started
		// it.
		shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
	}

	/** The tile's gallery choice; a PNG picture on the phone is picked. */
	private static void gallery(Activity a, int tile, int color) throws Exception {
		a.findViewById(tile).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ppw_photo).performClick();
		Intent intent = started(Intent.ACTION_GET_CONTENT);
		shadowOf(a).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(picture(a, color)));
	}

	/** A PNG picture on the phone, as the gallery hands it back. */
	private static Uri picture(Activity a, int color) throws Exception {
		// The name comes from the colour in hex, so each colour has its own file: Color.GREEN
		// gives photo_ff00ff00.png.
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo_" + Integer.toHexString(color) + ".png");
		f.getParentFile().mkdirs();
		compress(color, new FileOutputStream(f), Bitmap.CompressFormat.PNG);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		// The inserted row's content uri is what the app receives; its DATA column points to the
		// file written above.
		return a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	/** The hot-question row of the question with that text. */
	private static JSONObject hotRow(ServersMessage mesg, String title) throws Exception {
		// Searches page 1 of hot questions with the description as the title text and reads the
		// result rows from data.queryList.
		JSONArray rows = new JSONObject(mesg.sendHotQuestion("1", title, "", "")).getJSONObject("data")
				.getJSONArray("queryList");
		assertEquals(1, rows.length());
		return rows.getJSONObject(0);
	}

	/** The colour of the picture the server serves for an extend entry ({"contentType":2,"content":url}). */
	private static int served(String extend) throws Exception {
		try (InputStream in = new URL(new JSONObject(extend).getString("content")).openStream()) {
			byte[] bytes = in.readAllBytes();
			int p = BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(20, 15);
			// JPEG shifts colours a little, so each channel is snapped to 0 or 255 at 128; a
			// decoded (250, 3, 6) becomes Color.RED.
			return Color.rgb(Color.red(p) > 128 ? 255 : 0, Color.green(p) > 128 ? 255 : 0, Color.blue(p) > 128 ? 255 : 0);
		}
	}

	private static android.view.View findShown(android.view.View v, int id) {
		// Hidden subtrees are skipped entirely, so a match inside a hidden row does not count;
		// otherwise the first shown match in depth-first order is returned.
		if (!v.isShown())
			return null;
		if (v.getId() == id)
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View found = findShown(((android.view.ViewGroup) v).getChildAt(i), id);
				if (found != null)
					return found;
			}
		return null;
	}
}
