/*
 * Tests the login screen under Robolectric against a freshly reset back-office server. The first
 * test covers remembered accounts: the last remembered id is filled in, and a popup offers all of
 * them. A successful login caches the user, keeps the remembered ids, marks the first login done
 * and stores the config version. A wrong password must only show a dialog, caching and remembering
 * nothing. The forgot-password dialog takes the typed id and shows the server's reset answer.
 */
package com.fr.gather_1.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.UserPrefs;
import com.fr.gather_1.comm.widget.DropEditText;
import com.fr.gather_1.main.activity.GestureLockSetActivity;
import com.fr.gather_1.main.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backoffice.BackOfficeServer;

import java.util.Arrays;

/** Jobs 3 and 4: log in with the remembered accounts, a wrong password refused, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private UserPrefs prefs;

	@Before
	public void setUp() {
		BackOfficeServer.reset();
		prefs = MyApplication.getInstance().getUserPrefs();
	}

	private Activity openLogin() {
		return Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
	}

	@Test
	public void logInWithRememberedAccountCachesTheSession() {
		prefs.addSuccessLoginId("clerk");
		prefs.addSuccessLoginId("admin");
		Activity login = openLogin();
		DropEditText account = (DropEditText) login.findViewById(R.id.login_name_edt);
		// Of the two ids added, the later one (admin) is filled in.
		assertEquals("admin", account.getText().toString());

		// the arrow opens the remembered accounts; choosing one fills it in
		login.findViewById(R.id.dropImage).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 holds clerk, so the popup lists admin, the later id, first.
		list.performItemClick(null, 1, 1);
		assertEquals("clerk", account.getText().toString());

		((EditText) login.findViewById(R.id.login_pwd_edt)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// Clerk has no gesture lock, so login goes on to the set screen.
		assertTrue(Screens.next() instanceof GestureLockSetActivity);

		assertEquals("李晓梅", MyApplication.getInstance().getDataCache().getUserInfo().getName());
		// Logging in again as an already remembered id leaves the order as it was added.
		assertEquals(Arrays.asList("clerk", "admin"), prefs.getSuccessLoginIds());
		assertTrue(prefs.isFirstLogined());
		assertEquals("1", prefs.getConfigVersion());
	}

	@Test
	public void wrongPasswordIsRefused() {
		Activity login = openLogin();
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_must_tv).getVisibility());
		((DropEditText) login.findViewById(R.id.login_name_edt)).setText("admin");
		((EditText) login.findViewById(R.id.login_pwd_edt)).setText("654321");
		login.findViewById(R.id.login_btn).performClick();

		Dialog dialog = Screens.dialog();
		assertEquals("密码错误，请重新输入", ((TextView) dialog.findViewById(R.id.mainText)).getText().toString());
		// After a refused password nothing is started, no user is cached, and the remembered-id
		// list stays null rather than empty.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(MyApplication.getInstance().getDataCache().getUserInfo());
		assertNull(prefs.getSuccessLoginIds());
	}

	@Test
	public void forgotPasswordShowsTheServerAnswer() {
		Activity login = openLogin();
		((DropEditText) login.findViewById(R.id.login_name_edt)).setText("clerk");
		login.findViewById(R.id.txtForgetPwd).performClick();
		Dialog ask = Screens.dialog();
		// The dialog is pre-filled with the id typed on the login screen.
		assertEquals("clerk", ((EditText) ask.findViewById(R.id.edtLoginId)).getText().toString());
		Screens.click(ask, R.id.btnPositive);

		// The reset request runs in the background, so the test idles the looper until the answer
		// dialog shows.
		Screens.waitUntil(() -> Screens.latestDialogText().startsWith("李晓梅，您的密码已重置"));
	}
}
