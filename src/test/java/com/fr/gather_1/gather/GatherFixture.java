/*
 * Builds the state the gathering tests run in and drives the screens as a user would. seed fills
 * the session cache's config, dictionary, record, record-config and authority lists from inline
 * JSON and sets a logged-in user. The screen helpers open activities with Robolectric, type into
 * fields, click views, pick list-dialog rows and fire surface callbacks. click, choose, open and
 * start drain the main looper afterwards, so callers can assert as soon as they return. jpeg makes
 * real JPEG bytes for the camera shadow and the gallery case.
 */
package com.fr.gather_1.gather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.cache.SessionCache;
import com.fr.gather_1.comm.cache.bean.UserInfo;
import com.fr.gather_1.comm.entity.Authority;
import com.fr.gather_1.comm.entity.Config;
import com.fr.gather_1.comm.entity.Dictionary;
import com.fr.gather_1.comm.entity.Record;
import com.fr.gather_1.comm.entity.RecordConfig;
import com.fr.gather_1.main.activity.GatherActivity;
import com.fr.gather_1.main.fragment.FragmentGatherCust;
import com.fr.gather_1.shell.Screens;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Test-only: the master data a logged-in user has (configs, dictionaries, records and their
 * configs, authorities) and the user's taps on the gathering screens.
 */
final class GatherFixture {

    /** A valid second-generation ID number: born 1949-12-31, 17th digit even (female). */
    static final String ID_NO = "11010519491231002X";

    private GatherFixture() {
    }

    /**
     * Tests call this before opening any screen, so the screens start against this data.
     */
    static void seed() {
        SessionCache cache = MyApplication.getInstance().getDataCache();
        // Gson's fromJson(String) reads leniently, which is why the JSON here can use unquoted
        // keys and single-quoted values.
        Gson gson = new Gson();
        // The Java literal's four backslashes become two in the JSON text and one after Gson
        // parses it, so the stored pattern is [A-Z]{2}\d{4}: AB1234 matches it and AB123 does not.
        cache.getConfigCache().setConfigs(Arrays.asList(gson.fromJson("["
                + "{configId:'00001',configValue:'[A-Z]{2}\\\\d{4}'},{configId:'00025',configValue:'bad number'},"
                + "{configId:'00031',configValue:'AP'},{configId:'00032',configValue:'1'},"
                + "{configId:'00034',configValue:'1'},{configId:'00003',configValue:'1'},"
                + "{configId:'00035',configValue:'1'},{configId:'00036',configValue:'1'},"
                + "{configId:'00011',configValue:'2'},{configId:'00012',configValue:'4'}]", Config[].class)));
        cache.getConfigCache().reload();
        cache.getDictionaryCache().setDictionaries(Arrays.asList(gson.fromJson("["
                + "{codeType:'BusiTp',codeKey:'0',codeValue:'personal',sortNo:1},{codeType:'BusiTp',codeKey:'1',codeValue:'company',sortNo:2},"
                + "{codeType:'IdTp',codeKey:'0',codeValue:'ID card',sortNo:1},{codeType:'IdTp',codeKey:'1',codeValue:'passport',sortNo:2},"
                + "{codeType:'Gender',codeKey:'0',codeValue:'male',sortNo:1},{codeType:'Gender',codeKey:'1',codeValue:'female',sortNo:2},"
                + "{codeType:'OrgCusTp',codeKey:'0',codeValue:'borrower',sortNo:1},{codeType:'OrgCusTp',codeKey:'1',codeValue:'co-borrower',sortNo:2},"
                + "{codeType:'OrgCusTp',codeKey:'2',codeValue:'guarantor',sortNo:3}]", Dictionary[].class)));
        cache.getDictionaryCache().reload();
        // Six records: P0, V0, P1 and P2 carry customerType 0, 0, 1 and 2 with stage '20', while
        // B0 and B1 have no customerType and stages '10' and '11'; only P0 sets recordMarking and
        // frameType.
        cache.getRecordCache().setRecords(Arrays.asList(gson.fromJson("["
                + "{recordId:'P0',recordName:'scene photo',recordType:'0',recordMarking:'0',recordGetWay:'7',customerType:'0',recordStage:'20',frameType:'1',sortNo:1},"
                + "{recordId:'V0',recordName:'interview video',recordType:'1',recordGetWay:'1',customerType:'0',recordStage:'20',sortNo:2},"
                + "{recordId:'P1',recordName:'co photo',recordType:'0',recordGetWay:'1',customerType:'1',recordStage:'20',sortNo:3},"
                + "{recordId:'P2',recordName:'guarantor photo',recordType:'0',recordGetWay:'1',customerType:'2',recordStage:'20',sortNo:4},"
                + "{recordId:'B0',recordName:'personal contract',recordType:'0',recordGetWay:'1',recordStage:'10',sortNo:5},"
                + "{recordId:'B1',recordName:'company licence',recordType:'0',recordGetWay:'1',recordStage:'11',sortNo:6}]", Record[].class)));
        // Each record gets one config row: the four customer records under businessStatus '10', B0
        // and B1 under '05', and every row except V0's has mustFlg '1'.
        cache.getRecordCache().setRecordConfigs(Arrays.asList(gson.fromJson("["
                + "{businessStatus:'10',recordId:'P0',mustFlg:'1',changeFlg:'0'},{businessStatus:'10',recordId:'V0',mustFlg:'0',changeFlg:'0'},"
                + "{businessStatus:'10',recordId:'P1',mustFlg:'1',changeFlg:'0'},{businessStatus:'10',recordId:'P2',mustFlg:'1',changeFlg:'0'},"
                + "{businessStatus:'05',recordId:'B0',mustFlg:'1',changeFlg:'0'},{businessStatus:'05',recordId:'B1',mustFlg:'1',changeFlg:'0'}]", RecordConfig[].class)));
        // Records and their configs are both set before this single reload, so the one reload sees
        // both lists.
        cache.getRecordCache().reload();
        cache.getAuthorityCache().setAuthorities(Arrays.asList(gson.fromJson(
                "[{authorityId:'APP30001'},{authorityId:'APP30002'},{authorityId:'APP10003'}]", Authority[].class)));
        cache.getAuthorityCache().reload();
        UserInfo user = new UserInfo();
        user.setLoginId("staff1");
        user.setOrganType("1");
        // No setter is used: the user goes straight into the cache's private userInfo field by
        // reflection, so this string must match the field's name in SessionCache.
        ReflectionHelpers.setField(cache, "userInfo", user);
    }

