package com.fr.gather_1.webservice;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.gather_1.webservice.client.WebServiceClient;
import com.fr.gather_1.webservice.inputBean.DownloadBusinessInputBean;
import com.fr.gather_1.webservice.service.DownloadBusinessService;
import com.fr.gather_1.webservice.task.AppUpdateChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backoffice.BackOfficeServer;

/** What a failed call gives its callers. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    @Before
    public void setUp() {
        BackOfficeServer.reset();
        pointClientAtService();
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
