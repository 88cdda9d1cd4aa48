/*
 * Lists after-loan gathers and uploads one of them through the after-loan web service. An upload
 * first runs a version check on a worker task; only when the server answers positively and reports
 * neither a newer app nor outdated configuration is the request built with createUploadInput,
 * stored on the job and handed to startUpload. The base class then calls sendUploadBusiness to
 * perform the call and onUploadResult to handle its output. onUploadResult marks the gather as
 * submitted in the local database, finishes the job and shows a success toast.
 */
package com.fr.gather_1.main.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.entity.Customer;
import com.fr.gather_1.comm.entity.CustomerRecord;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.main.bean.UploadJob;
import com.fr.gather_1.util.NetworkUtils;
import com.fr.gather_1.util.RecordFileHelper;
import com.fr.gather_1.util.ScreenUtils;
import com.fr.gather_1.webservice.config.ServiceConfig;
import com.fr.gather_1.webservice.dto.BusinessInfoDto;
import com.fr.gather_1.webservice.dto.CustomerRecordInfoDto;
import com.fr.gather_1.webservice.inputBean.UploadBusinessInputBean;
import com.fr.gather_1.webservice.outPutBean.AppVersionOutputBean;
import com.fr.gather_1.webservice.outPutBean.UploadBusinessOutputBean;
import com.fr.gather_1.webservice.service.UploadAflBusinessService;
import com.fr.gather_1.webservice.task.AppUpdateChecker;
import com.fr.gather_1.webservice.task.WebserviceAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 放款后业务列表
 *
 */
public class FragmentAfterLoan extends AFragmentSignCommon {

    @Override
    protected List<Gather> loadGathers() {
        // The "bizReturned" fragment argument is passed to the after-loan query unchanged, and
        // Bundle.getBoolean yields false when the key is absent.
        return gatherDao.queryAfterLoan(args.getBoolean("bizReturned"));
    }

    @Override
    public int getTabType() {
        return AFragmentSignCommonWrapper.afterLoanTab;
    }

