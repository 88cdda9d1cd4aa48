/*
 * Shows one business record for viewing, creating or editing, together with its customer tabs,
 * apply number, business type and return reasons. onCreate reads the intent extras and config
 * values, initViews binds the widgets, and setupContent loads the business when an ID was passed
 * and sets each control's visibility from the read-only, before-loan and after-loan-only flags. A
 * single onClick handles the upload, submit, delete and save-apply-number buttons. Upload and
 * submit first run validations and a confirm dialog, then finish with a result code and the
 * business ID. currentGather stays null for a new business until createGather inserts it when the
 * apply number is first saved.
 */
package com.fr.gather_1.main.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.dao.CustomerDao;
import com.fr.gather_1.comm.dao.CustomerRecordDao;
import com.fr.gather_1.comm.dao.GatherDao;
import com.fr.gather_1.comm.activity.ABaseFragmentActivity;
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
import com.fr.gather_1.comm.widget.CustomDialog.PositiveAction;
import com.fr.gather_1.main.adapter.GatherCustPagerAdapter;
import com.fr.gather_1.main.fragment.FragmentGatherCust;
import com.fr.gather_1.util.DateFormatter;
import com.fr.gather_1.util.FileUtils;
import com.fr.gather_1.util.NetworkUtils;
import com.fr.gather_1.util.NetworkUtils.NetworkCallback;
import com.fr.gather_1.util.PropertiesLoader;
import com.fr.gather_1.util.ScreenUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Implements OnClickListener so that one onClick method serves the upload, submit, delete and
 * save-apply-number buttons, told apart by comparing the view reference.
 */
public class GatherActivity extends ABaseFragmentActivity implements OnClickListener {

	/**
	 * Set only in setupContent, when an existing business has status "30"; a new business keeps
	 * false.
	 */
	private boolean alMode = false; // 仅贷后模式
	private boolean hasReturnReason; // 是否有返回原因

	private ViewGroup basicReturnReasonLayout; // 返回原因Layout
	private TableLayout basicReturnReasonTable; // 返回原因Table
	/**
	 * -1 means the rows have not been measured yet; the pre-draw listener uses it as a guard so
	 * the line count and collapse setup run once.
	 */
	private int returnReasonLineCount = -1; // 返回原因总行数

	private View dividerView; // 分隔线
	private ViewGroup businessTypeLayout; // 业务类型Layout
	private Spinner businessTypeSpinner; // 业务类型Spinner
	private TextView businessTypeText; // 业务类型文本
	private ViewGroup applyNumLayout; // 申请单号Layout
	private TextView applyNumText; // 申请单号文本
	private ClearableEditText applyNumEdit; // 申请单号编辑框
	private TextView applyNumError; // 申请单号错误文本
	private Button saveApplyNumButton; // 保存申请单号按钮

	private View uploadView; // 上传按钮视图
	private View submitView; // 进件按钮视图
	private View deleteView; // 删除按钮视图

	private TabPageIndicator tabIndicator; // Tab导航
	private ViewPager tabViewPager; // Tab对应的ViewPager

	/**
	 * For a new business this comes from the intent; for an existing one setupContent overwrites
	 * it with whether the business status is "05".
	 */
	private boolean beforeLoan; // 是否是贷前模式
	private boolean readMode; // 是否只读模式
	private boolean applyNumEditable; // 申请单号是否可编辑
	private String applyNumPattern; // 申请单号规则
	private String applyNumErrorMessage; // 申请单号规则错误信息
	/**
	 * The save button stays disabled while the trimmed text equals this value, and the edit box is
	 * reset to it when cleared.
	 */
	private String defaultApplyNum; // 申请单号默认值（被认为是未填写申请单号）
	/**
	 * "1" adds an all-caps input filter to the edit box; a missing config value is treated as "0".
	 */
	private String upperCaseApplyNum; // 申请单号是否只能输入大写字母

	/**
	 * -1 means no stored business was passed in, so a new one is being entered.
	 */
	private int gatherId; // 当前业务ID
	/**
	 * Null for a new business until createGather runs; outside read mode setupContent hides
	 * upload, submit and delete while it is null.
	 */
	private Gather currentGather; // 当前业务

	private GatherDao gatherManager; // 业务管理类
	private CustomerDao customerManager; // 客户管理类
	private CustomerRecordDao recordManager; // 客户资料管理类

	private Properties commonProperties; // 通用配置
	private Properties diffProperties; // 差异配置

	private SessionCache appCache; // 当前用户会话级缓存

	private GatherCustPagerAdapter pagerAdapter; // Tab的适配器

