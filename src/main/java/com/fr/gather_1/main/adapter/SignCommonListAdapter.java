/*
 * Keeps an in-memory list of UploadJob wrappers, one per Gather, and renders each as a row. A row
 * shows the primary customer's name, the apply number, the upload or submit status with progress,
 * and a count for each customer type. On construction, gathers in the uploading or submitting
 * state are rewritten through GatherDao to the matching aborted state, then each gather goes
 * through addGather, which loads its customers from CustomerDao when they are missing. Callers
 * find, refresh and remove jobs by database id or business id. getView reads each job's gather
 * and, while the job is active, its tasks to compute progress.
 */
package com.fr.gather_1.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.cache.SessionCache;
import com.fr.gather_1.comm.dao.CustomerDao;
import com.fr.gather_1.comm.dao.GatherDao;
import com.fr.gather_1.comm.entity.Customer;
import com.fr.gather_1.comm.entity.Gather;
import com.fr.gather_1.main.bean.FileUploadTask;
import com.fr.gather_1.main.bean.UploadJob;

import java.util.ArrayList;
import java.util.List;

public class SignCommonListAdapter extends BaseAdapter {

    /**
     * One UploadJob per gather, in insertion order; getItems returns this same list.
     */
    private List<UploadJob> items;

    private Context context;

    private GatherDao gatherStore;

    private CustomerDao customerStore;

    private SessionCache cache;

    /**
     * 构造.
     */
    public SignCommonListAdapter(Context context, List<Gather> gathers) {
        this.context = context;
        this.gatherStore = new GatherDao();
        this.customerStore = new CustomerDao();
        this.cache = MyApplication.getInstance().getDataCache();
        this.items = new ArrayList<>();

        if (gathers != null) {
            for (Gather gather : gathers) {
                // Status "1" (uploading) becomes "12" and "3" (submitting) becomes "22". The
                // change is saved before the gather is added, so the database and the row agree.
                switch (gather.getStatus()) {
                    case "1":
                        // 上传中的资料标记为上传中止
                        gather.setStatus("12");
                        gatherStore.update(gather);
                        break;

                    case "3":
                        // 提交中的资料标记为提交中止
                        gather.setStatus("22");
                        gatherStore.update(gather);
                        break;

                    default:
                        break;

                }

                addGather(gather);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 根据资料数据库主键查找配列中的对象，不存在则返回null.
     *
     * @return 上传对象.
     */
    public UploadJob findItemById(int gatherId) {
        // Linear search; with duplicate ids the earliest job wins.
        for (UploadJob job : items) {
            if (job.getGather().getId() == gatherId) {
                return job;
            }
        }

        return null;
    }

    /**
     * 根据自定义的业务唯一id查找配列中的对象，不存在则返回null.
     *
     * @return 上传对象.
     */
    public UploadJob findItemByBusinessId(String businessId) {
        for (UploadJob job : items) {
            // TextUtils.equals treats two nulls as equal, so a null businessId matches the first
            // gather whose business id is also null.
            if (TextUtils.equals(job.getGather().getBusinessId(), businessId)) {
                return job;
            }
        }

        return null;
    }

    /**
     * 加到内存中对象数组的末尾.
     *
     * @param gather 资料对象.
     */
    public void addGather(Gather gather) {
        // 补足客户数据到资料对象中
        if (gather.getCustomerList() == null) {
            // Customers are loaded only when the list is null; an empty list is kept as it is.
            List<Customer> customers =
                    customerStore.queryByGatherId(gather.getId(), true, true);
            gather.setCustomerList(customers);
        }

        UploadJob uploadJob = new UploadJob();
        uploadJob.setGather(gather);

        items.add(uploadJob);
    }

    /**
     * 从数据库中重新读取资料数据结构.
     *
     * @param gatherId 资料数据库主键
     */
    public void refreshGather(int gatherId) {
        // Does nothing when no job has this id. Otherwise the job's own gather object is
        // refreshed, and its customer list is replaced rather than merged.
        UploadJob job = findItemById(gatherId);
        if (job != null) {
            // 重新读取资料对象
            Gather gather = job.getGather();
            gatherStore.refresh(gather);

            // 重新读取客户对象
            List<Customer> customers =
                    customerStore.queryByGatherId(gatherId, true, true);
            gather.setCustomerList(customers);
        }
    }

    /**
     * 从内存中对象数组删除指定的资料对象.
     *
     * @param gatherId 资料数据库主键
     */
    public void removeGatherById(int gatherId) {
        // Only the first job with the id is removed; the list is unchanged when none matches.
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getGather().getId() == gatherId) {
                index = i;
                break;
            }
        }

        if (index > -1) {
            // remove(int) removes by index, while removeItem removes by object equality.
            items.remove(index);
        }
    }

    public void removeItem(UploadJob job) {
        items.remove(job);
    }

    public boolean containsItem(UploadJob job) {
        return items.contains(job);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SignCommonListViewHolder holder = null; //取得显示对象

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.sign_common_list_item, null);

            holder = new SignCommonListViewHolder();
            holder.primaryName = (TextView) convertView.findViewById(R.id.txtPrimaryName);
            holder.applyNum = (TextView) convertView.findViewById(R.id.txtApplyNum);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pgbUploadStatus);
            holder.uploadStatus = (TextView) convertView.findViewById(R.id.txtUploadStatus);
            holder.primaryCount = (TextView) convertView.findViewById(R.id.txtPrimaryCnt);
            holder.coborrowerCount = (TextView) convertView.findViewById(R.id.txtCoborrowerCnt);
            holder.guarantorCount = (TextView) convertView.findViewById(R.id.txtGuarantorCnt);

