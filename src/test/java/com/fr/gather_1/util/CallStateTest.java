package com.fr.gather_1.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.cache.bean.UserInfo;
import com.fr.gather_1.main.activity.AboutUsActivity;
import com.fr.gather_1.main.activity.GestureLockVerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CallStateTest {

    @Test
    public void returnToFrontAsksForGestureExceptAfterDialing() {
        UserInfo user = new UserInfo();
        user.setLoginId("user01");
        MyApplication.getInstance().getUserPrefs().saveUserInfo(user);
        MyApplication.getInstance().getUserPrefs().setGestureLockPwd("0124");
        MyApplication.getInstance().exitApp();

        ActivityController<AboutUsActivity> controller = Robolectric.buildActivity(AboutUsActivity.class).setup();
        AboutUsActivity activity = controller.get();

        // 拨打电话后返回：不校验
        activity.findViewById(R.id.about_us_call_phone).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        controller.pause().stop().restart().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(CallState.dialing);

        // 再次从后台返回：校验手势锁
        controller.pause().stop().restart().resume();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GestureLockVerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("verifyIntent", 0));
    }
}
