package com.fr.gather_1.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.comm.cache.SessionCache;
import com.fr.gather_1.comm.dao.AuthorityDao;
import com.fr.gather_1.comm.dao.RecordDao;
import com.fr.gather_1.util.PropertiesLoader;
import com.fr.gather_1.webservice.client.WebServiceClient;
import com.fr.gather_1.webservice.dto.BusinessInfoDto;
import com.fr.gather_1.webservice.dto.CustomerInfoDto;
import com.fr.gather_1.webservice.dto.CustomerRecordInfoDto;
import com.fr.gather_1.webservice.inputBean.AppVersionInputBean;
import com.fr.gather_1.webservice.inputBean.DownloadBusinessInputBean;
import com.fr.gather_1.webservice.inputBean.ForgetLoginPwdInputBean;
import com.fr.gather_1.webservice.inputBean.GetReturnBusinessInputBean;
import com.fr.gather_1.webservice.inputBean.InitAppOSSClientInputBean;
import com.fr.gather_1.webservice.inputBean.LoginVerifyInputBean;
import com.fr.gather_1.webservice.inputBean.ModifyLoginPwdInputBean;
import com.fr.gather_1.webservice.inputBean.UploadBusinessInputBean;
import com.fr.gather_1.webservice.outPutBean.AppWebServiceOutBean;
import com.fr.gather_1.webservice.outPutBean.DownloadBusinessOutputBean;
import com.fr.gather_1.webservice.outPutBean.InitAppOSSClientOutputBean;
import com.fr.gather_1.webservice.outPutBean.LoginVerifyOutputBean;
import com.fr.gather_1.webservice.outPutBean.UploadBusinessOutputBean;
import com.fr.gather_1.webservice.service.AppVersionService;
import com.fr.gather_1.webservice.service.CheckUploadBusinessService;
import com.fr.gather_1.webservice.service.DownloadBusinessService;
import com.fr.gather_1.webservice.service.ForgetLoginPwdService;
import com.fr.gather_1.webservice.service.GetReturnBusinessService;
import com.fr.gather_1.webservice.service.InitAppOSSClientService;
import com.fr.gather_1.webservice.service.LoginVerifyService;
import com.fr.gather_1.webservice.service.ModifyLoginPwdService;
import com.fr.gather_1.webservice.service.UploadAflBusinessService;
import com.fr.gather_1.webservice.service.UploadBflBusinessService;
import com.fr.gather_1.webservice.service.UploadBusinessService;
import com.fr.gather_1.webservice.task.AppUpdateChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.backoffice.BackOfficeServer;

