/*
 * Tests of the farm setup flow. Species are picked as chips in MyFarmOneActivity, given amounts in
 * MyFarmTwoActivity (or in SearchMyFarmActivity when a farm already exists), and saved to both the
 * local SQLite table and the server. freshProcess closes and clears the database that PubUtil
 * keeps in static fields. Running it again and deleting the database file imitates a new install,
 * which must get the farm back from the server at login. localFarm renders the local table as a
 * map sorted by id, so one string comparison checks ids, names and amounts together.
 */
package com.cloud.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.grow.activity.AppStartActivity;
import com.cloud.grow.activity.HomeAcitivity;
import com.cloud.grow.activity.LoginActivity;
import com.cloud.grow.activity.MyFarmOneActivity;
import com.cloud.grow.activity.MyFarmTwoActivity;
import com.cloud.grow.activity.PersonActivity;
import com.cloud.grow.activity.SearchMyFarmActivity;
import com.cloud.grow.app.control.GrowApplication;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.sqlite.DataBaseHelper;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.vo.MyFarm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.TreeMap;

/** My farm: set it up, edit it, get it back at login (issue 10). */
@RunWith(GrowTestRunner.class)
public class FarmJobsTest {

	/**
	 * Runs before and after each test because the static database in PubUtil outlives a single
	 * test in the same JVM.
	 */
	@Before
	@After
	public void newProcess() throws Exception {
		freshProcess();
	}

	@Test
	public void setUpFarmWithChipsAndAmounts() throws Exception {
		Activity home = Phone.loggedIn("13800001001", "pw1001");
		// With no saved farm, the farm row opens the species picker.
		Activity one = farmRow(home);
		assertTrue(one instanceof MyFarmOneActivity);
		GridView gv = (GridView) one.findViewById(R.id.gv_put_question_type);
		// The species grid loads asynchronously. The picks below need its cells.
		Phone.await(() -> gv.getAdapter().getCount() > 0);
		pick(one, "小麦");
		pick(one, "番茄");
		pick(one, "玉米");
		pick(one, "番茄"); // tapped again: still one chip
		// Switches to the livestock species before picking one.
		one.findViewById(R.id.rb_put_question_type_creature).performClick();
		pick(one, "猪");
		// Chips appear in the order they were picked.
		assertEquals("小麦\n番茄\n玉米\n猪\n", Phone.visibleText(one.findViewById(R.id.hScroll)));
		// a chip's delete button takes the species back out
		chip(one, "番茄").findViewById(R.id.fram_delete_btn).performClick();
		assertEquals("小麦\n玉米\n猪\n", Phone.visibleText(one.findViewById(R.id.hScroll)));

		// The amounts screen is started for a result. Peeking leaves the intent queued, so
		// Phone.next can still launch it.
		one.findViewById(R.id.btn_put_question_next).performClick();
		Intent toTwo = shadowOf(one).peekNextStartedActivityForResult().intent;
		Activity two = Phone.next();
		assertTrue(two instanceof MyFarmTwoActivity);
		ListView rows = (ListView) two.findViewById(R.id.farm2_listView);
		Phone.layout(two);
		// One row for each remaining chip.
		assertEquals(3, rows.getChildCount());
		row(rows, "玉米").findViewById(R.id.farm2_kinds_delete).performClick();
		// A deleted row changes the list's children, so it is laid out again before rows are
		// looked up by name.
		Phone.layout(two);
		row(rows, "小麦").<EditText>findViewById(R.id.farm2_kinds_edit).setText("12");
		row(rows, "猪").<EditText>findViewById(R.id.farm2_kinds_edit).setText("30");
		two.findViewById(R.id.btn_put_farm_save).performClick();
		// Saving finishes the amounts screen once the save has been handled.
		Phone.await(two::isFinishing);
		// Only the species kept reach the table. Ids order the entries in the map.
		assertEquals("{1101=小麦 12, 2101=猪 30}", localFarm());

		// Hands the amounts screen's result to the picker. The picker then finishes and the person
		// screen opens.
		shadowOf(one).receiveResult(toTwo, shadowOf(two).getResultCode(), null);
		assertTrue(one.isFinishing());
		assertTrue(Phone.next() instanceof PersonActivity);
		// the server keeps it: a fresh install gets it back at login
		assertEquals("{1101=小麦 12, 2101=猪 30}", farmAfterFreshLogin("13800001001", "pw1001"));
	}

