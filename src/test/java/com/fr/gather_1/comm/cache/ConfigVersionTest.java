package com.fr.gather_1.comm.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.UserPrefs;
import com.fr.gather_1.comm.widget.DropEditText;
import com.fr.gather_1.main.activity.LoginActivity;
import com.fr.gather_1.webservice.task.AppUpdateChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigVersionTest {

    @Test
    public void configVersionFromTheVersionCheckIsSavedAtLoginAndHoldsAtTheNextStart() throws Exception {
        BackOfficeServer.reset();
        BackOfficeServer.setConfigVersionNo("7");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // ログイン（バージョンチェック付き）
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((DropEditText) login.findViewById(R.id.login_name_edt)).setText("admin");
        ((EditText) login.findViewById(R.id.login_pwd_edt)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        UserPrefs prefs = MyApplication.getInstance().getUserPrefs();
        long end = System.currentTimeMillis() + 20000;
        while (!prefs.isFirstLogined() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("7", prefs.getConfigVersion());

        // 次回起動：保存された版数はサーバーと一致し、変わると古いと判定される
        UserPrefs nextStart = new UserPrefs(RuntimeEnvironment.getApplication());
        assertEquals("7", nextStart.getConfigVersion());
        AppUpdateChecker checker = new AppUpdateChecker(null);
        checker.requestVersion();
        assertFalse(checker.isConfigOutdated());
        BackOfficeServer.setConfigVersionNo("8");
        checker.requestVersion();
        assertTrue(checker.isConfigOutdated());
    }
}