/** The eleven operations through the app's own service classes, against the stand-in back office. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    @Before
    public void setUp() {
        BackOfficeServer.start();
        BackOfficeServer.reset();
        pointClientAtService();
    }

    @Test
    public void versionCheckAnswersTheAppsOwnVersionUnlessANewerOneIsSet() {
        AppUpdateChecker checker = new AppUpdateChecker(null);
        assertEquals("1.0.0", checker.requestVersion().getVersionInfo().getAppVersionNo());
        assertFalse(checker.isNewerVersion());
        BackOfficeServer.setAppVersionNo("1.0.1");
        checker.requestVersion();
        assertTrue(checker.isNewerVersion());

        AppVersionInputBean other = new AppVersionInputBean();
        other.setAppKey("another-app");
        assertRefused(new AppVersionService().getAppVersion(other));
    }

    @Test
    public void loginFillsSessionCacheAndDatabase() {
        login("admin", "123456");
        SessionCache cache = MyApplication.getInstance().getDataCache();
        assertEquals("王建国", cache.getUserInfo().getName());
        assertEquals("ORG001", cache.getUserInfo().getOrganId());
        assertEquals("123456", cache.getUserInfo().getPassword());
        assertTrue(cache.getAuthorityCache().hasAuthority("APP30005"));
        assertEquals("主借款人", cache.getDictionaryCache().getCodeValue("OrgCusTp", "0"));
        assertEquals("2", cache.getConfigCache().getConfigValue("00003"));
        assertEquals(8, new AuthorityDao().queryAll().size());
        assertEquals(15, new RecordDao().queryAll().size());
    }

    @Test
    public void loginRefusesWrongPasswordAndUnknownUser() {
        assertRefused(loginReply("admin", "654321"));
        assertRefused(loginReply("nobody", "123456"));
        LoginVerifyOutputBean fewer = login("clerk", "123456");
        assertTrue(fewer.isResult());
        assertFalse(MyApplication.getInstance().getDataCache().getAuthorityCache().hasAuthority("APP30004"));
    }

    @Test
    public void forgetPasswordAnswersFromTheUsersRecord() {
        ForgetLoginPwdInputBean in = new ForgetLoginPwdInputBean();
        in.setLoginId("admin");
        AppWebServiceOutBean out = new ForgetLoginPwdService().forgetLoginPwd(in);
        assertTrue(out.isResult());
        assertTrue(out.getRemark(), out.getRemark().contains("138****0001"));
        in.setLoginId("nobody");
        assertRefused(new ForgetLoginPwdService().forgetLoginPwd(in));
    }

    @Test
    public void modifyPasswordChecksTheOldOneAndTheNewOneHolds() {
        login("admin", "123456");
        assertRefused(new ModifyLoginPwdService().modifyLoginPwd(modify("000000", "654321")));
        assertEquals("654321", new ModifyLoginPwdService().modifyLoginPwd(modify("123456", "654321")).getNewPassword());
        assertRefused(loginReply("admin", "123456"));
        assertTrue(loginReply("admin", "654321").isResult());
    }

    @Test
    public void downloadFindsABusinessOfTheUsersOrganOnly() {
        login("admin", "123456");
        BusinessInfoDto byApplyNo = download("AP20260001", null).getBusinessInfo();
        assertEquals("B0001", byApplyNo.getBusinessId());
        assertEquals("10", byApplyNo.getBusinessStatus());
        assertEquals(2, byApplyNo.getCustomerInfo().size());
        assertEquals(2, byApplyNo.getCustomerInfo().get(0).getCustomerRecordInfo().size());
        BusinessInfoDto byId = download(null, "B0004").getBusinessInfo();
        assertEquals("AP20260004", byId.getApplicationNo());
        assertNotNull(byId.getReturnReason());

        assertRefused(download("AP29999999", null));
        assertRefused(download("AP20269001", null));
        assertRefused(download("AP20260007", null));
    }

    @Test
    public void getReturnBusinessSplitsNormalAndReturned() {
        login("admin", "123456");
        assertEquals(Arrays.asList("B0001", "B0002", "B0003"), returnBusinessIds("0"));
        assertEquals(Arrays.asList("B0004", "B0005", "B0006"), returnBusinessIds("1"));
    }

    @Test
    public void uploadStoresTheBusinessAndSubmitMarksIt() {
        login("admin", "123456");
        UploadBusinessInputBean in = signing(null, null, "0");
        CustomerInfoDto customer = customer(7, null, null);
        customer.setCustomerRecordInfo(Collections.singletonList(record(3, "ORG001/aa11photo.jpg")));
        in.getBusinessInfo().setCustomerInfo(Collections.singletonList(customer));
        assertTrue(new CheckUploadBusinessService().checkUploadBusiness(in).isResult());
        // The file must be in the storage before the business goes up.
        assertRefused(new UploadBusinessService().uploadBusiness(in));

        store("ORG001/aa11photo.jpg");
        UploadBusinessOutputBean out = new UploadBusinessService().uploadBusiness(in);
        assertTrue(out.getRemark(), out.isResult());
        BusinessInfoDto uploaded = out.getBusinessInfo();
        CustomerInfoDto echo = uploaded.getCustomerInfo().get(0);
        assertEquals(7, echo.getPersonId());
        assertNotNull(echo.getCustomerId());
        assertEquals(3, echo.getCustomerRecordInfo().get(0).getCustomerRecordId());
        assertNotNull(echo.getCustomerRecordInfo().get(0).getFileId());
        // A download gives the update time the upload answered, so a refresh keeps the business.
        assertEquals(uploaded.getBusinessUpdateDatetime(),
                download(null, uploaded.getBusinessId()).getBusinessInfo().getBusinessUpdateDatetime());

        UploadBusinessInputBean stale = signing(uploaded.getBusinessId(), "20261201000000", "1");
        assertRefused(new UploadBusinessService().uploadBusiness(stale));
        UploadBusinessInputBean submit = signing(uploaded.getBusinessId(), uploaded.getBusinessUpdateDatetime(), "1");
        assertTrue(new UploadBusinessService().uploadBusiness(submit).isResult());
        assertRefused(download(null, uploaded.getBusinessId()));
    }

    @Test
    public void checkAsksToIgnoreCustomersChangedInTheBackOffice() {
        login("admin", "123456");
        BusinessInfoDto business = download(null, "B0001").getBusinessInfo();
        UploadBusinessInputBean in = signing("B0001", business.getBusinessUpdateDatetime(), "0");
        List<CustomerInfoDto> customers = new ArrayList<>();
        for (CustomerInfoDto downloaded : business.getCustomerInfo()) {
            customers.add(customer(customers.size() + 1, downloaded.getCustomerId(), downloaded.getCustomerUpdateDatetime()));
        }
        in.getBusinessInfo().setCustomerInfo(customers);
        assertTrue(new CheckUploadBusinessService().checkUploadBusiness(in).isResult());

        BackOfficeServer.touchCustomer("C0001");
        UploadBusinessOutputBean out = new CheckUploadBusinessService().checkUploadBusiness(in);
        assertFalse(out.isResult());
        assertEquals("205", out.getResultCode());
        assertEquals("1", out.getRemarkType());
        assertEquals(Collections.singletonList("C0001"), out.getCustomerId());
        customers.get(0).setIgnoreFlg("1");
        assertTrue(new CheckUploadBusinessService().checkUploadBusiness(in).isResult());

        assertRefused(new CheckUploadBusinessService().checkUploadBusiness(signing("B0101", "20261210110000", "0")));
    }

    @Test
    public void beforeAndAfterLoanUploadsStoreTheirRecords() {
        login("admin", "123456");
        store("ORG001/bb22visit.jpg");
        BusinessInfoDto before = download(null, "B0002").getBusinessInfo();
        UploadBusinessInputBean bfl = upload("B0002", "05", before.getBusinessUpdateDatetime(), "1");
        bfl.getBusinessInfo().setPersonId(5);
        bfl.getBusinessInfo().setCustomerId("C0003");
        bfl.getBusinessInfo().setCustomerName("刘洋");
        bfl.getBusinessInfo().setRecordInfo(Collections.singletonList(record(9, "ORG001/bb22visit.jpg")));
        assertTrue(new UploadBflBusinessService().uploadBflBusiness(bfl).isResult());
        assertTrue(BackOfficeServer.business("B0002").contains("ORG001/bb22visit.jpg"));
        assertTrue(BackOfficeServer.business("B0002").contains("\"submitted\":true"));

        BusinessInfoDto after = download(null, "B0003").getBusinessInfo();
        // An after-loan business does not go up as a before-loan one.
        assertRefused(new UploadBflBusinessService().uploadBflBusiness(upload("B0003", "30", after.getBusinessUpdateDatetime(), "1")));
        UploadBusinessInputBean afl = upload("B0003", "30", after.getBusinessUpdateDatetime(), "1");
        afl.getBusinessInfo().setRecordInfo(Collections.singletonList(record(10, "ORG001/bb22visit.jpg")));
        assertTrue(new UploadAflBusinessService().uploadAflBusiness(afl).isResult());
        assertTrue(BackOfficeServer.business("B0003").contains("\"submitted\":true"));
    }

    @Test
    public void initAppOssClientGivesTheStorageAndAFailedCallGivesNull() {
        login("admin", "123456");
        InitAppOSSClientOutputBean oss = new InitAppOSSClientService().initAppOSSClient(new InitAppOSSClientInputBean());
        assertTrue(oss.isResult());
        assertEquals("http://127.0.0.1:18080/oss", oss.getEndpoint());
        assertNotNull(oss.getBucketName());
        assertNotNull(oss.getAccessKeyId());

        WebServiceClient.getInstance().setUrl("http://127.0.0.1:18080/gather/services/NoSuchService");
        try {
            assertNull(download("AP20260001", null));
        } finally {
            pointClientAtService();
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The version check: its reply names the service of every other operation. */
    private static void pointClientAtService() {
        assertTrue(new AppUpdateChecker(null).requestVersion().isResult());
    }

    private static LoginVerifyOutputBean loginReply(String loginId, String password) {
        LoginVerifyInputBean in = new LoginVerifyInputBean();
        in.setLoginId(loginId);
        in.setPassword(password);
        in.setAppKey(PropertiesLoader.getAppKey());
        return new LoginVerifyService().loginVerify(in);
    }

    /** Logs in as LoginActivity does on success: the reply goes into the session cache. */
    private static LoginVerifyOutputBean login(String loginId, String password) {
        LoginVerifyOutputBean out = loginReply(loginId, password);
        assertTrue(out.getRemark(), out.isResult());
        SessionCache cache = MyApplication.getInstance().getDataCache();
        cache.setLoginResult(out);
        cache.initCaches();
        return out;
    }

    private static ModifyLoginPwdInputBean modify(String oldPassword, String newPassword) {
        ModifyLoginPwdInputBean in = new ModifyLoginPwdInputBean();
        in.setLoginId("admin");
        in.setPassword(oldPassword);
        in.setNewPassword(newPassword);
        return in;
    }

    private static DownloadBusinessOutputBean download(String applicationNo, String businessId) {
        DownloadBusinessInputBean in = new DownloadBusinessInputBean();
        in.setApplicationNo(applicationNo);
        in.setBusinessId(businessId);
        return new DownloadBusinessService().downloadBusiness(in);
    }

    private static List<String> returnBusinessIds(String mode) {
        GetReturnBusinessInputBean in = new GetReturnBusinessInputBean();
        in.setMode(mode);
        List<String> ids = new ArrayList<>();
        for (BusinessInfoDto business : new GetReturnBusinessService().getReturnBusiness(in).getBusinessInfo()) {
            ids.add(business.getBusinessId());
        }
        return ids;
    }

    private static UploadBusinessInputBean signing(String businessId, String downloadDatetime, String mode) {
        UploadBusinessInputBean in = upload(businessId, "10", downloadDatetime, mode);
        in.getBusinessInfo().setApplicationNo("AP20261234");
        return in;
    }

    private static UploadBusinessInputBean upload(String businessId, String status, String downloadDatetime, String mode) {
        UploadBusinessInputBean in = new UploadBusinessInputBean();
        in.setMode(mode);
        BusinessInfoDto business = new BusinessInfoDto();
        business.setBusinessId(businessId);
        business.setBusinessStatus(status);
        business.setBusinessDownloadDatetime(downloadDatetime);
        in.setBusinessInfo(business);
        return in;
    }

    private static CustomerInfoDto customer(int personId, String customerId, String downloadDatetime) {
        CustomerInfoDto customer = new CustomerInfoDto();
        customer.setPersonId(personId);
        customer.setCustomerId(customerId);
        customer.setCustomerName("客户" + personId);
        customer.setCustomerType("0");
        customer.setCustomerDownloadDatetime(downloadDatetime);
        customer.setIgnoreFlg("0");
        return customer;
    }

    private static CustomerRecordInfoDto record(int customerRecordId, String fileKey) {
        CustomerRecordInfoDto record = new CustomerRecordInfoDto();
        record.setCustomerRecordId(customerRecordId);
        record.setRecordId("R2003");
        record.setFileKey(fileKey);
        record.setFileName(fileKey);
        record.setUploadFlg("1");
        return record;
    }

    /** Puts a file into the stand-in storage the way the object-storage client does. */
    private static void store(String objectKey) {
        InitAppOSSClientOutputBean oss = new InitAppOSSClientService().initAppOSSClient(new InitAppOSSClientInputBean());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    oss.getEndpoint() + "/" + oss.getBucketName() + "/" + objectKey).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
            }
            assertEquals(200, connection.getResponseCode());
            connection.disconnect();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        assertNotNull(BackOfficeServer.storedObject(objectKey));
    }

    private static void assertRefused(AppWebServiceOutBean out) {
        assertNotNull(out);
        assertFalse(out.isResult());
        assertFalse(out.getRemark() == null || out.getRemark().isEmpty());
    }
}
