/*
 * Shows one customer slot of a gather: a basic-information block (name, ID type, ID number,
 * gender, birthday) and, once a customer exists or the page has no customer type, a list of photo
 * and video record rows. initData reads the arguments, looks up the customer stored at this page's
 * position, works out the view-only and edit flags, and then builds the widgets and the rows.
 * Buttons save, edit, reset or delete the customer through the DAOs obtained from the hosting
 * GatherActivity. Row clicks store the clicked row in currentItemView and start camera, picker,
 * viewer or player activities under request codes 1 to 6. onActivityResult then uses
 * currentItemView to update that row's CustomerRecord and thumbnail. The customer, currentItemView
 * and ocrPhotoFile fields carry state between these calls, so their order matters.
 */
package com.fr.gather_1.main.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.util.BitmapUtils;
import com.fr.gather_1.util.CallState;
import com.fr.gather_1.util.DateFormatter;
import com.fr.gather_1.util.FileUtils;
import com.fr.gather_1.util.IdCardValidator;
import com.fr.gather_1.util.Logger;
import com.fr.gather_1.util.OcrEngine;
import com.fr.gather_1.util.RecordFileHelper;
import com.fr.gather_1.comm.dao.CustomerDao;
import com.fr.gather_1.comm.dao.CustomerRecordDao;
import com.fr.gather_1.comm.dao.GatherDao;
import com.fr.gather_1.comm.cache.SessionCache;
import com.fr.gather_1.comm.cache.bean.RecordWithConfigs;
import com.fr.gather_1.comm.entity.Customer;
import com.fr.gather_1.comm.entity.CustomerRecord;
import com.fr.gather_1.comm.entity.Dictionary;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.comm.entity.Record;
import com.fr.gather_1.comm.entity.RecordConfig;
import com.fr.gather_1.comm.widget.ClearableEditText;
import com.fr.gather_1.comm.widget.ConfirmDialog;
import com.fr.gather_1.comm.widget.CustomDialog;
import com.fr.gather_1.comm.widget.ListDialog;
import com.fr.gather_1.comm.widget.TitledDatePickerDialog;
import com.fr.gather_1.main.activity.GatherActivity;
import com.fr.gather_1.main.activity.PhotoCameraActivity;
import com.fr.gather_1.main.activity.VideoCameraActivity;
import com.fr.gather_1.main.activity.VideoPlayerActivity;
import com.fr.gather_1.main.bean.ParcelableRecord;
import com.fr.gather_1.main.bean.StringPair;
import com.fr.gather_1.main.exception.OcrException;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 工作区-客户
 */
