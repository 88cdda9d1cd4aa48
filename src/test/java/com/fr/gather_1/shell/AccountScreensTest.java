/*
 * Drives the account screens under Robolectric against a back-office server that is reset before
 * each test, using Screens to start activities in system order and to idle the main looper while
 * background calls finish. The tests check four things. The safety screen hides the password row
 * until someone logs in, then leads to the password and gesture-lock screens. A new password is
 * refused locally on a mismatch and by the server on a wrong old password, and when it is accepted
 * it is stored both in the prefs and on the server. About-us dials a number. The function
 * introduction lists only the pages the logged-in user may see.
 */
package com.fr.gather_1.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.main.activity.AboutUsActivity;
import com.fr.gather_1.main.activity.FunctionIntroActivity;
import com.fr.gather_1.main.activity.FunctionIntroOverviewActivity;
import com.fr.gather_1.main.activity.GestureLockVerifyActivity;
import com.fr.gather_1.main.activity.ModifyLoginPwdActivity;
import com.fr.gather_1.main.activity.SafeManageActivity;
import com.fr.gather_1.util.CallState;
import com.fr.gather_1.webservice.inputBean.LoginVerifyInputBean;
import com.fr.gather_1.webservice.service.LoginVerifyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backoffice.BackOfficeServer;

/** Jobs 7 and 8: change the login password; the safety, about-us and function-introduction screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	@Before
	public void setUp() {
		// The reset matters because the password test changes clerk's server password, and without
		// it that change would carry into later tests.
		BackOfficeServer.reset();
	}

	/**
	 * Going through Screens.start puts the screen on the tracked activity stack, so later starts
	 * pause and stop it in Android's order.
	 */
	private static Activity open(Class<? extends Activity> type) {
		return Screens.start(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	@Test
	public void safetyScreenLeadsToPasswordAndLockChanges() {
		// This screen is opened before any login, so the change-password row must be gone.
		Activity loggedOut = open(SafeManageActivity.class);
		assertEquals(View.GONE, loggedOut.findViewById(R.id.layout_change_login_pwd).getVisibility());

		Screens.logIn("clerk");
		Activity safe = open(SafeManageActivity.class);
		safe.findViewById(R.id.layout_change_login_pwd).performClick();
		// started() takes the queued intent without starting its activity, so the safety screen
		// stays on top for the next click.
		assertEquals(ModifyLoginPwdActivity.class.getName(), Screens.started().getComponent().getClassName());
		safe.findViewById(R.id.layout_change_gesture_lock).performClick();
		Intent verify = Screens.started();
		assertEquals(GestureLockVerifyActivity.class.getName(), verify.getComponent().getClassName());
		// The verify screen gets purpose code 2, the same code GestureLockTest uses when verifying
		// before a change.
		assertEquals(2, verify.getIntExtra("verifyIntent", 0));
	}

	@Test
	public void changingThePasswordChecksTheOldOneOnTheServer() {
		Screens.logIn("clerk");
		Activity modify = open(ModifyLoginPwdActivity.class);
		assertEquals("clerk", Screens.text(modify, R.id.txtLoginId));
		((EditText) modify.findViewById(R.id.edtOldPwd)).setText("111111");
		((EditText) modify.findViewById(R.id.edtNewPwd)).setText("abcdef");
		((EditText) modify.findViewById(R.id.edtNewPwdConfirm)).setText("abcdeg");
		// The confirmation differs from the new password by its last letter, so the screen refuses
		// with a toast before any server call.
		modify.findViewById(R.id.btnModify).performClick();
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());

		((EditText) modify.findViewById(R.id.edtNewPwdConfirm)).setText("abcdef");
		modify.findViewById(R.id.btnModify).performClick();
		// The old-password check runs off the main thread, so the test idles the looper until the
		// server's error dialog shows, and the screen must stay open.
		Screens.waitUntil(() -> "原密码错误".equals(Screens.latestDialogText()));
		assertFalse(modify.isFinishing());

		((EditText) modify.findViewById(R.id.edtOldPwd)).setText("123456");
		modify.findViewById(R.id.btnModify).performClick();
		// 123456 is the password Screens.logIn uses for clerk, so the change is accepted and the
		// screen finishes itself.
		Screens.waitUntil(modify::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The new password must reach both places: the local prefs here, and the server, which
		// must now accept a login with it.
		assertEquals("abcdef", MyApplication.getInstance().getUserPrefs().getUserInfo().getPassword());
		LoginVerifyInputBean input = new LoginVerifyInputBean();
		input.setLoginId("clerk");
		input.setPassword("abcdef");
		input.setAppKey("gather_1");
		assertTrue(new LoginVerifyService().loginVerify(input).isResult());
	}

	@Test
	public void aboutUsShowsTheVersionAndDialsTheHotline() {
		Activity about = open(AboutUsActivity.class);
		assertEquals("1.0.0", Screens.text(about, R.id.about_us_version));
		about.findViewById(R.id.about_us_call_phone).performClick();
		Intent dial = Screens.started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
		// The dial sets the static CallState.dialing flag, which would otherwise outlive this test
		// in the JVM, so it is cleared here.
		assertTrue(CallState.dialing);
		CallState.dialing = false;
	}

	@Test
	public void functionIntroListsThePagesTheUserMaySee() {
		Screens.logIn("clerk");
		Activity overview = open(FunctionIntroOverviewActivity.class);
		ListView list = (ListView) overview.findViewById(R.id.listView);
		// new business, upload (APP30001) and scene photos; no download (APP30004)
		assertEquals(3, list.getAdapter().getCount());
		// Position 2 is the third row, whose introduction title is checked below.
		list.performItemClick(null, 2, 2);
		Activity intro = Screens.next();
		assertTrue(intro instanceof FunctionIntroActivity);
		assertEquals("如何拍摄现场照片", Screens.text(intro, R.id.txtTopBarTitle));
		ListView pages = (ListView) intro.findViewById(R.id.listView);
		assertEquals(6, pages.getAdapter().getCount());
		View row = pages.getAdapter().getView(0, null, pages);
		// The first page shows text only, with its image view gone.
		assertEquals(View.GONE, row.findViewById(R.id.img).getVisibility());
		assertTrue(((TextView) row.findViewById(R.id.text)).getText().length() > 0);
	}
}
