/*
 * Checks that logging out on the mine page cancels a submit that is still in flight. The test
 * downloads one business into the before-loan list, adds a photo through
 * UploadSubmitTest.addPhoto, and holds the database with ListsScreen.holdDatabase, so the submit
 * stops before its file is sent. Only then does it log out. The transaction has to end after the
 * logout checks, because the cancelled job needs the database to put its business back to status
 * "0" and let the list empty.
 */
package com.fr.gather_1.main;

import static com.fr.gather_1.main.ListsScreen.count;
import static com.fr.gather_1.main.ListsScreen.list;
import static com.fr.gather_1.main.ListsScreen.login;
import static com.fr.gather_1.main.ListsScreen.start;
import static com.fr.gather_1.shell.Screens.waitUntil;
import static com.fr.gather_1.main.fragment.AFragmentSignCommonWrapper.beforeLoanTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.dao.GatherDao;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.main.activity.MainActivity;
import com.fr.gather_1.main.bean.UploadJob;
import com.fr.gather_1.shell.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stub.backoffice.BackOfficeServer;

/** Job 9 (the lists' side): logging out on the mine page cancels the pending uploads. */
@RunWith(RobolectricTestRunner.class)
public class MineLogoutTest {

    @Test
    public void logoutCancelsPendingUploadsAndEmptiesTheLists() throws Exception {
        login("admin");
        MainActivity main = start();
        ListsScreen.download(main, "AP20260002");
        waitUntil(() -> count(main, MainActivity.normalTabIndex, beforeLoanTab) == 1);
        Gather gather = new GatherDao().queryByBusinessId("B0002");
        // false attaches the 64 KB photo to the business itself instead of its first customer,
        // which gives the submit a file to send.
        UploadSubmitTest.addPhoto(gather, false, "R1001", 64 * 1024);

        // a submit, held still before its file goes up (the database is held)
        ListView beforeLoan = list(main, MainActivity.normalTabIndex, beforeLoanTab);
        UploadJob job = (UploadJob) beforeLoan.getAdapter().getItem(0);
        // The transaction begins before the submit starts, so the app's background threads wait at
        // their next database call.
        SQLiteDatabase db = ListsScreen.holdDatabase();
        ListsScreen.chooseFromRowMenu(beforeLoan, 0, ListsScreen.array(R.array.sign_common_list_item)[0]);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Result code 3 from the gather screen starts a submit of the gather whose id the intent
        // carries.
        shadowOf(main).receiveResult(started.intent, 3, new Intent().putExtra("gatherId", gather.getId()));
        // Status "3" is the point the job reaches before it stops at the held database; the logout
        // below must happen while the job is at this point.
        waitUntil(() -> "3".equals(job.getGather().getStatus()));

        View mine = main.getFragment(MainActivity.mineTabIndex).getView();
        mine.findViewById(R.id.mine_logout_btn).performClick();
        assertEquals(main.getString(R.string.mine_confirm_logout_and_cancel_upload), Screens.latestDialogText());
        Screens.confirm();
        // Confirming cancels the job and clears the cached user at once, while the database is
        // still held.
        assertTrue(job.isCancelled());
        assertNull(MyApplication.getInstance().getDataCache().getUserInfo());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_not_logined).getVisibility());
        // Ending the transaction releases the waiting threads, which then act on the cancel.
        db.setTransactionSuccessful();
        db.endTransaction();

        // the cancelled submit goes back to saved, and the lists now hold only what belongs to no user
        waitUntil(() -> "0".equals(new GatherDao().queryById(gather.getId()).getStatus()));
        waitUntil(() -> count(main, MainActivity.normalTabIndex, beforeLoanTab) == 0);
        // BackOfficeServer never recorded the business as submitted.
        assertFalse(BackOfficeServer.business("B0002").contains("\"submitted\":true"));
    }
}
