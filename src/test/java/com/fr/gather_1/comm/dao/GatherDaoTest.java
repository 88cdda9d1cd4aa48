/*
 * Checks GatherDao and the customer and record DAOs under Robolectric. Before each test, three
 * record masters are loaded into the RecordCache. One test follows a business from creation
 * through every lookup to deletion, including the files written for it. The other seeds nine
 * businesses and proves that each list query picks only the one matching its status, its returned
 * flag and the operator.
 */
package com.fr.gather_1.comm.dao;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.comm.cache.lookup.RecordCache;
import com.fr.gather_1.comm.entity.Customer;
import com.fr.gather_1.comm.entity.CustomerRecord;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.comm.entity.Record;
import com.fr.gather_1.comm.entity.RecordConfig;
import com.fr.gather_1.util.FileUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GatherDaoTest {

    /**
     * A new DAO is built for each test in setUp.
     */
    private GatherDao gatherDao;
    private CustomerDao customerDao;
    private CustomerRecordDao recordDao;

    @Before
    public void setUp() {
        // 帳票マスタ：放款前(10)・顧客(20)・放款後(30)
        RecordCache recordCache = MyApplication.getInstance().getDataCache().getRecordCache();
        // One master per stage: R10 at 10, R20 at 20 for customer type 0, and R30 at 30. The
        // record queries below split a business's records by these stages.
        recordCache.setRecords(Arrays.asList(new Gson().fromJson("["
                + "{recordId:'R10',recordName:'a',recordType:'0',recordGetWay:'1',recordStage:'10'},"
                + "{recordId:'R20',recordName:'b',recordType:'0',recordGetWay:'1',recordStage:'20',customerType:'0'},"
                + "{recordId:'R30',recordName:'c',recordType:'1',recordGetWay:'1',recordStage:'30'}]", Record[].class)));
        // No record configs are needed. reload comes after both setters, so the queries see these
        // masters.
        recordCache.setRecordConfigs(new ArrayList<RecordConfig>());
        recordCache.reload();
        gatherDao = new GatherDao();
        customerDao = new CustomerDao();
        recordDao = new CustomerRecordDao();
    }

    /**
     * Creates and saves an open business (status 0). In the list test, a null operator counts as
     * the user's own, and a non-null return time marks the business returned.
     */
    private Gather newGather(String businessStatus, String returnDatetime, String operator) {
        Gather gather = new Gather();
        gather.setStatus("0");
        gather.setBusinessStatus(businessStatus);
        gather.setReturnDatetime(returnDatetime);
        gather.setOperatorLoginId(operator);
        gatherDao.create(gather);
        return gather;
    }

    /**
     * Keeps list order, so assertions check both which IDs are returned and their order.
     */
    private static List<Integer> ids(List<Gather> gathers) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Gather g : gathers) {
            ids.add(g.getId());
        }
        return ids;
    }

    /**
     * Writes a one-byte file at the path FileUtils builds from dir and name, so the test can later
     * use exists() to see whether delete removed it.
     */
    private static File writeFile(String dir, String name) throws Exception {
        File file = FileUtils.getFile(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        return file;
    }

    @Test
    public void businessWithCustomersAndRecordsIsListedAndDeletedWithItsFiles() throws Exception {
        // Business status 10 is the one querySigning(false) lists, as the other test also shows.
        Gather gather = newGather("10", null, null);
        Customer customer = new Customer();
        customer.setGather(gather);
        customer.setCustomerType("0");
        customer.setCustomerName("张三");
        customerDao.create(customer);
        CustomerRecord customerRecord = new CustomerRecord();
        customerRecord.setRecordId("R20");
        customerRecord.setUploadFlg("1");
        customerRecord.setCustomer(customer);
        recordDao.create(customerRecord);
        for (String recordId : new String[]{"R10", "R30"}) {
            CustomerRecord record = new CustomerRecord();
            record.setRecordId(recordId);
            record.setUploadFlg("1");
            record.setGather(gather);
            recordDao.create(record);
        }
        // One file under the customer's ID folder and one under the business's record folder.
        // Deleting the business must remove both.
        File customerFile = writeFile(String.valueOf(customer.getId()), "id.jpg");
        File gatherFile = writeFile("record/" + gather.getId() + "/beforeLoan", "scene.jpg");

        assertEquals(Arrays.asList(gather.getId()), ids(gatherDao.querySigning(false)));
        assertEquals("张三", customerDao.queryByGatherIdAndType(gather.getId(), "0").getCustomerName());
        assertEquals(1, customerDao.queryByGatherId(gather.getId(), true, false).size());
        assertEquals("R20", recordDao.queryByPersonId(customer.getId(), true).get(0).getRecordId());
        // R10 and R30 are both linked to the business, but only R10 is returned as valid. R30 is
        // left to the after-loan query, so the size here is 1.
        assertEquals("R10", recordDao.queryValidByGatherId(gather.getId(), true).get(0).getRecordId());
        assertEquals(1, recordDao.queryValidByGatherId(gather.getId(), true).size());
        assertEquals("R30", recordDao.queryAfterLoanByGatherId(gather.getId(), true).get(0).getRecordId());

        // Deleting the business also removes its customers, every customer record and both files,
        // as the asserts below check.
        gatherDao.delete(gather);

        assertNull(gatherDao.queryById(gather.getId()));
        assertTrue(customerDao.queryAll().isEmpty());
        assertTrue(recordDao.queryAll().isEmpty());
        assertFalse(customerFile.exists());
        assertFalse(gatherFile.exists());
    }

    @Test
    public void eachListQueryFindsItsOwnBusinesses() {
        // One status per list query: 05 for before loan, 10 for signing and 30 for after loan.
        String[] statuses = {"05", "10", "30"};
        Gather[] normal = new Gather[3];
        Gather[] returned = new Gather[3];
        for (int i = 0; i < 3; i++) {
            normal[i] = newGather(statuses[i], null, null);
            // The return time marks this one as returned. Each query's true argument selects
            // these.
            returned[i] = newGather(statuses[i], "20260101120000", null);
            newGather(statuses[i], null, "someoneElse"); // 他の操作者の業務
        }
        // Of nine businesses, each query must return exactly one ID. A query that ignores status,
        // returned state or operator would return more.
        assertEquals(Arrays.asList(normal[0].getId()), ids(gatherDao.queryBeforeLoan(false)));
        assertEquals(Arrays.asList(returned[0].getId()), ids(gatherDao.queryBeforeLoan(true)));
        assertEquals(Arrays.asList(normal[1].getId()), ids(gatherDao.querySigning(false)));
        assertEquals(Arrays.asList(returned[1].getId()), ids(gatherDao.querySigning(true)));
        assertEquals(Arrays.asList(normal[2].getId()), ids(gatherDao.queryAfterLoan(false)));
        assertEquals(Arrays.asList(returned[2].getId()), ids(gatherDao.queryAfterLoan(true)));
    }
}
