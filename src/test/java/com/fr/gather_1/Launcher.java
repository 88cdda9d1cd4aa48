package com.fr.gather_1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fr.gather_1.shell.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.backoffice.BackOfficeServer;

/**
 * The app's start, as the README's start command runs it:
 * {@code mvn -q test-compile exec:java -Dlaunch=com.fr.gather_1.Launcher}.
 * It starts the stand-in back-office server, then Android's part as Robolectric plays it: MyApplication and the
 * launcher activity from the manifest. It lets the splash hand over as it does for a user, goes through the welcome
 * pages of a first run to the login screen, prints what each screen shows and saves screenshots under
 * target/screenshots/. Not named *Test, so the build's test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		BackOfficeServer.start();
		System.out.println("Stand-in back office: " + BackOfficeServer.serviceUrl());

		Activity splash = Screens.launch();
		System.out.println("Application: " + splash.getApplication().getClass().getName());
		show(splash, "1-splash");

		// The version check runs against the server; on a first run the handoff reveals the welcome pages.
		final View welcome = splash.findViewById(R.id.layoutWelcome);
		Screens.waitUntil(() -> welcome.getVisibility() == View.VISIBLE || shadowOf(splash.getApplication()).peekNextStartedActivity() != null);
		Activity login;
		if (welcome.getVisibility() == View.VISIBLE) {
			ViewPager pager = (ViewPager) splash.findViewById(R.id.welcomePager);
			int pages = pager.getAdapter().getCount();
			for (int i = 0; i < pages; i++) {
				pager.setCurrentItem(i, false);
				Screens.waitUntil(() -> true);
				System.out.println("==== welcome page " + (i + 1) + " of " + pages + " (2-welcome-" + (i + 1) + ") ====");
				for (int c = 0; c < pager.getChildCount(); c++) {
					if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
						System.out.print(Screens.texts(pager.getChildAt(c)));
					}
				}
				System.out.println("screenshot: " + Screens.screenshot(splash, "2-welcome-" + (i + 1)).getPath());
			}
			Screens.visibleEnterButton(pager).performClick();
		}
		login = Screens.next();
		show(login, "3-" + login.getClass().getSimpleName());
	}

	private static void show(Activity activity, String name) throws Exception {
		System.out.println("==== " + activity.getClass().getSimpleName() + " (" + name + ") ====");
		System.out.print(Screens.texts(activity.getWindow().getDecorView()));
		System.out.println("screenshot: " + Screens.screenshot(activity, name).getPath());
	}
}
