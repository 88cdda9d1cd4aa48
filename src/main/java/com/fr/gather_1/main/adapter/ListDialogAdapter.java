/*
 * Shows an array of strings in a list, one inflated list_dialog_item row each, reusing recycled
 * rows through a holder stored in the view tag.
 */
package com.fr.gather_1.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fr.gather_1.R;

public class ListDialogAdapter extends BaseAdapter {

    private String[] items;

    private LayoutInflater inflater;

    /**
     * 构造函数.
     */
    public ListDialogAdapter(Context context, String[] items) {
        this.items = items;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are identified by position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListDialogViewHolder holder = null;
        // A recycled view already carries its holder, so findViewById runs only when a row is
        // first inflated.
        if (convertView != null) {
            holder = (ListDialogViewHolder) convertView.getTag();
        } else {
            holder = new ListDialogViewHolder();
            convertView = inflater.inflate(R.layout.list_dialog_item, null);
            holder.text = (TextView) convertView.findViewById(R.id.list_dialog_item_tv);
            convertView.setTag(holder);
        }

        // The text is set on every call because a recycled row still shows its old string.
        holder.text.setText(items[position]);

        return convertView;
    }

    private final class ListDialogViewHolder {
        public TextView text;
    }

}
