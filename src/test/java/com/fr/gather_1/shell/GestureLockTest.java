/*
 * Covers setting the gesture lock and verifying it under Robolectric. Patterns are drawn with
 * Screens.draw on cells 0-8 numbered row by row, and the lock is stored in UserPrefs as the drawn
 * cell numbers. The tests cover several paths: setting the lock after login, including the checks
 * for length and for a matching repeat; verifying at app start; verifying with purpose code 2
 * before a change, which opens the set screen; the forgot path through login to a new lock; and
 * the lock demanded on return to the app, with purpose code 3, unless a dialer call was the reason
 * for leaving.
 */
package com.fr.gather_1.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.UserPrefs;
import com.fr.gather_1.main.activity.AboutUsActivity;
import com.fr.gather_1.main.activity.GestureLockSetActivity;
import com.fr.gather_1.main.activity.GestureLockVerifyActivity;
import com.fr.gather_1.main.activity.LoginActivity;
import com.fr.gather_1.main.activity.MainActivity;
import com.fr.gather_1.util.CallState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backoffice.BackOfficeServer;

import java.time.Duration;

/** Jobs 5 and 6: set the gesture lock, and verify it at start, before changing it, on return to the app. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
	/**
	 * Fetched fresh in setUp after each server reset, and used to plant or read the stored
	 * pattern.
	 */
	private UserPrefs prefs;

	@Before
	public void setUp() {
		BackOfficeServer.reset();
		prefs = MyApplication.getInstance().getUserPrefs();
	}

	/**
	 * Opens the verify screen directly, with the purpose code that selects where a correct pattern
	 * leads.
	 */
	private Activity verify(int verifyIntent) {
		return Screens.start(new Intent(RuntimeEnvironment.getApplication(), GestureLockVerifyActivity.class)
				.putExtra("verifyIntent", verifyIntent));
	}

	@Test
	public void setAfterLoginRefusesShortAndMismatchedPatterns() {
		// Admin has no lock yet, so logging in lands straight on the set screen.
		Activity set = Screens.logIn("admin");
		assertTrue(set instanceof GestureLockSetActivity);
		View lock = set.findViewById(R.id.lockPatternView);

		// Only three cells are drawn, one short of the four-point minimum.
		Screens.draw(lock, 0, 1, 2);
		assertEquals("至少连接4个点，请重新绘制", Screens.text(set, R.id.txtMsg));
		Screens.draw(lock, 0, 1, 2, 5);
		// The prompt to draw again appears only after the looper's clock has moved on, so 300 ms
		// are idled before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("请再次绘制手势密码", Screens.text(set, R.id.txtMsg));
		// This pattern differs from the first only in its last cell (4 instead of 5), so it is
		// refused and nothing is saved yet.
		Screens.draw(lock, 0, 1, 2, 4);
		assertEquals("与上次绘制不一致，请重新绘制", Screens.text(set, R.id.txtMsg));
		assertEquals("", prefs.getGestureLockPwd());

		Screens.draw(lock, 0, 1, 2, 5);
		// Drawing cells 0,1,2,5 again matches the first pattern and is stored as "0125".
		assertEquals("0125", prefs.getGestureLockPwd());
		assertEquals(MainActivity.class.getName(), Screens.started().getComponent().getClassName());
	}

	@Test
	public void verifyAtStartOpensMainOnlyForTheRightPattern() {
		// With the welcome screen off, a config version present and a lock stored, the launcher
		// goes on to lock verification.
		prefs.setShowWelcome(false);
		prefs.setConfigVersion("1");
		prefs.setGestureLockPwd("0125");
		Screens.launch();
		Activity verify = Screens.next();
		View lock = verify.findViewById(R.id.lockPatternView);

		Screens.draw(lock, 0, 1, 2, 4);
		assertEquals("手势密码错误，请重新绘制", Screens.text(verify, R.id.txtMsg));
		// A wrong pattern must start nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Screens.draw(lock, 0, 1, 2, 5);
		assertEquals(MainActivity.class.getName(), Screens.started().getComponent().getClassName());
	}

	@Test
	public void verifyBeforeChangingOpensTheSetScreen() {
		prefs.setGestureLockPwd("0125");
		Activity verify = verify(2);
		// With purpose 2, the prompt asks for the old pattern.
		assertEquals("请绘制原手势密码", Screens.text(verify, R.id.txtMsg));
		Screens.draw(verify.findViewById(R.id.lockPatternView), 0, 1, 2, 5);
		assertEquals(GestureLockSetActivity.class.getName(), Screens.started().getComponent().getClassName());
	}

	@Test
	public void forgotLeadsToLoginAndThenToANewLock() {
		prefs.setGestureLockPwd("0125");
		Activity verify = verify(1);
		verify.findViewById(R.id.txtForget).performClick();
		Screens.click(Screens.dialog(), R.id.btnPositive);
		Activity login = Screens.next();
		assertTrue(login instanceof LoginActivity);
		// The login screen is told it was opened from the forgot path.
		assertTrue(login.getIntent().getBooleanExtra("fromForgetGestureLock", false));

		Activity set = Screens.logInOn(login, "admin");
		assertTrue(set instanceof GestureLockSetActivity);
		// The flag is passed on from login to the set screen.
		assertTrue(set.getIntent().getBooleanExtra("fromForgetGestureLock", false));
		// The verify screen has finished, so it cannot come back on top.
		assertTrue(verify.isFinishing());
	}

	@Test
	public void returnToTheAppAsksForTheLock() {
		Screens.logIn("admin");
		prefs.setGestureLockPwd("0125");
		Screens.start(new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class));
		// Intents queued by the earlier steps are dropped, so the checks below see only what
		// returning to the front starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		// a new process has none of the leave-taking flags that earlier tests in this JVM may have left set
		CallState.pendingResult = false;
		CallState.installStarted = false;
		// leaving for the dialer and coming back asks nothing
		CallState.dialing = true;
		Screens.toBackground();
		Screens.toFront();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// going to the background and coming back asks for the lock
		Screens.toBackground();
		Screens.toFront();
		Activity verify = Screens.next();
		assertTrue(verify instanceof GestureLockVerifyActivity);
		// 3 is the purpose code for verifying on return to the app.
		assertEquals(3, verify.getIntent().getIntExtra("verifyIntent", 0));
		// no way around it but the pattern
		verify.onBackPressed();
		// Pressing back must not finish the verify screen, so the app cannot be reached without
		// the pattern.
		assertFalse(verify.isFinishing());
		Screens.draw(verify.findViewById(R.id.lockPatternView), 0, 1, 2, 5);
		assertTrue(verify.isFinishing());
	}
}