	@Test
	public void farmComesBackAtLoginAndIsEdited() throws Exception {
		// The farm is saved at the server with parallel id and amount lists before the login, so
		// the login fills the local table.
		Activity home = loggedInWithFarm("13800001002", "pw1002", "1101,1201,2201", "5,6,7");
		assertEquals("{1101=小麦 5, 1201=番茄 6, 2201=鸡 7}", localFarm());
		// With a saved farm, the farm row opens the editable list instead of the picker.
		Activity search = farmRow(home);
		assertTrue(search instanceof SearchMyFarmActivity);
		ListView rows = (ListView) search.findViewById(R.id.farm2_listView);
		Phone.layout(search);
		// Each row starts with its saved amount.
		assertEquals("6", row(rows, "番茄").<EditText>findViewById(R.id.farm2_kinds_edit).getText().toString());
		row(rows, "番茄").findViewById(R.id.farm2_kinds_delete).performClick();
		Phone.layout(search);
		row(rows, "鸡").<EditText>findViewById(R.id.farm2_kinds_edit).setText("70");
		row(rows, "小麦").<EditText>findViewById(R.id.farm2_kinds_edit).setText("0"); // its amount set to 0
		search.findViewById(R.id.btn_put_farm_save).performClick();
		Phone.await(search::isFinishing);
		// An amount of 0 is saved as 0, and the species stays in the farm.
		assertEquals("{1101=小麦 0, 2201=鸡 70}", localFarm());
		assertEquals("{1101=小麦 0, 2201=鸡 70}", farmAfterFreshLogin("13800001002", "pw1002"));
	}

	@Test
	public void addSpeciesToTheSavedFarm() throws Exception {
		Activity home = loggedInWithFarm("13800001003", "pw1003", "1101", "5");
		Activity search = farmRow(home);
		// This button goes back to the species picker to add more species.
		search.findViewById(R.id.btn_put_farm_next).performClick();
		Activity one = Phone.next();
		GridView gv = (GridView) one.findViewById(R.id.gv_put_question_type);
		Phone.await(() -> gv.getAdapter().getCount() > 0);
		// The picker starts with the saved species already shown as a chip.
		assertEquals("小麦\n", Phone.visibleText(one.findViewById(R.id.hScroll)));
		one.findViewById(R.id.rb_put_question_type_creature).performClick();
		pick(one, "牛");
		one.findViewById(R.id.btn_put_question_next).performClick();
		Activity two = Phone.next();
		ListView rows = (ListView) two.findViewById(R.id.farm2_listView);
		Phone.layout(two);
		// the saved amount comes along
		assertEquals("5", row(rows, "小麦").<EditText>findViewById(R.id.farm2_kinds_edit).getText().toString());
		row(rows, "牛").<EditText>findViewById(R.id.farm2_kinds_edit).setText("2");
		// An emptied amount is stored as 0.
		row(rows, "小麦").<EditText>findViewById(R.id.farm2_kinds_edit).setText(""); // its amount cleared
		two.findViewById(R.id.btn_put_farm_save).performClick();
		Phone.await(two::isFinishing);
		// The saved species keeps its id, and the new one gets its own id.
		assertEquals("{1101=小麦 0, 2102=牛 2}", localFarm());
	}

	@Test
	public void emptiedFarmStartsOverAndBackFromAmountsKeepsTheChipsLeft() throws Exception {
		Activity home = loggedInWithFarm("13800001004", "pw1004", "1101,2101", "5,6");
		Activity search = farmRow(home);
		ListView rows = (ListView) search.findViewById(R.id.farm2_listView);
		Phone.layout(search);
		row(rows, "小麦").findViewById(R.id.farm2_kinds_delete).performClick();
		Phone.layout(search);
		row(rows, "猪").findViewById(R.id.farm2_kinds_delete).performClick();
		// Saving with every row deleted leaves an empty local table.
		search.findViewById(R.id.btn_put_farm_save).performClick();
		Phone.await(search::isFinishing);
		assertEquals("{}", localFarm());

		// An empty farm counts as none, so the farm row opens the picker again.
		Activity one = farmRow(home);
		assertTrue(one instanceof MyFarmOneActivity);
		GridView gv = (GridView) one.findViewById(R.id.gv_put_question_type);
		Phone.await(() -> gv.getAdapter().getCount() > 0);
		pick(one, "玉米");
		one.findViewById(R.id.rb_put_question_type_creature).performClick();
		pick(one, "鸡");
		one.findViewById(R.id.btn_put_question_next).performClick();
		Intent toTwo = shadowOf(one).peekNextStartedActivityForResult().intent;
		Activity two = Phone.next();
		rows = (ListView) two.findViewById(R.id.farm2_listView);
		Phone.layout(two);
		// Deleting a row on the amounts screen and then going back must remove that species from
		// the picker too.
		row(rows, "鸡").findViewById(R.id.farm2_kinds_delete).performClick();
		two.findViewById(R.id.topLeaf).performClick();
		// The back button's result intent carries the remaining species to the picker, which
		// redraws its chips.
		shadowOf(one).receiveResult(toTwo, shadowOf(two).getResultCode(), shadowOf(two).getResultIntent());
		assertEquals("玉米\n", Phone.visibleText(one.findViewById(R.id.hScroll)));

		one.findViewById(R.id.btn_put_question_next).performClick();
		Activity again = Phone.next();
		rows = (ListView) again.findViewById(R.id.farm2_listView);
		Phone.layout(again);
		// Only the species left after going back gets a row.
		assertEquals(1, rows.getChildCount());
		row(rows, "玉米").<EditText>findViewById(R.id.farm2_kinds_edit).setText("8");
		again.findViewById(R.id.btn_put_farm_save).performClick();
		Phone.await(again::isFinishing);
		// The server kept the last save, not the emptied farm from earlier.
		assertEquals("{1102=玉米 8}", farmAfterFreshLogin("13800001004", "pw1004"));
	}

