/*
 * Exercises GatherActivity and its customer pages under Robolectric, using data seeded through
 * GatherFixture. It covers apply-number entry and its rule, before-loan businesses that fix their
 * type with the first customer, and saving, editing, resetting and deleting customers with
 * ID-number checks. It also covers config-driven tab layouts, the OCR button, the required-record
 * check, and the upload, submit and delete actions with their result codes. Each test opens the
 * screen with open(), acts through the fixture's type, click and saveCustomer helpers, confirms
 * the app's dialogs, then reads the outcome back through the DAOs. returnedGather writes returned
 * businesses straight to the database for the return-reason table.
 */
package com.fr.gather_1.gather;

import static com.fr.gather_1.gather.GatherFixture.*;
import static com.fr.gather_1.shell.Screens.confirm;
import static com.fr.gather_1.shell.Screens.latestDialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.cache.lookup.ConfigCache;
import com.fr.gather_1.comm.dao.ConfigDao;
import com.fr.gather_1.comm.dao.CustomerDao;
import com.fr.gather_1.comm.dao.CustomerRecordDao;
import com.fr.gather_1.comm.dao.GatherDao;
import com.fr.gather_1.comm.entity.Config;
import com.fr.gather_1.comm.entity.Customer;
import com.fr.gather_1.comm.entity.CustomerRecord;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.main.activity.GatherActivity;
import com.fr.gather_1.main.fragment.FragmentGatherCust;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The gather screen: new business, customers, the ID-card OCR button, its checks and actions. */
@RunWith(RobolectricTestRunner.class)
public class GatherActivityTest {

    private Application app;