public class FragmentGatherCust extends ABaseFragment implements
        View.OnClickListener {
    /**
     * Where a photo passed to saveRecordFile comes from: TAKE means the camera has already written
     * the file at the row's path, CHOOSE means a decoded bitmap still has to be written there, and
     * OCR means the OCR capture file is moved there.
     */
    private enum PhotoItemCreateWay {
        TAKE, CHOOSE, OCR
    }

    /**
     * Cast from getActivity() in onCreate, so this fragment only works inside a GatherActivity;
     * any other host makes the cast throw.
     */
    private GatherActivity activity;

    /**
     * Parcel stored under the "arg" key; it supplies this page's customer type, position and sort
     * number.
     */
    private ParcelableRecord args;

    /**
     * Null while the page has no saved customer. saveCustomer assigns it, deleteCustomer clears
     * it, and many checks treat null as "new customer page".
     */
    private Customer customer;

    /**
     * Created by initBirthdayPicker and reused by the picker's positive button to turn the picked
     * date into text.
     */
    private Calendar calendar;

    /**
     * Set only when the page has a customer type and the activity is editable; in every other case
     * it stays null.
     */
    private File ocrPhotoFile;

    private SessionCache appCache;

    private GatherDao gatherManager;

    private CustomerDao customerManager;

    private CustomerRecordDao recordManager;

    /**
     * When true, rows only show hints or open files that already exist, and no dirPath or fileName
     * is prepared for capturing.
     */
    private boolean isViewOnly = false;

    /**
     * Decides whether the edit, finish and cancel buttons for a saved customer's basic info can
     * appear; isEditingBasic also checks it.
     */
    private boolean canEditBasic = false;

    /**
     * True when the arguments carry no customer type; the basic-info block is then hidden.
     */
    private boolean noCustomerType = false;

    /**
     * When true, record definitions are loaded for every customer type instead of only this page's
     * type.
     */
    private boolean unfilteredRecords = false;

    /**
     * Pixel height passed to BitmapUtils.decodeScaled when a thumbnail is built from a saved
     * photo.
     */
    private int thumbnailHeight;

    /**
     * Supplies the photo, video, OCR and thumbnail file suffixes used to build file names.
     */
    private Properties fileSuffixProps;

    /**
     * Supplies the recording width and height handed to the video camera.
     */
    private Properties videoProps;

    /**
     * Record definitions with their configs; loadRecordItems turns the matching ones into rows.
     */
    private List<RecordWithConfigs> recordItems;

    /**
     * Row last clicked by an ItemClickListener. onActivityResult and the delete confirmations read
     * it to find the row they must update.
     */
    private View currentItemView;

    private ViewGroup basicInfoLayout;

    private TextView custNameText;

    private TextView idTypeText;

    private TextView idNoText;

    private TextView genderText;

    private TextView birthdayText;

    private ClearableEditText custNameEdit;

    private Spinner idTypeSpinner;

    private ClearableEditText idNoEdit;

    private Spinner genderSpinner;

    private ClearableEditText birthdayEdit;

    private ViewGroup extraInputsLayout;

    private ViewGroup ocrLayout;

    private ViewGroup basicButtonsLayout;

    private Button ocrButton;

    private Button saveButton;

    private Button resetButton;

    private ViewGroup editBasicButtons;

    private Button editBasicButton;

    private Button finishEditButton;

    private Button cancelEditButton;

    private ViewGroup recordInfoLayout;

    private ViewGroup recordForm;

    private Button deleteButton;

    /**
     * Shared by the birthday field and enterBasicEdit, which moves its date to the stored birthday
     * before editing.
     */
    private TitledDatePickerDialog birthdayPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (GatherActivity) getActivity();
        // Session cache that supplies authority checks, config values, dictionaries and record
        // definitions for the rest of the page.
        appCache = MyApplication.getInstance().getDataCache();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflated without a parent; initData later finds the widgets in this view through
        // getView().
        return inflater.inflate(R.layout.gather_cust_fragment, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // getParcelable returns null when the key is absent, and args is dereferenced right below,
        // so the caller must always pass "arg".
        args = getArguments().getParcelable("arg");
        gatherManager = activity.getGatherManager();
        customerManager = activity.getCustomerManager();
        recordManager = activity.getRecordManager();

        fileSuffixProps = activity.getCommonProperties();
        videoProps = activity.getDiffProperties();
        thumbnailHeight = getResources().getDimensionPixelOffset(
                R.dimen.gather_cust_file_thumbnail_height);

        // A null customer type means this page has none. It shows only the record area and uses
        // the unfiltered record list, because unfilteredRecords is true.
        noCustomerType = args.getCustomerType() == null;
        // In the before-loan and AlMode modes, currentRecordList also uses gather-level lists
        // instead of the customer's own list.
        unfilteredRecords = noCustomerType || activity.isBeforeLoan()
                || activity.isAlMode();

        if (!noCustomerType) {
            // Reverse lookup over the activity's customer-to-position map; the first customer
            // whose index equals this page's position is taken. If none matches, customer stays
            // null and the page offers a new-customer form.
            for (Map.Entry<Customer, Integer> entry : activity
                    .getCustomerIndexMap().entrySet()) {
                if (entry.getValue() == args.getPosition()) {
                    customer = entry.getKey();
                    break;
                }
            }

            if (customer != null) {
                // Read mode always forces view-only, and before-loan or AlMode always allows
                // editing; only the remaining case uses the return-reason rule below.
                if (activity.isReadMode()) {
                    isViewOnly = true;
                } else if (activity.isBeforeLoan() || activity.isAlMode()) {
                    isViewOnly = false;
                } else {
                    // View-only here needs all of the following: the activity has a return reason,
                    // the gather's business return reason is empty, the customer's own return
                    // reason is empty, and the customer was created before the gather's return
                    // time. For example, a customer created before that return time, with both
                    // reasons empty, becomes read-only, while one created after it stays editable.
                    isViewOnly = activity.hasReturnReason()
                            && TextUtils.isEmpty(activity.getGather()
                            .getBizReturnReason())
                            && TextUtils.isEmpty(customer.getReturnReason())
                            && customer.getCreateDatetime() != null
                            && customer.getCreateDatetime().compareTo(
                            activity.getGather().getReturnDatetime()) < 0;
                }
            }

            // Editing basic info needs the page to be editable, the "APP30002" authority and a
            // mode other than AlMode. The customer must also be missing, have no customer id, or
            // config "00035" must equal "1". A customer with a customer id can therefore only be
            // edited when that config allows it.
            canEditBasic = !isViewOnly
                    && appCache.getAuthorityCache().hasAuthority("APP30002")
                    && !activity.isAlMode()
                    && (customer == null
                    || TextUtils.isEmpty(customer.getCustomerId()) || "1"
                    .equals(appCache.getConfigCache().getConfigValue("00035")));

            // ocrPhotoFile is prepared only here, so startOcrCapture and applyOcrPhoto depend on
            // this branch having run.
            if (activity.isEditable()) {
                // The OCR capture is named after this page's position. Two customer pages therefore
                // never share a capture file.
                ocrPhotoFile = FileUtils.getFile("tmp/ocr", args.getPosition()
                        + fileSuffixProps.getProperty("fileSuffix.ocrPhoto"));
            }
        } else {
            // Pages without a customer type skip the return-reason rule; read mode alone decides.
            isViewOnly = activity.isReadMode();
        }

        // When unfilteredRecords is set, records are fetched without a customer-type filter.
        recordItems = appCache.getRecordCache().listByCustomerType(
                unfilteredRecords ? null : args.getCustomerType());

        // bindViews must come first, because initViews and everything after it read the fields it
        // fills from getView().
        bindViews();
        initViews();
    }

    /**
     * Finds every widget once in the fragment's root view and keeps it in a field; later methods
     * never search the view again.
     */
    private void bindViews() {
        View view = getView();

        basicInfoLayout = (ViewGroup) view
                .findViewById(R.id.layoutBasicInfo);
        custNameEdit = (ClearableEditText) view.findViewById(R.id.edtCustName);
        idTypeSpinner = (Spinner) view.findViewById(R.id.spnIdType);
        idNoEdit = (ClearableEditText) view.findViewById(R.id.edtIdNo);
        genderSpinner = (Spinner) view.findViewById(R.id.spnGender);
        birthdayEdit = (ClearableEditText) view.findViewById(R.id.edtBirthday);
        custNameText = (TextView) view.findViewById(R.id.txtCustName);
        idTypeText = (TextView) view.findViewById(R.id.txtIdType);
        idNoText = (TextView) view.findViewById(R.id.txtIdNo);
        genderText = (TextView) view.findViewById(R.id.txtGender);
        birthdayText = (TextView) view.findViewById(R.id.txtBirthday);
        extraInputsLayout = (ViewGroup) view
                .findViewById(R.id.layoutExtraInputs);
        basicButtonsLayout = (ViewGroup) view
                .findViewById(R.id.layoutBasicBtns);
        ocrLayout = (ViewGroup) view.findViewById(R.id.layoutOcrRecognize);
        ocrButton = (Button) view.findViewById(R.id.btnOcrRecognize);
        saveButton = (Button) view.findViewById(R.id.btnSaveCust);
        resetButton = (Button) view.findViewById(R.id.btnResetCust);
        editBasicButtons = (ViewGroup) view
                .findViewById(R.id.layoutEditBasicBtns);
        editBasicButton = (Button) view.findViewById(R.id.btnEditBasic);
        finishEditButton = (Button) view
                .findViewById(R.id.btnFinishEditBasic);
        cancelEditButton = (Button) view
                .findViewById(R.id.btnCancelEditBasic);
        recordInfoLayout = (ViewGroup) view
                .findViewById(R.id.layoutRecordInfo);
        recordForm = (ViewGroup) view.findViewById(R.id.formRecord);
        deleteButton = (Button) view.findViewById(R.id.btnDeleteCust);
    }

    /**
     * Chooses what is shown from noCustomerType, customer and canEditBasic, fills the display
     * texts of a saved customer, and decides whether the record rows and the delete button appear.
     */
    private void initViews() {
        if (noCustomerType) {
            basicInfoLayout.setVisibility(View.GONE);
        } else {
            // The spinners and the picker are set up even for a saved customer, because
            // enterBasicEdit later reuses them.
            initBasicInputs();

            if (customer != null) {
                setBasicEditMode(false);

                custNameText.setText(customer.getCustomerName());
                idTypeText.setText(appCache.getDictionaryCache().getCodeValue("IdTp",
                        customer.getIdKind()));
                idNoText.setText(customer.getIdNo());
                genderText.setText(appCache.getDictionaryCache().getCodeValue("Gender",
                        customer.getGender()));
                // Birthdays are stored as "yyyyMMdd" and shown as "yyyy/M/d"; for example
                // "19800105" is shown as "1980/1/5".
                birthdayText.setText(DateFormatter.convert(
                        customer.getBirthday(), "yyyyMMdd", "yyyy/M/d"));

                if (canEditBasic) {
                    editBasicButtons.setVisibility(View.VISIBLE);
                }
            } else {
                setBasicEditMode(true);
            }
        }

        // A customer-typed page with no customer hides the record area until saveCustomer loads
        // the rows; a page without a customer type loads them at once.
        if (customer == null && !noCustomerType) {
            recordInfoLayout.setVisibility(View.GONE);
        } else {
            loadRecordItems();
        }

        // The button is hidden when there is no customer. It is also hidden when the customer has
        // a customer id and the mode is before-loan or AlMode, or config "00036" is not "1". A
        // customer without a customer id can therefore always be deleted.
        if (customer == null
                || (!TextUtils.isEmpty(customer.getCustomerId()) && (activity
                .isBeforeLoan()
                || activity.isAlMode() || !"1".equals(appCache
                .getConfigCache().getConfigValue("00036"))))) {
            deleteButton.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden, so saveCustomer only has to
        // make it visible.
        deleteButton.setOnClickListener(this);
    }

    /**
     * Fills both spinners from the "IdTp" and "Gender" dictionaries, builds the birthday picker,
     * makes the birthday field open it, and connects the basic-info buttons to onClick.
     */
    private void initBasicInputs() {
        List<Dictionary> idTypes = appCache.getDictionaryCache().listByType("IdTp");
        ArrayAdapter<Dictionary> idTypeAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, idTypes);
        idTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        idTypeSpinner.setAdapter(idTypeAdapter);
        // Changing the ID type outside an edit session clears the ID number. Code "0" hides the
        // extra inputs and shows the OCR row; any other code shows the extras, hides the OCR row
        // and deletes any leftover OCR capture.
        idTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // isEditingBasic is true once enterBasicEdit has shown the finish button, so a
                // selection made during an edit does not clear the ID number that was just copied
                // in.
                if (!isEditingBasic()) {
                    idNoEdit.setText("");

                    if ("0"
                            .equals(((Dictionary) parent
                                    .getItemAtPosition(position)).getCodeKey())) {
                        extraInputsLayout.setVisibility(View.GONE);
                        ocrLayout.setVisibility(View.VISIBLE);
                    } else {
                        extraInputsLayout.setVisibility(View.VISIBLE);
                        ocrLayout.setVisibility(View.GONE);

                        if (ocrPhotoFile != null) {
                            ocrPhotoFile.delete();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        List<Dictionary> genders = appCache.getDictionaryCache()
                .listByType("Gender");
        ArrayAdapter<Dictionary> genderAdapter = new ArrayAdapter<>(
                activity, android.R.layout.simple_spinner_item, genders);
        genderAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);

        initBirthdayPicker();

        // With no key listener the birthday cannot be typed; it can only be set through the
        // picker's positive button.
        birthdayEdit.setKeyListener(null);
        birthdayEdit
                .setOnClearListener(new ClearableEditText.OnClearListener() {

                    @Override
                    public void onTouchOutside() {
                        // The check keeps repeated touches from calling show() on a dialog that is
                        // already open.
                        if (!birthdayPicker.isShowing()) {
                            birthdayPicker.show();
                        }
                    }

                    @Override
                    public void onClear() {
                    }
                });

        ocrButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        editBasicButton.setOnClickListener(this);
        finishEditButton.setOnClickListener(this);
        cancelEditButton.setOnClickListener(this);
    }

    /**
     * Works out the record stage for the current mode, then inflates one row for each record that
     * matches the stage, is not in display area "0" and has a config. Each row gets a
     * RecordItemTag and a click listener.
     */
    private void loadRecordItems() {
        String stage = null;
        // Before-loan maps business type "0" to stage "10" and "1" to "11"; for any other business
        // type stage stays null, and the TextUtils.equals check then only matches records whose
        // stage is also null.
        if (activity.isBeforeLoan()) {
            switch (activity.getGather().getBusinessType()) {
                case "0":
                    stage = "10";
                    break;
                case "1":
                    stage = "11";
                    break;
            }
        } else if (activity.isAlMode()) {
            stage = "30";
        } else {
            stage = "20";
        }

        boolean isFirstItem = true;
        for (int i = 0; i < recordItems.size(); i++) {
            RecordWithConfigs item = recordItems.get(i);
            Record record = item.getRecord();

            if (TextUtils.equals(record.getRecordStage(), stage)
                    && !"0".equals(record.getDisplayArea())) {
                // Without a customer type, the config is chosen from the gather's first customer,
                // so the gather must hold at least one customer at this point.
                Customer currentCustomer = noCustomerType ? activity
                        .getGather().getCustomerList().get(0) : customer;
                RecordConfig config = appCache
                        .getRecordCache()
                        .findConfig(item,
                                activity.getGather().getBusinessStatus(),
                                currentCustomer.getInputMode(),
                                currentCustomer.getIdKind());
                // A record with no config for this business status, input mode and ID kind gets no
                // row at all.
                if (config != null) {
                    RecordItemTag tag = new RecordItemTag();
                    tag.record = record;
                    tag.config = config;

                    // Links the row to an existing capture with the same record id, if there is
                    // one; otherwise customerRecord stays null.
                    for (CustomerRecord currentRecord : currentRecordList()) {
                        if (TextUtils.equals(currentRecord.getRecordId(),
                                record.getRecordId())) {
                            tag.customerRecord = currentRecord;
                            break;
                        }
                    }

                    if (!isViewOnly) {
                        // Gather-level records (no customer type) are stored under
                        // "record/<gatherId>/beforeLoan" or "record/<gatherId>/afterLoan", for
                        // example "record/12/afterLoan" for gather 12 outside before-loan.
                        // Customer-level records are stored under the customer's id.
                        if (record.getCustomerType() == null) {
                            if (activity.isBeforeLoan()) {
                                tag.dirPath = "record/"
                                        + activity.getGather().getId() + "/beforeLoan";
                            } else {
                                tag.dirPath = "record/"
                                        + activity.getGather().getId() + "/afterLoan";
                            }
                        } else {
                            tag.dirPath = String.valueOf(customer.getId());
                        }

                        // Record types other than "0" and "1" get no suffix, so their file name is
                        // just the record id.
                        String suffix = "";
                        switch (record.getRecordType()) {
                            case "0":
                                suffix = fileSuffixProps
                                        .getProperty("fileSuffix.photo");
                                break;
                            case "1":
                                suffix = fileSuffixProps
                                        .getProperty("fileSuffix.video");
                                break;
                        }
                        tag.fileName = record.getRecordId() + suffix;
                    }

                    ViewGroup root = (ViewGroup) activity
                            .getLayoutInflater().inflate(
                                    R.layout.gather_cust_file_item, null);
                    ViewGroup itemView = (ViewGroup) root
                            .findViewById(R.id.item);
                    TextView label = (TextView) root.findViewById(R.id.label);
                    TextView hint = (TextView) root.findViewById(R.id.hint);
                    ImageView thumbnail = (ImageView) root
                            .findViewById(R.id.thumbnail);

                    String text = record.getRecordName();
                    // A config with mustFlg "0" appends the optional marker to the label.
                    if ("0".equals(config.getMustFlg())) {
                        text += getString(R.string.gather_optional);
                    }
                    label.setText(text);

                    // The hint has three states: nothing captured, captured but without a local
                    // file path, and a local file whose thumbnail is shown instead of the hint.
                    if (tag.customerRecord == null) {
                        if (isViewOnly) {
                            hint.setText(R.string.gather_hint_not_gathered);
                        } else {
                            hint.setText(R.string.gather_hint_click_to_gather);
                        }
                    } else if (tag.customerRecord.getFileSavePath() == null) {
                        if (isViewOnly) {
                            hint.setText(R.string.gather_hint_server_gathered);
                        } else {
                            hint.setText(R.string.gather_hint_server_gathered_click_to_regather);
                        }
                    } else {
                        hint.setVisibility(View.GONE);

                        String thumbnailPath = thumbnailPath(tag.customerRecord
                                .getFileSavePath());
                        File thumbnailFile = new File(thumbnailPath);
                        // A missing thumbnail file leaves the thumbnail hidden and shows no hint
                        // either.
                        if (thumbnailFile.exists()) {
                            thumbnail.setImageBitmap(BitmapUtils
                                    .decode(thumbnailFile));
                            thumbnail.setVisibility(View.VISIBLE);
                        }
                    }

                    itemView.setTag(tag);
                    // A view-only row is clickable only if it has a local file to open; an
                    // editable row is always clickable.
                    if (!isViewOnly
                            || (tag.customerRecord != null && tag.customerRecord
                            .getFileSavePath() != null)) {
                        // Record type "0" gets the photo menu; every other type is treated as
                        // video.
                        itemView.setOnClickListener("0".equals(record
                                .getRecordType()) ? new PhotoItemClickListener(
                                tag) : new VideoItemClickListener(tag));
                    }

                    // Items and dividers alternate in the form, the first item has no divider
                    if (!isFirstItem) {
                        // A view can have only one parent, so the divider and the item are
                        // detached from the inflated root before they are added to the form.
                        View divider = root.findViewById(R.id.divider);
                        root.removeView(divider);
                        recordForm.addView(divider);
                    }
                    root.removeView(itemView);
                    recordForm.addView(itemView);

                    isFirstItem = false;
                }
            }
        }
    }

    /**
     * Compares the clicked view by identity against the buttons wired in initBasicInputs and
     * initViews. Reset, delete and cancel-edit each ask for confirmation before they act.
     */
    @Override
    public void onClick(View v) {
        if (v == ocrButton) {
            startOcrCapture();
        } else if (v == saveButton) {
            saveCustomer();
        } else if (v == resetButton) {
            ConfirmDialog dialog = new ConfirmDialog(activity,
                    R.string.gather_confirm_reset_customer);
            dialog.setPositiveAction(new CustomDialog.PositiveAction() {

                @Override
                public void perform(View targetView) {
                    // Clears the inputs and drops any OCR capture, so a later save cannot reuse a
                    // photo of the previous ID.
                    resetBasicInput();
                    // ocrPhotoFile is null when the activity is not editable.
                    if (ocrPhotoFile != null) {
                        ocrPhotoFile.delete();
                    }
                }
            });
            dialog.show();
        } else if (v == deleteButton) {
            ConfirmDialog dialog = new ConfirmDialog(activity,
                    R.string.gather_confirm_delete_customer);
            dialog.setPositiveAction(new CustomDialog.PositiveAction() {

                @Override
                public void perform(View targetView) {
                    deleteCustomer();
                }
            });
            dialog.show();
        } else if (v == editBasicButton) {
            enterBasicEdit();
        } else if (v == finishEditButton) {
            finishBasicEdit();
        } else if (v == cancelEditButton) {
            ConfirmDialog dialog = new ConfirmDialog(activity,
                    R.string.gather_confirm_cancel_edit_basic);
            dialog.setPositiveAction(new CustomDialog.PositiveAction() {

                @Override
                public void perform(View targetView) {
                    cancelBasicEdit();
                }
            });
            dialog.show();
        }
    }

    /**
     * Initialises the OCR engine first. If that throws, a toast is shown and the camera is not
     * opened. Otherwise the capture is written to tmp/ocr under ocrPhotoFile's name, which case 5
     * of onActivityResult then recognizes.
     */
    private void startOcrCapture() {
        try {
            OcrEngine.init();

            Intent intent = new Intent(activity, PhotoCameraActivity.class);
            intent.putExtra("saveDirPath", "tmp/ocr");
            intent.putExtra("saveFilename", ocrPhotoFile.getName());
            intent.putExtra("frameType", "0");
            intent.putExtra("fixedOrientation", Integer.valueOf(270));

            // Request 5 has no row attached; onActivityResult does not read currentItemView for
            // it.
            launchActivityForResult(intent, 5);
        } catch (OcrException e) {
            activity.showToastRes(e.getMsgResId(), e.getToastLength());
        }
    }

    /**
     * Copies the displayed values into the inputs. Spinners are matched by display text against
     * the dictionary code values; if nothing matches, the current selection stays. The picker is
     * moved to the stored birthday, and the ID type is then locked.
     */
    private void enterBasicEdit() {
        custNameEdit.setText(custNameText.getText());

        for (int i = 0, count = idTypeSpinner.getCount(); i < count; i++) {
            if (TextUtils.equals(((Dictionary) idTypeSpinner.getItemAtPosition(i))
                    .getCodeValue(), idTypeText.getText())) {
                idTypeSpinner.setSelection(i);
                break;
            }
        }

        idNoEdit.setText(idNoText.getText());

        for (int i = 0, count = genderSpinner.getCount(); i < count; i++) {
            if (TextUtils.equals(((Dictionary) genderSpinner.getItemAtPosition(i))
                    .getCodeValue(), genderText.getText())) {
                genderSpinner.setSelection(i);
                break;
            }
        }

        birthdayEdit.setText(birthdayText.getText());
        // Parses the stored "yyyyMMdd" birthday; for example "19800105" gives year 1980, month
        // index 0 (DatePicker months start at zero) and day 5. The customer must have a birthday
        // of at least that length.
        String rawBirthday = customer.getBirthday();
        int year = Integer.parseInt(rawBirthday.substring(0, 4));
        int month = Integer.parseInt(rawBirthday.substring(4, 6)) - 1;
        int date = Integer.parseInt(rawBirthday.substring(6));
        birthdayPicker.getDatePicker().updateDate(year, month, date);

        // Passing false for buttons leaves the OCR row and the save/reset buttons as they were,
        // because only the edit buttons change during an edit.
        applyBasicMode(true, false);

        idTypeSpinner.setEnabled(false);
        editBasicButton.setVisibility(View.GONE);
        finishEditButton.setVisibility(View.VISIBLE);
        cancelEditButton.setVisibility(View.VISIBLE);
    }

    /**
     * Validates the inputs through collectBasicInput. Only after confirmation does it write the
     * fields into the customer, persist them, set the gather status to "0" and switch back to
     * display mode.
     */
    private void finishBasicEdit() {
        Map<String, String> values = collectBasicInput();
        if (values != null) {
            ConfirmDialog dialog = new ConfirmDialog(activity,
                    R.string.gather_confirm_finish_edit_basic);
            dialog.setPositiveAction(new CustomDialog.PositiveAction() {

                @Override
                public void perform(View targetView) {
                    String custName = values.get("sCustName");
                    String idType = values.get("cIdType");
                    String idTypeName = values.get("sIdType");
                    String idNo = values.get("sIdNo");
                    String gender = values.get("cGender");
                    String genderName = values.get("sGender");
                    String birthday = values.get("cBirthday");
                    String birthdayValue = values.get("sBirthday");

                    customer.setCustomerName(custName);
                    customer.setIdKind(idType);
                    customer.setIdNo(idNo);
                    customer.setGender(gender);
                    customer.setBirthday(birthday);
                    // chgFlg is set only for a customer that already has a customer id; a customer
                    // without one is updated without that flag.
                    if (!TextUtils.isEmpty(customer.getCustomerId())) {
                        customer.setChgFlg("1");
                    }

                    customerManager.update(customer);
                    activity.updateGatherStatus("0");

                    custNameText.setText(custName);
                    idTypeText.setText(idTypeName);
                    idNoText.setText(idNo);
                    genderText.setText(genderName);
                    birthdayText.setText(birthdayValue);

                    applyBasicMode(false, false);

                    idTypeSpinner.setEnabled(true);
                    editBasicButton.setVisibility(View.VISIBLE);
                    finishEditButton.setVisibility(View.GONE);
                    cancelEditButton.setVisibility(View.GONE);
                }
            });
            dialog.show();
        }
    }

    /**
     * Only restores display mode. The inputs keep whatever was typed, but enterBasicEdit
     * overwrites them on the next edit.
     */
    private void cancelBasicEdit() {
        applyBasicMode(false, false);

        idTypeSpinner.setEnabled(true);
        editBasicButton.setVisibility(View.VISIBLE);
        finishEditButton.setVisibility(View.GONE);
        cancelEditButton.setVisibility(View.GONE);
    }

    /**
     * Resets the form to new-customer state, frees the row thumbnails and rows, and deletes the
     * customer through the DAO. It then unlinks the customer from the gather and the index map
     * and, in before-loan or AlMode, also deletes the gather-level records.
     */
    private void deleteCustomer() {
        resetBasicInput();
        setBasicEditMode(true);
        if (canEditBasic) {
            editBasicButtons.setVisibility(View.GONE);
            editBasicButton.setVisibility(View.VISIBLE);
            finishEditButton.setVisibility(View.GONE);
            cancelEditButton.setVisibility(View.GONE);
            idTypeSpinner.setEnabled(true);
        }

        recordInfoLayout.setVisibility(View.GONE);
        // Steps by two because form children alternate item and divider, so even indexes are the
        // items that hold thumbnails.
        for (int i = 0; i < recordForm.getChildCount(); i += 2) {
            ImageView thumbnail = (ImageView) recordForm.getChildAt(i)
                    .findViewById(R.id.thumbnail);
            if (thumbnail.getVisibility() == View.VISIBLE) {
                BitmapUtils.recycleImage(thumbnail);
            }
        }
        recordForm.removeAllViews();
        deleteButton.setVisibility(View.GONE);

        // Read before customer is set to null below; it also decides whether the gather status is
        // reset at the end.
        boolean uploaded = !TextUtils.isEmpty(customer.getCustomerId());
        customerManager.deleteCustomer(customer, uploaded);
        // Removing the customer from the list and the index map frees this page's position, so saving
        // again creates a new customer.
        activity.getGather().getCustomerList().remove(customer);
        activity.getCustomerIndexMap().remove(customer);
        customer = null;

        if (activity.isBeforeLoan()) {
            // In these modes the rows were built from gather-level lists, so both the stored
            // records and the in-memory list are cleared.
            recordManager.deleteBeforeLoan(activity.getGather().getId());
            activity.getGather().getBlRecordList().clear();
        } else if (activity.isAlMode()) {
            recordManager.deleteAfterLoan(activity.getGather().getId());
            activity.getGather().getAlRecordList().clear();
        }

        if (uploaded) {
            activity.updateGatherStatus("0");
        }
    }

    /**
     * Builds the birthday dialog, starting at 1 January 1980 and limited to dates up to one day
     * before now. Its positive button writes the picked date into birthdayEdit, and its negative
     * button does nothing besides closing.
     */
    private void initBirthdayPicker() {
        calendar = Calendar.getInstance();

        birthdayPicker = new TitledDatePickerDialog(activity, null, 1980, 0, 1);
        birthdayPicker.setCaption("出生日期");

        birthdayPicker.getDatePicker()
                .setMaxDate(new Date().getTime() - 1000 * 60 * 60 * 24);
        // Keeps the picker's child fields from taking focus.
        birthdayPicker.getDatePicker().setDescendantFocusability(
                ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        birthdayPicker.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker picker = birthdayPicker.getDatePicker();
                        // Only the date fields are replaced; the time of day from getInstance
                        // stays but is not part of the formatted text.
                        calendar.set(Calendar.YEAR, picker.getYear());
                        calendar.set(Calendar.MONTH, picker.getMonth());
                        calendar.set(Calendar.DAY_OF_MONTH,
                                picker.getDayOfMonth());

                        // For example a picker at 1990, month index 2, day 7 writes "1990/3/7".
                        String birthday = DateFormatter.format(
                                calendar.getTime(), "yyyy/M/d");
                        birthdayEdit.setText(birthday);
                    }
                });

        birthdayPicker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Validates the inputs, shows a confirmation that repeats them, and on confirm creates and
     * persists a new customer. It then registers the customer at this page's position and switches
     * the page to display mode with its record rows.
     */
    private void saveCustomer() {
        final Map<String, String> values = collectBasicInput();

        if (values != null) {
            final String custName = values.get("sCustName");
            final String idType = values.get("cIdType");
            final String idTypeName = values.get("sIdType");
            final String idNo = values.get("sIdNo");
            final String gender = values.get("cGender");
            final String genderName = values.get("sGender");
            final String birthday = values.get("cBirthday");
            final String birthdayValue = values.get("sBirthday");
            // Hidden extras mean ID type "0", so the short message is used; otherwise gender and
            // birthday are added to the text.
            final String message = extraInputsLayout.getVisibility() == View.GONE ? activity
                    .getString(R.string.gather_confirm_save_customer,
                            idTypeName, custName, idNo)
                    : activity.getString(
                    R.string.gather_confirm_save_customer2, idTypeName,
                    custName, idNo, genderName, birthdayValue);

            ConfirmDialog dialog = new ConfirmDialog(activity, message);
            dialog.setPositiveText(R.string.gather_btn_save);
            dialog.setPositiveAction(new CustomDialog.PositiveAction() {

                @Override
                public void perform(View targetView) {
                    Gather gather = activity.getGather();
                    // The first customer saved on a new gather creates that gather here.
                    if (gather == null) {
                        gather = activity.createGather(null);
                    }

                    Customer newCustomer = new Customer();
                    newCustomer.setCustomerName(custName);
                    newCustomer.setIdKind(idType);
                    newCustomer.setIdNo(idNo);
                    newCustomer.setGender(gender);
                    newCustomer.setBirthday(birthday);
                    newCustomer.setInputMode("1");
                    newCustomer.setGather(gather);
                    newCustomer.setCustomerType(args.getCustomerType());
                    // The sort number is copied only when positive; zero or less leaves the
                    // Customer's own default.
                    if (args.getSortNo() > 0) {
                        newCustomer.setSortNo(args.getSortNo());
                    }
                    newCustomer.setCustomerCreateWay("2");
                    newCustomer.setRecordList(new ArrayList<CustomerRecord>());

                    customerManager.create(newCustomer);

                    customer = newCustomer;
                    gather.getCustomerList().add(customer);
                    // This position is the key initData searches for when the page is opened again.
                    activity.getCustomerIndexMap().put(customer,
                            args.getPosition());

                    // Sorted in place by customer type and then sort number, so the gather's list
                    // stays ordered after every save.
                    sortCustomers(gather.getCustomerList());
                    activity.updateGatherStatus("0");

                    setBasicEditMode(false);

                    custNameText.setText(custName);
                    idTypeText.setText(idTypeName);
                    idNoText.setText(idNo);
                    genderText.setText(genderName);
                    birthdayText.setText(birthdayValue);

                    if (canEditBasic) {
                        editBasicButtons.setVisibility(View.VISIBLE);
                    }

                    // Must run after customer is assigned, because customer-level rows build their
                    // dirPath from customer.getId().
                    loadRecordItems();
                    // Only ID type "0" goes through OCR, so only then can a capture exist to
                    // attach to a row.
                    if ("0".equals(idType)) {
                        applyOcrPhoto();
                    }

                    recordInfoLayout.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                }
            });
            dialog.show();
        }
    }

    /**
     * Does nothing when no OCR capture exists. Otherwise the capture goes to the first row whose
     * record marking is "0"; any later rows with that marking get nothing.
     */
    private void applyOcrPhoto() {
        if (ocrPhotoFile.exists()) {
            // Even children are items, odd children are dividers
            for (int i = 0; i < recordForm.getChildCount(); i += 2) {
                View row = recordForm.getChildAt(i);
                RecordItemTag tag = (RecordItemTag) row.getTag();
                if ("0".equals(tag.record.getRecordMarking())) {
                    saveRecordFile(PhotoItemCreateWay.OCR, null, row);
                    break;
                }
            }
        }
    }

    /**
     * Puts the photo at the row's path, builds and saves a thumbnail, creates or updates the row's
     * CustomerRecord, and encrypts the file. Returns true only if the saved file could be decoded
     * for a thumbnail.
     */
    private boolean saveRecordFile(PhotoItemCreateWay mode, Bitmap rawImage,
                                   View row) {
        boolean r = false;

        RecordItemTag tag = (RecordItemTag) row.getTag();
        // Target file comes from the row tag, so the tag must have been prepared in editable mode,
        // where dirPath and fileName are set.
        File photoFile = FileUtils.getFile(tag.dirPath, tag.fileName);
        String photoPath = photoFile.getAbsolutePath();

        if (mode == PhotoItemCreateWay.CHOOSE) {
            FileUtils.saveBitmap(rawImage, photoPath);
        } else if (mode == PhotoItemCreateWay.OCR) {
            // The result of renameTo is not checked; a failed move is detected only when the
            // decode below returns null.
            ocrPhotoFile.renameTo(photoFile);
        }

        // A null thumbnail means the saved file could not be decoded. The method then returns
        // false without creating or updating the record. For CHOOSE the bitmap has already been
        // written, and for OCR the file has already been moved.
        Bitmap thumbnail = BitmapUtils.decodeScaled(photoFile, 1,
                thumbnailHeight);
        if (thumbnail != null) {
            TextView hint = (TextView) row.findViewById(R.id.hint);
            ImageView imageView = (ImageView) row.findViewById(R.id.thumbnail);

            hint.setVisibility(View.GONE);
            imageView.setImageBitmap(thumbnail);
            imageView.setVisibility(View.VISIBLE);

            // The camera and the picker can replace an earlier photo, so the old thumbnail next to
            // the file name is deleted first.
            if (mode == PhotoItemCreateWay.TAKE
                    || mode == PhotoItemCreateWay.CHOOSE) {
                FileUtils.deleteFile(tag.dirPath,
                        thumbnailPath(tag.fileName));
            }

            // For example a photo at ".../R1.jpg" gets its thumbnail at ".../R1_thumb" plus the
            // thumbnail suffix.
            FileUtils.saveBitmap(thumbnail, thumbnailPath(photoPath));

            int width = 0;
            int height = 0;
            // For CHOOSE the size is that of the bitmap decoded within 600 by 600. That bitmap is
            // recycled here and must not be used afterwards.
            if (rawImage != null) {
                width = rawImage.getWidth();
                height = rawImage.getHeight();
                rawImage.recycle();
            } else {
                // Other modes read only the image bounds from the saved file, without loading its
                // pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoPath, options);
                width = options.outWidth;
                height = options.outHeight;
            }

            // A row without a record gets a new one added to the current list, which is re-sorted
            // by record id; an existing record is updated and its file key cleared.
            if (tag.customerRecord == null) {
                CustomerRecord record = new CustomerRecord();
                record.setRecordId(tag.record.getRecordId());
                record.setFileWidth(width);
                record.setFileHeight(height);

                // Gather-level records are owned by the gather, customer-level records by this
                // page's customer.
                if (tag.record.getCustomerType() == null) {
                    record.setGather(activity.getGather());
                } else {
                    record.setCustomer(customer);
                }

                record.setFileSavePath(photoPath);
                record.setEncryptFlg("0");
                record.setUploadFlg("1");
                recordManager.create(record);
                currentRecordList().add(record);
                sortRecords(currentRecordList());

                tag.customerRecord = record;
            } else {
                CustomerRecord record = tag.customerRecord;
                record.setFileWidth(width);
                record.setFileHeight(height);
                record.setFileSavePath(photoPath);
                record.setEncryptFlg("0");
                record.setUploadFlg("1");
                record.setFileKey(null);
                recordManager.update(record);
            }

            // The OCR path skips the status update because saveCustomer, its only caller, already
            // sets the gather status.
            if (mode == PhotoItemCreateWay.TAKE
                    || mode == PhotoItemCreateWay.CHOOSE) {
                activity.updateGatherStatus("0");
            }
            // Runs after the record is persisted, using tag.customerRecord, which is now set in
            // both branches.
            RecordFileHelper.encrypt(tag.customerRecord);

            r = true;
        }

        return r;
    }

    /**
     * Reads and checks the basic inputs. On the first failure it shows a toast and returns null.
     * Checks run in this order: empty fields, ID number validity for type "0", then duplicates in
     * the gather.
     */
    private Map<String, String> collectBasicInput() {
        Map<String, String> r = null;

        String custName = custNameEdit.getText().toString().trim();

        Dictionary item = (Dictionary) idTypeSpinner.getSelectedItem();
        String idType = item.getCodeKey();
        String idTypeName = item.getCodeValue();

        String idNo = idNoEdit.getText().toString().trim();
        // Type "0" numbers are upper-cased, so a trailing "x" is compared and stored as "X".
        if ("0".equals(idType)) {
            idNo = idNo.toUpperCase();
        }

        String gender = null;
        String genderName = null;
        String birthday = null;
        String birthdayValue = null;

        String[] values;
        // When the extras are hidden, gender and birthday are not required here; type "0" derives
        // them later.
        if (extraInputsLayout.getVisibility() == View.GONE) {
            values = new String[]{custName, idType, idNo};
        } else {
            item = (Dictionary) genderSpinner.getSelectedItem();
            gender = item.getCodeKey();
            genderName = item.getCodeValue();

            birthdayValue = birthdayEdit.getText().toString();
            // For example "1990/3/7" becomes "19900307".
            birthday = DateFormatter.convert(
                    birthdayValue, "yyyy/M/d", "yyyyMMdd");

            values = new String[]{custName, idType, idNo, gender,
                    birthday};
        }
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                activity.showToastRes(R.string.gather_msg_basic_incomplete, Toast.LENGTH_SHORT);
                return r;
            }
        }

        if ("0".equals(idType)) {
            if (!IdCardValidator.isValid(idNo)) {
                activity.showToastRes(
                        R.string.gather_msg_idno_invalid_gen2, Toast.LENGTH_SHORT);
                return r;
            }

            // Gender and birthday are taken from the ID number
            if ((idNo.charAt(16) - 48) % 2 == 1) {
                gender = "0";
            } else {
                gender = "1";
            }
            genderName = appCache.getDictionaryCache()
                    .getCodeValue("Gender", gender);

            // The eight characters from index 6 to 13 are taken as a "yyyyMMdd" date, for example
            // "19900307", which is shown as "1990/3/7".
            birthday = idNo.substring(6, 14);
            birthdayValue = DateFormatter.convert(birthday,
                    "yyyyMMdd", "yyyy/M/d");
        }

        // The same ID kind with the same number on another customer of this gather is rejected.
        // The current customer is skipped by reference, so an edit does not collide with itself.
        if (activity.getGather() != null) {
            for (Customer otherCustomer : activity.getGather().getCustomerList()) {
                if (otherCustomer == customer) {
                    continue;
                }

                if (otherCustomer.getIdKind().equals(idType)
                        && otherCustomer.getIdNo().equals(idNo)) {
                    activity.showToastRes(R.string.gather_msg_customer_duplicate, Toast.LENGTH_SHORT);
                    return r;
                }
            }
        }

        // Holds each value both as a code and as display text. For ID type "0", gender and
        // birthday come from the ID number; otherwise they come from the extra inputs.
        r = new HashMap<>();
        r.put("sCustName", custName);
        r.put("cIdType", idType);
        r.put("sIdType", idTypeName);
        r.put("sIdNo", idNo);
        r.put("cGender", gender);
        r.put("sGender", genderName);
        r.put("cBirthday", birthday);
        r.put("sBirthday", birthdayValue);

        return r;
    }

    /**
     * Full mode switch: unlike applyBasicMode(edit, false), it also toggles the OCR row and the
     * save/reset buttons.
     */
    private void setBasicEditMode(boolean edit) {
        applyBasicMode(edit, true);
    }

    /**
     * Swaps the inputs and the display texts. The extra row is hidden only in edit mode with ID
     * type "0"; in display mode it is always shown.
     */
    private void applyBasicMode(boolean edit, boolean buttons) {
        int editVisibility;
        int viewVisibility;
        if (edit) {
            editVisibility = View.VISIBLE;
            viewVisibility = View.GONE;
        } else {
            editVisibility = View.GONE;
            viewVisibility = View.VISIBLE;
        }

        custNameEdit.setVisibility(editVisibility);
        idTypeSpinner.setVisibility(editVisibility);
        idNoEdit.setVisibility(editVisibility);
        genderSpinner.setVisibility(editVisibility);
        birthdayEdit.setVisibility(editVisibility);

        custNameText.setVisibility(viewVisibility);
        idTypeText.setVisibility(viewVisibility);
        idNoText.setVisibility(viewVisibility);
        genderText.setVisibility(viewVisibility);
        birthdayText.setVisibility(viewVisibility);

        int extraVisibility = View.VISIBLE;
        if (edit) {
            String idType = ((Dictionary) idTypeSpinner.getSelectedItem())
                    .getCodeKey();
            if ("0".equals(idType)) {
                extraVisibility = View.GONE;
            }
        }
        extraInputsLayout.setVisibility(extraVisibility);

        if (buttons) {
            // The OCR row is shown exactly when the extras are hidden, so it appears only for ID
            // type "0" in edit mode.
            ocrLayout.setVisibility(extraVisibility == View.VISIBLE ? View.GONE
                    : View.VISIBLE);
            basicButtonsLayout.setVisibility(editVisibility);
        }
    }

    private void resetBasicInput() {
        custNameEdit.setText("");
        idTypeSpinner.setSelection(0);
        idNoEdit.setText("");
        genderSpinner.setSelection(0);
        birthdayEdit.setText("");
        // Puts the picker back to the same 1 January 1980 that initBirthdayPicker starts with.
        birthdayPicker.getDatePicker().updateDate(1980, 0, 1);
    }

    /**
     * Requests 1, 2, 3, 4 and 6 come from record rows, so the row is captured into a final local.
     * An async task then still updates that row even if another row is clicked before it finishes.
     * Request 5 is the OCR capture and has no row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        final View finalCurrentItemView;
        RecordItemTag tag = null;
        if (requestCode == 1 || requestCode == 3 || requestCode == 2
                || requestCode == 4 || requestCode == 6) {
            finalCurrentItemView = currentItemView;
            tag = (RecordItemTag) finalCurrentItemView.getTag();
        } else {
            finalCurrentItemView = null;
        }

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera has already written the file at the row's path, so saving only
                    // builds the thumbnail and the record.
                    if (!saveRecordFile(PhotoItemCreateWay.TAKE, null,
                            finalCurrentItemView)) {
                        activity.showToastRes(
                                R.string.gather_msg_decode_photo_failed, Toast.LENGTH_SHORT);
                    }
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    // The video activity passes "newCustomerRecordId" when it created a record (a
                    // value above 0). In that case the record is loaded and added to the current
                    // list; otherwise the row's existing record is refreshed from storage.
                    int newRecordId = data.getIntExtra(
                            "newCustomerRecordId", 0);
                    if (newRecordId > 0) {
                        tag.customerRecord = recordManager
                                .queryById(newRecordId);
                        currentRecordList().add(tag.customerRecord);
                        sortRecords(currentRecordList());
                    } else {
                        recordManager.refresh(tag.customerRecord);
                    }
                    gatherManager.refresh(activity.getGather());

                    // The video thumbnail comes back in the result extras instead of being decoded
                    // from a file.
                    Bitmap thumbnail = (Bitmap) data
                            .getParcelableExtra("videoThumbnail");
                    TextView hint = (TextView) finalCurrentItemView
                            .findViewById(R.id.hint);
                    ImageView imageView = (ImageView) finalCurrentItemView
                            .findViewById(R.id.thumbnail);

                    hint.setVisibility(View.GONE);
                    imageView.setImageBitmap(thumbnail);
                    imageView.setVisibility(View.VISIBLE);
                    activity.updateUploadVisibility();
                }
                break;
            case 2:
                // Viewing decrypted the file before launch, so it is encrypted again on return,
                // whatever the result code.
                RecordFileHelper.encrypt(tag.customerRecord);
                break;
            case 4:
                RecordFileHelper.encrypt(tag.customerRecord);
                break;
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    // Recognition runs off the UI thread. A failure deletes the capture and keeps
                    // the exception, so it can be shown after the progress dialog is dismissed.
                    new AsyncTask<Void, Void, StringPair>() {

                        private OcrException ocrError;

                        @Override
                        protected void onPreExecute() {
                            activity.showProgress(getString(R.string.ocr_recognizing));
                        }

                        @Override
                        protected StringPair doInBackground(Void... params) {
                            StringPair r = null;
                            try {
                                r = OcrEngine.recognize(ocrPhotoFile
                                        .getAbsolutePath());
                            } catch (OcrException e) {
                                ocrPhotoFile.delete();
                                ocrError = e;
                            }

                            return r;
                        }

                        @Override
                        protected void onPostExecute(StringPair result) {
                            if (result != null) {
                                // The pair's key fills the name and its value the ID number; the
                                // cursor is placed at the end of the name.
                                custNameEdit.setText(result.getKey());
                                idNoEdit.setText(result.getValue());
                                custNameEdit.requestFocus();
                                custNameEdit.setSelection(custNameEdit
                                        .getText().length());
                            } else {
                                // A failed recognition clears both fields instead of leaving stale
                                // values.
                                custNameEdit.setText("");
                                idNoEdit.setText("");
                            }

                            activity.dismissProgress();
                            if (ocrError != null) {
                                activity.showToastRes(ocrError.getMsgResId(),
                                        ocrError.getToastLength());
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    new AsyncTask<Void, Void, Bitmap>() {

                        @Override
                        protected void onPreExecute() {
                            activity.showProgress(getString(R.string.comm_msg_handling));
                        }

                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            Bitmap r = null;
                            // A missing Intent or Uri, or any error while resolving the path or
                            // decoding, leaves the result null; errors are logged.
                            if (data != null && data.getData() != null) {
                                try {
                                    String sourcePath = FileUtils.getPathFromUri(activity, data.getData());
                                    r = BitmapUtils.decodeScaled(new File(sourcePath),
                                            600, 600);
                                } catch (Exception e) {
                                    Logger.error("获取照片位图失败", e);
                                }
                            }
                            return r;
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            if (result == null) {
                                activity.dismissProgress();
                                activity.showToastRes(
                                        R.string.gather_msg_choose_photo_failed, Toast.LENGTH_SHORT);
                            } else {
                                // Saving runs in onPostExecute, on the UI thread, because it
                                // changes the row's views.
                                boolean ok = saveRecordFile(
                                        PhotoItemCreateWay.CHOOSE, result,
                                        finalCurrentItemView);
                                activity.dismissProgress();
                                if (!ok) {
                                    activity.showToastRes(
                                            R.string.gather_msg_choose_photo_failed,
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
        }
    }

    /**
     * Cuts the path at its last dot and appends "_thumb" plus the thumbnail suffix; for example
     * "R1.jpg" becomes "R1_thumb" plus that suffix. The path must contain a dot.
     */
    private String thumbnailPath(String path) {
        int pos = path.lastIndexOf(".");
        String base = path.substring(0, pos);
        String suffix = "_thumb"
                + fileSuffixProps.getProperty("fileSuffix.thumbnail");

        return base + suffix;
    }

    /**
     * Sorts the list in place and returns the same list.
     */
    private List<Customer> sortCustomers(List<Customer> list) {
        Collections.sort(list, new Comparator<Customer>() {

            @Override
            public int compare(Customer lhs, Customer rhs) {
                return compareCustomers(lhs, rhs);
            }

            public int compareCustomers(Customer a, Customer b) {
                // Customer type decides first, and sort number breaks ties; for example two
                // customers of the same type with sort numbers 3 and 1 are placed 1 then 3.
                int r = a.getCustomerType().compareTo(b.getCustomerType());
                if (r == 0) {
                    r = a.getSortNo() - b.getSortNo();
                }

                return r;
            }
        });

        return list;
    }

    /**
     * Sorts in place by record id as text, so "10" comes before "9".
     */
    private List<CustomerRecord> sortRecords(List<CustomerRecord> list) {
        Collections.sort(list, new Comparator<CustomerRecord>() {

            @Override
            public int compare(CustomerRecord lhs, CustomerRecord rhs) {
                return compareRecords(lhs, rhs);
            }

            public int compareRecords(CustomerRecord a, CustomerRecord b) {
                return a.getRecordId().compareTo(b.getRecordId());
            }
        });

        return list;
    }

    /**
     * True only on a page with a customer type and no saved customer, where a name or ID number
     * has been typed, or a birthday has been picked while the extra row is visible.
     */
    public boolean hasUnsavedInput() {
        return !noCustomerType
                && customer == null
                && (custNameEdit.getText().toString().trim().length() > 0
                || idNoEdit.getText().toString().trim().length() > 0 || (extraInputsLayout
                .getVisibility() == View.VISIBLE && birthdayEdit.getText()
                .toString().length() > 0));
    }

    /**
     * True while a saved customer's basic info is being edited, that is between enterBasicEdit and
     * finishing or cancelling, when the finish button is visible.
     */
    public boolean isEditingBasic() {
        return !noCustomerType && canEditBasic
                && editBasicButtons.getVisibility() == View.VISIBLE
                && finishEditButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Before-loan and AlMode use the gather's own record lists; otherwise the customer's list is
     * used, which requires customer to be non-null.
     */
    private List<CustomerRecord> currentRecordList() {
        if (activity.isBeforeLoan()) {
            return activity.getGather().getBlRecordList();
        } else if (activity.isAlMode()) {
            return activity.getGather().getAlRecordList();
        } else {
            return customer.getRecordList();
        }
    }

    /**
     * Per-row state kept as the row view's tag. customerRecord is null until something has been
     * captured, and dirPath and fileName stay null in view-only mode.
     */
    private class RecordItemTag {
        public Record record;

        public RecordConfig config;

        public CustomerRecord customerRecord;

        public String dirPath;

        public String fileName;
    }

    /**
     * Stores the clicked row in currentItemView before the subclass acts, so results and delete
     * confirmations update this row.
     */
    private abstract class ItemClickListener implements View.OnClickListener {
        protected RecordItemTag item;

        public ItemClickListener(RecordItemTag item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            currentItemView = v;
        }
    }

    /**
     * Editable rows open a menu whose entries depend on whether a record and a local file exist;
     * view-only rows open the photo directly.
     */
    private class PhotoItemClickListener extends ItemClickListener {

        public PhotoItemClickListener(RecordItemTag item) {
            super(item);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            if (isViewOnly) {
                viewPhoto();
            } else {
                String[] items = getResources().getStringArray(
                        R.array.gather_cust_photo_item);
                // Choosing an existing image is offered only for records whose get-way is "7".
                final boolean canChoose = "7".equals(item.record.getRecordGetWay());
                final List<ListDialog.ListItem> itemList = new ArrayList<>();

                if (item.customerRecord == null) {
                    itemList.add(new ListDialog.ListItem(items[1], "take"));
                    if (canChoose) {
                        itemList.add(new ListDialog.ListItem(items[2], "choose"));
                    }
                } else {
                    if (item.customerRecord.getFileSavePath() == null) {
                        itemList.add(new ListDialog.ListItem(items[3], "take"));
                        if (canChoose) {
                            itemList.add(new ListDialog.ListItem(items[4], "choose"));
                        }
                    } else {
                        itemList.add(new ListDialog.ListItem(items[0], "view"));
                        itemList.add(new ListDialog.ListItem(items[3], "take"));
                        if (canChoose) {
                            itemList.add(new ListDialog.ListItem(items[4], "choose"));
                        }
                        // Delete is offered only when uploadFlg is "1", the value saveRecordFile
                        // sets on every local capture.
                        if ("1".equals(item.customerRecord.getUploadFlg())) {
                            itemList.add(new ListDialog.ListItem(items[5], "delete"));
                        }
                    }
                }

                if (itemList.size() > 0) {
                    final ListDialog dialog = new ListDialog(activity, itemList);
                    dialog.setDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface di) {
                            // The selection is read on dismiss; dismissing without a choice gives
                            // null and nothing happens.
                            String action = dialog.getSelectedValue();
                            if (action != null) {
                                switch (action) {
                                    case "view":
                                        viewPhoto();
                                        break;
                                    case "take":
                                        startPhotoCamera();
                                        break;
                                    case "choose":
                                        pickPhoto();
                                        break;
                                    case "delete":
                                        confirmDeletePhoto();
                                        break;
                                }
                            }
                        }
                    });
                    dialog.show();
                }
            }
        }

        /**
         * The camera writes straight to the row's dirPath and fileName; request 1 then builds the
         * thumbnail and the record.
         */
        private void startPhotoCamera() {
            Intent intent = new Intent(activity, PhotoCameraActivity.class);
            intent.putExtra("saveDirPath", item.dirPath);
            intent.putExtra("saveFilename", item.fileName);
            intent.putExtra("frameType", item.record.getFrameType());
            intent.putExtra("fixedOrientation",
                    item.record.getFrameAngle());

            launchActivityForResult(intent, 1);
        }

        private void pickPhoto() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

            // CallState.pendingResult is set before the external picker is launched; request 6
            // then decodes and saves the chosen image.
            CallState.pendingResult = true;
            launchActivityForResult(intent, 6);
        }

        private void viewPhoto() {
            File file = new File(item.customerRecord.getFileSavePath());
            if (!file.exists()) {
                activity.showToastRes(R.string.comm_msg_file_not_exist, Toast.LENGTH_SHORT);
            } else {
                // Decrypted so that an external viewer can open it; case 2 of onActivityResult
                // encrypts it again.
                RecordFileHelper.decrypt(item.customerRecord);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "image/*");

                CallState.pendingResult = true;
                launchActivityForResult(intent, 2);
            }
        }

        /**
         * After confirmation, a record without a file id is deleted and removed from the list. A
         * record with a file id is kept, with its file fields cleared and uploadFlg set to "0".
         * Either way the local file and thumbnail are removed and the row shows the matching hint.
         */
        private void confirmDeletePhoto() {
            ConfirmDialog dialog = new ConfirmDialog(activity,
                    R.string.gather_confirm_delete_photo);
            dialog.setPositiveAction(new CustomDialog.PositiveAction() {

                @Override
                public void perform(View targetView) {
                    int hintResId;

                    if (item.customerRecord.getFileId() == null) {
                        recordManager.delete(item.customerRecord);
                        currentRecordList().remove(item.customerRecord);
                        item.customerRecord = null;

                        hintResId = R.string.gather_hint_click_to_gather;
                    } else {
                        CustomerRecord record = item.customerRecord;
                        record.setFileHeight(null);
                        record.setFileWidth(null);
                        record.setFileSavePath(null);
                        record.setEncryptFlg(null);
                        record.setUploadFlg("0");
                        record.setFileKey(null);
                        recordManager.update(record);

                        hintResId = R.string.gather_hint_server_gathered_click_to_regather;
                    }

                    FileUtils.deleteFile(item.dirPath,
                            item.fileName);
                    FileUtils.deleteFile(item.dirPath,
                            thumbnailPath(item.fileName));

                    // currentItemView is this row, because the click that opened the menu stored
                    // it.
                    View row = currentItemView;
                    TextView hint = (TextView) row
                            .findViewById(R.id.hint);
                    ImageView imageView = (ImageView) row
                            .findViewById(R.id.thumbnail);

                    imageView.setVisibility(View.GONE);
                    hint.setText(hintResId);
                    hint.setVisibility(View.VISIBLE);
                    BitmapUtils.recycleImage(imageView);
                }
            });
            dialog.show();
        }
    }

    /**
     * Editable rows with no record or no local file go straight to the camera; otherwise a menu
     * offers view and record, plus delete when uploadFlg is "1".
     */
    private class VideoItemClickListener extends ItemClickListener {
        public VideoItemClickListener(RecordItemTag item) {
            super(item);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            if (isViewOnly) {
                playVideo();
            } else {
                if (item.customerRecord == null
                        || item.customerRecord.getFileSavePath() == null) {
                    startVideoCamera();
                } else {
                    String[] items = getResources().getStringArray(
                            R.array.gather_cust_video_item);
                    final List<ListDialog.ListItem> itemList = new ArrayList<>();

                    if ("1".equals(item.customerRecord.getUploadFlg())) {
                        itemList.add(new ListDialog.ListItem(items[0], "view"));
                        itemList.add(new ListDialog.ListItem(items[1], "record"));
                        itemList.add(new ListDialog.ListItem(items[2], "delete"));
                    } else {
                        itemList.add(new ListDialog.ListItem(items[0], "view"));
                        itemList.add(new ListDialog.ListItem(items[1], "record"));
                    }

                    final ListDialog dialog = new ListDialog(activity,
                            itemList);
                    dialog.setDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface di) {
                            String action = dialog.getSelectedValue();
                            if (action != null) {
                                switch (action) {
                                    case "view":
                                        playVideo();
                                        break;
                                    case "record":
                                        startVideoCamera();
                                        break;
                                    case "delete":
                                        confirmDeleteVideo();
                                        break;
                                }
                            }
                        }
                    });
                    dialog.show();
                }
            }
        }

        /**
         * Sizes come from the properties and the recording limits from configs "00011" and
         * "00012"; all four must parse as integers. A new capture passes the record id (and
         * customer id for customer-level records); a re-recording passes the existing record's id.
         */
        private void startVideoCamera() {
            Intent intent = new Intent(activity, VideoCameraActivity.class);
            intent.putExtra("saveDirPath", item.dirPath);
            intent.putExtra("saveFilename", item.fileName);
            intent.putExtra("videoWidth",
                    Integer.valueOf(videoProps.getProperty("video.record.width"))
            );
            intent.putExtra("videoHeight", Integer.valueOf(videoProps
                    .getProperty("video.record.height")));
            intent.putExtra("minRecordTime",
                    Integer.valueOf(appCache.getConfigCache().getConfigValue("00011"))
            );
            intent.putExtra("maxRecordTime",
                    Integer.valueOf(appCache.getConfigCache().getConfigValue("00012"))
            );
            intent.putExtra("gatherId",
                    activity.getGather().getId());

            if (item.customerRecord == null) {
                intent.putExtra("recordId", item.record.getRecordId());
                if (item.record.getCustomerType() != null) {
                    intent.putExtra("customerId", customer.getId());
                }
            } else {
                intent.putExtra("customerRecordId", item.customerRecord.getId());
            }

            // Request 3 receives either "newCustomerRecordId" or refreshes the existing record,
            // then shows the returned thumbnail.
            launchActivityForResult(intent, 3);
        }

        private void playVideo() {
            File file = new File(item.customerRecord.getFileSavePath());
            if (!file.exists()) {
                activity.showToastRes(R.string.comm_msg_file_not_exist, Toast.LENGTH_SHORT);
            } else {
                // Decrypted before playback; case 4 of onActivityResult encrypts it again.
                RecordFileHelper.decrypt(item.customerRecord);

                Intent intent = new Intent(activity,
                        VideoPlayerActivity.class);
                intent.putExtra("filePath", item.customerRecord.getFileSavePath());
                intent.putExtra("orientation", item.customerRecord.getVideoOrientation());

                launchActivityForResult(intent, 4);
            }
        }

        /**
         * Same deletion rules as photos, but a kept record also has its video start and end times
         * cleared.
         */
        private void confirmDeleteVideo() {
            ConfirmDialog dialog = new ConfirmDialog(activity,
                    R.string.gather_confirm_delete_video);
            dialog.setPositiveAction(new CustomDialog.PositiveAction() {

                @Override
                public void perform(View targetView) {
                    int hintResId;

                    if (item.customerRecord.getFileId() == null) {
                        recordManager.delete(item.customerRecord);
                        currentRecordList().remove(item.customerRecord);
                        item.customerRecord = null;

                        hintResId = R.string.gather_hint_click_to_gather;
                    } else {
                        CustomerRecord record = item.customerRecord;
                        record.setFileHeight(null);
                        record.setFileWidth(null);
                        record.setVideoStartDatetime(null);
                        record.setVideoEndDatetime(null);
                        record.setFileSavePath(null);
                        record.setEncryptFlg(null);
                        record.setUploadFlg("0");
                        record.setFileKey(null);
                        recordManager.update(record);

                        hintResId = R.string.gather_hint_server_gathered_click_to_regather;
                    }

                    FileUtils.deleteFile(item.dirPath,
                            item.fileName);
                    FileUtils.deleteFile(item.dirPath,
                            thumbnailPath(item.fileName));

                    View row = currentItemView;
                    TextView hint = (TextView) row
                            .findViewById(R.id.hint);
                    ImageView imageView = (ImageView) row
                            .findViewById(R.id.thumbnail);

                    imageView.setVisibility(View.GONE);
                    hint.setText(hintResId);
                    hint.setVisibility(View.VISIBLE);
                    BitmapUtils.recycleImage(imageView);
                }
            });
            dialog.show();
        }
    }
}
