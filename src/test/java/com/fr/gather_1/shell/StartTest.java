/*
 * Robolectric tests of how the app starts and updates itself. The launch route depends on the
 * welcome, config-version and gesture-password values that each test writes into the application's
 * UserPrefs before calling Screens.launch(). Version comparison is checked against app versions
 * served by BackOfficeServer. The update flow is driven through Robolectric's shadow
 * DownloadManager up to the install intent.
 */
package com.fr.gather_1.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.UserPrefs;
import com.fr.gather_1.main.activity.GestureLockVerifyActivity;
import com.fr.gather_1.main.activity.LoginActivity;
import com.fr.gather_1.main.activity.SplashActivity;
import com.fr.gather_1.webservice.task.AppUpdateChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import stub.backoffice.BackOfficeServer;

import java.io.File;
import java.io.FileOutputStream;

/** Job 1 and 2: the start from the launcher, and the update from its dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The application's own UserPrefs, fetched again before each test; tests write start flags
	 * into it before launching.
	 */
	private UserPrefs prefs;

	@Before
	public void setUp() {
		// Reset runs before every test because some tests change the server's app version with
		// setAppVersionNo.
		BackOfficeServer.reset();
		prefs = MyApplication.getInstance().getUserPrefs();
	}

	@Test
	public void firstRunShowsWelcomePagesThenLogin() {
		Activity splash = Screens.launch();
		assertTrue(splash instanceof SplashActivity);
		final View welcome = splash.findViewById(R.id.layoutWelcome);
		Screens.waitUntil(() -> welcome.getVisibility() == View.VISIBLE);
		// Once the welcome pages have been shown, the flag must already be cleared.
		assertFalse(prefs.isShowWelcome());

		ViewPager pager = (ViewPager) splash.findViewById(R.id.welcomePager);
		assertEquals(3, pager.getAdapter().getCount());
		// Index 2 is the last of the three pages, where the enter button is expected to be
		// visible.
		pager.setCurrentItem(2, false);
		Screens.waitUntil(() -> true);
		Screens.visibleEnterButton(pager).performClick();
		assertTrue(Screens.next() instanceof LoginActivity);
	}

	@Test
	public void laterStartGoesToLoginOrGestureCheck() {
		// With the welcome off, config version "1" and no gesture password set, the start must go
		// straight to login.
		prefs.setShowWelcome(false);
		prefs.setConfigVersion("1");
		Screens.launch();
		assertTrue(Screens.next() instanceof LoginActivity);

		prefs.setGestureLockPwd("0124");
		Screens.launch();
		Activity verify = Screens.next();
		assertTrue(verify instanceof GestureLockVerifyActivity);
		// The default of 0 makes a missing verifyIntent extra fail, as well as a wrong value.
		assertEquals(1, verify.getIntent().getIntExtra("verifyIntent", 0));
	}

	@Test
	public void changedConfigVersionForcesLogin() {
		prefs.setShowWelcome(false);
		prefs.setGestureLockPwd("0124");
		// Unlike the "1" above, "old" must send the start to login even though a gesture password
		// is set, and must also set the force-login flag.
		prefs.setConfigVersion("old");
		Screens.launch();
		assertTrue(Screens.next() instanceof LoginActivity);
		assertTrue(prefs.isForceLogin());
	}

	@Test
	public void versionsAreComparedNumberByNumber() {
		AppUpdateChecker checker = new AppUpdateChecker(Screens.launch());
		String[][] cases = { { "1.0.1", "true" }, { "1.0.10", "true" }, { "2", "true" }, { "1.0.0", "false" },
				{ "0.9.9", "false" }, { "0.10.0", "false" }, { "1.0.0.1", "true" }, { "1.0", "false" } };
		for (String[] c : cases) {
			BackOfficeServer.setAppVersionNo(c[0]);
			checker.requestVersion();
			// The served version is the assertion message, so a failure names the case.
			assertEquals(c[0], Boolean.parseBoolean(c[1]), checker.isNewerVersion());
		}
	}

	@Test
	public void newerVersionShowsUpdateDialogThatDownloadsAndInstalls() throws Exception {
		prefs.setShowWelcome(false);
		// 1.0.1 is a version the previous test expects to count as newer, so the start must offer
		// the update dialog.
		BackOfficeServer.setAppVersionNo("1.0.1");
		Activity splash = Screens.launch();
		Dialog dialog = Screens.dialog();
		Screens.click(dialog, R.id.btnPositive);

		DownloadManager dm = (DownloadManager) splash.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadowDm = shadowOf(dm);
		assertEquals(1, shadowDm.getRequestCount());
		// The app keeps the id of its download in shared preferences under "downloadId"; the -1
		// default would match no request.
		DownloadManager.Request request = shadowDm.getRequest(prefs.getPrefs().getLong("downloadId", -1));
		File apk = new File(shadowOf(request).getDestination().getPath());
		// the download manager writes the file and reports the download as done
		try (FileOutputStream out = new FileOutputStream(apk)) {
			// These two bytes begin a ZIP header, the format an APK uses.
			out.write(new byte[] { 'P', 'K' });
		}
		// The status is set before the broadcast so the download is already successful whenever
		// the app's receiver looks it up by the id the broadcast carries.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, prefs.getPrefs().getLong("downloadId", -1)));
		Screens.waitUntil(() -> true);

		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must open the downloaded file as an Android package.
		assertEquals(apk.getPath(), install.getData().getPath());
	}
}
