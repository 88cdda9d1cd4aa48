/*
 * Tests the upload and submit pipeline behind the normal tab's three stage lists. setUp logs admin
 * in, starts the main screen and downloads every normal business, so the tests begin with B0001 in
 * the signing list and B0002 in the before-loan list. addPhoto writes a file and a record not yet
 * uploaded, and continueAndReturn plays the gather screen coming back with a result code.
 * ListsScreen.holdDatabase freezes the pipeline at its next database call, so a cancel can be
 * tested mid-flight. Results are read back through the DAOs and BackOfficeServer, and the upload
 * tests wait until no thread runs AFragmentSignCommon code, so no transfer leaks into the next
 * test.
 */
package com.fr.gather_1.main;

import static com.fr.gather_1.main.ListsScreen.count;
import static com.fr.gather_1.main.ListsScreen.list;
import static com.fr.gather_1.main.ListsScreen.login;
import static com.fr.gather_1.main.ListsScreen.start;
import static com.fr.gather_1.shell.Screens.waitUntil;
import static com.fr.gather_1.main.fragment.AFragmentSignCommonWrapper.afterLoanTab;
import static com.fr.gather_1.main.fragment.AFragmentSignCommonWrapper.beforeLoanTab;
import static com.fr.gather_1.main.fragment.AFragmentSignCommonWrapper.signingTab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.dao.CustomerDao;
import com.fr.gather_1.comm.dao.CustomerRecordDao;
import com.fr.gather_1.comm.dao.GatherDao;
import com.fr.gather_1.comm.entity.CustomerRecord;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.comm.widget.LoadingListView;
import com.fr.gather_1.main.activity.GatherActivity;
import com.fr.gather_1.main.activity.MainActivity;
import com.fr.gather_1.main.bean.UploadJob;
import com.fr.gather_1.main.fragment.AFragmentSignCommon;
import com.fr.gather_1.webservice.inputBean.DownloadBusinessInputBean;
import com.fr.gather_1.webservice.outPutBean.DownloadBusinessOutputBean;
import com.fr.gather_1.webservice.service.DownloadBusinessService;
import com.fr.gather_1.shell.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

import stub.backoffice.BackOfficeServer;

/** Jobs 16-18: upload with progress, submit from each stage, cancel a submit. */
@RunWith(RobolectricTestRunner.class)
public class UploadSubmitTest {
    /**
     * Set again by setUp for each test, and read by continueAndReturn.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        login("admin");
        main = start();
        ListsScreen.downloadAll(main, MainActivity.normalTabIndex);
        // As in MainTabsTest, the after-loan row appearing is the sign that the download has
        // landed.
        waitUntil(() -> count(main, MainActivity.normalTabIndex, afterLoanTab) == 1);
    }

    /** A photo the gather screen took: its file and its record, not yet uploaded. */
    static CustomerRecord addPhoto(Gather gather, boolean ofFirstCustomer, String recordId, int size) throws IOException {
        // The name joins record id and gather id, so the same record id on another business gets
        // its own file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), recordId + "-" + gather.getId() + ".jpg");
        byte[] bytes = new byte[size];
        // Seeding Random with the size gives the same bytes for the same size on every run. The
        // test only needs the storage to hold exactly these bytes.
        new Random(size).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        CustomerRecord record = new CustomerRecord();
        record.setRecordId(recordId);
        // ofFirstCustomer picks what the record hangs on: the gather's customer of type "0", or
        // the gather itself.
        if (ofFirstCustomer) {
            record.setCustomer(new CustomerDao().queryByGatherIdAndType(gather.getId(), "0"));
        } else {
            record.setGather(gather);
        }
        record.setFileSavePath(file.getAbsolutePath());
        record.setEncryptFlg("0");
        // Upload flag "1" means not yet sent. After a successful upload it reads "0", as the first
        // test checks.
        record.setUploadFlg("1");
        new CustomerRecordDao().create(record);
        return record;
    }

