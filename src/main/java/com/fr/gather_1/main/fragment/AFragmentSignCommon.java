/*
 * Shows a list of gathers as upload jobs and takes each one through file transfer to OSS and then
 * a business web-service call, with subclasses supplying the list contents, the input bean and the
 * service call itself. Tapping a row opens a menu chosen by the gather's status; continuing opens
 * GatherActivity, whose result can start an upload (mode "0") or a submit (mode "1"). A submission
 * passes a network check and the subclass's submitUpload, then startUpload gets an OSS client,
 * sizes the files, sets the gather status and uploads the files on a worker thread with its own
 * Looper. When all files succeed, a handler message starts uploadBusiness, whose output either
 * finishes the job through the subclass, asks whether to ignore customers and retry, or marks the
 * gather failed. The gather status string, saved through gatherDao, is the shared state read by
 * the menu, cancelUpload and countActive.
 */
package com.fr.gather_1.main.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.fr.gather_1.MyApplication;
import com.fr.gather_1.OssManager;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.dao.CustomerDao;
import com.fr.gather_1.comm.dao.CustomerRecordDao;
import com.fr.gather_1.comm.dao.GatherDao;
import com.fr.gather_1.comm.cache.SessionCache;
import com.fr.gather_1.comm.entity.CustomerRecord;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.comm.widget.ConfirmDialog;
import com.fr.gather_1.comm.widget.CustomDialog;
import com.fr.gather_1.comm.widget.ListDialog;
import com.fr.gather_1.comm.widget.LoadingListView;
import com.fr.gather_1.main.activity.GatherActivity;
import com.fr.gather_1.main.activity.MainActivity;
import com.fr.gather_1.main.adapter.SignCommonListAdapter;
import com.fr.gather_1.main.bean.FileUploadTask;
import com.fr.gather_1.main.bean.UploadJob;
import com.fr.gather_1.util.Logger;
import com.fr.gather_1.util.NetworkUtils;
import com.fr.gather_1.util.ScreenUtils;
import com.fr.gather_1.webservice.config.ServiceConfig;
import com.fr.gather_1.webservice.dto.CustomerInfoDto;
import com.fr.gather_1.webservice.dto.CustomerRecordInfoDto;
import com.fr.gather_1.webservice.inputBean.UploadBusinessInputBean;
import com.fr.gather_1.webservice.outPutBean.UploadBusinessOutputBean;
import com.fr.gather_1.webservice.task.WebserviceAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 签约common界面fragment
 */
public abstract class AFragmentSignCommon extends ABaseFragment {

    /**
     * Parent fragment, used only to update this tab's badge count in updateCount.
     */
    protected AFragmentSignCommonWrapper wrapper;
    protected MainActivity activity;
    protected GatherDao gatherDao;
    protected CustomerDao customerDao;
    protected CustomerRecordDao recordDao;
    protected SessionCache sessionCache;
    protected Bundle args;
    protected LoadingListView listView;
    /**
     * Created by adapterSource.createAdapter and set back to null by setupList, so it is null
     * until the list has loaded; updateCount, cancelUpload and the handler all read it.
     */
    protected SignCommonListAdapter adapter;

    /**
     * Built during field initialization, so the no-argument Handler constructor ties its messages
     * to the Looper of the thread that constructs the fragment; upload callbacks post refresh and
     * business-call messages through it rather than touching the adapter themselves.
     */
    private Handler handler = new FragmentHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both casts throw ClassCastException unless the fragment sits inside a MainActivity and
        // is nested in an AFragmentSignCommonWrapper.
        activity = (MainActivity) getActivity();
        wrapper = (AFragmentSignCommonWrapper) getParentFragment();

        gatherDao = new GatherDao();
        customerDao = new CustomerDao();
        recordDao = new CustomerRecordDao();

        // The session cache supplies the organ id for object keys and the authority check for the
        // upload menu entry.
        sessionCache = MyApplication.getInstance().getDataCache();
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container does not apply the root element's layout
        // parameters.
        return layoutInflater.inflate(R.layout.sign_common_fragment, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        args = getArguments();

        // initViews must run first because it assigns listView, which the next two steps use.
        initViews();

        listView.getListView().setOnItemClickListener(itemClickListener);

        setupList();
    }

