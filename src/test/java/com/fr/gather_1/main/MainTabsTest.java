/*
 * Robolectric tests of the main screen's tab layout. Each test logs a user in through ListsScreen,
 * starts MainActivity, then reads the tab host, the stage indicator of the normal tab and the
 * static tab indexes that MainActivity and AFragmentSignCommonWrapper expose. Those indexes are
 * only read after start(), because the assertions show they differ between an admin and a clerk.
 * The admin test downloads every normal business, then checks that the badges follow the list
 * counts, that tabs and pagers switch together, and that back must be pressed twice to finish. The
 * last test checks that a recreated activity still refreshes its lists.
 */
package com.fr.gather_1.main;

import static com.fr.gather_1.main.ListsScreen.count;
import static com.fr.gather_1.main.ListsScreen.login;
import static com.fr.gather_1.main.ListsScreen.start;
import static com.fr.gather_1.shell.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.fr.gather_1.R;
import com.fr.gather_1.main.activity.MainActivity;
import com.fr.gather_1.main.fragment.AFragmentSignCommonWrapper;
import com.viewpagerindicator.BadgedTabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the main tabs a user's authorities give, with badges; back twice exits. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void tabsFollowTheAuthoritiesAndBadgesCountTheLists() {
        // ListsScreen.login resets BackOfficeServer to its seed data, so the counts below always
        // start from the same businesses.
        login("admin");
        MainActivity main = start();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Admin gets four tabs, and the mine tab is the last one, at index 3.
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertEquals(3, MainActivity.mineTabIndex);
        BadgedTabPageIndicator stages = (BadgedTabPageIndicator) ListsScreen.wrapper(main, MainActivity.normalTabIndex)
                .getView().findViewById(R.id.tabIndicator);
        // Admin sees three stage pages: before loan, signing and after loan.
        assertEquals(3, stages.getChildCount());
        // text returns "" for a view that is not VISIBLE, so this also proves the title is shown.
        assertEquals("签约中", text(stages.getChildAt(AFragmentSignCommonWrapper.signingTab), R.id.tabTitle));

        // download all normal businesses: one per stage
        ListsScreen.downloadAll(main, MainActivity.normalTabIndex);
        // Only the after-loan count is awaited; the badge checks below rely on the other stages
        // having loaded one business each by then.
        waitUntil(() -> count(main, MainActivity.normalTabIndex, AFragmentSignCommonWrapper.afterLoanTab) == 1);
        // A stage badge shows that stage's count, so one signing business gives "1".
        assertEquals("1", text(stages.getChildAt(AFragmentSignCommonWrapper.signingTab), R.id.tabBadge));
        View mainBadge = tabs.getTabWidget().getChildAt(MainActivity.normalTabIndex).findViewById(R.id.tabBadge);
        assertEquals(View.VISIBLE, mainBadge.getVisibility());
        // The main tab badge matches the total of the three stage counts: 1 + 1 + 1 = 3.
        assertEquals("3", ((TextView) mainBadge).getText().toString());
        // Nothing was downloaded into the returned tab, so its badge is GONE.
        assertEquals(View.GONE, tabs.getTabWidget().getChildAt(MainActivity.returnedTabIndex)
                .findViewById(R.id.tabBadge).getVisibility());

        // tabs and pages stay in step
        stages.getChildAt(AFragmentSignCommonWrapper.afterLoanTab).performClick();
        ViewPager stagePager = (ViewPager) ListsScreen.wrapper(main, MainActivity.normalTabIndex).getView()
                .findViewById(R.id.tabViewPager);
        // Clicking an indicator child has to move the inner stage pager to that page and mark the
        // child selected.
        assertEquals(AFragmentSignCommonWrapper.afterLoanTab, stagePager.getCurrentItem());
        assertTrue(stages.getChildAt(AFragmentSignCommonWrapper.afterLoanTab).isSelected());
        tabs.getTabWidget().getChildAt(MainActivity.submittedTabIndex).performClick();
        // The outer tab widget and the activity's viewPager stay in step in the same way.
        assertEquals(MainActivity.submittedTabIndex, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());

        // The first back press only shows the exit hint toast, and the activity stays open until
        // the second press.
        main.onBackPressed();
        assertEquals(main.getString(R.string.main_msg_one_more_back_to_exit_app), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aClerkSeesNeitherReturnedTabNorAfterLoanNorDownloads() {
        login("clerk");
        MainActivity main = start();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // A clerk has no returned tab, so there are three tabs, returnedTabIndex is -1 and the
        // submitted tab moves to index 1.
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals(-1, MainActivity.returnedTabIndex);
        assertEquals(1, MainActivity.submittedTabIndex);
        // afterLoanTab is -1 for a clerk, which leaves two stage pages; both download actions are
        // GONE.
        assertEquals(-1, AFragmentSignCommonWrapper.afterLoanTab);
        View normal = ListsScreen.wrapper(main, MainActivity.normalTabIndex).getView();
        assertEquals(2, ((BadgedTabPageIndicator) normal.findViewById(R.id.tabIndicator)).getChildCount());
        assertEquals(View.GONE, normal.findViewById(R.id.actionDownload).getVisibility());
        assertEquals(View.GONE, normal.findViewById(R.id.actionDownloadAll).getVisibility());
    }

    @Test
    public void aRecreatedMainScreenStillReachesItsListsOnRefresh() {
        login("admin");
        // setup() drives the activity to resumed, and recreate() destroys and rebuilds it as a
        // configuration change would; controller.get() then returns the new instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        MainActivity main = controller.get();
        // start() is not used here, so the wait on pending signs is done by hand.
        waitUntil(() -> !main.hasPendingSign());
        ListsScreen.downloadAll(main, MainActivity.normalTabIndex);
        waitUntil(() -> count(main, MainActivity.normalTabIndex, AFragmentSignCommonWrapper.afterLoanTab) == 1);
        // The refresh success toast shows that the download reached the rebuilt activity's lists.
        assertEquals(main.getString(R.string.returned_msg_refresh_biz_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the child with this id under parent, giving "" when that child is not VISIBLE, so a
     * hidden badge or title compares as an empty string.
     */
    private static String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }
}