    /**
     * seed() runs before each test. The labels and messages asserted below, such as "borrower" and
     * "bad number", are expected to come from that data.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        seed();
    }

    @Test
    public void newBusinessSavesItsApplyNumberByTheRule() {
        GatherActivity activity = open(new Intent(app, GatherActivity.class));
        EditText applyNum = activity.findViewById(R.id.edtApplyNum);
        View save = activity.findViewById(R.id.btnSaveApplyNum);
        View error = activity.findViewById(R.id.txtApplyNumError);
        // the default value counts as not filled in; nothing to upload, submit or delete yet
        assertEquals("AP", applyNum.getText().toString());
        // The default "AP" counts as unfilled, so save starts disabled.
        assertFalse(save.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.actSubmit).getVisibility());
        // one tab per customer page: borrower, co-borrower, one guarantor
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabIndicator)).getChildAt(0);
        // The first child of tabIndicator holds one tab view per customer page.
        assertEquals(3, tabs.getChildCount());
        assertEquals("borrower", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("guarantor", ((TextView) tabs.getChildAt(2)).getText().toString());

        // Input is upper-cased as typed. ab12 shows as AB12, which fails the number rule, so the
        // error shows and save stays off.
        applyNum.setText("ab12");
        assertEquals("AB12", applyNum.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("bad number", text(activity.getWindow().getDecorView(), R.id.txtApplyNumError));
        assertFalse(save.isEnabled());
        // Going back to the bare default clears the error but still leaves save off, because an
        // unfilled number is not an error.
        applyNum.setText("AP");
        assertEquals(View.GONE, error.getVisibility());
        assertFalse(save.isEnabled());

        // ab1234 becomes AB1234, which passes the rule and enables save.
        applyNum.setText("ab1234");
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(save.isEnabled());
        save.performClick();
        // Lets the save finish before the database is read.
        idle();

        Gather gather = new GatherDao().queryAll().get(0);
        assertEquals("AB1234", gather.getApplyNum());
        // A normal new business starts with business status 10 and status 0. Its create time is 14
        // characters long.
        assertEquals("10", gather.getBusinessStatus());
        assertEquals("0", gather.getStatus());
        assertEquals(14, gather.getCreateTime().length());
        // Once saved, the number is fixed: save turns off, and submit and upload appear.
        assertFalse(save.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actSubmit).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actUpload).getVisibility());
    }

    @Test
    public void beforeLoanBusinessTakesItsTypeWithTheFirstCustomer() {
        // With beforeLoan set, the apply-number row is hidden.
        GatherActivity activity = open(new Intent(app, GatherActivity.class).putExtra("beforeLoan", true));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutApplyNum).getVisibility());
        ((Spinner) activity.findViewById(R.id.spnBusinessType)).setSelection(1);

        // Saving the first customer also creates the business. It takes type 1 from spinner
        // position 1 and business status 05.
        FragmentGatherCust page = page(activity, 0);
        saveCustomer(page, "Li", ID_NO);

        Gather gather = new GatherDao().queryAll().get(0);
        assertEquals("1", gather.getBusinessType());
        assertEquals("05", gather.getBusinessStatus());
        assertEquals("company", text(activity.getWindow().getDecorView(), R.id.txtBusinessType));
        // After the type is fixed, the spinner is hidden and the text label shows the type
        // instead.
        assertEquals(View.GONE, activity.findViewById(R.id.spnBusinessType).getVisibility());
        // the records of the business type's stage (11) are offered
        assertEquals("company licence", text(page.getView(), R.id.label));
    }

    @Test
    public void customerIsSavedEditedResetAndDeleted() {
        GatherActivity activity = open(new Intent(app, GatherActivity.class));
        View root = page(activity, 0).getView();
        // ID card: gender and birthday come from the number, OCR is offered instead
        assertEquals(View.GONE, root.findViewById(R.id.layoutExtraInputs).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layoutOcrRecognize).getVisibility());

        // The first number is refused with the invalid-ID toast, and no customer row is written.
        type(root, R.id.edtCustName, "Wang");
        type(root, R.id.edtIdNo, "110105194912310021");
        click(root, R.id.btnSaveCust);
        assertEquals(app.getString(R.string.gather_msg_idno_invalid_gen2), ShadowToast.getTextOfLatestToast());
        assertTrue(new CustomerDao().queryAll().isEmpty());

        // Lower-case input is accepted and stored upper-cased, which is why the next assert
        // compares with ID_NO.
        type(root, R.id.edtIdNo, ID_NO.toLowerCase());
        click(root, R.id.btnSaveCust);
        // Saving asks for confirmation, and confirm() accepts it.
        confirm();
        Customer customer = new CustomerDao().queryAll().get(0);
        assertEquals(ID_NO, customer.getIdNo());
        // Stored codes are shown formatted on the page: gender 1 as its label, and the eight-digit
        // birthday with slashes.
        assertEquals("1", customer.getGender());
        assertEquals("19491231", customer.getBirthday());
        assertEquals("0", customer.getCustomerType());
        assertEquals("female", text(root, R.id.txtGender));
        assertEquals("1949/12/31", text(root, R.id.txtBirthday));
        // A saved customer shows its record section.
        assertEquals(View.VISIBLE, root.findViewById(R.id.layoutRecordInfo).getVisibility());

        // Edit refills the form from the saved customer. Finishing asks for confirmation, then
        // updates both the row and the shown name.
        click(root, R.id.btnEditBasic);
        assertEquals("Wang", text(root, R.id.edtCustName));
        type(root, R.id.edtCustName, "Wang Fang");
        click(root, R.id.btnFinishEditBasic);
        confirm();
        assertEquals("Wang Fang", new CustomerDao().queryById(customer.getId()).getCustomerName());
        assertEquals("Wang Fang", text(root, R.id.txtCustName));

        // the same ID number can't be used twice in one business; reset empties the form
        View coRoot = page(activity, 1).getView();
        type(coRoot, R.id.edtCustName, "Zhao");
        type(coRoot, R.id.edtIdNo, ID_NO);
        click(coRoot, R.id.btnSaveCust);
        // The duplicate is refused with a toast. The later delete check relies on only one
        // customer row existing.
        assertEquals(app.getString(R.string.gather_msg_customer_duplicate), ShadowToast.getTextOfLatestToast());
        // Reset also asks for confirmation before it empties the fields.
        click(coRoot, R.id.btnResetCust);
        confirm();
        assertEquals("", text(coRoot, R.id.edtCustName));
        assertEquals("", text(coRoot, R.id.edtIdNo));

        // Deleting returns the page to its unsaved state: save shows again and the record section
        // hides.
        click(root, R.id.btnDeleteCust);
        confirm();
        assertTrue(new CustomerDao().queryAll().isEmpty());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnSaveCust).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layoutRecordInfo).getVisibility());
    }

    @Test
    public void aNewBusinessOpensWhenItsApplyNumberIsFixed() {
        // Adds config 00007 with value 0 to the stored configs. Only after reload does the
        // activity opened next see it.
        List<Config> configs = new ConfigDao().queryAll();
        configs.add(new Gson().fromJson("{configId:'00007',configValue:'0'}", Config.class));
        ConfigCache cache = MyApplication.getInstance().getDataCache().getConfigCache();
        cache.setConfigs(configs);
        cache.reload();
        GatherActivity activity = open(new Intent(app, GatherActivity.class));
        // With this config, the number cannot be typed, and a new business shows an empty
        // apply-number label.
        assertEquals(View.GONE, activity.findViewById(R.id.edtApplyNum).getVisibility());
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.txtApplyNum));
    }

    @Test
    public void guarantorPagesAreNumberedAndTheirCustomerKeepsTheNumber() {
        // Replaces all configs with just these three. The tab assertions below show the resulting
        // page layout.
        MyApplication.getInstance().getDataCache().getConfigCache().setConfigs(Arrays.asList(new Gson().fromJson(
                "[{configId:'00003',configValue:'2'},{configId:'00034',configValue:'0'},{configId:'00001',configValue:'.*'}]", Config[].class)));
        // Without reload, the activity would still read the earlier configs.
        MyApplication.getInstance().getDataCache().getConfigCache().reload();
        GatherActivity activity = open(new Intent(app, GatherActivity.class));
        // no co-borrower page: borrower, guarantor1, guarantor2
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabIndicator)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("guarantor1", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("guarantor2", ((TextView) tabs.getChildAt(2)).getText().toString());

        ((ViewPager) activity.findViewById(R.id.tabViewPager)).setCurrentItem(2);
        idle();
        saveCustomer(page(activity, 2), "Zhao", ID_NO);
        Customer guarantor = new CustomerDao().queryAll().get(0);
        // The customer saved on the second guarantor page is stored as type 2 with sort number 2,
        // matching the page's number.
        assertEquals("2", guarantor.getCustomerType());
        assertEquals(Integer.valueOf(2), guarantor.getSortNo());
    }

    @Test
    public void ocrButtonEndsAtTheExpiredLicence() {
        GatherActivity activity = open(new Intent(app, GatherActivity.class));
        // The button ends at the expired-licence toast and starts no activity.
        click(page(activity, 0).getView(), R.id.btnOcrRecognize);
        assertEquals(app.getString(R.string.ocr_expired), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void requiredRecordsAreCheckedThenTheBusinessIsUploadedSubmittedAndDeleted() {
        GatherActivity activity = open(new Intent(app, GatherActivity.class));
        ((EditText) activity.findViewById(R.id.edtApplyNum)).setText("AB1234");
        activity.findViewById(R.id.btnSaveApplyNum).performClick();
        saveCustomer(page(activity, 0), "Wang", ID_NO);

        // Submit first lists the missing required records in a dialog. The scene photo must be
        // listed and the interview video must not.
        activity.findViewById(R.id.actSubmit).performClick();
        idle();
        String missing = latestDialogText();
        assertTrue(missing, missing.startsWith(app.getString(R.string.gather_msg_must_record_omitted_title)));
        assertTrue(missing, missing.contains("scene photo"));
        assertFalse(missing, missing.contains("interview video"));
        // Dismissed so that the next dialog checks see only new dialogs.
        ShadowDialog.getLatestDialog().dismiss();

        // Upload asks for confirmation, then maybe about mobile data.
        activity.findViewById(R.id.actUpload).performClick();
        idle();
        confirm();
        confirmNetworkIfAsked();
        Gather gather = new GatherDao().queryAll().get(0);
        // An upload closes the screen with result code 2 and the business ID.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals(gather.getId(), shadowOf(activity).getResultIntent().getIntExtra("gatherId", -1));

        // with the required photo present the submit goes ahead
        Customer customer = new CustomerDao().queryAll().get(0);
        // Record P0 on the borrower, flagged as uploaded, supplies the photo the earlier check
        // reported.
        CustomerRecord photo = new CustomerRecord();
        photo.setRecordId("P0");
        photo.setCustomer(customer);
        photo.setUploadFlg("1");
        new CustomerRecordDao().create(photo);
        // Reopening with gatherId loads the saved business together with the new record.
        activity = open(new Intent(app, GatherActivity.class).putExtra("gatherId", gather.getId()));
        activity.findViewById(R.id.actSubmit).performClick();
        idle();
        // The submit confirmation names the apply number and the customer.
        assertTrue(latestDialogText(), latestDialogText().contains("AB1234"));
        assertTrue(latestDialogText(), latestDialogText().contains("Wang"));
        confirm();
        confirmNetworkIfAsked();
        // A submit closes the screen with result code 3.
        assertEquals(3, shadowOf(activity).getResultCode());

        activity = open(new Intent(app, GatherActivity.class).putExtra("gatherId", gather.getId()));
        activity.findViewById(R.id.actDelete).performClick();
        idle();
        confirm();
        // A delete closes the screen with result code 1 and deleted = true. The business and its
        // customers are gone from the database.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("deleted", false));
        assertNull(new GatherDao().queryById(gather.getId()));
        assertTrue(new CustomerDao().queryAll().isEmpty());
    }

    @Test
    public void returnReasonsOfAReturnedBusinessAreShown() {
        // With no reason for the whole business, the basic-info and per-customer reasons are
        // listed instead.
        Gather gather = returnedGather(null);
        GatherActivity activity = open(new Intent(app, GatherActivity.class).putExtra("gatherId", gather.getId()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutReturnReason).getVisibility());
        TableLayout table = activity.findViewById(R.id.tblReturnReason);
        // Two rows: the basic-info reason first, then the borrower's.
        assertEquals(2, table.getChildCount());
        assertEquals(app.getString(R.string.gather_txt_basic_info), text(table.getChildAt(0), R.id.txtLabel));
        assertEquals("ID photo unclear", text(table.getChildAt(0), R.id.txtReason));
        assertEquals("borrower", text(table.getChildAt(1), R.id.txtLabel));
        assertEquals("sign again", text(table.getChildAt(1), R.id.txtReason));

        // a reason for the whole business is the only one shown, across both columns
        gather = returnedGather("documents missing");
        activity = open(new Intent(app, GatherActivity.class).putExtra("gatherId", gather.getId()));
        table = activity.findViewById(R.id.tblReturnReason);
        assertEquals(1, table.getChildCount());
        TableRow row = (TableRow) table.getChildAt(0);
        // The single row has no label cell.
        assertNull(row.findViewById(R.id.txtLabel));
        assertEquals("documents missing", text(row, R.id.txtReason));
    }

    /**
     * Builds a returned business (status 10 with a return time) that has a basic reason and one
     * borrower with its own reason. The apply number takes the current row count, so with no
     * businesses yet calls give AB1000, then AB1001. The ID number gets the new business ID
     * appended so the borrowers differ.
     */
    private Gather returnedGather(String bizReason) {
        Gather gather = new Gather();
        gather.setApplyNum("AB" + (1000 + new GatherDao().queryAll().size()));
        gather.setStatus("0");
        gather.setBusinessStatus("10");
        gather.setReturnDatetime("20260101120000");
        gather.setBizReturnReason(bizReason);
        gather.setBasicReturnReason("ID photo unclear");
        new GatherDao().create(gather);
        Customer customer = new Customer();
        customer.setGather(gather);
        customer.setCustomerType("0");
        customer.setCustomerName("Wang");
        customer.setIdKind("0");
        customer.setIdNo(ID_NO + gather.getId());
        customer.setInputMode("1");
        customer.setReturnReason("sign again");
        new CustomerDao().create(customer);
        return gather;
    }

    /** The app asks before using a mobile network; the user goes on. */
    private static void confirmNetworkIfAsked() {
        // When no dialog is showing, nothing is clicked.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            confirm();
        }
    }
}