            convertView.setTag(holder);
        } else {
            holder = (SignCommonListViewHolder) convertView.getTag();
        }

        UploadJob uploadJob = items.get(position);

        // 首要客户名称，取第一个非删除标记的首要客户.
        String primaryName = null;
        // The name comes from the first non-deleted primary customer in list order; customers with
        // delFlg "1" are skipped.
        for (Customer customer : uploadJob.getGather().getCustomerList()) {
            if (!"1".equals(customer.getDelFlg())) {
                if ("0".equals(customer.getCustomerType())) {
                    primaryName = customer.getCustomerName();
                    break;
                }
            }
        }
        // With no primary customer, a placeholder is formatted with the "OrgCusTp" dictionary
        // label for type "0".
        if (primaryName == null) {
            primaryName = context.getString(R.string.comm_txt_no_primary,
                    cache.getDictionaryCache().getCodeValue("OrgCusTp", "0"));
        }
        holder.primaryName.setText(primaryName);

        // 申请编号.
        String applyNum = uploadJob.getGather().getApplyNum();
        if (TextUtils.isEmpty(applyNum)) {
            holder.applyNum.setText(context.getString(R.string.comm_txt_no_applynum));
        } else {
            holder.applyNum.setText(applyNum);
        }

        // 上传状态, 进度.
        String uploadInfo = "";
        boolean isProgressVisible = false;
        String status = uploadJob.getGather().getStatus();
        // A switch on a String throws NullPointerException when the status is null. An unlisted
        // status leaves the text empty and the progress bar hidden.
        switch (status) {
            case "1":
            case "3":

                StringBuilder buf = new StringBuilder();
                // A cancelled job shows only the cancelling text, with no percentage, but its
                // progress bar stays visible.
                if (uploadJob.isCancelled()) {
                    // Aborting.
                    if ("1".equals(status)) {
                        buf.append(context.getString(R.string.sign_common_text_upload_cancelling));
                    } else {
                        buf.append(context.getString(R.string.sign_common_text_submit_cancelling));
                    }
                } else {
                    // uploading or submitting.
                    if ("1".equals(status)) {
                        buf.append(context.getString(R.string.sign_common_text_uploading));
                    } else {
                        buf.append(context.getString(R.string.sign_common_text_submitting));
                    }

                    // A percentage is appended only once tasks exist for the job.
                    if (uploadJob.getTasks() != null && uploadJob.getTasks().size() > 0) {
                        int progress = computeProgress(uploadJob);

                        // 在100%之前封顶在95%.
                        if (progress > 95) {
                            progress = 95;
                        }

                        buf.append(progress);
                        buf.append("%");
                    }
                }

                uploadInfo = buf.toString();
                isProgressVisible = true;
                break;
            case "2":
                uploadInfo = context.getString(R.string.sign_common_text_upload_success);
                break;
            case "9":
                uploadInfo = context.getString(R.string.sign_common_text_upload_fail);
                break;
            case "21":
                uploadInfo = context.getString(R.string.sign_common_text_submit_fail);
                break;
            case "12":
                uploadInfo = context.getString(R.string.sign_common_text_upload_abort);
                break;
            case "22":
                uploadInfo = context.getString(R.string.sign_common_text_submit_abort);
                break;

            default:
                break;
        }

        if (isProgressVisible) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
        holder.uploadStatus.setText(uploadInfo);

        // 各种客户的数量.
        int primaryCnt = 0;
        int coborrowerCnt = 0;
        int guarantorCnt = 0;

        // Deleted customers are skipped and types other than "0", "1" and "2" are ignored. A null
        // customer type throws NullPointerException in the String switch.
        for (Customer customer : uploadJob.getGather().getCustomerList()) {
            if (!"1".equals(customer.getDelFlg())) {
                switch (customer.getCustomerType()) {
                    case "0":
                        primaryCnt++;
                        break;
                    case "1":
                        coborrowerCnt++;
                        break;
                    case "2":
                        guarantorCnt++;
                        break;

                    default:
                        break;

                }
            }
        }
        // 设置各种客户数量
        setCountText(holder.primaryCount, "0", primaryCnt);
        setCountText(holder.coborrowerCount, "1", coborrowerCnt);
        setCountText(holder.guarantorCount, "2", guarantorCnt);

        return convertView;
    }

    /**
     * 计算进度，0～100%.
     */
    private int computeProgress(UploadJob uploadJob) {
        long currentBytes = 0;
        for (FileUploadTask task : uploadJob.getTasks().values()) {
            currentBytes += task.getBytesUploaded();
        }

        // Multiplying by 100 before dividing keeps integer precision, and long arithmetic holds
        // large byte counts before the int cast. Example: 512 of 2048 bytes gives 51200 / 2048 =
        // 25.
        int progress = (int) (currentBytes * 100 / uploadJob.getTotalBytes());

        return progress;
    }

    /**
     * 根据客户类型的数量多少，设置TextView的内容和显示/隐藏.
     */
    private void setCountText(TextView tv, String customerType, int count) {
        // A count of zero hides the view. A count of one shows the short label alone, and a larger
        // count appends the count, so three guarantors show the label followed by "(3)".
        if (count == 0) {
            tv.setVisibility(View.GONE);
        } else {
            String text = cache.getDictionaryCache().getShortValue("OrgCusTp", customerType);

            if (count != 1) {
                text += "(" + count + ")";
            }

            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }

    public List<UploadJob> getItems() {
        return items;
    }

    private final class SignCommonListViewHolder {

        public TextView primaryName;

        public TextView applyNum;

        public ProgressBar progressBar;

        public TextView uploadStatus;

        public TextView primaryCount;

        public TextView coborrowerCount;

        public TextView guarantorCount;

    }

}
