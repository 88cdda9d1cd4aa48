package com.fr.gather_1.main;

import static com.fr.gather_1.main.ListsScreen.count;
import static com.fr.gather_1.main.ListsScreen.list;
import static com.fr.gather_1.main.ListsScreen.login;
import static com.fr.gather_1.main.ListsScreen.start;
import static com.fr.gather_1.main.ListsScreen.waitUntil;
import static com.fr.gather_1.main.fragment.AFragmentSignCommonWrapper.signingTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.dao.GatherDao;
import com.fr.gather_1.main.activity.MainActivity;
import com.fr.gather_1.main.bean.UploadJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backoffice.BackOfficeServer;

/** Job 9 (the lists' side): logging out on the mine page cancels the pending uploads. */
@RunWith(RobolectricTestRunner.class)
public class MineLogoutTest {

    @Test
    public void logoutCancelsPendingUploadsAndEmptiesTheLists() throws Exception {
        login("admin");
        MainActivity main = start();
        View normal = ListsScreen.wrapper(main, MainActivity.normalTabIndex).getView();
        normal.findViewById(R.id.actionDownload).performClick();
        ListsScreen.choosePopupItem(0);
        ((android.widget.EditText) ListsScreen.dialog().findViewById(R.id.edtApplyNum)).setText("AP20260001");
        ListsScreen.confirm();
        waitUntil(() -> count(main, MainActivity.normalTabIndex, signingTab) == 1);
        UploadSubmitTest.addPhoto(new GatherDao().queryByBusinessId("B0001"), true, "R2003", 1024 * 1024);
        String before = BackOfficeServer.business("B0001");

        ListView signing = list(main, MainActivity.normalTabIndex, signingTab);
        UploadJob job = (UploadJob) signing.getAdapter().getItem(0);
        ListsScreen.chooseFromRowMenu(signing, 0, ListsScreen.array(R.array.sign_common_list_item)[1]);
        ListsScreen.confirm();
        waitUntil(() -> "1".equals(job.getGather().getStatus()));

        View mine = main.getFragment(MainActivity.mineTabIndex).getView();
        mine.findViewById(R.id.mine_logout_btn).performClick();
        assertEquals(main.getString(R.string.mine_confirm_logout_and_cancel_upload), ListsScreen.dialogText());
        ListsScreen.confirm();
        assertTrue(job.isCancelled());
        assertNull(MyApplication.getInstance().getDataCache().getUserInfo());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_not_logined).getVisibility());

        // the lists now hold only what belongs to no user
        waitUntil(() -> count(main, MainActivity.normalTabIndex, signingTab) == 0);
        waitUntil(() -> !"1".equals(new GatherDao().queryById(job.getGather().getId()).getStatus()));
        assertFalse("2".equals(new GatherDao().queryById(job.getGather().getId()).getStatus()));
        assertEquals(before, BackOfficeServer.business("B0001"));
    }
}
