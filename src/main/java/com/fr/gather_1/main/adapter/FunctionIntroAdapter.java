/*
 * Feeds a list view with one row per IntPair. The pair's first int is a string resource id for the
 * row text, and its second, when positive, is an image resource id for the row icon. Recycled rows
 * are reused through a holder kept in the view tag.
 */
package com.fr.gather_1.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fr.gather_1.R;
import com.fr.gather_1.main.bean.IntPair;

public class FunctionIntroAdapter extends BaseAdapter {

    private IntPair[] items;

    private Context context;

    /**
     * 构造.
     */
    public FunctionIntroAdapter(Context context, IntPair[] items) {
        this.context = context;
        this.items = items;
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
        // Rows are not told apart by id; every row reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FunctionIntroViewHolder holder = null; //取得显示对象
        // A recycled view already carries its holder in its tag, so the findViewById lookups run
        // only once per inflated view.
        if (convertView != null) {
            holder = (FunctionIntroViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.function_intro_list_item, null);
            holder = new FunctionIntroViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.text);
            holder.icon = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        }

        IntPair item = items[position];

        holder.title.setText(context.getResources().getString(item.getFirst()));
        // A value of zero or less means no icon. The image is hidden and also cleared, so a
        // recycled row does not keep the previous row's icon.
        if (item.getSecond() > 0) {
            holder.icon.setImageResource(item.getSecond());
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.icon.setImageDrawable(null);
        }

        return convertView;
    }

    private class FunctionIntroViewHolder {

        public TextView title;

        public ImageView icon;

    }

}