    /**
     * Subclasses that override this must still assign listView, because initData and every list
     * method use it.
     */
    protected void initViews() {
        listView = (LoadingListView) getView().findViewById(R.id.list);
    }

    public void setupList() {
        // Clearing the adapter first makes isAdapterNull return true until
        // adapterSource.createAdapter builds a new one from loadGathers.
        adapter = null;
        listView.loadAdapter(adapterSource);
    }

    /**
     * Reads the gather from the database by id; an unknown id gives null and nothing is added.
     */
    public void addGatherById(int id) {
        Gather gather = gatherDao.queryById(id);
        if (gather != null) {
            addGather(gather);
        }
    }

    public void addGather(final Gather gather) {

        // The adapter is changed inside the reload callback, then notified, and the badge is
        // updated because the row count grows by one.
        listView.reload(new LoadingListView.OnReloadListener() {
            @Override
            public void onReload() {
                adapter.addGather(gather);
                adapter.notifyDataSetChanged();
                updateCount();
            }
        });
    }

    public void refreshGatherById(final int gatherId) {

        listView.reload(new LoadingListView.OnReloadListener() {
            @Override
            public void onReload() {
                // There is no updateCount here, because refreshing a row does not change the
                // number of rows.
                adapter.refreshGather(gatherId);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void removeGatherById(final int gatherId) {
        listView.reload(new LoadingListView.OnReloadListener() {
            @Override
            public void onReload() {
                adapter.removeGatherById(gatherId);
                adapter.notifyDataSetChanged();
                updateCount();
            }
        });
    }

    /**
     * Used both by the delete menu action and by finishJob.
     */
    public void removeItem(final UploadJob job) {
        listView.reload(new LoadingListView.OnReloadListener() {
            @Override
            public void onReload() {
                adapter.removeItem(job);
                adapter.notifyDataSetChanged();
                updateCount();
            }
        });
    }

    /**
     * 提交成功后结束任务: 标记完成, 从列表中移除并更新件数, 已提交列表重新读取
     */
    protected void finishJob(UploadJob job) {
        // Marked finished before removal so that cancelUpload and the row menu no longer treat the
        // job as cancellable.
        job.setFinished(true);
        removeItem(job);
        // Tells the activity to reload its submitted list, since the job has left this one.
        activity.refreshSubmitted();
    }

    public void refreshList() {
        listView.reload(new LoadingListView.OnReloadListener() {
            @Override
            public void onReload() {
                adapter.notifyDataSetChanged();
                updateCount();
            }
        });
    }

    /**
     * 检测网络, 允许时重置任务并开始上传
     * @param job
     */
    protected void submitWithNetworkCheck(final UploadJob job, final String mode, boolean gotoSetting) {
        // Nothing happens on rejection, so the job and its gather status stay as they were;
        // gotoSetting is passed to the network check unchanged.
        NetworkUtils.checkNetwork(activity, gotoSetting, new NetworkUtils.NetworkCallback() {

            @Override
            public void onAllowed() {
                // reset() runs only when the network is allowed, just before the subclass's
                // submitUpload receives the job and mode.
                job.reset();
                submitUpload(job, mode);
            }

            @Override
            public void onRejected() {
            }
        });
    }

    /**
     * Mode "0" comes from upload actions and "1" from submit actions; the mode later picks the
     * gather status set in startUpload and in markUploadFailed.
     */
    protected abstract void submitUpload(UploadJob job, String mode);

    protected abstract UploadBusinessInputBean createUploadInput(Gather gather, String mode);

    /**
     * Supplies the gathers for this tab; called each time the adapter is created.
     */
    protected abstract List<Gather> loadGathers();

    /**
     * 给忽略的客户添加标记
     *
     * @param customerIds 忽略的客户
     */
    protected void markIgnoredCustomers(UploadBusinessInputBean bean, List<String> customerIds) {
        // customerIds must be non-null whenever the bean has customers, since contains is called
        // on it.
        List<CustomerInfoDto> customers = bean.getBusinessInfo().getCustomerInfo();
        if (customers == null || customers.isEmpty()) {
            return;
        }

        for (CustomerInfoDto customerInfo : customers) {
            String customerId = customerInfo.getCustomerId();
            // Customers with an empty id are never flagged. A flagged customer no longer has
            // ignoreFlg "0", so collectUploadRecords would skip its records.
            if (!TextUtils.isEmpty(customerId) && customerIds.contains(customerId)) {
                customerInfo.setIgnoreFlg("1"); // 0：正常 1：忽略
            }
        }
    }

    /**
     * 开始上传任务
     *
     * @param job 上传任务
     */
    protected void startUpload(final UploadJob job) {
        OssManager.withOssClient(activity, new OssManager.OssReadyCallback() {
            @Override
            public void onOssReady(final OSSService ossService, final OSSBucket ossBucket) {
                UploadBusinessInputBean bean = job.getInputBean();
                final Gather gather = job.getGather();
                // Only records flagged for upload are gathered, customer records first and then
                // independent ones.
                final List<CustomerRecordInfoDto> list = collectUploadRecords(bean);

                final Map<Integer, FileUploadTask> tasks = new HashMap<Integer, FileUploadTask>();
                long totalBytes = 0;
                for (CustomerRecordInfoDto record : list) {
                    // Every file is checked before anything changes. One missing file shows a
                    // blocking dialog and returns with no tasks set, no status change and nothing
                    // uploaded.
                    File f = new File(record.getFileSavePath());
                    if (f.exists()) {
                        long length = f.length();
                        FileUploadTask task = new FileUploadTask();
                        task.setTotalBytes(length);
                        // Tasks are keyed by customer record id, which is how the worker loop
                        // finds each file's task.
                        tasks.put(record.getCustomerRecordId(), task);
                        totalBytes += length;
                    } else {
                        String operation;
                        if ("0".equals(bean.getMode())) {
                            operation = getString(R.string.sign_common_text_upload);
                        } else {
                            operation = getString(R.string.sign_common_text_submit);
                        }
                        String msg = getString(R.string.sign_common_msg_file_not_exist, operation);
                        ConfirmDialog dialog = new ConfirmDialog(activity, msg);
                        dialog.hideNegativeButton();
                        dialog.setDismissible(false);
                        dialog.show();
                        return;
                    }
                }

                job.setTasks(tasks);
                // The job's total is the sum of the file sizes. For example, files of 300 and 700
                // bytes give 1000.
                job.setTotalBytes(totalBytes);
                // Mode "0" sets status "1" and any other mode sets "3"; the row menu offers cancel
                // for these two statuses, and countActive counts them.
                if ("0".equals(bean.getMode())) {
                    gather.setStatus("1");
                } else {
                    gather.setStatus("3");
                }

                // The status is saved and the list redrawn before any transfer starts.
                gatherDao.update(gather);
                adapter.notifyDataSetChanged();

                Logger.log("一共需要上传的档案文件个数: " + tasks.size());

                // With no files to send, the business call starts at once and no worker thread is
                // created.
                if (tasks.size() == 0) {
                    uploadBusiness(job);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Gives this worker thread its own Looper. Looper.loop() at the end of
                            // run() blocks and processes this thread's message queue once every
                            // file transfer has been started, until the last file's result quits
                            // it.
                            Looper.prepare();
                            for (final CustomerRecordInfoDto dto : list) {
                                final String pathToFile = dto.getFileSavePath();
                                String fileKey = dto.getFileKey();
                                // A record without a key gets a new one. The key is stored on the
                                // DTO and saved on the CustomerRecord, so a retry reuses the same
                                // object key and the metadata check below can find the earlier
                                // upload.
                                if (TextUtils.isEmpty(fileKey)) {
                                    fileKey = buildObjectKey(pathToFile);
                                    dto.setFileKey(fileKey);
                                    CustomerRecord record = recordDao.queryById(dto.getCustomerRecordId());
                                    record.setFileKey(fileKey);
                                    recordDao.update(record);
                                }

                                // The business input carries the object key as the file name.
                                dto.setFileName(fileKey);

                                final String objectKey = fileKey;

                                final FileUploadTask task = tasks.get(dto.getCustomerRecordId());

                                final OSSFile ossFile = ossService.getOssFile(ossBucket, objectKey);
                                ossFile.enableUploadCheckMd5sum();

                                boolean alreadyUploaded = false;
                                // A successful metadata read means the object already exists, so
                                // the file counts as fully sent and is not uploaded again.
                                try {
                                    // 获取ossmeta成功则说明文件之前已上传过, 不存在时会抛出 OSSException
                                    ossService.getOssMeta(ossBucket, objectKey).getMeta();
                                    alreadyUploaded = true;
                                } catch (OSSException e) {
                                }
                                if (alreadyUploaded) {
                                    task.setStatus(FileUploadTask.STATUS.SUCCESS);
                                    task.setBytesUploaded(task.getTotalBytes());
                                    // Reported to the job like a finished transfer. Depending on
                                    // the outcome, the callbacks quit this thread's Looper and
                                    // then either start the business call or mark the job failed.
                                    job.notifyResult(new UploadJob.UploadCallback() {
                                        @Override
                                        public void onAllSucceeded() {
                                            // Quitting the Looper ends Looper.loop() and lets the
                                            // worker thread finish.
                                            Looper.myLooper().quit();
                                            // When the user has cancelled the job, a file result
                                            // resets the gather to status "0" instead of moving on
                                            // to the business call, which is posted to the UI
                                            // thread through the handler.
                                            if (job.isCancelled()) {
                                                gather.setStatus("0");
                                                gatherDao.update(gather);
                                                refreshAdapter();
                                            } else {
                                                // Carries the gather id rather than the job, so the
                                                // handler looks the job up in the adapter and does
                                                // nothing if the job has been removed.
                                                Message msg = new Message();
                                                msg.what = FragmentHandler.MSG_UPLOAD;
                                                msg.arg1 = gather.getId();
                                                handler.sendMessage(msg);
                                            }
                                        }

                                        @Override
                                        public void onSomeFailed() {
                                            Looper.myLooper().quit();
                                            if (job.isCancelled()) {
                                                gather.setStatus("0");
                                                gatherDao.update(gather);
                                                refreshAdapter();
                                            } else {
                                                markUploadFailed(job);
                                            }
                                        }

                                        @Override
                                        public void onIncomplete() {
                                            // An incomplete outcome only redraws progress; the
                                            // Looper keeps running for the remaining files.
                                            if (!job.isCancelled()) {
                                                refreshAdapter();
                                            }
                                        }
                                    });
                                    // Skips the upload call for an object that is already present.
                                    continue;
                                }

                                try {
                                    // The content type is chosen from the file name by
                                    // getContentType.
                                    ossFile.setUploadFilePath(pathToFile, getContentType(pathToFile));
                                } catch (FileNotFoundException e) {
                                    Logger.log("", e);
                                    return;
                                }

                                // The returned TaskHandler is kept on the task so that
                                // cancelUpload can stop the transfer.
                                task.setTaskHandler(ossFile.ResumableUploadInBackground(new SaveCallback() {
                                    @Override
                                    public void onProgress(String objectKey, int byteCount, int totalSize) {
                                        Logger.log("OSS onProgress ----- objectKey : " + objectKey + ", byteCount : " + byteCount + " / " + totalSize);
                                        task.setStatus(FileUploadTask.STATUS.UPLOADING);
                                        // Progress is stored on the task for the adapter to
                                        // display; the redraw is posted through the handler
                                        // instead of calling the adapter here.
                                        task.setBytesUploaded(byteCount);

                                        if (job.isCancelled()) { // 用户取消了上传
                                            Logger.log("OSS onProgress ----- objectKey : " + objectKey + ", cancelled");
                                        } else {
                                            refreshAdapter();
                                        }
                                    }

                                    @Override
                                    public void onFailure(String objectKey, OSSException ossException) {
                                        Logger.log("OSS onFailure  ----- objectKey : " + objectKey, ossException);
                                        // A failed file reacts only to the some-failed outcome,
                                        // where it quits the Looper and then either resets a
                                        // cancelled gather to "0" or marks the job failed.
                                        task.setStatus(FileUploadTask.STATUS.FAIL);

                                        job.notifyResult(new UploadJob.UploadCallback() {
                                            @Override
                                            public void onAllSucceeded() {
                                            }

                                            @Override
                                            public void onSomeFailed() {
                                                Looper.myLooper().quit();
                                                if (job.isCancelled()) {
                                                    gather.setStatus("0");
                                                    gatherDao.update(gather);
                                                    refreshAdapter();
                                                } else {
                                                    markUploadFailed(job);
                                                }
                                            }

                                            @Override
                                            public void onIncomplete() {
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(String objectKey) {
                                        Logger.log("OSS onSuccess  ----- objectKey : ", objectKey);
                                        task.setStatus(FileUploadTask.STATUS.SUCCESS);
                                        // Setting the uploaded bytes to the total makes the row
                                        // show this file as complete.
                                        task.setBytesUploaded(task.getTotalBytes());

                                        job.notifyResult(new UploadJob.UploadCallback() {
                                            @Override
                                            public void onAllSucceeded() {
                                                Looper.myLooper().quit();
                                                if (job.isCancelled()) {
                                                    gather.setStatus("0");
                                                    gatherDao.update(gather);
                                                    refreshAdapter();
                                                } else {
                                                    Message msg = new Message();
                                                    msg.what = FragmentHandler.MSG_UPLOAD;
                                                    msg.arg1 = gather.getId();
                                                    handler.sendMessage(msg);
                                                }
                                            }

                                            @Override
                                            public void onSomeFailed() {
                                                Looper.myLooper().quit();
                                                if (job.isCancelled()) {
                                                    gather.setStatus("0");
                                                    gatherDao.update(gather);
                                                    refreshAdapter();
                                                } else {
                                                    markUploadFailed(job);
                                                }
                                            }

                                            @Override
                                            public void onIncomplete() {
                                            }
                                        });
                                    }
                                }));
                            }
                            Looper.loop();
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * 获取需要上传的档案集合
     *
     * @param bean
     * @return
     */
    private List<CustomerRecordInfoDto> collectUploadRecords(UploadBusinessInputBean bean) {
        List<CustomerRecordInfoDto> list = new ArrayList<CustomerRecordInfoDto>();

        // collect records from customers
        List<CustomerInfoDto> customers = bean.getBusinessInfo().getCustomerInfo();
        if (customers != null) {
            for (CustomerInfoDto customer : customers) {
                // Only customers whose ignoreFlg is exactly "0" contribute; a null flag, or the
                // "1" set by markIgnoredCustomers, excludes them.
                if (!"0".equals(customer.getIgnoreFlg())) {
                    continue;
                }

                List<CustomerRecordInfoDto> records = customer.getCustomerRecordInfo();
                if (records != null) {
                    for (CustomerRecordInfoDto record : records) {
                        // Only records whose uploadFlg is "1" are sent; the independent records
                        // below use the same test.
                        if ("1".equals(record.getUploadFlg())) {
                            list.add(record);
                        }
                    }
                }
            }
        }

        // collect one or more independent records (not belong to any customers)
        List<CustomerRecordInfoDto> records = bean.getBusinessInfo().getRecordInfo();
        if (records != null) {
            for (CustomerRecordInfoDto record : records) {
                if ("1".equals(record.getUploadFlg())) {
                    list.add(record);
                }
            }
        }

        // An empty list sends startUpload straight to the business call.
        return list;
    }

    /**
     * 提交档案信息
     */
    private void uploadBusiness(final UploadJob job) {
        // The web-service call runs on the shared thread pool; produce delegates to the subclass's
        // sendUploadBusiness and onResult passes the output to handleUploadOutput.
        new WebserviceAsyncTask<UploadBusinessOutputBean>(WebserviceAsyncTask.VERSION_CHECK.NONE, activity,
                new WebserviceAsyncTask.Callback<UploadBusinessOutputBean>() {

                    @Override
                    public UploadBusinessOutputBean produce() {
                        return sendUploadBusiness(job.getInputBean());
                    }

                    @Override
                    public void onResult(UploadBusinessOutputBean output) {
                        handleUploadOutput(output, job);
                    }
                }, null, ServiceConfig.TimeoutConfig.uploadBusinessTimeout
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Set once the call is scheduled; while it is set, the row menu stops offering cancel for
        // status "1" or "3".
        job.setUploading(true);
    }

    protected abstract UploadBusinessOutputBean sendUploadBusiness(UploadBusinessInputBean bean);

    private void handleUploadOutput(final UploadBusinessOutputBean output, final UploadJob job) {
        // A null output is treated as a failure.
        if (output == null) {
            markUploadFailed(job);

        } else if (output.isResult()) {
            // Success handling, such as calling finishJob, is left to the subclass.
            onUploadResult(output, job);

        } else if (TextUtils.equals(output.getResultCode(), "205")
                && TextUtils.equals(output.getRemarkType(), "1")) {
            // Result code "205" with remark type "1" asks whether to ignore the customers listed
            // in the output. Yes flags them and resends the same bean; no marks the job failed.
            // The dialog cannot be dismissed without a choice.
            ConfirmDialog dialog = new ConfirmDialog(activity, output.getRemark());
            dialog.setPositiveText(R.string.comm_btn_yes);
            dialog.setNegativeText(R.string.comm_btn_no);
            dialog.setPositiveAction(new CustomDialog.PositiveAction() {
                @Override
                public void perform(View view) {
                    markIgnoredCustomers(job.getInputBean(), output.getCustomerId());
                    // The resend reuses the job's bean and calls only the business service, so
                    // files that were already transferred are not sent again.
                    uploadBusiness(job);
                }
            });
            dialog.setNegativeAction(new CustomDialog.NegativeAction() {
                @Override
                public void perform(View view) {
                    markUploadFailed(job);
                }
            });
            dialog.setDismissible(false);
            dialog.show();

        } else {
            // show error message
            ConfirmDialog dialog = new ConfirmDialog(activity, output.getRemark());
            dialog.hideNegativeButton();
            dialog.setDismissible(false);
            dialog.show();

            // Any other unsuccessful output shows its remark and fails the job in the same pass.
            markUploadFailed(job);
        }
    }

    protected abstract void onUploadResult(final UploadBusinessOutputBean output, final UploadJob job);

    private void markUploadFailed(UploadJob job) {
        Gather gather = job.getGather();
        // Mode "0" fails to status "9" and any other mode to "21"; for both, the row menu offers
        // continue and delete again, plus upload when authorized.
        if ("0".equals(job.getInputBean().getMode())) {
            gather.setStatus("9");
        } else {
            gather.setStatus("21");
        }
        // Saved before the redraw so the list shows the new status.
        gatherDao.update(gather);
        refreshAdapter();
    }

    /**
     * Holds the fragment through a weak reference so that queued messages do not keep it
     * reachable; messages are dropped once the fragment is gone or no longer attached to an
     * activity.
     */
    private static class FragmentHandler extends Handler {

        public static final int MSG_REFRESH = 1;
        public static final int MSG_UPLOAD = 2;

        private final WeakReference<AFragmentSignCommon> fragmentRef;

        public FragmentHandler(AFragmentSignCommon fragment) {
            this.fragmentRef = new WeakReference<AFragmentSignCommon>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AFragmentSignCommon fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }

            switch (msg.what) {
                case MSG_REFRESH:
                    // The adapter is null while setupList reloads, so both cases check it.
                    if (fragment.adapter != null) {
                        fragment.adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_UPLOAD:
                    if (fragment.adapter != null) {
                        // msg.arg1 carries the gather id; if findItemById returns null, the job
                        // has left the list and the business call is skipped.
                        UploadJob job = fragment.adapter.findItemById(msg.arg1);
                        if (job != null) {
                            fragment.uploadBusiness(job);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Callable from the upload callbacks; the redraw itself happens on the handler's thread.
     */
    protected void refreshAdapter() {
        Message msg = new Message();
        msg.what = FragmentHandler.MSG_REFRESH;
        handler.sendMessage(msg);
    }

    private String buildObjectKey(String path) {
        // The key is the organ id, a slash, a 32-character hex UUID with its dashes removed, and
        // the last path segment. For example, "/sdcard/a/img.jpg" with organ id "100" gives
        // "100/", then 32 hex characters, then "img.jpg".
        String[] ps = TextUtils.split(path, "/");
        return sessionCache.getUserInfo().getOrganId() + "/" +
                UUID.randomUUID().toString().replaceAll("-", "") + ps[ps.length - 1];
    }

    private String getContentType(String path) {
        // A null or empty path gives an empty content type.
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        String contentType;
        // Only a whitespace-free path ending in ".jpg", in any letter case, counts as JPEG:
        // "a/IMG.JPG" gives "image/jpeg", while "a/x.png" or a path containing a space falls
        // through to "video/mp4".
        if (path.matches("([^\\s]+(\\.(?i)(jpg))$)")) {
            contentType = "image/jpeg";
        } else {
            contentType = "video/mp4";
        }

        return contentType;
    }

    private LoadingListView.AdapterSource adapterSource = new LoadingListView.AdapterSource() {
        @Override
        public BaseAdapter createAdapter() {
            // Stores the new adapter in the field as well as returning it, so the rest of the
            // fragment works on the freshly loaded list.
            adapter = new SignCommonListAdapter(activity, loadGathers());
            return adapter;
        }

        @Override
        public void onAdapterLoaded() {
            // The badge count is updated once the adapter has loaded.
            updateCount();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final UploadJob item = (UploadJob) parent.getItemAtPosition(position);
            final Gather gather = item.getGather();

            // Menu labels come from a string array; entries 0 to 4 are used below by index.
            String[] items = getResources().getStringArray(R.array.sign_common_list_item);

            List<ListDialog.ListItem> list = new ArrayList<ListDialog.ListItem>();
            // The gather status picks the menu entries; any status not listed here gives an empty
            // list and no dialog.
            switch (gather.getStatus()) {
                case "0":
                case "9":
                case "21":
                case "12":
                case "22":
                    list.add(new ListDialog.ListItem(items[0], "continue"));
                    // The upload entry needs both the named authority and business status "10".
                    if (sessionCache.getAuthorityCache().hasAuthority("APP30001")
                            && "10".equals(gather.getBusinessStatus())) {
                        list.add(new ListDialog.ListItem(items[1], "upload"));
                    }
                    list.add(new ListDialog.ListItem(items[2], "delete"));
                    break;
                case "1":
                case "3":
                    if (!item.isUploading() && !item.isFinished()) { // 防止重复点

                        int index;

                        // Status "1" uses label 3 and status "3" uses label 4; both lead to the
                        // cancel action.
                        if ("1".equals(gather.getStatus())) {
                            index = 3;
                        } else {
                            index = 4;
                        }

                        list.add(new ListDialog.ListItem(items[index], "cancel"));
                    }
                    break;
                case "2":
                    list.add(new ListDialog.ListItem(items[0], "continue"));
                    list.add(new ListDialog.ListItem(items[2], "delete"));
                    break;
            }

            if (list.isEmpty()) {
                return;
            }

            final ListDialog dialog = new ListDialog(activity, list);
            dialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The listener fires on every dismissal, so a null selection, meaning no entry
                    // was picked, is ignored.
                    String selectedItem = dialog.getSelectedValue();
                    if (selectedItem == null) {
                        return;
                    }

                    switch (selectedItem) {
                        case "continue":
                            Intent intent = new Intent(activity, GatherActivity.class);
                            intent.putExtra("gatherId", gather.getId());
                            // Request code 11 is the one handled in onActivityResult.
                            launchActivityForResult(intent, 11);
                            break;
                        case "upload":
                            if (ScreenUtils.canProceed(activity)) {
                                ConfirmDialog gatherDialog = new ConfirmDialog(activity,
                                        R.string.gather_confirm_upload_business, R.string.sign_common_confirm_comment_upload_business);
                                gatherDialog.setPositiveAction(new CustomDialog.PositiveAction() {
                                    @Override
                                    public void perform(View view) {
                                        // Uploads started from the menu use mode "0" and may send
                                        // the user to network settings, unlike uploads started
                                        // from the gather screen.
                                        submitWithNetworkCheck(item, "0", true);
                                    }
                                });
                                gatherDialog.show();
                            }
                            break;
                        case "delete":
                            ConfirmDialog deleteDialog = new ConfirmDialog(activity,
                                    R.string.gather_confirm_delete_business);
                            deleteDialog.setPositiveAction(new CustomDialog.PositiveAction() {
                                @Override
                                public void perform(View view) {
                                    // The gather is deleted from the database before its row is
                                    // removed and the badge updated.
                                    gatherDao.deleteGather(gather);
                                    removeItem(item);
                                }
                            });
                            deleteDialog.show();
                            break;
                        case "cancel":
                            cancelUpload(item, true);
                            break;
                    }
                }
            });
            dialog.show();
        }
    };

    protected void cancelUpload(UploadJob job, boolean update) {
        Gather gather = job.getGather();
        // Only jobs in status "1" or "3" that are not finished and are still in the adapter get
        // cancelled; all others are left alone.
        if (("1".equals(gather.getStatus()) ||
                "3".equals(gather.getStatus()))
                && !job.isFinished() && adapter.containsItem(job)) {
            // The flag is set before the transfers are cancelled, so callbacks that still arrive
            // see it and reset the gather to status "0" instead of going on.
            job.setCancelled(true);
            Map<Integer, FileUploadTask> tasks = job.getTasks();
            if (tasks != null) {
                for (FileUploadTask task : tasks.values()) {
                    TaskHandler t = task.getTaskHandler();
                    if (t != null) {
                        t.cancel();
                    }
                }
            }

            // cancelAllUploads passes false and skips the redraw.
            if (update) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 11:
                // Any positive result code with data refreshes or removes the row named by the
                // gatherId extra, which defaults to -1; codes 2 and 3 then start an upload or a
                // submit for that gather.
                if (resultCode > 0 && data != null) {
                    int gatherId = data.getIntExtra("gatherId", -1);
                    if (data.getBooleanExtra("deleted", false)) {
                        removeGatherById(gatherId);
                    } else {
                        refreshGatherById(gatherId);
                    }
                    if (resultCode == 2) {
                        uploadById(gatherId);
                    } else if (resultCode == 3) {
                        submitById(gatherId);
                    }
                }
                break;
        }
    }

    /**
     * 此方法会在档案采集界面点击保存并上传后调用
     * @param id
     */
    public void uploadById(int id) {
        // Looks the job up by gather id; an id that is not in the list does nothing.
        UploadJob job = adapter.findItemById(id);
        if (job != null) {
            submitWithNetworkCheck(job, "0", false);
        }
    }

    /**
     * 此方法会在档案采集界面点击保存并提交后调用
     * @param id
     */
    public void submitById(int id) {
        UploadJob job = adapter.findItemById(id);
        if (job != null) {
            submitWithNetworkCheck(job, "1", false);
        }
    }

    protected void updateCount() {
        // Needs a loaded adapter; the badge shows the number of rows for this tab type.
        wrapper.updateBadge(getTabType(), adapter.getCount());
    }

    public abstract int getTabType();

    public boolean isAdapterNull() {
        return adapter == null;
    }

    /**
     * Counts jobs whose gather status is "1" or "3"; returns 0 while the adapter is null.
     */
    public int countActive() {
        int count = 0;
        if (!isAdapterNull()) {
            List<UploadJob> list = adapter.getItems();
            for (UploadJob item : list) {
                String status = item.getGather().getStatus();
                if ("1".equals(status)
                        || "3".equals(status)) {
                    count ++;
                }
            }
        }
        return count;
    }

    /**
     * Tries every job without redrawing each one; cancelUpload skips any job that is not eligible.
     */
    public void cancelAllUploads() {
        if (!isAdapterNull()) {
            List<UploadJob> list = adapter.getItems();
            for (UploadJob item : list) {
                cancelUpload(item, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy so that active transfers are stopped while the fragment is
        // still set up.
        cancelAllUploads();
        super.onDestroy();
    }

    /**
     * Only stored and returned; nothing else in this class reads or changes it.
     */
    private boolean listChanged = false;
    public boolean isListChanged() {
        return listChanged;
    }
    public void setListChanged(boolean listChanged) {
        this.listChanged = listChanged;
    }
}
