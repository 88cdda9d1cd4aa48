/*
 * Hosts the business lists of one mode (the subclass decides, through isReturnMode, whether it
 * shows returned or normal businesses) as up to three swipeable tabs, and handles downloading and
 * refreshing those businesses. onCreate resets the static tab indexes and creates the DAOs;
 * initData then finds the views, builds the tabs the user's authorities allow and enables the
 * download buttons. A single download, started from a typed application number or a scanned QR
 * code, goes through downloadBusiness, handleDownloadResult and convertToGather, which stores the
 * business with its customers and records before it is added to the tab for its status. A full
 * refresh syncs every tab of this wrapper with the server list and also removes duplicates from
 * the other mode's wrapper.
 */
package com.fr.gather_1.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.dao.CustomerDao;
import com.fr.gather_1.comm.dao.CustomerRecordDao;
import com.fr.gather_1.comm.dao.GatherDao;
import com.fr.gather_1.comm.cache.SessionCache;
import com.fr.gather_1.comm.cache.bean.UserInfo;
import com.fr.gather_1.comm.cache.lookup.AuthorityCache;
import com.fr.gather_1.comm.entity.Customer;
import com.fr.gather_1.comm.entity.CustomerRecord;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.comm.widget.ConfirmDialog;
import com.fr.gather_1.comm.widget.CustomDialog;
import com.fr.gather_1.comm.widget.PopupMenu;
import com.fr.gather_1.main.activity.CaptureActivity;
import com.fr.gather_1.main.activity.MainActivity;
import com.fr.gather_1.main.adapter.PopupMenuAdapter;
import com.fr.gather_1.main.adapter.SignCommonPagerAdapter;
import com.fr.gather_1.main.bean.UploadJob;
import com.fr.gather_1.util.Logger;
import com.fr.gather_1.util.NetworkUtils;
import com.fr.gather_1.util.ScreenUtils;
import com.fr.gather_1.webservice.config.ServiceConfig;
import com.fr.gather_1.webservice.dto.BusinessInfoDto;
import com.fr.gather_1.webservice.dto.CustomerInfoDto;
import com.fr.gather_1.webservice.dto.CustomerRecordInfoDto;
import com.fr.gather_1.webservice.inputBean.DownloadBusinessInputBean;
import com.fr.gather_1.webservice.inputBean.GetReturnBusinessInputBean;
import com.fr.gather_1.webservice.outPutBean.DownloadBusinessOutputBean;
import com.fr.gather_1.webservice.outPutBean.GetReturnBusinessOutputBean;
import com.fr.gather_1.webservice.service.DownloadBusinessService;
import com.fr.gather_1.webservice.service.GetReturnBusinessService;
import com.fr.gather_1.webservice.task.WebserviceAsyncTask;
import com.viewpagerindicator.BadgedTabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Abstract fragment holding the tabbed business lists
 */
public abstract class AFragmentSignCommonWrapper extends ABaseFragment implements View.OnClickListener
{
    /**
     * Filled by initViews. It gets this fragment as click listener only when the user holds
     * authority "APP30004"; otherwise it is hidden. It is also the anchor for the download popup
     * menu.
     */
    private View downloadButton;
    /**
     * Filled by initViews and enabled only under authority "APP30005". A click asks for
     * confirmation and then refreshes every tab from the server.
     */
    private View downloadAllButton;
    private BadgedTabPageIndicator tabIndicator;
    private ViewPager viewPager;

    /**
     * Created only in setupTabs, which runs from initData. Every method that loops over the tabs
     * or looks one up reads the list fragments from it, so those methods fail with a
     * NullPointerException if they are called before initData.
     */
    private SignCommonPagerAdapter pagerAdapter;

    /**
     * Cast from the host activity in onCreate, so this fragment works only inside MainActivity.
     * Toasts and dialogs go through it, and so does access to the wrapper of the other mode.
     */
    protected MainActivity mainActivity;
    protected GatherDao gatherDao;
    protected CustomerDao customerDao;
    protected CustomerRecordDao recordDao;
    /**
     * Application-wide session cache. It answers the authority checks for buttons and tabs and
     * supplies the user's branch, data source, organ and login id for requests and stored
     * businesses.
     */
    protected SessionCache appCache;

    /**
     * Mode of return.
     * @return true if return mode, false otherwise.
     */
    protected abstract boolean isReturnMode();

    /**
     * Obtain the tab type.
     * @return tab type
     */
    public abstract int getTabType();

    /**
     * These indexes are static, so every instance of every subclass shares them. onCreate resets
     * them to 0, 1 and 2, and setupTabs shifts them by authority, so the values written last are
     * the ones findCommonFragment uses, even when it looks into the other mode's wrapper. A value
     * of -1 means that tab was not built.
     */
    public static int beforeLoanTab;
    public static int signingTab;
    public static int afterLoanTab;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The reset must happen before setupTabs decrements these values. Without it, shifts from
        // an earlier build would add up: two builds without "APP10003" would take signingTab from
        // 1 to 0 and then to -1.
        this.initTabIndexes();

