/*
 * Supplies the signing tab's behaviour on top of the shared sign-list base class: which businesses
 * are listed, and how one business is checked, packaged, uploaded and reconciled. An upload begins
 * in submitUpload, which builds the request in the task's produce step, stores it on the job and
 * sends it to the check service. Only a passing check, or a code 205 warning the user accepts,
 * goes on to startUpload. The request stored on the job is read again in onUploadResult. There its
 * mode chooses between finishing the submission and writing server ids and timestamps back into
 * the local gather, customers and records.
 */
package com.fr.gather_1.main.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.entity.Customer;
import com.fr.gather_1.comm.entity.CustomerRecord;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.comm.widget.ConfirmDialog;
import com.fr.gather_1.comm.widget.CustomDialog;
import com.fr.gather_1.main.bean.UploadJob;
import com.fr.gather_1.util.NetworkUtils;
import com.fr.gather_1.util.RecordFileHelper;
import com.fr.gather_1.util.ScreenUtils;
import com.fr.gather_1.webservice.config.ServiceConfig;
import com.fr.gather_1.webservice.dto.BusinessInfoDto;
import com.fr.gather_1.webservice.dto.CustomerInfoDto;
import com.fr.gather_1.webservice.dto.CustomerRecordInfoDto;
import com.fr.gather_1.webservice.inputBean.UploadBusinessInputBean;
import com.fr.gather_1.webservice.outPutBean.UploadBusinessOutputBean;
import com.fr.gather_1.webservice.service.CheckUploadBusinessService;
import com.fr.gather_1.webservice.service.UploadBusinessService;
import com.fr.gather_1.webservice.task.WebserviceAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 签名Fragment
 */
public class FragmentSigning extends AFragmentSignCommon {

    /**
     * 加载业务数据。
     *
     * @return 业务列表
     */
    @Override
    protected List<Gather> loadGathers() {
        // The bizReturned flag from the fragment arguments is handed straight to the DAO query,
        // which decides what it selects.
        return gatherDao.querySigning(args.getBoolean("bizReturned"));
    }

    @Override
    public int getTabType() {
        // Tells the wrapper that this fragment is the signing tab.
        return AFragmentSignCommonWrapper.signingTab;
    }

