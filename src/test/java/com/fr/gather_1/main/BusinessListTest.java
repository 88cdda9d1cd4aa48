/*
 * Checks MainActivity's business lists as a logged-in admin: downloading one business by apply
 * number or all of them, where each lands by tab and stage, how a refresh prunes local businesses,
 * and what the row menu does. ListsScreen helpers drive the screen and count list rows per tab
 * index and stage tab, while stored state is read back through GatherDao, CustomerDao and
 * CustomerRecordDao. Each check on a download's result first waits with waitUntil.
 */
package com.fr.gather_1.main;

import static com.fr.gather_1.main.ListsScreen.count;
import static com.fr.gather_1.main.ListsScreen.download;
import static com.fr.gather_1.main.ListsScreen.downloadAll;
import static com.fr.gather_1.main.ListsScreen.list;
import static com.fr.gather_1.main.ListsScreen.login;
import static com.fr.gather_1.main.ListsScreen.start;
import static com.fr.gather_1.shell.Screens.waitUntil;
import static com.fr.gather_1.main.fragment.AFragmentSignCommonWrapper.afterLoanTab;
import static com.fr.gather_1.main.fragment.AFragmentSignCommonWrapper.beforeLoanTab;
import static com.fr.gather_1.main.fragment.AFragmentSignCommonWrapper.signingTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.dao.CustomerDao;
import com.fr.gather_1.comm.dao.CustomerRecordDao;
import com.fr.gather_1.comm.dao.GatherDao;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.comm.widget.LoadingListView;
import com.fr.gather_1.main.activity.GatherActivity;
import com.fr.gather_1.main.activity.MainActivity;
import com.fr.gather_1.shell.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12, 13, 15, 16: lists per stage, download by apply number, download all / refresh, row menu. */
@RunWith(RobolectricTestRunner.class)
public class BusinessListTest {
    /**
     * The main screen started in setUp, after the login.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // The login comes first, so MainActivity starts with that user.
        login("admin");
        main = start();
    }

    @Test
    public void downloadByApplyNumberStoresTheBusinessInItsStage() {
        download(main, "AP20260001");
        // Signing stage of the normal tab; it holds exactly one row once the download lands.
        waitUntil(() -> count(main, MainActivity.normalTabIndex, signingTab) == 1);
        assertEquals(main.getString(R.string.sign_common_msg_download_biz_success), ShadowToast.getTextOfLatestToast());
        ListView signing = list(main, MainActivity.normalTabIndex, signingTab);
        assertEquals("张伟", ListsScreen.rowText(signing, 0, R.id.txtPrimaryName));
        assertEquals("AP20260001", ListsScreen.rowText(signing, 0, R.id.txtApplyNum));
        assertEquals("共借", ListsScreen.rowText(signing, 0, R.id.txtCoborrowerCnt));
        // Stored under business id B0001 with status '0' and two customers.
        Gather stored = new GatherDao().queryByBusinessId("B0001");
        assertEquals("0", stored.getStatus());
        assertEquals(2, new CustomerDao().queryByGatherId(stored.getId(), true, true).size());
        // its records hang on its own customer's row
        int primaryId = new CustomerDao().queryByGatherIdAndType(stored.getId(), "0").getId();
        assertEquals("F0001", new CustomerRecordDao().queryByPersonId(primaryId, true).get(0).getFileId());

        // downloading it again asks before the local copy is overwritten
        download(main, "AP20260001");
        assertEquals(main.getString(R.string.sign_common_confirm_overwrite_biz), Screens.waitForMessage());
        Screens.confirm();
        // Both conditions are needed: the row count is 1 before and after the overwrite, so only a
        // new gather id shows the replacement has happened; the old id then finds nothing.
        waitUntil(() -> count(main, MainActivity.normalTabIndex, signingTab) == 1
                && new GatherDao().queryByBusinessId("B0001").getId() != stored.getId());
        assertNull(new GatherDao().queryById(stored.getId()));
    }

    @Test
    public void overwritingALocalCopyThatNoListShowsReplacesIt() {
        // This local copy has businessStatus '20' and is made straight in the DAO, so no list row
        // shows it; the download still asks to overwrite it, and afterwards its id finds nothing.
        Gather local = new Gather();
        local.setBusinessId("B0001");
        local.setStatus("0");
        local.setBusinessStatus("20");
        local.setOperatorLoginId("admin");
        new GatherDao().create(local);
        download(main, "AP20260001");
        assertEquals(main.getString(R.string.sign_common_confirm_overwrite_biz), Screens.waitForMessage());
        Screens.confirm();
        waitUntil(() -> count(main, MainActivity.normalTabIndex, signingTab) == 1);
        assertNull(new GatherDao().queryById(local.getId()));
    }

    @Test
    public void aListBuiltInCodeShowsItsEmptyViewAfterAReload() {
        // Built in code rather than inflated from a layout; a reload whose work does nothing
        // leaves the no-result view showing and the loading view gone.
        LoadingListView view = new LoadingListView(main);
        view.reload(() -> { });
        assertEquals(View.VISIBLE, view.findViewById(R.id.need_no_result_bg).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.need_load_bg).getVisibility());
    }

    @Test
    public void aWrongOrForeignApplyNumberIsRefused() {
        // An apply number that is not found and a second one that is refused each get their own
        // message; neither stores a gather nor adds a row.
        download(main, "AP29999999");
        assertTrue(Screens.waitForMessage().startsWith("未找到该业务"));
        Screens.confirm();
        download(main, "AP20269001");
        assertTrue(Screens.waitForMessage().contains("不属于"));
        assertEquals(0, new GatherDao().queryAll().size());
        assertEquals(0, count(main, MainActivity.normalTabIndex, signingTab));
    }

    @Test
    public void downloadAllFillsEachStageAndRefreshKeepsOnlyCurrentBusinesses() {
        // The returned tab fills its own three stages with one row each and leaves the normal
        // tab's signing list at 0; B0004's stored return reason is checked as text.
        downloadAll(main, MainActivity.returnedTabIndex);
        waitUntil(() -> count(main, MainActivity.returnedTabIndex, afterLoanTab) == 1);
        assertEquals(1, count(main, MainActivity.returnedTabIndex, beforeLoanTab));
        assertEquals(1, count(main, MainActivity.returnedTabIndex, signingTab));
        assertEquals(0, count(main, MainActivity.normalTabIndex, signingTab));
        Gather returned = new GatherDao().queryByBusinessId("B0004");
        assertEquals("面签照片不清晰，请重新拍摄", returned.getBizReturnReason());

        // The normal tab's download is waited on by its after-loan list; its before-loan list then
        // starts with AP20260002.
        downloadAll(main, MainActivity.normalTabIndex);
        waitUntil(() -> count(main, MainActivity.normalTabIndex, afterLoanTab) == 1);
        assertEquals("AP20260002", ListsScreen.rowText(list(main, MainActivity.normalTabIndex, beforeLoanTab), 0, R.id.txtApplyNum));
        int signingId = new GatherDao().queryByBusinessId("B0001").getId();

        // a refresh keeps what is current, and drops what the back office no longer lists
        Gather local = new Gather();
        local.setBusinessId("B9999");
        local.setApplyNum("AP20999999");
        local.setStatus("0");
        local.setBusinessStatus("10");
        local.setOperatorLoginId("admin");
        new GatherDao().create(local);
        main.refreshBiz();
        waitUntil(() -> count(main, MainActivity.normalTabIndex, signingTab) == 2);
        downloadAll(main, MainActivity.normalTabIndex);
        waitUntil(() -> count(main, MainActivity.normalTabIndex, signingTab) == 1
                && main.getString(R.string.returned_msg_refresh_biz_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(new GatherDao().queryByBusinessId("B9999"));
        assertEquals(signingId, new GatherDao().queryByBusinessId("B0001").getId());
    }

    @Test
    public void rowMenuContinuesAndDeletes() {
        download(main, "AP20260001");
        waitUntil(() -> count(main, MainActivity.normalTabIndex, signingTab) == 1);
        ListView signing = list(main, MainActivity.normalTabIndex, signingTab);
        String[] menu = ListsScreen.array(R.array.sign_common_list_item);
        int gatherId = new GatherDao().queryByBusinessId("B0001").getId();

        // Item 0 of the row menu opens GatherActivity with the row's gather id; -1 is only the
        // fallback if the extra is missing.
        ListsScreen.chooseFromRowMenu(signing, 0, menu[0]);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(GatherActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(gatherId, started.getIntExtra("gatherId", -1));

        // Item 2 deletes after a confirmation, removing both the row and the stored gather.
        ListsScreen.chooseFromRowMenu(signing, 0, menu[2]);
        Screens.confirm();
        assertEquals(0, count(main, MainActivity.normalTabIndex, signingTab));
        assertNull(new GatherDao().queryById(gatherId));
    }
}