        this.mainActivity = (MainActivity) this.getActivity();
        this.gatherDao = new GatherDao();
        this.customerDao = new CustomerDao();
        this.recordDao = new CustomerRecordDao();
        this.appCache = MyApplication.getInstance().getDataCache();
    }

    private void initTabIndexes()
    {
        beforeLoanTab = 0;
        signingTab = 1;
        afterLoanTab = 2;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        // initViews has to run first, because setupTabs and the authority checks below use the
        // fields it fills.
        initViews();
        setupTabs();

        /**
         * Init authority
         */
        if (this.appCache.getAuthorityCache().hasAuthority("APP30004"))
        {
            // Without the authority the button is set to GONE, so it takes no space and never
            // receives a click.
            this.downloadButton.setOnClickListener(this);
        }
        else
        {
            this.downloadButton.setVisibility(View.GONE);
        }

        // Same rule for the refresh-all button: it is clickable only with "APP30005" and hidden
        // otherwise.
        if (appCache.getAuthorityCache().hasAuthority("APP30005"))
        {
            this.downloadAllButton.setOnClickListener(this);
        }
        else
        {
            this.downloadAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * Init views
     */
    protected void initViews()
    {
        // getView returns null until the fragment's view exists, so this must run after the layout
        // has been inflated.
        View view = this.getView();
        this.downloadButton = view.findViewById(R.id.actionDownload);
        this.downloadAllButton = view.findViewById(R.id.actionDownloadAll);

        this.tabIndicator = (BadgedTabPageIndicator) view.findViewById(R.id.tabIndicator);
        this.viewPager = (ViewPager) view.findViewById(R.id.tabViewPager);
    }

    /**
     * Builds a map from the static tab index to each page's title, fragment class and mode, then
     * attaches it to the pager. Keys always start at 0 and have no gaps. For example, with neither
     * authority only signing is built, at key 0, and the other two indexes are -1.
     */
    private void setupTabs()
    {
        AuthorityCache authorityCache = this.appCache.getAuthorityCache();

        Map<Integer, SignCommonPagerAdapter.PageInfo> pageInfo = new HashMap<>();
        // Without "APP10003" the before-loan page is skipped and the later indexes move down one.
        // signingTab becomes 0 and afterLoanTab becomes 1, so the pager still sees positions 0 and
        // 1.
        if (authorityCache.hasAuthority("APP10003"))
        {
            pageInfo.put(beforeLoanTab, new SignCommonPagerAdapter.PageInfo("贷前", FragmentBeforeLoan.class, this.isReturnMode()));
        }
        else
        {
            beforeLoanTab = -1;
            signingTab--;
            afterLoanTab--;
        }

        // The signing page is added whatever the authorities are, at key 1, or at key 0 when
        // before-loan is missing.
        pageInfo.put(signingTab, new SignCommonPagerAdapter.PageInfo("签约中", FragmentSigning.class, this.isReturnMode()));

        if (authorityCache.hasAuthority("APP10004"))
        {
            pageInfo.put(afterLoanTab, new SignCommonPagerAdapter.PageInfo("贷后", FragmentAfterLoan.class, this.isReturnMode()));
        }
        else
        {
            // After-loan is the last tab, so dropping it shifts no other index. Only its own index
            // is set to -1.
            afterLoanTab = -1;
        }

        this.pagerAdapter = new SignCommonPagerAdapter(this.getChildFragmentManager(), pageInfo);
        // With the limit set to the page count minus one, no page is destroyed while another is
        // shown. For example, 3 pages give a limit of 2. With one page the expression would be 0,
        // so max raises it to 1, the smallest limit ViewPager accepts.
        this.viewPager.setOffscreenPageLimit(Math.max(pageInfo.size() - 1, 1));
        this.viewPager.setAdapter(pagerAdapter);
        // The indicator is bound after setAdapter so it can read the pages the adapter now
        // provides.
        this.tabIndicator.setViewPager(this.viewPager);

        // With a single tab, the tab strip and its divider would only show one label, so both are
        // hidden.
        if (pageInfo.size() <= 1)
        {
            this.tabIndicator.setVisibility(View.GONE);
            this.getView().findViewById(R.id.tabDivider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Both buttons are refused with a toast while mainActivity.hasPendingSign() is true.
        // Otherwise they go ahead only when ScreenUtils.canProceed allows it.
        if (v == this.downloadButton)
        {
            if (this.mainActivity.hasPendingSign())
            {
                this.mainActivity.showToastRes(R.string.comm_msg_exists_fetching_list_data, Toast.LENGTH_SHORT);
            }
            else if (ScreenUtils.canProceed(this.mainActivity))
            {
                /**
                 * Show download business menu
                 */
                this.showDownloadMenu();
            }
        }
        else if (v == this.downloadAllButton)
        {
            if (this.mainActivity.hasPendingSign())
            {
                this.mainActivity.showToastRes(R.string.comm_msg_exists_fetching_list_data, Toast.LENGTH_SHORT);
            }
            else if (ScreenUtils.canProceed(this.mainActivity))
            {
                // Only the confirmation text depends on the mode. Both modes call
                // refreshReturnedBusiness, which chooses the request mode itself.
                int msgId = this.isReturnMode() ? R.string.returned_biz_confirm_refresh : R.string.normal_biz_confirm_refresh;
                ConfirmDialog dialog = new ConfirmDialog(this.mainActivity, msgId);
                dialog.setPositiveAction(new CustomDialog.PositiveAction()
                {
                    @Override
                    public void perform(View view)
                    {
                        AFragmentSignCommonWrapper.this.refreshReturnedBusiness();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Show download business menu
     */
    protected void showDownloadMenu()
    {
        // Item texts come from a string-array resource. The dismiss listener below treats index 0
        // as manual entry of an application number and index 1 as QR scanning.
        CharSequence[] itemTexts = this.getResources().getTextArray(R.array.download_list_item);

        PopupMenuAdapter adapter = new PopupMenuAdapter(this.mainActivity, null, itemTexts);
        final PopupMenu popupMenu = new PopupMenu(this.mainActivity, adapter);
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                // The choice is read when the popup is dismissed, so the action starts after the
                // menu has closed. Any index other than 0 or 1 does nothing.
                int which = popupMenu.getSelectedIndex();
                if (which == 0)
                {
                    /**
                     * 通过手工输入申请号下载
                     */
                    final CustomDialog dialog = new CustomDialog(AFragmentSignCommonWrapper.this.mainActivity);
                    ViewGroup view = (ViewGroup) View.inflate(
                            AFragmentSignCommonWrapper.this.mainActivity,
                            R.layout.sign_common_dialog_enter_applynum,
                            null);
                    final EditText applyNumEdit = (EditText) view.findViewById(R.id.edtApplyNum);
                    dialog.addContent(view);
                    dialog.setPositiveAction(new CustomDialog.PositiveAction()
                    {
                        @Override
                        public void perform(View view)
                        {
                            // The input is trimmed, so input made only of spaces counts as empty.
                            // The dialog is cancelled explicitly only on valid input; on empty
                            // input it only shows a toast.
                            String applyNum = applyNumEdit.getText().toString().trim();
                            if (applyNum.length() == 0)
                            {
                                AFragmentSignCommonWrapper.this.mainActivity.showToastRes(R.string.sign_common_msg_applyNum_required, Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                dialog.cancel();
                                // This path sends the application number with a null business id.
                                // The QR path sends the reverse.
                                AFragmentSignCommonWrapper.this.downloadBusiness(applyNum, null);
                            }
                        }
                    }, false);
                    dialog.show();
                }
                else if (which == 1)
                {
                    /**
                     * 通过扫描二维码下载
                     */
                    Intent intent = new Intent(AFragmentSignCommonWrapper.this.mainActivity, CaptureActivity.class);
                    // Request code 1 is the code onActivityResult checks before it reads the scan
                    // result.
                    AFragmentSignCommonWrapper.this.launchActivityForResult(intent, 1);
                }
            }
        });

        // The menu is shown anchored to the single-download button.
        popupMenu.toggle(this.downloadButton);
    }

    /**
     * Each caller passes exactly one of the two keys and null for the other. After the network
     * check allows it, produce builds the request from that key plus the user's branch, data
     * source and organ, and calls the download service. onResult passes the output to
     * handleDownloadResult. If the check is rejected, nothing happens.
     */
    private void downloadBusiness(final String applicationNo, final String businessId)
    {
        NetworkUtils.checkNetwork(this.mainActivity, false, new NetworkUtils.NetworkCallback()
        {
            @Override
            public void onAllowed()
            {
                WebserviceAsyncTask<DownloadBusinessOutputBean> task = new WebserviceAsyncTask<DownloadBusinessOutputBean>(
                        WebserviceAsyncTask.VERSION_CHECK.ALL,
                        AFragmentSignCommonWrapper.this.mainActivity,
                        new WebserviceAsyncTask.Callback<DownloadBusinessOutputBean>()
                        {
                            @Override
                            public DownloadBusinessOutputBean produce()
                            {
                                DownloadBusinessInputBean inputBean = new DownloadBusinessInputBean();
                                inputBean.setApplicationNo(applicationNo);
                                inputBean.setBusinessId(businessId);
                                UserInfo userInfo = AFragmentSignCommonWrapper.this.appCache.getUserInfo();
                                inputBean.setBranchId(userInfo.getBranchId());
                                inputBean.setDataSource(userInfo.getDataSource());
                                inputBean.setOrganId(userInfo.getOrganId());

                                DownloadBusinessService downloadBusinessService = new DownloadBusinessService();
                                return downloadBusinessService.downloadBusiness(inputBean);
                            }

                            @Override
                            public void onResult(DownloadBusinessOutputBean result)
                            {
                                AFragmentSignCommonWrapper.this.handleDownloadResult(result);
                            }
                        },
                        AFragmentSignCommonWrapper.this.getString(R.string.sign_common_msg_downloading_biz),
                        ServiceConfig.TimeoutConfig.commonTimeout);
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // waiting on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onRejected()
            {
                /* Do nothing */
            }
        });
    }

    /**
     * A null result is dropped without any message. A result whose flag is false shows the
     * server's remark in a dialog with only a positive button, which cannot be dismissed any other
     * way. Only a successful result reaches the local-copy check.
     */
    private void handleDownloadResult(DownloadBusinessOutputBean result)
    {
        if (result != null)
        {
            if (result.isResult())
            {
                final BusinessInfoDto businessDto = result.getBusinessInfo();

                // The local copy is looked up by the server's business id. If one exists, the user
                // must confirm the overwrite; answering no keeps the local copy and discards the
                // downloaded data.
                final Gather localGather = this.gatherDao.queryByBusinessId(businessDto.getBusinessId());
                if (localGather != null)
                {
                    /**
                     * 该业务已下载到本地，提示是否要覆盖掉原来的业务
                     */
                    ConfirmDialog dialog = new ConfirmDialog(this.mainActivity, R.string.sign_common_confirm_overwrite_biz);
                    dialog.setPositiveText(R.string.comm_btn_yes);
                    dialog.setNegativeText(R.string.comm_btn_no);
                    dialog.setPositiveAction(new CustomDialog.PositiveAction()
                    {
                        @Override
                        public void perform(View view)
                        {
                            // Order matters here. The running upload is stopped first, then the
                            // stored business is deleted, then the list row is removed. If no list
                            // holds the local copy, it is deleted all the same before the download
                            // is saved.
                            AFragmentSignCommon commonFragment = findCommonFragment(localGather);
                            if (commonFragment != null)
                            {
                                UploadJob uploadJob = commonFragment.adapter.findItemById(localGather.getId());
                                commonFragment.cancelUpload(uploadJob, false);

                                gatherDao.deleteGather(localGather);

                                commonFragment.removeItem(uploadJob);
                            }
                            else
                            {
                                gatherDao.deleteGather(localGather);
                            }

                            // The new copy goes to the tab that matches its downloaded status and
                            // return datetime, which may not be the tab the old copy was removed
                            // from.
                            saveAndShowBusiness(businessDto);
                        }
                    });
                    // Turning off dismissal forces an explicit yes or no. The overwrite sequence
                    // runs only on yes.
                    dialog.setDismissible(false);
                    dialog.show();
                }
                else
                {
                    this.saveAndShowBusiness(businessDto);
                }
            }
            else
            {
                ConfirmDialog dialog = new ConfirmDialog(this.mainActivity, result.getRemark());
                dialog.hideNegativeButton();
                dialog.setDismissible(false);
                dialog.show();
            }
        }
    }

    /**
     * Chooses the wrapper by the gather's return datetime: a non-empty value means the returned
     * wrapper, an empty or null one means the normal wrapper. It then chooses the tab by status:
     * "05" is before-loan, "10" is signing and "30" is after-loan. For example, a return datetime
     * together with status "10" gives the returned wrapper's signing tab. Any other status, or a
     * wrapper that does not exist, gives null.
     */
    private AFragmentSignCommon findCommonFragment(Gather gather)
    {
        String returnDatetime = gather.getReturnDatetime();
        if (!TextUtils.isEmpty(returnDatetime))
        {
            // The cast assumes the activity keeps an AFragmentSignCommonWrapper at that index. It
            // may still return null, which skips straight to the final return null.
            AFragmentSignCommonWrapper fragment = (AFragmentSignCommonWrapper) this.mainActivity.getFragment(MainActivity.returnedTabIndex);
            if (fragment != null)
            {
                switch (gather.getBusinessStatus())
                {
                    case "05":
                        return fragment.getCommonFragment(beforeLoanTab);

                    case "10":
                        return fragment.getCommonFragment(signingTab);

                    case "30":
                        return fragment.getCommonFragment(afterLoanTab);
                }
            }
        }
        else
        {
            AFragmentSignCommonWrapper fragment = (AFragmentSignCommonWrapper) this.mainActivity.getFragment(MainActivity.normalTabIndex);
            if (fragment != null)
            {
                switch (gather.getBusinessStatus())
                {
                    case "05":
                        return fragment.getCommonFragment(beforeLoanTab);

                    case "10":
                        return fragment.getCommonFragment(signingTab);

                    case "30":
                        return fragment.getCommonFragment(afterLoanTab);
                }
            }
        }

        return null;
    }

    /**
     * convertToGather stores the business before the tab lookup. If no tab matches, the business
     * stays in storage, but it is not listed and no success toast appears.
     */
    private void saveAndShowBusiness(BusinessInfoDto businessDto)
    {
        Gather gather = this.convertToGather(businessDto);
        AFragmentSignCommon commonFragment = this.findCommonFragment(gather);
        if (commonFragment != null)
        {
            commonFragment.addGather(gather);
            this.mainActivity.showToastRes(R.string.sign_common_msg_download_biz_success, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Convert to Gather object
     */
    protected Gather convertToGather(BusinessInfoDto businessDto)
    {
        Gather gather = new Gather();
        gather.setBusinessId(businessDto.getBusinessId()); // 业务ID

        gather.setApplyNum(businessDto.getApplicationNo()); // 申请号

        // Every downloaded business starts with local status "0", whatever its server state. The
        // server state is kept separately in businessStatus.
        gather.setStatus("0");

        gather.setBusinessStatus(businessDto.getBusinessStatus()); // 业务状态

        gather.setBusinessType(businessDto.getBusinessType()); // 业务类型

        gather.setCreateTime(businessDto.getCreateTime()); // 业务创建日时

        gather.setUpdateDatetime(businessDto.getBusinessUpdateDatetime()); // 业务更新日时

        gather.setBusinessCreateWay(businessDto.getBusinessCreateWay()); // 业务作成方法

        gather.setBizReturnReason(businessDto.getReturnReason()); // 业务退回原因

        gather.setBasicReturnReason(businessDto.getReturnReason1()); // 基本信息退回原因

        gather.setBusinessSubmitDatetime(businessDto.getBusinessSubmitDatetime()); // 业务提交日时

        gather.setReturnDatetime(businessDto.getReturnDatetime()); // 业务退件日时

        gather.setOperatorLoginId(this.appCache.getUserInfo().getLoginId()); // 操作员登录ID

        // Starts empty and is filled as customers are stored, so the caller gets the customers in
        // memory without reloading them from storage.
        gather.setCustomerList(new ArrayList<Customer>());

        // 先保存业务，以便下面保存的客户和影像记录取得业务ID
        this.gatherDao.create(gather);

        // 解析客户信息
        List<CustomerInfoDto> customerInfoList = businessDto.getCustomerInfo();
        if (customerInfoList != null)
        {
            for (CustomerInfoDto customerInfo : customerInfoList)
            {
                Customer customer = new Customer();
                customer.setCustomerId(customerInfo.getCustomerId()); // 客户ID

                customer.setCustomerName(customerInfo.getCustomerName()); // 客户姓名

                customer.setIdKind(customerInfo.getIdType()); // 证件种类

                customer.setIdNo(customerInfo.getIdNo());

                customer.setGender(customerInfo.getGender());

                customer.setNationality(customerInfo.getNationality()); // 国籍

                customer.setBirthday(customerInfo.getBirthday());

                customer.setIdBeginDate(customerInfo.getIdBeginDate()); // 证件发行日

                customer.setIdEndDate(customerInfo.getIdEndDate()); // 证件有效期

                customer.setIdAddress(customerInfo.getIdAddress()); // 证件地址

                customer.setSignOrgan(customerInfo.getSignOrgan()); // 发证机关

                customer.setInputMode(customerInfo.getInputMode()); // 信息录入方式

                // The gather was already created above, so the customer row can refer to it when
                // it is stored.
                customer.setGather(gather);

                customer.setCustomerType(customerInfo.getCustomerType()); // 客户种别

                customer.setSortNo(customerInfo.getSortNo());

                customer.setCreateDatetime(customerInfo.getCustomerCreateDatetime());

                customer.setUpdateDatetime(customerInfo.getCustomerUpdateDatetime());

                customer.setCustomerCreateWay(customerInfo.getCustomerCreateWay());

                customer.setReturnReason(customerInfo.getReturnReason()); // 客户退回原因

                // The customer is created before its record loop, because each record below is
                // linked to this customer.
                this.customerDao.create(customer);
                gather.getCustomerList().add(customer);

                // 解析 CustomerRecord
                List<CustomerRecordInfoDto> customerRecordInfoList = customerInfo.getCustomerRecordInfo();
                if (customerRecordInfoList != null)
                {
                    for (CustomerRecordInfoDto recordInfo : customerRecordInfoList)
                    {
                        CustomerRecord record = new CustomerRecord();
                        record.setFileId(recordInfo.getFileId());

                        record.setRecordId(recordInfo.getRecordId());

                        record.setFileHeight(recordInfo.getFileHeight());

                        record.setFileWidth(recordInfo.getFileWidth());

                        record.setVideoStartDatetime(recordInfo.getVideoStartDatetime());

                        record.setVideoEndDatetime(recordInfo.getVideoEndDatetime());

                        // Records listed under a customer are linked only to that customer.
                        // Records listed on the business are linked to the gather in the loop
                        // further down.
                        record.setCustomer(customer);

                        record.setUpdateDatetime(recordInfo.getRecordUpdateDatetime());

                        // Every downloaded record, whether under a customer or on the business,
                        // gets upload flag "0".
                        record.setUploadFlg("0"); // 是否上传

                        this.recordDao.create(record);
                    }
                }
            }
        }

        // 解析客户视频记录
        List<CustomerRecordInfoDto> customerRecordInfoList = businessDto.getRecordInfo();
        // Records listed directly on the business, as opposed to those under a customer. A null
        // list adds nothing.
        if (customerRecordInfoList != null)
        {
            for (CustomerRecordInfoDto recordInfo : customerRecordInfoList)
            {
                CustomerRecord record = new CustomerRecord();
                record.setFileId(recordInfo.getFileId());

                record.setRecordId(recordInfo.getRecordId());

                record.setFileHeight(recordInfo.getFileHeight());

                record.setFileWidth(recordInfo.getFileWidth());

                record.setVideoStartDatetime(recordInfo.getVideoStartDatetime());

                record.setVideoEndDatetime(recordInfo.getVideoEndDatetime());

                // These records are tied to the business itself and not to any customer.
                record.setGather(gather);

                record.setUpdateDatetime(recordInfo.getRecordUpdateDatetime());

                record.setUploadFlg("0"); // 是否上传

                this.recordDao.create(record);
            }
        }
        return gather;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the QR scan request (code 1) is handled. Any other request code, or a cancelled
        // scan, is ignored.
        switch (requestCode)
        {
        case 1: // 扫描二维码
            if (resultCode == Activity.RESULT_OK)
            {
                // On RESULT_OK the intent is expected to carry extras, and the scanned text is
                // read from the "result" key.
                Bundle bundle = data.getExtras();
                String qrCode = bundle.getString("result");

                this.handleQrCode(qrCode);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Expects exactly two comma-separated parts: organ id, then business id. For example, "A,B" is
     * accepted as organ A and business B, while "A" or "A,B,C" is rejected. The organ must equal
     * the current user's organ before a download by business id starts.
     */
    private void handleQrCode(String qrCode)
    {
        // The raw scanned text is logged at debug level before any check is made.
        Logger.debug("QRCode: " + qrCode);

        if (TextUtils.isEmpty(qrCode))
        {
            this.mainActivity.showToastRes(R.string.sign_common_msg_qrcode_empty, Toast.LENGTH_SHORT);
        }
        else
        {
            String[] partials = TextUtils.split(qrCode, ",");
            if (partials.length != 2)
            {
                this.mainActivity.showToastRes(R.string.sign_common_msg_not_business_qrcode, Toast.LENGTH_SHORT);
            }
            else
            {
                String organId = partials[0];
                String businessId = partials[1];

                UserInfo userInfo = this.appCache.getUserInfo();
                if (!TextUtils.equals(organId, userInfo.getOrganId()))
                {
                    this.mainActivity.showToastRes(R.string.sign_common_msg_not_current_organ_qrcode, Toast.LENGTH_SHORT);
                }
                else
                {
                    // Downloads by business id only. The application number is null here.
                    this.downloadBusiness(null, businessId);
                }
            }
        }
    }

    /**
     * 从服务器刷新业务列表
     */
    private void refreshReturnedBusiness()
    {
        // Uses the same network check and task pattern as downloadBusiness. The request mode is
        // "1" when isReturnMode is true and "0" otherwise, and the output goes to
        // handleRefreshResult.
        NetworkUtils.checkNetwork(this.mainActivity, false, new NetworkUtils.NetworkCallback()
        {
            @Override
            public void onAllowed()
            {
                WebserviceAsyncTask<GetReturnBusinessOutputBean> task = new WebserviceAsyncTask<GetReturnBusinessOutputBean>(
                        WebserviceAsyncTask.VERSION_CHECK.ALL,
                        AFragmentSignCommonWrapper.this.mainActivity,
                        new WebserviceAsyncTask.Callback<GetReturnBusinessOutputBean>()
                        {
                            @Override
                            public GetReturnBusinessOutputBean produce()
                            {
                                GetReturnBusinessInputBean inputBean = new GetReturnBusinessInputBean();
                                if (isReturnMode())
                                {
                                    inputBean.setMode("1");
                                }
                                else
                                {
                                    inputBean.setMode("0");
                                }

                                GetReturnBusinessService getReturnBusinessService = new GetReturnBusinessService();
                                return getReturnBusinessService.getReturnBusiness(inputBean);
                            }

                            @Override
                            public void onResult(GetReturnBusinessOutputBean result)
                            {
                                AFragmentSignCommonWrapper.this.handleRefreshResult(result);
                            }
                        },
                        AFragmentSignCommonWrapper.this.getString(R.string.returned_msg_refreshing_biz),
                        ServiceConfig.TimeoutConfig.commonTimeout);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onRejected()
            {
                /* Do nothing */
            }
        });
    }

    /**
     * Works in three passes over the server list: first it deletes this wrapper's stale
     * businesses, then it removes duplicates from the other mode and adds new businesses, and last
     * it redraws the changed lists. A null result is ignored. A failed result shows the server's
     * remark in a dialog that cannot be dismissed.
     */
    private void handleRefreshResult(GetReturnBusinessOutputBean result)
    {
        if (result != null)
        {
            if (result.isResult())
            {
                AFragmentSignCommon[] fragments = this.pagerAdapter.getFragments();

                AFragmentSignCommon[] otherFragments = null;
                int otherTabIndex = -1;
                // A tab type equal to normalTabIndex makes the other wrapper the returned one. Any
                // other tab type makes the other wrapper the normal one.
                if (this.getTabType() == MainActivity.normalTabIndex)
                {
                    otherTabIndex = MainActivity.returnedTabIndex;
                }
                else
                {
                    otherTabIndex = MainActivity.normalTabIndex;
                }
                // When the chosen index is negative, or no wrapper exists there, otherFragments
                // stays null and the later passes leave the other mode alone.
                if (otherTabIndex >= 0)
                {
                    AFragmentSignCommonWrapper otherFragment = (AFragmentSignCommonWrapper) this.mainActivity.getFragment(otherTabIndex);

                    if (otherFragment != null)
                    {
                        otherFragments = otherFragment.pagerAdapter.getFragments();
                    }
                }

                /**
                 * Remove local businesses that are missing from the server list or out of date.
                 */
                List<BusinessInfoDto> businessList = result.getBusinessInfo();
                // The stale pass covers only this wrapper's own tabs. The other mode's lists are
                // touched only by duplicate removal further down.
                for (AFragmentSignCommon fragment : fragments)
                {
                    Iterator<UploadJob> iterator = fragment.adapter.getItems().iterator();
                    while (iterator.hasNext())
                    {
                        UploadJob uploadJob = iterator.next();
                        Gather gather = uploadJob.getGather();

                        boolean found = false;
                        // Businesses without a business id have no server counterpart to compare
                        // against, so they are always kept.
                        if (TextUtils.isEmpty(gather.getBusinessId()))
                        {
                            /**
                             * 此类业务不处理
                             */
                            found = true;
                        }
                        else if (businessList != null)
                        {
                            // A job survives only if the server lists the same id with the same
                            // update datetime. For example, a local "B1" at T1 against a server
                            // "B1" at T2 is deleted here and added back fresh in the next pass. If
                            // the server list is null, every job that has a business id is
                            // deleted.
                            for (BusinessInfoDto businessDto : businessList)
                            {
                                if (TextUtils.equals(businessDto.getBusinessId(), gather.getBusinessId()))
                                {
                                    found = TextUtils.equals(businessDto.getBusinessUpdateDatetime(), gather.getUpdateDatetime());
                                    break;
                                }
                            }
                        }

                        if (!found)
                        {
                            // Steps per stale job: stop its upload, delete its stored business,
                            // then remove it from the list.
                            fragment.cancelUpload(uploadJob, false);

                            this.gatherDao.deleteGather(gather);

                            // Removing through the iterator instead of the list lets the while
                            // loop continue after the removal.
                            iterator.remove();

                            // Only a flag is set here. The redraw happens once per list in the
                            // last pass, however many jobs were removed.
                            fragment.setListChanged(true);
                        }
                    }
                }

                /**
                 * Add new business to UI.
                 */
                if (businessList != null)
                {
                    // Runs after the stale pass, so any job still present for an id has the
                    // server's update datetime.
                    for (BusinessInfoDto businessDto : businessList)
                    {
                        // 去掉另一个标签页中已有的同一业务
                        if (otherFragments != null)
                        {
                            // A business that now belongs to this mode is deleted from storage and
                            // from the first tab of the other mode that holds it. The break stops
                            // the search after one match.
                            for (AFragmentSignCommon fragment : otherFragments)
                            {
                                UploadJob otherFragmentUploadJob = fragment.adapter.findItemByBusinessId(businessDto.getBusinessId());
                                if (otherFragmentUploadJob != null)
                                {
                                    this.gatherDao.deleteGather(otherFragmentUploadJob.getGather());
                                    fragment.adapter.removeItem(otherFragmentUploadJob);
                                    fragment.setListChanged(true);
                                    break;
                                }
                            }
                        }

                        AFragmentSignCommon matchedFragment = null;
                        // Statuses other than "05", "10" and "30" match no tab. Such businesses
                        // are neither stored nor shown.
                        switch (businessDto.getBusinessStatus())
                        {
                            case "05":
                                matchedFragment = this.getCommonFragment(beforeLoanTab);
                                break;

                            case "10":
                                matchedFragment = this.getCommonFragment(signingTab);
                                break;

                            case "30":
                                matchedFragment = this.getCommonFragment(afterLoanTab);
                                break;
                        }

                        if (matchedFragment != null)
                        {
                            /**
                             * check whether the business has been downloaded.
                             */
                            UploadJob uploadJob = matchedFragment.adapter.findItemByBusinessId(businessDto.getBusinessId());
                            // Only ids missing from the matched tab are converted. That covers new
                            // businesses and those deleted as outdated in the first pass.
                            // convertToGather stores each one before it is listed.
                            if (uploadJob == null)
                            {
                                Gather gather = this.convertToGather(businessDto);
                                matchedFragment.adapter.addGather(gather);
                                matchedFragment.setListChanged(true);
                            }
                        }
                    }
                }

                /**
                 * Update the lists whose data has changed.
                 */
                for (AFragmentSignCommon fragment : fragments)
                {
                    // Each flagged list is redrawn once, and its flag is cleared so the next
                    // refresh starts clean.
                    if (fragment.isListChanged())
                    {
                        fragment.refreshList();
                        fragment.setListChanged(false);
                    }
                }

                // The other mode's lists can be flagged only by the duplicate removal above, and
                // they are redrawn the same way.
                if (otherFragments != null)
                {
                    for (AFragmentSignCommon fragment : otherFragments)
                    {
                        if (fragment.isListChanged())
                        {
                            fragment.refreshList();
                            fragment.setListChanged(false);
                        }
                    }
                }

                // The success toast is shown even when no list changed.
                this.mainActivity.showToastRes(R.string.returned_msg_refresh_biz_success, Toast.LENGTH_SHORT);
            }
            else
            {
                ConfirmDialog dialog = new ConfirmDialog(this.mainActivity, result.getRemark());
                dialog.hideNegativeButton();
                dialog.setDismissible(false);
                dialog.show();
            }
        }
    }

    /**
     * Expects one of the static tab indexes. Callers pass them directly, even when a tab was not
     * built and its index is -1.
     */
    public AFragmentSignCommon getCommonFragment(int tabIndex)
    {
        return this.pagerAdapter.getFragmentAt(tabIndex);
    }

    /**
     * Asks every tab to set up its list again via setupList.
     */
    public void refreshAll()
    {
        AFragmentSignCommon[] fragments = this.pagerAdapter.getFragments();
        for (AFragmentSignCommon fragment : fragments)
        {
            fragment.setupList();
        }
    }

    /**
     * First sets the badge of the given tab, then recomputes the total over all tabs and reports
     * it to the activity under this wrapper's tab type. For example, tabs holding 3, 0 and 2 items
     * give 5. A tab whose adapter is still null adds nothing.
     */
    public void updateBadge(int tabIndex, int count)
    {
        this.tabIndicator.updateBadgeCount(tabIndex, count);

        /**
         * Update tab count here.
         */
        int tabCount = 0;
        AFragmentSignCommon[] fragments = this.pagerAdapter.getFragments();
        for (AFragmentSignCommon fragment : fragments)
        {
            if (!fragment.isAdapterNull())
            {
                tabCount += fragment.adapter.getCount();
            }
        }
        this.mainActivity.setBadgeCount(this.getTabType(), tabCount);
    }

    /**
     * Returns true as soon as any tab's adapter is null. It returns false when every tab has an
     * adapter, or when there are no tabs.
     */
    public boolean hasPendingBusiness()
    {
        boolean found = false;
        AFragmentSignCommon[] fragments = this.pagerAdapter.getFragments();
        for (AFragmentSignCommon fragment : fragments)
        {
            if (fragment.isAdapterNull())
            {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Sums the countActive value of each tab in this wrapper.
     */
    public int getTotalCount()
    {
        int count = 0;
        AFragmentSignCommon[] fragments = this.pagerAdapter.getFragments();
        for (AFragmentSignCommon fragment : fragments)
        {
            count += fragment.countActive();
        }
        return count;
    }

    /**
     * Cancel the uploads of all tabs
     */
    public void cancelAllUploads()
    {
        AFragmentSignCommon[] fragments = this.pagerAdapter.getFragments();
        for (AFragmentSignCommon fragment : fragments)
        {
            fragment.cancelAllUploads();
        }
    }

    /**
     * Reload all tabs
     */
    public void reloadAll()
    {
        AFragmentSignCommon[] fragments = this.pagerAdapter.getFragments();
        for (AFragmentSignCommon fragment : fragments)
        {
            fragment.setupList();
        }
    }
}