    @Override
    protected void submitUpload(final UploadJob job, final String mode) {
        // The check runs as a web-service task on AsyncTask's shared thread pool rather than its
        // serial executor, so it does not queue behind other tasks. The checking message and the
        // common timeout go to the task.
        new WebserviceAsyncTask<UploadBusinessOutputBean>(WebserviceAsyncTask.VERSION_CHECK.ALL, activity,
                new WebserviceAsyncTask.Callback<UploadBusinessOutputBean>() {

                    @Override
                    public void onResult(UploadBusinessOutputBean outputBean) {
                        // A null output ends handling with no dialog and no upload; the job is
                        // left untouched.
                        if (outputBean == null) {
                            return;
                        }
                        // A passing check uploads the job at once, using the request that produce
                        // already stored on it.
                        if (outputBean.isResult()) {
                            startUpload(job);
                        } else if (TextUtils.equals("205", outputBean.getResultCode())
                                && TextUtils.equals("1", outputBean.getRemarkType())) {
                            // 询问用户是否继续
                            final UploadBusinessOutputBean output = outputBean;
                            // Result code 205 with remark type 1 is the only case the user can
                            // override. The server's remark is shown with yes and no buttons.
                            ConfirmDialog confirmDialog = new ConfirmDialog(activity,
                                    outputBean.getRemark());
                            confirmDialog.setPositiveText(R.string.comm_btn_yes);
                            confirmDialog.setNegativeText(R.string.comm_btn_no);
                            confirmDialog.setPositiveAction(new CustomDialog.PositiveAction() {
                                @Override
                                public void perform(View view) {
                                    UploadBusinessInputBean inputBean = job.getInputBean();
                                    // The stored request and the customer id named in the check
                                    // output go to markIgnoredCustomers before startUpload.
                                    // Whatever it changes on the request is therefore part of the
                                    // upload, and the request is not rebuilt.
                                    markIgnoredCustomers(inputBean, output.getCustomerId());
                                    startUpload(job);
                                }
                            });
                            // Not dismissible, so the user has to pick a button; the upload starts
                            // only from the yes action.
                            confirmDialog.setDismissible(false);
                            confirmDialog.show();
                        } else {
                            // 检查不通过，提示给用户
                            ConfirmDialog confirmDialog = new ConfirmDialog(activity,
                                    outputBean.getRemark());
                            // Any other failed check only shows the remark with a single button;
                            // the job is not uploaded.
                            confirmDialog.hideNegativeButton();
                            confirmDialog.setDismissible(false);
                            confirmDialog.show();
                        }
                    }

                    @Override
                    public UploadBusinessOutputBean produce() {
                        // The request is built here and kept on the job. That same object is
                        // amended on the 205 path, uploaded, and read back in onUploadResult for
                        // its mode.
                        UploadBusinessInputBean inputBean = createUploadInput(job.getGather(),
                                mode);
                        job.setInputBean(inputBean);
                        return new CheckUploadBusinessService().checkUploadBusiness(inputBean);
                    }
                }, getString(R.string.sign_common_msg_upload_biz_checking),
                ServiceConfig.TimeoutConfig.commonTimeout)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected UploadBusinessInputBean createUploadInput(Gather gather, String mode) {
        // MAC address and phone number are read from utilities each time a request is built. Data
        // source, organ and branch come from the session cache's user info.
        UploadBusinessInputBean inputBean = new UploadBusinessInputBean();
        inputBean.setDataSource(sessionCache.getUserInfo().getDataSource());
        inputBean.setMode(mode);
        inputBean.setMac(NetworkUtils.getMacAddress());
        inputBean.setTel(ScreenUtils.getPhoneNumber());

        BusinessInfoDto businessInfo = new BusinessInfoDto();
        inputBean.setBusinessInfo(businessInfo);
        businessInfo.setBusinessId(gather.getBusinessId());
        businessInfo.setGatherId(gather.getId());
        businessInfo.setOrganId(sessionCache.getUserInfo().getOrganId());
        businessInfo.setApplicationNo(gather.getApplyNum());
        businessInfo.setBranchId(sessionCache.getUserInfo().getBranchId());
        businessInfo.setCreateTime(gather.getCreateTime());
        businessInfo.setCommitTime(gather.getCommitTime());
        // The gather's update time goes out as the business download time. After a mode "0"
        // upload, onUploadResult replaces it with the server's business update time.
        businessInfo.setBusinessDownloadDatetime(gather.getUpdateDatetime());
        businessInfo.setBusinessStatus(gather.getBusinessStatus());
        businessInfo.setBusinessCreateWay(gather.getBusinessCreateWay());
        businessInfo.setReturnReason(gather.getBizReturnReason());
        businessInfo.setReturnReason1(gather.getBasicReturnReason());
        businessInfo.setBusinessSubmitDatetime(gather.getBusinessSubmitDatetime());
        businessInfo.setReturnDatetime(gather.getReturnDatetime());

        List<Customer> customerList = gather.getCustomerList();
        // A null or empty customer list leaves customerInfo unset on the business DTO instead of
        // setting an empty list.
        if (customerList != null && customerList.size() > 0) {
            List<CustomerInfoDto> customerInfo = new ArrayList<>();
            businessInfo.setCustomerInfo(customerInfo);
            for (Customer customer : customerList) {
                CustomerInfoDto customerInfoDto = new CustomerInfoDto();
                customerInfo.add(customerInfoDto);
                customerInfoDto.setPersonId(customer.getId());
                customerInfoDto.setCustomerId(customer.getCustomerId());
                customerInfoDto.setCustomerName(customer.getCustomerName());
                customerInfoDto.setIdType(customer.getIdKind());
                customerInfoDto.setIdNo(customer.getIdNo());
                customerInfoDto.setGender(customer.getGender());
                customerInfoDto.setNationality(customer.getNationality());
                customerInfoDto.setBirthday(customer.getBirthday());
                customerInfoDto.setIdBeginDate(customer.getIdBeginDate());
                customerInfoDto.setIdEndDate(customer.getIdEndDate());
                customerInfoDto.setIdAddress(customer.getIdAddress());
                customerInfoDto.setSignOrgan(customer.getSignOrgan());
                customerInfoDto.setInputMode(customer.getInputMode());
                customerInfoDto.setCustomerType(customer.getCustomerType());
                customerInfoDto.setSortNo(customer.getSortNo());
                customerInfoDto.setCustomerCreateDatetime(customer.getCreateDatetime());
                customerInfoDto.setCustomerDownloadDatetime(customer.getUpdateDatetime());
                customerInfoDto.setReturnReason(customer.getReturnReason());
                customerInfoDto.setCustomerCreateWay(customer.getCustomerCreateWay());
                // Delete and change flags are sent as stored, so customers with delFlg "1" still
                // reach the server. They are removed locally only after a mode "0" upload.
                customerInfoDto.setDelFlg(customer.getDelFlg());
                customerInfoDto.setChgFlg(customer.getChgFlg());
                // Every customer is sent with ignore flag "0" at the time the request is built.
                customerInfoDto.setIgnoreFlg("0");

                // Records are queried once per customer, by the customer's local id.
                List<CustomerRecord> customerRecordList = recordDao.queryByPersonId
                        (customer.getId(), true);
                if (customerRecordList != null && customerRecordList.size() > 0) {
                    List<CustomerRecordInfoDto> customerRecordInfo = new ArrayList<>();
                    customerInfoDto.setCustomerRecordInfo(customerRecordInfo);
                    for (CustomerRecord customerRecord : customerRecordList) {
                        RecordFileHelper.prepareFile(customerRecord);
                        // prepareFile runs before the flag test so that any change it makes to
                        // the record decides whether the record is sent. When every record is
                        // filtered out, the customer still carries an empty list rather than null.
                        if(TextUtils.equals(customerRecord.getUploadFlg(), "1")) {
                            CustomerRecordInfoDto customerRecordInfoDto = new
                                    CustomerRecordInfoDto();
                            customerRecordInfo.add(customerRecordInfoDto);
                            customerRecordInfoDto.setCustomerRecordId(customerRecord.getId());
                            customerRecordInfoDto.setFileId(customerRecord.getFileId());
                            customerRecordInfoDto.setRecordId(customerRecord.getRecordId());
                            customerRecordInfoDto.setFileHeight(customerRecord.getFileHeight());
                            customerRecordInfoDto.setFileWidth(customerRecord.getFileWidth());
                            customerRecordInfoDto.setVideoStartDatetime(customerRecord
                                    .getVideoStartDatetime());
                            customerRecordInfoDto.setVideoEndDatetime(customerRecord
                                    .getVideoEndDatetime());
                            customerRecordInfoDto.setVideoOrientation(customerRecord
                                    .getVideoOrientation());
                            // fileName and fileSavePath are both filled from the record's save
                            // path.
                            customerRecordInfoDto.setFileName(customerRecord.getFileSavePath());
                            customerRecordInfoDto.setRecordDownloadDatetime(customerRecord
                                    .getUpdateDatetime());
                            customerRecordInfoDto.setFileSavePath(customerRecord.getFileSavePath());
                            customerRecordInfoDto.setEncryptFlg(customerRecord.getEncryptFlg());
                            // Only records that passed the flag test reach this point, so the
                            // request always carries uploadFlg "1".
                            customerRecordInfoDto.setUploadFlg(customerRecord.getUploadFlg());
                            customerRecordInfoDto.setFileKey(customerRecord.getFileKey());
                        }
                    }
                }
            }
        }
        return inputBean;
    }

    @Override
    protected UploadBusinessOutputBean sendUploadBusiness(UploadBusinessInputBean inputBean) {
        // Sends the given request to the upload service and returns the service's output
        // unchanged.
        return new UploadBusinessService().uploadBusiness(inputBean);
    }

    @Override
    protected void onUploadResult(UploadBusinessOutputBean outputBean, UploadJob job) {
        // 显示业务更新结果
        Gather gather = job.getGather();
        // Any mode other than "0", null included, counts as a final submit. The gather is marked
        // submitted and the job finished. The toast then names the first customer that is not
        // deleted and has type "0".
        if (!"0".equals(job.getInputBean().getMode()))// 提交完成之后显示提交成功
        {
            gatherDao.submitGather(gather);
            finishJob(job);
            // If no customer qualifies, the name in the message stays empty.
            String customerName = "";
            for (Customer customer : gather.getCustomerList()) {
                if (!"1".equals(customer.getDelFlg())
                        && "0".equals(customer.getCustomerType())) {
                    customerName = customer.getCustomerName();
                    break;
                }
            }
            // The message arguments are the application number, the dictionary value for code "0"
            // under OrgCusTp, and the customer name.
            String message = activity.getString(R.string.sign_common_msg_submit_success,
                    gather.getApplyNum(), sessionCache.getDictionaryCache().getCodeValue("OrgCusTp", "0"), customerName);
            activity.showToast(message, Toast.LENGTH_LONG);

        } else {
            // Mode "0" applies the server's response locally. The business id and update time are
            // copied and status is set to "2". The gather is saved before its customers and
            // records.
            BusinessInfoDto businessInfo = outputBean.getBusinessInfo();
            gather.setBusinessId(businessInfo.getBusinessId());
            gather.setUpdateDatetime(businessInfo.getBusinessUpdateDatetime());
            gather.setStatus("2");
            gatherDao.update(gather);
            List<CustomerInfoDto> customerInfoList = businessInfo.getCustomerInfo();
            if (customerInfoList != null) {
                for (CustomerInfoDto customerInfo : customerInfoList) {
                    Customer customer = null;
                    for (Customer cus : gather.getCustomerList()) {
                        // personId was filled from the local customer id in createUploadInput, so
                        // the response is matched back by that id. Customers in the response with
                        // no local match are skipped.
                        if (cus.getId() == customerInfo.getPersonId()) {
                            customer = cus;
                            break;
                        }
                    }
                    if (customer == null) {
                        continue;
                    }
                    customer.setCustomerId(customerInfo.getCustomerId());
                    customer.setCreateDatetime(customerInfo.getCustomerCreateDatetime());
                    customer.setUpdateDatetime(customerInfo.getCustomerUpdateDatetime());
                    // chgFlg is cleared to null before saving, so the next request built by
                    // createUploadInput sends a null change flag for this customer.
                    customer.setChgFlg(null);
                    customerDao.update(customer);
                    List<CustomerRecordInfoDto> customerRecordList = customerInfo
                            .getCustomerRecordInfo();
                    if (customerRecordList != null) {
                        for (CustomerRecordInfoDto customerRecordInfoDto : customerRecordList) {
                            // Each returned record is reloaded by the customerRecordId the request
                            // carried. It then takes the server's file id and update time.
                            CustomerRecord customerRecord = recordDao
                                    .queryById(customerRecordInfoDto.getCustomerRecordId());
                            customerRecord.setFileId(customerRecordInfoDto.getFileId());
                            customerRecord.setUpdateDatetime(customerRecordInfoDto
                                    .getRecordUpdateDatetime());
                            // Clearing the upload flag keeps this record out of later uploads,
                            // because createUploadInput only sends records whose flag is "1".
                            customerRecord.setUploadFlg("0");
                            recordDao.update(customerRecord);
                        }
                    }
                }
            }
            // Deleted customers are dropped only after the response has been applied, so they
            // could still be matched above. Removing through the iterator avoids a
            // ConcurrentModificationException during the loop.
            Iterator<Customer> it = gather.getCustomerList().iterator();
            // 移除被删除的客户
            while (it.hasNext()) {
                Customer customer = it.next();
                if ("1".equals(customer.getDelFlg())) {
                    customerDao.deleteCustomer(customer, false);
                    it.remove();
                }
            }
            // Notifies the adapter so the list shows the removed customers and the updated gather.
            adapter.notifyDataSetChanged();
        }
    }
}
