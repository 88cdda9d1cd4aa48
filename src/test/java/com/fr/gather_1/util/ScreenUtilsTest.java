package com.fr.gather_1.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.cache.bean.UserInfo;
import com.fr.gather_1.main.activity.AboutUsActivity;
import com.fr.gather_1.main.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenUtilsTest {

    @Test
    public void loggedOutGateOffersLoginAndRefuses() {
        MyApplication.getInstance().getDataCache().clearUserInfo();
        AboutUsActivity activity = Robolectric.setupActivity(AboutUsActivity.class);

        assertFalse(ScreenUtils.canProceed(activity));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.comm_confirm_login),
                ((TextView) dialog.findViewById(R.id.mainText)).getText().toString());
        TextView loginButton = (TextView) dialog.findViewById(R.id.btnPositive);
        assertEquals(activity.getString(R.string.comm_btn_login), loginButton.getText().toString());
        loginButton.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInGatePasses() {
        UserInfo user = new UserInfo();
        user.setLoginId("user01");
        MyApplication.getInstance().getUserPrefs().saveUserInfo(user);
        // 新的会话从保存的用户信息开始
        MyApplication.getInstance().exitApp();
        AboutUsActivity activity = Robolectric.setupActivity(AboutUsActivity.class);

        assertTrue(ScreenUtils.canProceed(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