	// ---- helpers

	/** A new app process: the app keeps its open database in statics. */
	static void freshProcess() throws Exception {
		// PubUtil keeps the open database and its helper in static fields, which are reached by
		// reflection.
		Field db = PubUtil.class.getDeclaredField("database");
		Field helper = PubUtil.class.getDeclaredField("basehelper");
		db.setAccessible(true);
		helper.setAccessible(true);
		// The open database is closed before the fields are cleared, so it is not left open when
		// the next access opens a new one.
		if (db.get(null) != null)
			((SQLiteDatabase) db.get(null)).close();
		db.set(null, null);
		helper.set(null, null);
	}

	/** Registers the phone, saves a farm at the server, then logs in through the login screen. */
	private static Activity loggedInWithFarm(String phone, String password, String ids, String counts)
			throws Exception {
		// Starts the server and the app, and uses the login screen's ServersMessage for the setup
		// calls.
		Phone.startServer();
		Phone.launch(AppStartActivity.class);
		Activity login = Phone.awaitNext();
		ServersMessage mesg = (ServersMessage) ((GrowApplication) login.getApplication()).getServersMsgInstance();
		mesg.sendRegisterSendCode(phone);
		// The registration uses the SMS code that the server sent to this phone.
		mesg.sendRegister(phone, password, Phone.lastSmsNumber(phone));
		// ids and counts are parallel comma lists, for example "1101,1201" with "5,6".
		mesg.sendKinds(ids, counts);
		((TextView) login.findViewById(R.id.ed_username)).setText(phone);
		((TextView) login.findViewById(R.id.ed_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return Phone.awaitNext();
	}

	/** A fresh install (no local farm table) logs in through the login screen: the local farm then. */
	private static String farmAfterFreshLogin(String phone, String password) throws Exception {
		// Deleting the database file means the local farm can only come from the login.
		freshProcess();
		RuntimeEnvironment.getApplication().deleteDatabase(DataBaseHelper.NAME);
		Activity login = Phone.launch(LoginActivity.class);
		((TextView) login.findViewById(R.id.ed_username)).setText(phone);
		((TextView) login.findViewById(R.id.ed_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// The login must reach home before the table is read.
		assertTrue(Phone.awaitNext() instanceof HomeAcitivity);
		return localFarm();
	}

	private static View chip(Activity one, String name) {
		// Chips are the children of select_Layout, matched by the text of their name view.
		ViewGroup chips = (ViewGroup) one.findViewById(R.id.select_Layout);
		for (int i = 0; i < chips.getChildCount(); i++)
			if (name.equals(((TextView) chips.getChildAt(i).findViewById(R.id.name)).getText().toString()))
				return chips.getChildAt(i);
		throw new AssertionError("no chip " + name);
	}

	private static Activity farmRow(Activity home) {
		// The farm row is on the person screen, which opens from the bottom "me" button.
		home.findViewById(R.id.bottomMe).performClick();
		Activity person = Phone.next();
		person.findViewById(R.id.rl_person_farm).performClick();
		return Phone.next();
	}

	/** The local farm table as {id=name count}. */
	private static String localFarm() {
		// The TreeMap orders entries by id, so the string is the same whatever the table's order.
		TreeMap<String, String> m = new TreeMap<String, String>();
		for (MyFarm f : PubUtil.getSQLite())
			m.put(f.getId(), f.getKinds() + " " + f.getCounts());
		return m.toString();
	}

	/** Picks a species in the grid, looking through the titles of the tab shown. */
	private static void pick(Activity one, String name) {
		// The tabs are clicked one after another and the visible grid cells are searched each
		// time. A name in no tab fails with an AssertionError.
		GridView gv = (GridView) one.findViewById(R.id.gv_put_question_type);
		ListView lv = (ListView) one.findViewById(R.id.lv_put_question_type);
		for (int t = 0; t < lv.getAdapter().getCount(); t++) {
			// Layout before and after the tab click, so the tab's view and then the new grid cells
			// exist.
			Phone.layout(one);
			lv.performItemClick(lv.getChildAt(t), t, t);
			Phone.layout(one);
			for (int i = 0; i < gv.getChildCount(); i++) {
				View cell = gv.getChildAt(i);
				if (name.equals(((TextView) cell.findViewById(R.id.rb_species_type2)).getText().toString())) {
					// A click on an already picked species adds no second chip.
					gv.performItemClick(cell, i, i);
					return;
				}
			}
		}
		throw new AssertionError("no species " + name);
	}

	/**
	 * Only laid-out rows are searched, so callers lay out the list first.
	 */
	private static View row(ListView rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++)
			if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.farm2_kinds_txt)).getText().toString()))
				return rows.getChildAt(i);
		throw new AssertionError("no row " + name);
	}
}
