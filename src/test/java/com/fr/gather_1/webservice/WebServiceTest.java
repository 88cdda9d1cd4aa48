/*
 * Robolectric tests of what web-service callers receive when a call fails. A request to a service
 * path that does not exist must give null from DownloadBusinessService. A WebserviceAsyncTask
 * cancelled mid-call must deliver no result and show no toast, even after its timeout has passed.
 * Every test first resets the BackOfficeServer and runs a version check, so the shared
 * WebServiceClient points at the service before any other call.
 */
package com.fr.gather_1.webservice;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.fr.gather_1.main.activity.LoginActivity;

import com.fr.gather_1.webservice.client.WebServiceClient;
import com.fr.gather_1.webservice.inputBean.DownloadBusinessInputBean;
import com.fr.gather_1.webservice.service.DownloadBusinessService;
import com.fr.gather_1.webservice.task.AppUpdateChecker;
import com.fr.gather_1.webservice.task.WebserviceAsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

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
        // WebServiceClient.getInstance() is shared, so this URL would outlast the test; the
        // finally block restores it with a new version check even when the assertion fails.
        WebServiceClient.getInstance().setUrl("http://127.0.0.1:18080/gather/services/NoSuchService");
        try {
            DownloadBusinessInputBean in = new DownloadBusinessInputBean();
            in.setApplicationNo("AP20260001");
            assertNull(new DownloadBusinessService().downloadBusiness(in));
        } finally {
            pointClientAtService();
        }
    }

    @Test
    public void aCancelledCallReportsNothingWhenItsTimeoutComes() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CountDownLatch started = new CountDownLatch(1);
        List<Object> results = new ArrayList<>();
        // 200 is the timeout named in the test's title; the loop below keeps the main looper
        // turning for 600 ms, well past it.
        WebserviceAsyncTask<Object> task = new WebserviceAsyncTask<>(WebserviceAsyncTask.VERSION_CHECK.NONE, activity,
                new WebserviceAsyncTask.Callback<Object>() {
                    @Override
                    public Object produce() {
                        // Counting down inside produce lets the test cancel only once the call is
                        // actually running on the pool thread, not while it is still queued.
                        started.countDown();
                        try {
                            // The 2000 ms sleep outlasts the whole wait loop, so produce can only
                            // end early through the interrupt from cancel(true).
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            // the caller cancelled
                        }
                        return null;
                    }

                    @Override
                    public void onResult(Object result) {
                        results.add(result);
                    }
                }, null, 200);
        // Running on the thread pool keeps produce off the main thread, which blocks on the latch
        // just below.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        started.await();
        task.cancel(true);
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            // Each idle runs whatever was posted to the main thread meanwhile, so a result or
            // toast delivered by mistake would show up before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Neither onResult nor a toast may follow a cancelled call.
        assertTrue(results.isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The version check: its reply names the service of every other operation. */
    private static void pointClientAtService() {
        // assertTrue makes setUp, or the finally block above, fail at once when the version
        // reply's isResult() is false.
        assertTrue(new AppUpdateChecker(null).requestVersion().isResult());
    }
}