    @Override
    protected void submitUpload(final UploadJob job, final String action) {
        final AppUpdateChecker checker = new AppUpdateChecker(activity);
        // The task is started on the shared thread-pool executor, so it can run alongside other
        // AsyncTasks instead of waiting behind them on the serial default executor.
        new WebserviceAsyncTask<AppVersionOutputBean>(WebserviceAsyncTask.VERSION_CHECK.NONE, activity,
                new WebserviceAsyncTask.Callback<AppVersionOutputBean>() {
                    @Override
                    public AppVersionOutputBean produce() {
                        return checker.requestVersion();
                    }
                    @Override
                    public void onResult(AppVersionOutputBean result) {
                        handleVersion(result);
                    }
                    // 处理最新版本检查结果
                    private void handleVersion(AppVersionOutputBean data) {
                        // A null answer ends the flow silently: no upload starts and no message is
                        // shown, so the job is left untouched.
                        if (data == null) {
                            return;
                        }
                        // The order of checks matters. A newer app version blocks the upload
                        // first, then outdated configuration. Only the last branch builds the
                        // request, so the input reflects the database as it is when the check
                        // returns, not when the user tapped.
                        if (data.isResult()) {
                            if (checker.isNewerVersion()) {
                                checker.showUpdateDialog();
                            } else if (checker.isConfigOutdated()) {
                                checker.showConfigDialog();
                            } else {
                                UploadBusinessInputBean inputBean = createUploadInput(job.getGather(), action);
                                job.setInputBean(inputBean);
                                startUpload(job);
                            }
                        } else {
                            // A negative server answer shows its remark as a short toast and
                            // likewise leaves the job unstarted.
                            activity.showToast(data.getRemark(), Toast.LENGTH_SHORT);
                        }
                    }
                }, activity.getString(R.string.comm_msg_handling), ServiceConfig.TimeoutConfig.commonTimeout)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected UploadBusinessInputBean createUploadInput(Gather gatherInfo, String action) {
        // The request has two levels: top-level session and device fields (data source, the action
        // as mode, MAC address, phone number), and a BusinessInfoDto with the gather's
        // identifiers, the session's organ and branch, and the return details. No customer fields
        // are copied on this path.
        UploadBusinessInputBean inputBean = new UploadBusinessInputBean();
        inputBean.setDataSource(sessionCache.getUserInfo().getDataSource());
        inputBean.setMode(action);
        inputBean.setMac(NetworkUtils.getMacAddress());
        inputBean.setTel(ScreenUtils.getPhoneNumber());

        BusinessInfoDto businessInfo = new BusinessInfoDto();
        inputBean.setBusinessInfo(businessInfo);
        businessInfo.setGatherId(gatherInfo.getId());
        businessInfo.setBusinessId(gatherInfo.getBusinessId());
        businessInfo.setApplicationNo(gatherInfo.getApplyNum());
        businessInfo.setOrganId(sessionCache.getUserInfo().getOrganId());
        businessInfo.setBranchId(sessionCache.getUserInfo().getBranchId());
        // The gather's last update time is what gets sent as the business download time.
        businessInfo.setBusinessDownloadDatetime(gatherInfo.getUpdateDatetime());

        businessInfo.setBusinessStatus(gatherInfo.getBusinessStatus());
        businessInfo.setReturnReason(gatherInfo.getBizReturnReason());
        businessInfo.setReturnDatetime(gatherInfo.getReturnDatetime());

        // If the query returns null or an empty list, setRecordInfo is never called, and the DTO
        // keeps its own default for record info.
        List<CustomerRecord> crList = recordDao.queryAfterLoanByGatherId(gatherInfo.getId(), true);
        if (crList != null && crList.size() > 0) {
            List<CustomerRecordInfoDto> crTempList = new ArrayList<CustomerRecordInfoDto>();
            businessInfo.setRecordInfo(crTempList);
            for (CustomerRecord cr : crList) {
                // prepareFile runs on each record before its upload flag is read, so the flag is
                // judged after preparation. Only records whose flag then equals "1" become DTOs,
                // so a non-empty query result can still yield an empty recordInfo list.
                // TextUtils.equals treats a null flag as not equal.
                RecordFileHelper.prepareFile(cr);
                if (TextUtils.equals(cr.getUploadFlg(), "1")) {
                    CustomerRecordInfoDto crDto = new CustomerRecordInfoDto();
                    crTempList.add(crDto);
                    crDto.setCustomerRecordId(cr.getId());
                    crDto.setFileId(cr.getFileId());
                    crDto.setRecordId(cr.getRecordId());
                    crDto.setFileHeight(cr.getFileHeight());
                    crDto.setFileWidth(cr.getFileWidth());
                    crDto.setVideoStartDatetime(cr.getVideoStartDatetime());
                    crDto.setVideoEndDatetime(cr.getVideoEndDatetime());
                    crDto.setVideoOrientation(cr.getVideoOrientation());
                    // Both fileName and fileKey are filled from the record's file key.
                    crDto.setFileName(cr.getFileKey());
                    crDto.setRecordDownloadDatetime(cr.getUpdateDatetime());
                    crDto.setFileSavePath(cr.getFileSavePath());
                    crDto.setEncryptFlg(cr.getEncryptFlg());
                    crDto.setUploadFlg(cr.getUploadFlg());
                    crDto.setFileKey(cr.getFileKey());
                }
            }
        }

        return inputBean;
    }

    @Override
    protected UploadBusinessOutputBean sendUploadBusiness(UploadBusinessInputBean inputBean) {
        UploadAflBusinessService service = new UploadAflBusinessService();
        // Makes the after-loan upload call and returns its output as is; the base class decides
        // when this runs and what happens next.
        return service.uploadAflBusiness(inputBean);
    }

    @Override
    protected void onUploadResult(UploadBusinessOutputBean output, UploadJob job) {
        Gather data = job.getGather();
        // The gather is saved as submitted before the job is finished, and the toast is built only
        // after both steps.
        gatherDao.submitGather(data);
        finishJob(job);

        // The toast names the first customer whose type is "0"; if none matches, the name stays
        // empty. The customer list is iterated directly, so it must not be null here.
        String customerName = "";
        for (Customer co : data.getCustomerList()) {
            if ("0".equals(co.getCustomerType())) {
                customerName = co.getCustomerName();
                break;
            }
        }
        // The type label is read from the "OrgCusTp" dictionary for code "0", the same code used
        // to pick the customer. The message arguments are, in order, the apply number, the type
        // label and the customer name.
        String customerType = sessionCache.getDictionaryCache().getCodeValue("OrgCusTp", "0");
        String message = activity.getString(R.string.after_loan_msg_submit_success, data.getApplyNum(), customerType, customerName);
        activity.showToast(message, Toast.LENGTH_LONG);
    }
}
