package com.fr.gather_1.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.comm.cache.SessionCache;
import com.fr.gather_1.comm.dao.AuthorityDao;
import com.fr.gather_1.comm.dao.RecordDao;
import com.fr.gather_1.util.PropertiesLoader;
import com.fr.gather_1.webservice.client.WebServiceClient;
import com.fr.gather_1.webservice.inputBean.DownloadBusinessInputBean;
import com.fr.gather_1.webservice.inputBean.LoginVerifyInputBean;
import com.fr.gather_1.webservice.outPutBean.LoginVerifyOutputBean;
import com.fr.gather_1.webservice.service.DownloadBusinessService;
import com.fr.gather_1.webservice.service.LoginVerifyService;
import com.fr.gather_1.webservice.task.AppUpdateChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backoffice.BackOfficeServer;

/** What the app keeps from a login reply, and what a failed call gives its callers. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    @Before
    public void setUp() {
        BackOfficeServer.reset();
        pointClientAtService();
    }

    @Test
    public void loginFillsSessionCacheAndDatabase() {
        LoginVerifyInputBean in = new LoginVerifyInputBean();
        in.setLoginId("admin");
        in.setPassword("123456");
        in.setAppKey(PropertiesLoader.getAppKey());
        LoginVerifyOutputBean out = new LoginVerifyService().loginVerify(in);
        assertTrue(out.getRemark(), out.isResult());
        // as LoginActivity does on success: the reply goes into the session cache
        SessionCache cache = MyApplication.getInstance().getDataCache();
        cache.setLoginResult(out);
        cache.initCaches();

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
    public void aFailedCallGivesNull() {
        WebServiceClient.getInstance().setUrl("http://127.0.0.1:18080/gather/services/NoSuchService");
        try {
            DownloadBusinessInputBean in = new DownloadBusinessInputBean();
            in.setApplicationNo("AP20260001");
            assertNull(new DownloadBusinessService().downloadBusiness(in));
        } finally {
            pointClientAtService();
        }
    }

    /** The version check: its reply names the service of every other operation. */
    private static void pointClientAtService() {
        assertTrue(new AppUpdateChecker(null).requestVersion().isResult());
    }
}
