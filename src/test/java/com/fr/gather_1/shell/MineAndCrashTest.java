/*
 * Tests under Robolectric, against a reset back-office server, cover the mine tab and the crash
 * reporter. The first test logs in, opens MainActivity on the mine tab and waits for its lazily
 * created fragment view. It then checks the update answer and that confirming exit finishes the
 * activity. The second test crashes a thread under CrashHandler, finds the one report it wrote,
 * then relaunches the app and waits until the report is stored on the server and gone from the
 * device.
 */
package com.fr.gather_1.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.fr.gather_1.CrashHandler;
import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.UserPrefs;
import com.fr.gather_1.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backoffice.BackOfficeServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 9 and 10: the mine page's update check and exit; a crash report written, then uploaded at the next start. */
@RunWith(RobolectricTestRunner.class)
public class MineAndCrashTest {

	@Before
	public void setUp() {
		BackOfficeServer.reset();
	}

	@Test
	public void minePageChecksForUpdateAndExits() {
		Screens.logIn("admin");
		// MainActivity is started directly rather than after the set screen that login leads to.
		MainActivity main = (MainActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(MainActivity.mineTabIndex);
		// The tab's fragment view exists only after the tab switch has been processed, so the test
		// waits for it.
		Screens.waitUntil(() -> main.getFragment(MainActivity.mineTabIndex).getView() != null);
		View mine = main.getFragment(MainActivity.mineTabIndex).getView();
		assertTrue(Screens.texts(mine).contains("王建国"));

		mine.findViewById(R.id.layout_check_update).performClick();
		// The update check is answered off the main thread, and its toast is awaited.
		Screens.waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		mine.findViewById(R.id.btn_exit_app).performClick();
		Screens.click(Screens.dialog(), R.id.btnPositive);
		// Confirming the exit dialog finishes the main screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void crashReportIsWrittenThenUploadedAtTheNextStart() throws Exception {
		Screens.logIn("admin");
		UserPrefs prefs = MyApplication.getInstance().getUserPrefs();
		prefs.setShowWelcome(false);
		// Android runs MyApplication.onCreate once per process, the test JVM once per test: start from a process's handler.
		Thread.setDefaultUncaughtExceptionHandler(null);
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());

		// The exception is uncaught, so the handler installed above handles it on this thread;
		// join returns only after that, by which time the report is on disk.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		crashing.join();
		final List<File> reports = reports();
		// Exactly one report must exist across both possible directories.
		assertEquals(1, reports.size());
		final File report = reports.get(0);
		// The name starts with the app key and the logged-in id.
		assertTrue(report.getName().startsWith("a-gather_1-admin-"));

		Screens.launch();
		// The server stores the upload under this key, built from the report's own file name.
		final String key = "crashLog/android/gather_1/" + report.getName();
		// On relaunch the upload runs in the background, and the wait ends only when the object is
		// stored and the local file is deleted.
		Screens.waitUntil(() -> BackOfficeServer.storedObject(key) != null && !report.exists());
		assertTrue(new String(BackOfficeServer.storedObject(key), "UTF-8").contains("java.lang.IllegalStateException: boom"));
	}

	/** The crash reports on the device, wherever CrashHandler keeps them. */
	private static List<File> reports() {
		List<File> found = new ArrayList<>();
		// Both the external-storage folder and the app's private files folder are searched.
		for (File dir : Arrays.asList(new File(android.os.Environment.getExternalStorageDirectory(), "YCGather_gather_1/files/log/crash"),
				new File(RuntimeEnvironment.getApplication().getFilesDir(), "log/crash"))) {
			File[] files = dir.listFiles();
			// listFiles gives null when a folder does not exist, and such a folder adds nothing.
			if (files != null) {
				found.addAll(Arrays.asList(files));
			}
		}
		return found;
	}
}
