/*
 * Drives the app end to end from its welcome screen: it starts the server through Phone, launches
 * WelcomeActivity, pages through every guide page and then follows each activity the app opens.
 * After each step show lays the screen out, prints its class and visible text and saves a
 * screenshot. The loop over opened screens ends at the first one that is not finishing, which is
 * the screen the app stays on, or when Phone.awaitNext returns null.
 */
package com.cloud.grow;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.cloud.grow.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from its launcher under Robolectric with the server stand-in, follows the screens the
 * app opens, prints each screen's name and visible text and writes a PNG of each under target/screens/.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(GrowTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Phone.startServer();
		Activity screen = Phone.launch(WelcomeActivity.class);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			// Jumping without animation lets idle settle the page at once, and numbering from 1
			// names the captures guide-1 to guide-N.
			pager.setCurrentItem(page, false);
			Phone.idle();
			show(screen, "guide-" + (page + 1));
		}
		// the user taps the last guide page's button
		screen.findViewById(R.id.btnWatch).performClick();
		screen = Phone.next();
		show(screen, screen.getClass().getSimpleName());
		// A screen that is already finishing only passes through on its way elsewhere, so the loop
		// keeps following; started services run before idle because the screen may wait on their
		// work.
		while ((screen = Phone.awaitNext()) != null) {
			Phone.runStartedServices();
			Phone.idle();
			show(screen, screen.getClass().getSimpleName());
			if (!screen.isFinishing())
				break;
		}
	}

	private static void show(Activity a, String name) throws Exception {
		Phone.layout(a);
		System.out.println("=== screen " + name + " (" + a.getClass().getName() + ")");
		System.out.print(Phone.visibleText(a.getWindow().getDecorView()));
		System.out.println("--> " + Phone.screenshot(a, name));
	}
}
