/*
 * Adapts a list of submitted customer records to list rows showing customer name, apply number and
 * submit date. Each row keeps its TextViews in a ViewHolder stored as the row's tag, so recycled
 * rows skip the lookups. updateData swaps in a new list and a lowercased search keyword, then
 * refreshes the list. When a keyword is set, getView passes the name and apply number to
 * highlightText, which colors every match through the recursive applyHighlight. Until updateData
 * is first called the keyword is null and rows show plain text.
 */
package com.fr.gather_1.main.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.cache.SessionCache;
import com.fr.gather_1.main.bean.CustomerGather;
import com.fr.gather_1.util.DateFormatter;

import java.util.List;

public class SubmittedListAdapter extends BaseAdapter {

    private Context context;
    private List<CustomerGather> items;
    private LayoutInflater inflater;
    private int highlightColor;
    private SessionCache cache;
    /**
     * Held in lowercase. TextUtils.isEmpty treats both null and "" as "no keyword", so either
     * value turns highlighting off.
     */
    private String keyword;

    public SubmittedListAdapter(Context context, List<CustomerGather> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        highlightColor = context.getResources().getColor(R.color.main);
        cache = MyApplication.getInstance().getDataCache();
    }

    public void updateData(List<CustomerGather> items, String keyword) {
        this.items = items;
        // The keyword must be non-null, or toLowerCase throws. Lowercasing it once here lets
        // applyHighlight compare it against lowercased row text.
        this.keyword = keyword.toLowerCase();
        notifyDataSetChanged();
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
        // The position doubles as the id, so an id names a slot rather than a record and can point
        // elsewhere after updateData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row can be recycled, so a new one is inflated and its views
        // are cached in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.submitted_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.custName);
            holder.applyNumView = (TextView) convertView.findViewById(R.id.applyNum);
            holder.commitTimeView = (TextView) convertView.findViewById(R.id.submitTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CustomerGather cg = items.get(position);
        String customerName = "";
        if (cg.getCustomer() != null) {
            customerName = cg.getCustomer().getCustomerName();
        }
        // A missing customer or an empty name falls back to a formatted placeholder built from the
        // dictionary value for code "0" of "OrgCusTp".
        if (TextUtils.isEmpty(customerName)) {
            holder.nameView.setText(context.getString(
                    R.string.comm_txt_no_primary,
                    cache.getDictionaryCache().getCodeValue("OrgCusTp", "0")));
        } else {
            if (TextUtils.isEmpty(keyword)) {
                holder.nameView.setText(customerName);
            } else {
                highlightText(customerName, holder.nameView);
            }
        }
        // getGather() is dereferenced without a check, so each item must carry a Gather.
        String applyNum = cg.getGather().getApplyNum();
        if (TextUtils.isEmpty(applyNum)) {
            holder.applyNumView.setText(context.getString(R.string.comm_txt_no_applynum));
        } else {
            if (TextUtils.isEmpty(keyword)) {
                holder.applyNumView.setText(applyNum);
            } else {
                highlightText(applyNum, holder.applyNumView);
            }
        }
        // Turns a 14-digit year-to-second stamp into a year, month and day label, with month and
        // day not zero-padded.
        String commitTime = DateFormatter.convert(cg.getGather().getCommitTime(),
            "yyyyMMddHHmmss", "yyyy年M月d日");
        holder.commitTimeView.setText(commitTime);
        return convertView;
    }

    private void highlightText(String text, TextView textView) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // Matching runs on lowercased text, while the spans go onto the original-case builder. The
        // indices line up only while lowercasing keeps the string length.
        applyHighlight(text.toLowerCase(), ssb, 0);
        textView.setText(ssb);
    }

    // Colors every case-insensitive occurrence of the keyword, starting at begin.
    private void applyHighlight(String text, SpannableStringBuilder ssb, int begin) {
        int start = text.indexOf(keyword, begin);
        if (start >= 0) {
            // Spans do not overlap, because the search resumes at end. For example, with text
            // "abab" and keyword "ab", the first span covers 0 to 2, the search restarts at 2, the
            // second span covers 2 to 4, and end equals the length, so recursion stops.
            int end = start + keyword.length();
            ssb.setSpan(new ForegroundColorSpan(highlightColor),
                start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            if (end != text.length()) {
                applyHighlight(text, ssb, end);
            }
        }
    }

    /**
     * Caches a row's three TextViews so getView finds them through the tag instead of calling
     * findViewById again.
     */
    private final class ViewHolder {
        public TextView nameView;
        public TextView commitTimeView;
        public TextView applyNumView;
    }

}