	/*** 初始化界面 ***/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gather_activity);
		Intent intent = getIntent();
		// The -1 default marks a new business and decides whether setupContent queries the
		// database.
		gatherId = intent.getIntExtra("gatherId", -1); // 业务ID
		readMode = getIntent().getBooleanExtra("readMode", false); // 是否只读模式
		if (gatherId == -1) { // 未申请
			// Only a new business takes this flag from the intent; setupContent derives it from
			// the stored status otherwise.
			beforeLoan = intent.getBooleanExtra("beforeLoan", false); // 是否是贷前模式
		}

		gatherManager = new GatherDao();
		customerManager = new CustomerDao();
		recordManager = new CustomerRecordDao();

		appCache = MyApplication.getInstance().getDataCache();

		commonProperties = PropertiesLoader.loadProperties("common.properties");
		diffProperties = PropertiesLoader.loadProperties("diff.properties");

		// The pattern is later used with Pattern.matches, so the whole trimmed apply number must
		// match it, not just part of it.
		applyNumPattern = appCache.getConfigCache().getConfigValue("00001");
		applyNumErrorMessage = appCache.getConfigCache().getConfigValue("00025");

		defaultApplyNum = appCache.getConfigCache().getConfigValue("00031");
		// A missing default falls back to an empty string so the later text comparisons and
		// setClearedText receive a non-null value.
		if (defaultApplyNum == null) {
			defaultApplyNum = "";
		}

		upperCaseApplyNum = appCache.getConfigCache().getConfigValue("00032");
		if (upperCaseApplyNum == null) {
			upperCaseApplyNum = "0";
		}

		String applyNumEditableString = appCache.getConfigCache().getConfigValue("00007");
		// A missing value or "1" makes the apply number editable; any other value, such as "0",
		// turns it off.
		applyNumEditable = applyNumEditableString == null || "1".equals(applyNumEditableString); // 默认可编辑

		// Must run after readMode and applyNumEditable are set, because isEditable reads both to
		// decide whether tmp/ocr is deleted.
		clearOcrCache(); // 清除OCR临时文件

		// Views are bound first because setupContent reads and configures every bound field.
		initViews();
		setupContent();
	}

	/*** 初始化视图 ***/
	private void initViews() {
		uploadView = findViewById(R.id.actUpload);
		submitView = findViewById(R.id.actSubmit);
		deleteView = findViewById(R.id.actDelete);

		basicReturnReasonLayout = (ViewGroup) findViewById(R.id.layoutReturnReason); // 返回原因Layout
		basicReturnReasonTable = (TableLayout) findViewById(R.id.tblReturnReason); // 返回原因Table

		dividerView = findViewById(R.id.dividerBasic1);
		businessTypeLayout = (ViewGroup) findViewById(R.id.layoutBusinessType); // 业务类型Layout
		businessTypeSpinner = (Spinner) findViewById(R.id.spnBusinessType); // 业务类型Spinner
		businessTypeText = (TextView) findViewById(R.id.txtBusinessType);
		applyNumLayout = (ViewGroup) findViewById(R.id.layoutApplyNum); // 申请单号Layout
		applyNumText = (TextView) findViewById(R.id.txtApplyNum); // 申请单号文本框
		applyNumEdit = (ClearableEditText) findViewById(R.id.edtApplyNum); // 申请单号编辑框
		applyNumError = (TextView) findViewById(R.id.txtApplyNumError);
		saveApplyNumButton = (Button) findViewById(R.id.btnSaveApplyNum); 

		tabIndicator = (TabPageIndicator) findViewById(R.id.tabIndicator);
		tabViewPager = (ViewPager) findViewById(R.id.tabViewPager);
	}

	/*** 初始化内容 ***/
	private void setupContent() {

		if (gatherId > -1) { // 已申请
			// For an existing business, loads the business and then attaches the before-loan
			// records, the after-loan records and the customers, with each customer's own records
			// loaded separately.
			currentGather = gatherManager.queryById(gatherId);

			currentGather.setBlRecordList(recordManager.queryValidByGatherId(gatherId, true));
			currentGather.setAlRecordList(recordManager.queryAfterLoanByGatherId(gatherId, true));
			currentGather.setCustomerList(customerManager.queryByGatherId(gatherId, true, false));
			for (Customer customer:currentGather.getCustomerList()) {
				customer.setRecordList(recordManager.queryByPersonId(customer.getId(), true));
			}
			// A non-empty return datetime is what triggers the return reason table.
			hasReturnReason = ! TextUtils.isEmpty(currentGather.getReturnDatetime()); // 是否有返回原因
			// The stored status overrides the intent: "05" means before-loan and "30" means
			// after-loan only.
			beforeLoan = "05".equals(currentGather.getBusinessStatus()); // 是否是贷前模式
			alMode = "30".equals(currentGather.getBusinessStatus()); // 是否是仅贷后模式
		}

		// The adapter gets !isEditable(), so read mode and a non-editable apply-number config
		// reach it as the same flag.
		pagerAdapter = new GatherCustPagerAdapter(getSupportFragmentManager(), currentGather, !isEditable(), beforeLoan, alMode);
		tabViewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(tabViewPager);
		// With the header tab enabled, index 0 is that tab (its title labels before-loan records
		// in canSubmit), so the pager opens on the next tab.
		if (pagerAdapter.isHeaderEnabled()) {
			tabIndicator.setCurrentItem(1);
		}

		TextView titleView = (TextView) findViewById(R.id.topBarTitle);
		if (beforeLoan) {
			titleView.setText(R.string.gather_title_bl);
		}
		else if (alMode) {
			titleView.setText(R.string.gather_title_al);
		}
		else {
			titleView.setText(R.string.gather_title);
		}

		uploadView.setOnClickListener(GatherActivity.this);
		submitView.setOnClickListener(GatherActivity.this);
		deleteView.setOnClickListener(GatherActivity.this);

		// Read mode hides upload and submit but leaves delete visible.
		if (readMode) { // 只读模式
			uploadView.setVisibility(View.GONE);
			submitView.setVisibility(View.GONE);
		}
		else if (currentGather == null) {
			uploadView.setVisibility(View.GONE);
			submitView.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
		}
		else {
			// For an existing editable business, upload is also hidden when status is "2" or
			// isUploadAllowed is false.
			if (! isUploadAllowed() || "2".equals(currentGather.getStatus())) {
				uploadView.setVisibility(View.GONE);
			}
		}

		if (hasReturnReason) { // 若有返回原因则做处理
			showReturnReasons();
			setupReturnReasonToggle();
			basicReturnReasonLayout.setVisibility(View.VISIBLE);
		}

		// Only a new before-loan business lets the user pick a type, from the BusiTp dictionary;
		// createGather reads the spinner while the layout stays visible.
		if(beforeLoan && currentGather == null){
			List<Dictionary> busiTypes = appCache.getDictionaryCache().listByType("BusiTp");
			ArrayAdapter<Dictionary> busiTypesAdapter = new ArrayAdapter<Dictionary>(this, android.R.layout.simple_spinner_item, busiTypes);
			busiTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			businessTypeSpinner.setAdapter(busiTypesAdapter);
			
			businessTypeText.setVisibility(View.GONE);
		} else {
			// An existing business with a type and APP10003 authority shows the type as plain
			// text; every other case hides the whole row and its divider.
			if (currentGather != null && !TextUtils.isEmpty(currentGather.getBusinessType())
					&& appCache.getAuthorityCache().hasAuthority("APP10003")) {
				businessTypeSpinner.setVisibility(View.GONE);
				businessTypeText.setText(appCache.getDictionaryCache().getCodeValue("BusiTp", currentGather.getBusinessType()));
			}else{
				businessTypeLayout.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
			}
		}


		// Before-loan businesses have no apply number, so its layout and save button are hidden,
		// and checkApplyNum then always passes.
		if(beforeLoan){ // 贷前没有申请单号
			applyNumLayout.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
			saveApplyNumButton.setVisibility(View.GONE);
		}
		else if (alMode || readMode || ! applyNumEditable
				|| (hasReturnReason
				&& TextUtils.isEmpty(currentGather.getBizReturnReason())
				&& TextUtils.isEmpty(currentGather.getBasicReturnReason()))) { // 申请单号不可编辑
			// Shown as plain text in after-loan-only mode, read mode, with the config switched
			// off, or when a returned business has neither a business nor a basic-info reason.
			applyNumEdit.setVisibility(View.GONE);
			saveApplyNumButton.setVisibility(View.GONE);
			// A new gather has no apply number to show yet.
			if (currentGather != null) {
				applyNumText.setText(currentGather.getApplyNum());
			}
		}
		else { // 申请单号可编辑
            applyNumText.setVisibility(View.GONE); // 申请单号文本框不可见
            applyNumEdit.setClearedText(defaultApplyNum); // 设置申请单号编辑框被清空后的文本
            if (currentGather == null || TextUtils.isEmpty(currentGather.getApplyNum())) { // 未申请
                applyNumEdit.setText(defaultApplyNum); // 申请单号编辑框设置默认值
            }
            else {
                applyNumEdit.setText(currentGather.getApplyNum()); // 申请单号编辑框设置已申请的申请单号
            }
            if ("1".equals(upperCaseApplyNum)) {
                applyNumEdit.setFilters(new InputFilter[] {new InputFilter.AllCaps()}); // 申请单号编辑框只能输入大写字母
            }
            applyNumEdit.addTextChangedListener(new TextWatcher() { // 申请单号编辑框监听
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Checks run in order: equal to the default disables save with no error; a
                    // regex mismatch disables save and shows the error; equal to the saved number
                    // disables save silently; otherwise save is enabled.
                    String newValue = s.toString().trim(); // 获取编辑框的文本
                    boolean saveButtonEnable = true; // “保存申请单号”按钮是否可用
                    String error = null; // 错误信息
                    if (TextUtils.equals(newValue, defaultApplyNum)) { // 等于申请单号默认值，不可用
                        saveButtonEnable = false;
                    }
                    else if (! Pattern.matches(applyNumPattern, newValue)) //不符合申请单号规则，不可用
                    {
                        saveButtonEnable = false;
                        error = applyNumErrorMessage;
                    }
                    else if (currentGather != null && TextUtils.equals(newValue, currentGather.getApplyNum())) {
                        saveButtonEnable = false; // 与当前业务的申请单号相同，不可用
                    }
                    // checkApplyNum reads this enabled state and the error's visibility to decide
                    // whether the apply number is invalid or unsaved.
                    saveApplyNumButton.setEnabled(saveButtonEnable); // 设置“保存申请单号”按钮可用性
                    if (error != null) { // 显示/隐藏错误信息
                        applyNumError.setText(error);
                        applyNumError.setVisibility(View.VISIBLE);
                    }
                    else {
                        applyNumError.setVisibility(View.GONE);
                    }
                }
            });
            saveApplyNumButton.setOnClickListener(GatherActivity.this);
		}

	}

	/*** 是否可编辑 ***/
	public boolean isEditable() {
		// False when either read mode is on or the apply number config is off; this also controls
		// the OCR cleanup and the adapter's read-only flag.
		return ! readMode && applyNumEditable;
	}

	/*** 按钮响应 ***/
	@Override
	public void onClick(View v) {
		if (v == uploadView) {

			// Upload needs a valid, saved apply number and no unsaved customer tabs before the
			// confirmation is offered.
			if (! canUpload()) {
				return;
			}
			if (ScreenUtils.canProceed(GatherActivity.this)) {
				ConfirmDialog dialog = new ConfirmDialog(GatherActivity.this,
						R.string.gather_confirm_upload_business,
						R.string.gather_confirm_comment_upload_business);

				dialog.setPositiveAction(new PositiveAction() {
					@Override
					public void perform(View dialogView) {
						// The result is set only after the user confirms and the network callback
						// allows it; onRejected leaves the activity open and unchanged.
						NetworkUtils.checkNetwork(GatherActivity.this, true, new NetworkCallback() {
							@Override
							public void onAllowed() {
								returnAfterUpload();
							}

							@Override
							public void onRejected() {}
						});
					}
				});
				dialog.show();
			}

		}
		else if (v == submitView) {

			if (! canSubmit()) {
				return;
			}
			if (ScreenUtils.canProceed(GatherActivity.this)) {
				ConfirmDialog dialog = new ConfirmDialog(GatherActivity.this, buildSubmitMessage());
				dialog.setPositiveText(R.string.gather_btn_submit);
				dialog.setPositiveAction(new PositiveAction() {
					@Override
					public void perform(View dialogView) {
						NetworkUtils.checkNetwork(GatherActivity.this, true, new NetworkCallback() {
							@Override
							public void onAllowed() {
								returnAfterSubmit();
							}
							@Override
							public void onRejected() {}
						});
					}
				});
				dialog.show();
			}

		}
		else if (v == deleteView) {
			// Delete runs no validation and only asks for confirmation.
			ConfirmDialog dialog = new ConfirmDialog(GatherActivity.this,
					R.string.gather_confirm_delete_business);
			dialog.setPositiveAction(new PositiveAction() {
				@Override
				public void perform(View view) {
					gatherManager.deleteGather(currentGather);
					// Only a business passed in at launch returns code 1 with deleted=true; one
					// created in this session finishes without setting a result.
					if (gatherId > -1) { // 该业务已申请过
						Intent intent = new Intent();
						intent.putExtra("gatherId", currentGather.getId());
						intent.putExtra("deleted", true);
						setResult(1, intent);
					}
					finishWithAnim();
				}
			});
			dialog.show();
		}
		else if (v == saveApplyNumButton) { // 保存申请单号
			// A new business is inserted with this number; an existing one is updated and its
			// status reset to "0" through updateGatherStatus.
			String newValue = applyNumEdit.getText().toString().trim(); // 获取编辑框的文本
			if (currentGather == null) { // 未申请
				createGather(newValue); // 保存新的申请单号
			} else { // 已申请
				currentGather.setApplyNum(newValue); // 设置当前业务的申请单号
				updateGatherStatus("0"); // 更新业务
			}
			showToastRes(R.string.gather_msg_save_applyNum_success, Toast.LENGTH_SHORT);
			// Disabling the button marks the number as saved, so checkApplyNum no longer reports
			// unsaved input.
			saveApplyNumButton.setEnabled(false); // “保存申请单号”不可用
			applyNumEdit.clearFocus();
		}
	}
	private String buildSubmitMessage() {
		// Organ type "z" gets a fixed test-account message with no customer list.
		if (! "z".equals(appCache.getUserInfo().getOrganType())) {
			StringBuilder result = new StringBuilder();
			if (beforeLoan) {
				result.append(getString(R.string.gather_confirm_submit_business_main_bl));
			} else {
				result.append(getString(R.string.gather_confirm_submit_business_main, currentGather.getApplyNum()));
			}
			// In before-loan or after-loan-only mode the loop stops at the first customer whose
			// type is not "0". For types [0, 1, 0] only the first customer is listed; in normal
			// mode all three are.
			for (Customer customer : currentGather.getCustomerList()) {
				if (beforeLoan || alMode) {
					if (! "0".equals(customer.getCustomerType())) {
						break;
					}
				}
				result.append(getString(R.string.gather_confirm_submit_business_cust_item,
						pagerAdapter.getTitleForCustomer(customer), customer.getCustomerName(), customer.getIdNo()));
			}
			return result.toString();
		}
		else {
			return getString(R.string.gather_confirm_submit_business_test_account);
		}
	}

	/*** 是否可以上传 ***/
	private boolean canUpload() {
		return checkApplyNum() && checkCustomersSaved();
	}

	/*** 是否可以进件 ***/
	private boolean canSubmit() {

		// Checks run in this order and stop at the first failure, each showing its own toast or
		// dialog: apply number state, required apply number, saved tabs, primary customer, then
		// required records.
		if (! checkApplyNum()) { // 申请单号是否有效
			return false;
		}

		if (! beforeLoan && TextUtils.isEmpty(currentGather.getApplyNum())) { // 申请单号必填
			showToastRes(R.string.gather_msg_applyNum_required, Toast.LENGTH_SHORT);
			return false;
		}

		if (! checkCustomersSaved()) { // 客户信息是否已保存
			return false;
		}

		List<Customer> customerList = currentGather.getCustomerList();
		// The primary customer must be first in the list; a type "0" customer at a later position
		// does not satisfy this.
		if (customerList.size() == 0 || ! "0".equals(customerList.get(0).getCustomerType())) { // 没有主要客户
			showToast(getString(R.string.gather_msg_primary_not_exist,
					appCache.getDictionaryCache().getCodeValue("OrgCusTp", "0")), Toast.LENGTH_SHORT);
			return false;
		}
		// 检查必录项
		StringBuilder message = new StringBuilder(); // 未录入的必录项信息
		// Before-loan checks the primary customer's before-loan records without a tab prefix, and
		// after-loan-only checks its after-loan records; normal mode checks header records when
		// that tab exists and then each customer's own records, labelled by tab title.
		if (beforeLoan) {
			appendMissingRecords(message, true, customerList.get(0), null);
		}
		else if (alMode) { // 贷后模式只检查贷后资料
			appendMissingRecords(message, false, customerList.get(0), null);
		}
		else {
			if (pagerAdapter.isHeaderEnabled()) { // 基本信息Tab已启用，检查贷前资料
				appendMissingRecords(message, true, customerList.get(0), pagerAdapter.getTitleAt(0));
			}
			for (Customer customer : customerList) {
				appendMissingRecords(message, null, customer, pagerAdapter.getTitleForCustomer(customer));
			}
		}

		if (message.length() > 0) { // 有未录入的必录项
			message.insert(0, getString(R.string.gather_msg_must_record_omitted_title));
			ConfirmDialog dialog = new ConfirmDialog(this, message.toString());
			dialog.hideNegativeButton();
			dialog.show();
			return false;
		}

		return true;
	}

	/*** 检查未录入的必录项 ***/
	private void appendMissingRecords(StringBuilder messageBuilder, Boolean beforeLoan, Customer customer, String customerTitle) {
		List<RecordWithConfigs> requiredRecords; // 资料定义
		List<CustomerRecord> inputRecords; // 已录入的资料
		String stage;
		if (beforeLoan == null) { // 客户信息
			requiredRecords = appCache.getRecordCache().listByCustomerType(customer.getCustomerType()); // 获取客户类型对应的资料
			inputRecords = customer.getRecordList();
			stage = "20"; // 客户信息
		}
		else { // 贷前/贷后资料
			requiredRecords = appCache.getRecordCache().listByCustomerType(null); // 获取贷前/贷后资料
			if (beforeLoan) { // 检查贷前资料
				inputRecords = currentGather.getBlRecordList();
				// Type "0" maps to stage "10" and "1" to "11"; any other type leaves stage null,
				// and TextUtils.equals then matches only records whose stage is also null.
				switch (currentGather.getBusinessType()) {
				case "0":
					stage = "10";
					break;
				case "1":
					stage = "11";
					break;
				default:
					stage = null;
					break;
				}
			}
			else { // 检查贷后资料
				inputRecords = currentGather.getAlRecordList();
				stage = "30";
			}
		}
		for (RecordWithConfigs recordWithConfigs : requiredRecords) { // 遍历资料
			Record record = recordWithConfigs.getRecord();
			// A record is required when its stage matches, its display area is not "0", and the
			// config found for this business status, input mode and ID kind exists with a must
			// flag other than "0".
			if (TextUtils.equals(record.getRecordStage(), stage) // 在当前检查的Tab中
					&& ! "0".equals(record.getDisplayArea())) {
				RecordConfig recordConfig = appCache.getRecordCache().findConfig(recordWithConfigs,
						currentGather.getBusinessStatus(), customer.getInputMode(), customer.getIdKind());
				if (recordConfig != null && ! "0".equals(recordConfig.getMustFlg())) {
					boolean recordExist = false;
					// Plain linear search by record ID; one matching entry is enough to count the
					// record as entered.
					for (CustomerRecord customerRecord : inputRecords) { // 遍历已录入的资料
						if (customerRecord.getRecordId().equals(record.getRecordId())) {
							recordExist = true;
							break;
						}
					}
					if (! recordExist) { // 该必录项未录入
						// Every missing record appends one formatted line, so the message lists
						// all omissions, not just the first.
						if (customerTitle != null) { // 带Tab标题
							messageBuilder.append(getString(R.string.gather_msg_must_record_omitted_item,
									customerTitle, record.getRecordName()));
						}
						else { // 不带Tab标题
							messageBuilder.append(getString(R.string.gather_msg_must_record_omitted_item_no_prefix,
									record.getRecordName()));
						}
					}
				}
			}
		}
	}

	/*** 检查业务申请号是否有效 ***/
	private boolean checkApplyNum() {
		// Relies on UI state kept by the TextWatcher: a visible error means the pattern failed,
		// and an enabled, visible save button means the typed number differs from the saved one.
		if (applyNumError.getVisibility() == View.VISIBLE) { // 若申请单号编辑框有错误
			showToastRes(R.string.gather_msg_applyNum_has_error, Toast.LENGTH_SHORT);
			return false;
		}
		else if (saveApplyNumButton.getVisibility() == View.VISIBLE && saveApplyNumButton.isEnabled()) { // 若申请单号编辑框有未保存的数据
			showToastRes(R.string.gather_msg_applyNum_not_saved, Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/*** 检查基本信息、客户信息是否保存好 ***/
	private boolean checkCustomersSaved() {
		// Null entries are skipped. The titles of failing tabs are joined with the separator
		// string, so two unsaved tabs appear in one message.
		FragmentGatherCust[] fragments = pagerAdapter.getFragments();
		String customersUnsaved = ""; // 未保存客户的Fragment对应的Tab标题
		String customersNotSubmitted = ""; // 基本信息在编辑模式的客户的Fragment对应的Tab标题
		for (int i = 0; i < fragments.length; i++) { // 遍历Fragment
			FragmentGatherCust fragment = fragments[i]; // Fragment
			if (fragment != null) { // Fragment不为空
				String customerTitle = pagerAdapter.getTitleAt(i); // Tab标题
				if (fragment.hasUnsavedInput()) { // 客户信息有未保存的内容
					if (customersUnsaved.length() > 0) {
						customersUnsaved += getString(R.string.comm_punc_dunhao);
					}
					customersUnsaved += customerTitle;
				}
				if (fragment.isEditingBasic()) { // 基本信息在编辑模式
					if (customersNotSubmitted.length() > 0) {
						customersNotSubmitted += getString(R.string.comm_punc_dunhao);
					}
					customersNotSubmitted += customerTitle;
				}
			}
		}
		// Unsaved input is reported before basic info in edit mode, and only one dialog is shown
		// even when both apply.
		if (customersUnsaved.length() > 0) { // 有客户信息未保存
			String message = getString(R.string.gather_msg_cust_not_saved, customersUnsaved);
			ConfirmDialog dialog = new ConfirmDialog(this, message);
			dialog.hideNegativeButton();
			dialog.show();
			return false;
		}
		else if (customersNotSubmitted.length() > 0) { // 有基本信息在编辑
			String message = getString(R.string.gather_msg_basic_in_edit_mode, customersNotSubmitted);
			ConfirmDialog dialog = new ConfirmDialog(this, message);
			dialog.hideNegativeButton();
			dialog.show();
			return false;
		}
		return true;
	}

	/*** 上传后返回 ***/
	private void returnAfterUpload() {
		// 保存业务ID到返回意图
		Intent intent = new Intent();
		intent.putExtra("gatherId", currentGather.getId());
		// Result code 2 marks an upload request and carries the business ID.
		setResult(2, intent);
		finishWithAnim();
	}

	/*** 进件后返回 ***/
	private void returnAfterSubmit() {
		// 保存业务ID到返回意图
		Intent intent = new Intent();
		intent.putExtra("gatherId", currentGather.getId());
		// Result code 3 marks a submit request and carries the business ID.
		setResult(3, intent);
		finishWithAnim();
	}

	/*** 创建新业务 ***/
	public Gather createGather(String applyNum) {
		currentGather = new Gather();
		// Reads the business type only while its layout is visible, then swaps the spinner for
		// read-only text so the type cannot be changed again.
		if(businessTypeLayout.getVisibility() == View.VISIBLE){
			Dictionary busiType = (Dictionary) businessTypeSpinner.getSelectedItem(); // 业务类型
			currentGather.setBusinessType(busiType.getCodeKey());
			businessTypeSpinner.setVisibility(View.GONE);
			businessTypeText.setText(busiType.getCodeValue());
			businessTypeText.setVisibility(View.VISIBLE);
		}
		currentGather.setApplyNum(applyNum); // 申请单号
		// A new business starts with status "0", business status "05" for before-loan or "10"
		// otherwise, and create way "2".
		currentGather.setStatus("0"); // 状态
		if (beforeLoan) { // 贷前
			currentGather.setBusinessStatus("05"); // 贷款状态（贷前）
		}
		else {
			currentGather.setBusinessStatus("10"); // 贷款状态
		}
		currentGather.setCreateTime(DateFormatter.getCurrentDateTime()); // 创建时间
		currentGather.setBusinessCreateWay("2"); // 业务录入方式
		currentGather.setOperatorLoginId(appCache.getUserInfo().getLoginId()); // 操作者登录ID
		// Empty lists replace nulls so later loops in canSubmit, buildSubmitMessage and
		// showReturnReasons can iterate them.
		currentGather.setCustomerList(new ArrayList<Customer>());
		currentGather.setBlRecordList(new ArrayList<CustomerRecord>());
		currentGather.setAlRecordList(new ArrayList<CustomerRecord>());
		gatherManager.create(currentGather); // 插入业务
		// Upload appears only if isUploadAllowed passes, while submit and delete are always shown
		// once the business exists.
		updateUploadVisibility(); // 更新上传按钮
		submitView.setVisibility(View.VISIBLE); // 显示进件按钮
		deleteView.setVisibility(View.VISIBLE); // 显示删除按钮
		return currentGather;
	}

	/*** 显示所有返回原因 ***/
	private void showReturnReasons() {
		// A business-level reason suppresses all other rows; without one, the basic-info reason
		// and each customer's reason get a row each, and empty ones are skipped.
		if (! addReturnReasonRow(null, currentGather.getBizReturnReason())) { // 业务相关原因
			addReturnReasonRow(getString(R.string.gather_txt_basic_info), currentGather.getBasicReturnReason()); // 基本信息原因
			for (Customer customer : currentGather.getCustomerList()) { // 客户信息原因
				addReturnReasonRow(pagerAdapter.getTitleForCustomer(customer), customer.getReturnReason());
			}
		}
	}

	/*** 添加返回原因行 ***/
	private boolean addReturnReasonRow(String label, String reason) {
		if (TextUtils.isEmpty(reason)) {
			return false;
		}
		// The row is inflated without a parent, so the table supplies layout params when it is
		// added.
		TableRow item = (TableRow) getLayoutInflater().inflate(R.layout.return_reason_row, null);
		TextView labelView = (TextView) item.findViewById(R.id.txtLabel);
		TextView reasonView = (TextView) item.findViewById(R.id.txtReason);
		if (label != null) {
			labelView.setText(label);
		}
		else {
			// With no label, the label cell is removed and the reason copies its params into
			// TableRow.LayoutParams spanning two columns, so it fills the width.
			item.removeView(labelView);
			LayoutParams reasonParams = reasonView.getLayoutParams(); // 原始参数
			reasonParams = new TableRow.LayoutParams(reasonParams); // 新参数
			((TableRow.LayoutParams) reasonParams).span = 2; // 合并两列
			reasonView.setLayoutParams(reasonParams);
		}
		reasonView.setText(reason);
		basicReturnReasonTable.addView(item);
		return true;
	}

	/*** 设置返回原因高度限制，并可展开 ***/
	private void setupReturnReasonToggle() {
		// The listener is never removed, but the -1 guard means later frames only return true and
		// let drawing continue.
		basicReturnReasonLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (returnReasonLineCount == -1) { // 若还未计算过行数
					returnReasonLineCount = 0; // 返回原因总行数
					int line3Height = 0; // 返回原因三行的高度
					for (int i = 0; i < basicReturnReasonTable.getChildCount(); i ++) { // 统计每个TextView的行数的总和
						TableRow item = (TableRow) basicReturnReasonTable.getChildAt(i); // 一行
						TextView reasonView = (TextView) item.findViewById(R.id.txtReason);
						returnReasonLineCount += reasonView.getLineCount();
						if (i == 0) { // 若这个TextView在第一行
							// The collapsed height is three times the first row's line height; a
							// 40 px line height gives 120 px.
							line3Height = reasonView.getLineHeight() * 3; // 三行的高度
						}
					}
					// Collapsing is set up only when the summed line count across all rows exceeds
					// three; the measured table height at that point becomes the expanded height.
					if (returnReasonLineCount > 3) { // 若返回原因总行数超过三行
						final int collapsedHeight = line3Height; // 收缩后的高度
						final int expandedHeight = basicReturnReasonTable.getMeasuredHeight(); // 展开后的高度
						final LayoutParams layoutParams = basicReturnReasonTable.getLayoutParams(); // 参数
						layoutParams.height = collapsedHeight; // 默认收缩
						final ImageView toggleHint = (ImageView) basicReturnReasonLayout.findViewById(R.id.returnReasonToggleHint); // 展开按钮图片
						toggleHint.setVisibility(View.VISIBLE); // 显示展开按钮图片
						basicReturnReasonLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								hideKeyboard(); // 收起键盘
								int startHeight = 0; // 开始高度
								int endHeight = 0; // 结束高度
								final float finalRotation; // 结束旋转角度
								// The current state is inferred from the live height: equal to the
								// collapsed height means collapsed, anything else means expanded.
								if (layoutParams.height == collapsedHeight) { // 若已收缩
									startHeight = collapsedHeight;
									endHeight = expandedHeight;
									finalRotation = 180; // 结束旋转180度
								}
								else { // 若已展开
									startHeight = expandedHeight;
									endHeight = collapsedHeight;
									finalRotation = 0; // 结束旋转0度
								}
								ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight); // 高度渐变KeyFrame
								// Duration grows with the square root of extra lines: 7 lines give
								// 80 × √4 = 160 ms, and 12 lines give 80 × 3 = 240 ms.
								animator.setDuration((long) (80 * Math.sqrt(returnReasonLineCount - 3))); // 展开时间，行数越多越慢
								animator.setInterpolator(new AccelerateDecelerateInterpolator()); // 先加速再减速
								animator.addListener(new AnimatorListener() {
									@Override
									public void onAnimationStart(Animator animation) {
										basicReturnReasonLayout.setEnabled(false); // 展开动画过程禁用
									}
									@Override
									public void onAnimationRepeat(Animator animation) {}
									@Override
									public void onAnimationEnd(Animator animation) {
										toggleHint.setRotation(finalRotation); // 结束旋转到对应的角度
										basicReturnReasonLayout.setEnabled(true); // 动画结束启用
									}
									@Override
									public void onAnimationCancel(Animator animation) {}
								});
								animator.addUpdateListener(new AnimatorUpdateListener() {
									@Override
									public void onAnimationUpdate(ValueAnimator animation) {
										// Each frame writes the animated height into the shared
										// params and requests layout so the table resizes
										// smoothly.
										layoutParams.height = (Integer) animation.getAnimatedValue();
										basicReturnReasonTable.requestLayout();
									}
								});
								animator.start();
							}
						});
					}
				}
				return true;
			}
		});
	}

	/*** 获取客户位置映射 ***/
	public Map<Customer, Integer> getCustomerIndexMap() {
		return pagerAdapter.getCustomerIndexMap();
	}

	/*** 更新业务状态为指定编码，同时更新上传按钮 ***/
	public void updateGatherStatus(String status) {
		// Persists the whole business, not just the status, then re-evaluates whether upload may
		// be shown.
		currentGather.setStatus(status);
		gatherManager.update(currentGather);
		updateUploadVisibility();
	}

	/*** 更新是否显示上传按钮 ***/
	public void updateUploadVisibility() {
		// This only ever shows the button; it never hides one already visible.
		if (isUploadAllowed()) {
			uploadView.setVisibility(View.VISIBLE); // 显示上传按钮
		}
	}

	/** 是否允许上传 */
	private boolean isUploadAllowed() {
		// Upload is limited to normal-mode businesses and needs APP30001 authority.
		return ! beforeLoan && ! alMode && appCache.getAuthorityCache().hasAuthority("APP30001");
	}

	/*** 清除OCR临时文件 ***/
	private void clearOcrCache() {
		// Runs both on create and on destroy, and only when editable, so read-only screens leave
		// tmp/ocr untouched.
		if (isEditable()) {
			FileUtils.deleteDirectory("tmp/ocr");
		}
	}

	/*** 按返回键：返回业务ID ***/
	@Override
	public void onBackPressed() {
		// Returns code 1 with the ID whenever a business exists outside read mode, including one
		// created during this session.
		if (!readMode && currentGather != null) {
			// 保存业务ID到返回意图
			Intent intent = new Intent();
			intent.putExtra("gatherId", currentGather.getId());
			setResult(1, intent);
		}
		super.onBackPressed();
	}

	/*** 退出前清除OCR临时文件 ***/
	@Override
	protected void onDestroy() {
		// Cleans up before super.onDestroy so temporary OCR files do not outlive the screen.
		clearOcrCache(); // 清除OCR临时文件
		super.onDestroy();
	}

	/** 获取业务 */
	public Gather getGather() {
		return currentGather;
	}

	/** 是否是只读模式 */
	public boolean isReadMode() {
		return readMode;
	}

	/*** 是否贷前 ***/
	public boolean isBeforeLoan() {
		return beforeLoan;
	}

	/*** 是否仅贷后 ***/
	public boolean isAlMode() {
		return alMode;
	}

	/*** 是否包含返回原因 ***/
	public boolean hasReturnReason() {
		return hasReturnReason;
	}

	/** 获取业务管理类 */
	public GatherDao getGatherManager() {
		return gatherManager;
	}

	/** 获取客户管理类 */
	public CustomerDao getCustomerManager() {
		return customerManager;
	}

	/** 获取客户资料管理类 */
	public CustomerRecordDao getRecordManager() {
		return recordManager;
	}

	/** 获取通用配置 */
	public Properties getCommonProperties() {
		return commonProperties;
	}

	/** 获取差异配置 */
	public Properties getDiffProperties() {
		return diffProperties;
	}

}
