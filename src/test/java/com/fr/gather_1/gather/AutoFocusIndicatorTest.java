/*
 * Checks that AutoFocusIndicator turns camera focus coordinates into layout margins over a 1080 by
 * 1440 surface.
 */
package com.fr.gather_1.gather;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fr.gather_1.comm.widget.AutoFocusIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The focus indicator sits where the camera focuses: camera areas run -1000..1000, 0 at the centre. */
@RunWith(RobolectricTestRunner.class)
public class AutoFocusIndicatorTest {

    @Test
    public void indicatorSitsAtTheFocusPoint() {
        FrameLayout preview = new FrameLayout(RuntimeEnvironment.getApplication());
        AutoFocusIndicator indicator = new AutoFocusIndicator(RuntimeEnvironment.getApplication());
        // Inside a FrameLayout its layout params are margin params, which showAt changes.
        preview.addView(indicator, new FrameLayout.LayoutParams(100, 100));
        indicator.setSurfaceWidth(1080);
        indicator.setSurfaceHeight(1440);

        // The centre maps to half of each side: 1080 / 2 = 540 left and 1440 / 2 = 720 top.
        indicator.showAt(0f, 0f);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
        assertEquals(540, params.leftMargin);
        assertEquals(720, params.topMargin);

        // x = -1000 is the left edge, giving 0. y = 500 gives (500 + 1000) / 2000 × 1440 = 1080.
        indicator.showAt(-1000f, 500f);
        assertEquals(0, params.leftMargin);
        assertEquals(1080, params.topMargin);
    }
}