    static void idle() {
        // Runs every task already due on the paused main looper; it does not advance the clock, so
        // delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GatherActivity open(Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // idle afterwards runs whatever those callbacks posted.
        GatherActivity activity = Robolectric.buildActivity(GatherActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Same as open, but for any activity class, such as screens started from an intent another
        // activity sent.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The customer page at the position, as the pager made it. */
    static FragmentGatherCust page(GatherActivity activity, int position) {
        // The tag follows the android:switcher:<pager id>:<position> form that
        // FragmentPagerAdapter gives its fragments; the result is null if the pager has not made
        // that page yet.
        return (FragmentGatherCust) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tabViewPager + ":" + position);
    }

    /**
     * Sets the text only; unlike click it does not idle the looper, so any work a text watcher
     * posts waits for the next idle.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        // Throws a NullPointerException if no view with that id is under root.
        root.findViewById(id).performClick();
        idle();
    }

    /** Picks the row of the list dialog on top whose title is the given one. */
    static void choose(String title) {
        // Only the latest dialog is looked at; an earlier list dialog still open is ignored, and a
        // latest dialog that is not an AlertDialog fails the cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            // Rows are matched by the exact toString of their item.
            if (title.equals(dialog.getListView().getItemAtPosition(i).toString())) {
                // performItemClick with a null view is enough to fire the list's item listener;
                // the position doubles as the id.
                dialog.getListView().performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails the test when no row matches, instead of going on with nothing picked.
        throw new AssertionError("no list item " + title);
    }

    /** Saves a customer with an ID card number on the page, as the user does. */
    static void saveCustomer(FragmentGatherCust page, String name, String idNo) {
        View root = page.getView();
        // The name and ID number are typed before the save click, and click idles the looper, so
        // the save's work has run by the time Screens.confirm is called.
        type(root, R.id.edtCustName, name);
        type(root, R.id.edtIdNo, idNo);
        click(root, R.id.btnSaveCust);
        Screens.confirm();
    }

    /** Tells the surface's listeners that the surface is there, as the system does once it's laid out. */
    static void surfaceCreated(SurfaceView view) {
        // Robolectric never creates the surface on its own; its fake holder keeps the callbacks
        // added to it, and each one is called here with that holder.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** A JPEG picture of the given size, as a camera or a gallery gives one. */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A solid fill gives the bitmap content; the width and height given are the ones the JPEG
        // decodes back to, which the media tests check.
        canvas.drawColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100; the bytes are a whole JPEG file that BitmapFactory can decode.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
