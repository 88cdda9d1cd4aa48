package com.fr.gather_1.main;

import static com.fr.gather_1.shell.Screens.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.widget.LoadingListView;
import com.fr.gather_1.main.activity.MainActivity;
import com.fr.gather_1.main.fragment.AFragmentSignCommon;
import com.fr.gather_1.main.fragment.AFragmentSignCommonWrapper;
import com.fr.gather_1.shell.Screens;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backoffice.BackOfficeServer;

/**
 * Test-only helper for the business lists: logs a user in and starts MainActivity through
 * {@link Screens}, and finds and clicks what the lists show.
 */
final class ListsScreen {
    private ListsScreen() {
    }

    /** Starts the stand-in back office with its seed data and logs the user in on the login screen, on Wi-Fi. */
    static void login(String loginId) {
        BackOfficeServer.reset();
        Screens.onWifi();
        Screens.logIn(loginId);
    }

    /** Starts the main screen and waits until every business list has loaded. */
    static MainActivity start() {
        final MainActivity main = (MainActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitUntil(() -> !main.hasPendingSign() && list(main, MainActivity.normalTabIndex,
                AFragmentSignCommonWrapper.signingTab) != null);
        return main;
    }

    /** Downloads a business by its apply number from the normal tab's download menu. */
    static void download(MainActivity main, String applyNum) {
        wrapper(main, MainActivity.normalTabIndex).getView().findViewById(R.id.actionDownload).performClick();
        choosePopupItem(0);
        ((EditText) Screens.dialog().findViewById(R.id.edtApplyNum)).setText(applyNum);
        Screens.confirm();
    }

    /** Downloads all businesses of the normal or returned tab. */
    static void downloadAll(MainActivity main, int tabIndex) {
        wrapper(main, tabIndex).getView().findViewById(R.id.actionDownloadAll).performClick();
        Screens.confirm();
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
