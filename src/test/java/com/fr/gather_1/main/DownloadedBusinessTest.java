package com.fr.gather_1.main;

import static com.fr.gather_1.main.ListsScreen.count;
import static com.fr.gather_1.main.ListsScreen.waitUntil;
import static com.fr.gather_1.main.fragment.AFragmentSignCommonWrapper.beforeLoanTab;
import static com.fr.gather_1.main.fragment.AFragmentSignCommonWrapper.signingTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.dao.CustomerDao;
import com.fr.gather_1.comm.dao.CustomerRecordDao;
import com.fr.gather_1.comm.dao.GatherDao;
import com.fr.gather_1.comm.entity.CustomerRecord;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A downloaded business gets its own row, and its customers and records hang on that row's id. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedBusinessTest {

    private static void download(MainActivity main, String applyNum) {
        ListsScreen.wrapper(main, MainActivity.normalTabIndex).getView().findViewById(R.id.actionDownload).performClick();
        ListsScreen.choosePopupItem(0);
        ((EditText) ListsScreen.dialog().findViewById(R.id.edtApplyNum)).setText(applyNum);
        ListsScreen.confirm();
    }

    @Test
    public void downloadedBusinessKeepsItsCustomersAndRecordsUnderItsOwnId() {
        ListsScreen.login("admin");
        MainActivity main = ListsScreen.start();
        download(main, "AP20260002");
        waitUntil(() -> count(main, MainActivity.normalTabIndex, beforeLoanTab) == 1);
        // the next download must leave the first one's rows alone
        download(main, "AP20260001");
        waitUntil(() -> count(main, MainActivity.normalTabIndex, signingTab) == 1);

        GatherDao gatherDao = new GatherDao();
        Gather first = gatherDao.queryByBusinessId("B0002");
        Gather second = gatherDao.queryByBusinessId("B0001");
        assertTrue(first.getId() > 0 && second.getId() > first.getId());
        assertEquals("刘洋", new CustomerDao().queryByGatherIdAndType(first.getId(), "0").getCustomerName());
        List<CustomerRecord> records = new CustomerRecordDao().queryValidByGatherId(first.getId(), true);
        assertEquals(1, records.size());
        assertEquals("F0003", records.get(0).getFileId());
        assertEquals(2, new CustomerDao().queryByGatherId(second.getId(), true, false).size());
    }
}