    /** GatherActivity, opened by "continue" on a row, comes back with this result code. */
    private void continueAndReturn(ListView list, int resultCode) {
        // The job is read before the click, so the result intent carries the gather id of the row
        // that was continued.
        UploadJob job = (UploadJob) list.getAdapter().getItem(0);
        // Entry 0 of the row menu opens GatherActivity for a result.
        ListsScreen.chooseFromRowMenu(list, 0, ListsScreen.array(R.array.sign_common_list_item)[0]);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GatherActivity.class.getName(), started.intent.getComponent().getClassName());
        // receiveResult hands the code straight to MainActivity's onActivityResult, as though the
        // gather screen had finished with it.
        shadowOf(main).receiveResult(started.intent, resultCode, new Intent().putExtra("gatherId", job.getGather().getId()));
    }

    @Test
    public void uploadSendsTheFilesWithProgressThenTheBusiness() throws IOException {
        Gather gather = new GatherDao().queryByBusinessId("B0001");
        // A 300 KB photo on B0001's first customer gives the upload a file to send before the
        // business call.
        CustomerRecord photo = addPhoto(gather, true, "R2003", 300 * 1024);
        ListView signing = list(main, MainActivity.normalTabIndex, signingTab);
        // Entry 1 of the row menu starts an upload, which first asks for confirmation.
        ListsScreen.chooseFromRowMenu(signing, 0, ListsScreen.array(R.array.sign_common_list_item)[1]);
        assertEquals(main.getString(R.string.gather_confirm_upload_business), Screens.latestDialogText());

        // what the row shows each time the list is redrawn, from the moment the upload starts
        Set<String> shown = new LinkedHashSet<>();
        // The observer is registered before confirm, so every redraw from the first progress step
        // is seen. The LinkedHashSet keeps each distinct text once, in the order it first
        // appeared.
        signing.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // rowText builds a new row view from the adapter, so what it reads is the
                // adapter's current data.
                shown.add(ListsScreen.rowText(signing, 0, R.id.txtUploadStatus));
            }
        });
        Screens.confirm();
        waitUntil(() -> shown.contains(main.getString(R.string.sign_common_text_upload_success)));
        // startsWith allows the uploading text to carry a progress suffix.
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith(main.getString(R.string.sign_common_text_uploading))));
        // only a cancel shows "cancelling", not the business call that follows the files
        assertFalse(shown.toString(), shown.contains(main.getString(R.string.sign_common_text_upload_cancelling)));

        CustomerRecord uploaded = new CustomerRecordDao().queryById(photo.getId());
        // Flag "0" marks the record as sent, and its file key starts with the ORG001/ prefix.
        assertEquals("0", uploaded.getUploadFlg());
        assertTrue(uploaded.getFileKey().startsWith("ORG001/"));
        // The storage holds exactly the local file's bytes under that key.
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(photo.getFileSavePath()).toPath()),
                BackOfficeServer.storedObject(uploaded.getFileKey()));
        Gather after = new GatherDao().queryById(gather.getId());
        assertEquals("2", after.getStatus());
        // The upload changed the business's update time, and the business sent to BackOfficeServer
        // lists the record's file id.
        assertNotEquals(gather.getUpdateDatetime(), after.getUpdateDatetime());
        assertTrue(BackOfficeServer.business("B0001").contains(uploaded.getFileId()));
        // The sending thread must be gone before the test ends, so it cannot run into the next
        // test.
        waitUntil(UploadSubmitTest::noUploadThreadLeft);
    }

    /** The thread that sends a job's files ends with the job. */
    private static boolean noUploadThreadLeft() {
        // Scans the stack frames of every live thread. It is true when no frame belongs to
        // AFragmentSignCommon or to a nested or anonymous class of it, since names such as
        // AFragmentSignCommon$1 share that prefix.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(AFragmentSignCommon.class.getName()));
    }

    @Test
    public void aFileAlreadyInTheStorageIsNotSentAgainAndTheBusinessFollows() throws IOException {
        Gather gather = new GatherDao().queryByBusinessId("B0001");
        // 1 KB is enough here, because the test checks the file key and not the transfer.
        CustomerRecord photo = addPhoto(gather, true, "R2003", 1024);
        ListView signing = list(main, MainActivity.normalTabIndex, signingTab);
        ListsScreen.chooseFromRowMenu(signing, 0, ListsScreen.array(R.array.sign_common_list_item)[1]);
        Screens.confirm();
        waitUntil(() -> "2".equals(new GatherDao().queryById(gather.getId()).getStatus()));
        waitUntil(UploadSubmitTest::noUploadThreadLeft);
        // the file reached the storage but the business call did not go through: upload again
        CustomerRecord stored = new CustomerRecordDao().queryById(photo.getId());
        // Flag "1" plus status "9" put the business back into the state of a failed submit whose
        // file already reached the storage.
        stored.setUploadFlg("1");
        new CustomerRecordDao().update(stored);
        Gather failed = new GatherDao().queryById(gather.getId());
        failed.setStatus("9");
        new GatherDao().update(failed);
        // refreshBiz reloads the lists, and the wait on hasPendingSign matches the one start()
        // uses.
        main.refreshBiz();
        waitUntil(() -> !main.hasPendingSign());

        ListsScreen.chooseFromRowMenu(signing, 0, ListsScreen.array(R.array.sign_common_list_item)[1]);
        Screens.confirm();
        waitUntil(() -> "2".equals(new GatherDao().queryById(gather.getId()).getStatus()));
        // The file key is unchanged, so the second upload did not store the file under a new key.
        assertEquals(stored.getFileKey(), new CustomerRecordDao().queryById(photo.getId()).getFileKey());
        waitUntil(UploadSubmitTest::noUploadThreadLeft);
    }

    @Test
    public void theSigningCheckAsksToIgnoreCustomersTheBackOfficeChanged() {
        // touchCustomer makes BackOfficeServer report customer C0001 as changed, so the check run
        // on confirm raises a second dialog.
        BackOfficeServer.touchCustomer("C0001");
        int gatherId = new GatherDao().queryByBusinessId("B0001").getId();
        ListView signing = list(main, MainActivity.normalTabIndex, signingTab);
        ListsScreen.chooseFromRowMenu(signing, 0, ListsScreen.array(R.array.sign_common_list_item)[1]);
        Screens.confirm();
        // That dialog names the changed customer. Confirming it ignores the change, and the upload
        // still reaches status "2".
        assertTrue(Screens.waitForMessage().contains("张伟"));
        Screens.confirm();
        waitUntil(() -> "2".equals(new GatherDao().queryById(gatherId).getStatus()));
    }

    @Test
    public void submitFromEachStageMovesTheBusinessToTheSubmittedList() {
        // Each stage is submitted with result code 3, and its list must empty before the next
        // stage is submitted, so the three submits never overlap.
        continueAndReturn(list(main, MainActivity.normalTabIndex, signingTab), 3);
        waitUntil(() -> count(main, MainActivity.normalTabIndex, signingTab) == 0);
        continueAndReturn(list(main, MainActivity.normalTabIndex, beforeLoanTab), 3);
        waitUntil(() -> count(main, MainActivity.normalTabIndex, beforeLoanTab) == 0);
        continueAndReturn(list(main, MainActivity.normalTabIndex, afterLoanTab), 3);
        waitUntil(() -> count(main, MainActivity.normalTabIndex, afterLoanTab) == 0);

        ListView submitted = ((LoadingListView) main.getFragment(MainActivity.submittedTabIndex).getView()
                .findViewById(R.id.search_list)).getListView();
        waitUntil(() -> submitted.getAdapter() != null && submitted.getAdapter().getCount() == 3);
        // The submit time is set when the submit happens, so row 0 shows today's date in the
        // list's format.
        String today = new SimpleDateFormat("yyyy年M月d日").format(new Date());
        assertEquals(today, ListsScreen.rowText(submitted, 0, R.id.submitTime));
        // Every downloaded business ends with status "4" locally and is marked submitted on
        // BackOfficeServer.
        for (String businessId : new String[] { "B0001", "B0002", "B0003" }) {
            assertEquals("4", new GatherDao().queryByBusinessId(businessId).getStatus());
            assertTrue(BackOfficeServer.business(businessId).contains("\"submitted\":true"));
        }
    }

    @Test
    public void aNewBusinessJoinsItsStageAndResultThreeSubmitsIt() {
        // The new action opens the gather screen for a before-loan business.
        ListsScreen.wrapper(main, MainActivity.normalTabIndex).getView().findViewById(R.id.actionNew).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(started.intent.getBooleanExtra("beforeLoan", false));
        // what GatherActivity saved before it returned with "submit"
        Gather created = new Gather();
        created.setApplyNum("AP20260099");
        created.setBusinessStatus("05");
        created.setBusinessType("0");
        created.setStatus("0");
        created.setOperatorLoginId("admin");
        // Saved by the test itself, so the gather id exists before the result is delivered.
        new GatherDao().create(created);
        shadowOf(main).receiveResult(started.intent, 3, new Intent().putExtra("gatherId", created.getId()));
        // The new business joins the before-loan list at once, next to the downloaded one, before
        // its submit has finished.
        assertEquals(2, count(main, MainActivity.normalTabIndex, beforeLoanTab));

        // Once submitted it reaches status "4" and leaves the list, and only the downloaded
        // business remains.
        waitUntil(() -> "4".equals(new GatherDao().queryById(created.getId()).getStatus())
                && count(main, MainActivity.normalTabIndex, beforeLoanTab) == 1);
        DownloadBusinessInputBean in = new DownloadBusinessInputBean();
        in.setApplicationNo("AP20260099");
        // Downloading the new apply number again gets a remark containing 已提交, meaning submitted,
        // so the submit reached the back office.
        DownloadBusinessOutputBean out = new DownloadBusinessService().downloadBusiness(in);
        assertTrue(out.getRemark(), out.getRemark().contains("已提交"));
    }

    @Test
    public void cancelStopsASubmitAndTheRowReturnsToSaved() throws IOException {
        Gather gather = new GatherDao().queryByBusinessId("B0002");
        // false hangs the photo on the business itself, which gives the submit a file to wait on.
        CustomerRecord photo = addPhoto(gather, false, "R1001", 64 * 1024);
        ListView beforeLoan = list(main, MainActivity.normalTabIndex, beforeLoanTab);
        // the database is held, so the transfer waits before it starts
        SQLiteDatabase db = ListsScreen.holdDatabase();
        // Result code 3 starts the submit, which reaches status "3" and then stops at the held
        // database.
        continueAndReturn(beforeLoan, 3);
        waitUntil(() -> "3".equals(((UploadJob) beforeLoan.getAdapter().getItem(0)).getGather().getStatus()));
        // Entry 4 of the row menu cancels. While the database is held, the row can only show the
        // cancelling text.
        ListsScreen.chooseFromRowMenu(beforeLoan, 0, ListsScreen.array(R.array.sign_common_list_item)[4]);
        assertEquals(main.getString(R.string.sign_common_text_submit_cancelling),
                ListsScreen.rowText(beforeLoan, 0, R.id.txtUploadStatus));
        // Ending the transaction lets the held job continue and act on the cancel.
        db.setTransactionSuccessful();
        db.endTransaction();

        // The business goes back to status "0" and stays in before loan, its photo still flagged
        // unsent, and BackOfficeServer never marks it submitted.
        waitUntil(() -> "0".equals(new GatherDao().queryById(gather.getId()).getStatus()));
        assertEquals(1, count(main, MainActivity.normalTabIndex, beforeLoanTab));
        assertEquals("1", new CustomerRecordDao().queryById(photo.getId()).getUploadFlg());
        assertTrue(!BackOfficeServer.business("B0002").contains("\"submitted\":true"));
    }
}
