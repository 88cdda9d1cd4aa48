package com.fr.gather_1.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.OssManager;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.cache.SessionCache;
import com.fr.gather_1.comm.widget.LoadingListView;
import com.fr.gather_1.main.activity.MainActivity;
import com.fr.gather_1.main.bean.UploadJob;
import com.fr.gather_1.main.fragment.AFragmentSignCommon;
import com.fr.gather_1.main.fragment.AFragmentSignCommonWrapper;
import com.fr.gather_1.util.PropertiesLoader;
import com.fr.gather_1.webservice.inputBean.LoginVerifyInputBean;
import com.fr.gather_1.webservice.outPutBean.LoginVerifyOutputBean;
import com.fr.gather_1.webservice.service.LoginVerifyService;
import com.fr.gather_1.webservice.task.AppUpdateChecker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.backoffice.BackOfficeServer;

/**
 * Test-only helper for the business lists: logs a user in as LoginActivity does, starts
 * MainActivity, runs the main looper while the app's background work goes on, and finds and
 * clicks what the screens show.
 */
final class ListsScreen {
    private ListsScreen() {
    }

    /** Starts the stand-in back office with its seed data and logs the user in as LoginActivity does. */
    static void login(String loginId) {
        BackOfficeServer.start();
        BackOfficeServer.reset();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // as LoginActivity does before it takes the new user
        OssManager.syncBizFragments();
        OssManager.reset();
        SessionCache cache = MyApplication.getInstance().getDataCache();
        // the version check points the client at the service and gives the configuration version
        cache.setToken(new AppUpdateChecker(null).requestVersion().getVersionInfo().getConfigVersionNo());
        LoginVerifyInputBean in = new LoginVerifyInputBean();
        in.setLoginId(loginId);
        in.setPassword("123456");
        in.setAppKey(PropertiesLoader.getAppKey());
        LoginVerifyOutputBean out = new LoginVerifyService().loginVerify(in);
        assertTrue(out.getRemark(), out.isResult());
        cache.setLoginResult(out);
        cache.initCaches();
        MyApplication.getInstance().getUserPrefs().setConfigVersion(cache.getToken());
    }

    /** Starts the main screen and waits until every business list has loaded. */
    static MainActivity start() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> !main.hasPendingSign() && list(main, MainActivity.normalTabIndex,
                AFragmentSignCommonWrapper.signingTab) != null);
        return main;
    }

    /** Runs the main looper until the condition holds (background threads are real). */
    static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
                }
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static AFragmentSignCommonWrapper wrapper(MainActivity main, int tabIndex) {
        return (AFragmentSignCommonWrapper) main.getFragment(tabIndex);
    }

    /** The list of one stage (before loan, signing, after loan) of the normal or returned tab. */
    static ListView list(MainActivity main, int tabIndex, int stageTab) {
        AFragmentSignCommonWrapper wrapper = wrapper(main, tabIndex);
        AFragmentSignCommon page = wrapper == null ? null : wrapper.getCommonFragment(stageTab);
        if (page == null || page.getView() == null || page.isAdapterNull()) {
            return null;
        }
        return ((LoadingListView) page.getView().findViewById(R.id.list)).getListView();
    }

    static int count(MainActivity main, int tabIndex, int stageTab) {
        ListView list = list(main, tabIndex, stageTab);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    static UploadJob job(MainActivity main, int tabIndex, int stageTab, int position) {
        return (UploadJob) list(main, tabIndex, stageTab).getAdapter().getItem(position);
    }

    /** The text a row of a list shows in the view with this id. */
    static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks a row, then the entry of the menu that opens with this title. */
    static void chooseFromRowMenu(ListView list, int position, String title) {
        list.performItemClick(null, position, position);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        Adapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(String.valueOf(adapter.getItem(i)))) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Chooses an entry of the popup menu that the last click opened. */
    static void choosePopupItem(int position) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.itemList);
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last dialog shown, still showing. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** The message of the last confirm dialog. */
    static String dialogText() {
        return ((TextView) dialog().findViewById(R.id.mainText)).getText().toString();
    }

    /** Waits for a confirm dialog to show, and gives its message. */
    static String waitForMessage() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.mainText) != null);
        return dialogText();
    }

    /** Presses the positive button of the last dialog. */
    static void confirm() {
        dialog().findViewById(R.id.btnPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    static String[] array(int id) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
    }

    /**
     * Holds the database while the body runs, so the app's background threads wait at their next
     * database call: a moment in the upload pipeline can be held still.
     */
    static SQLiteDatabase holdDatabase() {
        SQLiteDatabase db = MyApplication.getInstance().getDbHelper().getWritableDatabase();
        db.beginTransaction();
        return db;
    }
}
