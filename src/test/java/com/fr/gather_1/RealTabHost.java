package com.fr.gather_1;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test set-up (named in robolectric.properties): lets TabHost and its TabSpec run their own code.
 * Robolectric's default shadows keep the tab specs in a list and never add the tab indicator views
 * to the TabWidget, so MainActivity's tabs and their badges would not exist.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
