/*
 * Checks the first and second launches. The first launch shows the guide pager, passes through the
 * start screen and a guest sign-in with the test server, and reaches the login screen; the second
 * launch goes straight to the start screen.
 */
package com.cloud.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.cloud.app.servers.UserPreferences;
import com.cloud.grow.activity.AppStartActivity;
import com.cloud.grow.activity.LoginActivity;
import com.cloud.grow.activity.WelcomeActivity;
import com.cloud.grow.app.control.GrowApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(GrowTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsGuideSignsInAndOpensLoginSecondStartSkipsGuide() {
		Phone.startServer();
		GrowApplication app = (GrowApplication) RuntimeEnvironment.getApplication();
		WelcomeActivity welcome = Phone.launch(WelcomeActivity.class);
		// Nothing is started while the guide is showing.
		assertNull(shadowOf(app).peekNextStartedActivity());
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		// The watch button is on the third page, so the pager moves there and is laid out before
		// the click.
		pager.setCurrentItem(2, false);
		Phone.layout(welcome);
		welcome.findViewById(R.id.btnWatch).performClick();
		assertTrue(welcome.isFinishing());

		Activity start = Phone.next();
		assertTrue(start instanceof AppStartActivity);
		// The login screen follows asynchronously, after the guest sign-in.
		Activity login = Phone.awaitNext();
		assertTrue(login instanceof LoginActivity);
		UserPreferences user = app.getUserPreferencesInstance();
		// the guest identity and species tree the server stand-in issued at sign-in
		assertFalse(user.getToken().isEmpty());
		assertFalse(user.getUserUuid().isEmpty());
		assertFalse(user.loadSpecies().get("SPECIES_PLANTS").isEmpty());
		// A guest identity does not count as logged in.
		assertFalse(app.isLogin());

		// The second launch skips the guide and starts the start screen at once.
		Phone.launch(WelcomeActivity.class);
		assertEquals(AppStartActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
