/*
 * Renders popup menu rows from parallel arrays of titles and optional icon resource ids, with gap
 * views separating the rows. The row count comes from titles, so an icons array, when given, must
 * be at least as long.
 */
package com.fr.gather_1.main.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.gather_1.R;

public class PopupMenuAdapter extends BaseAdapter {

    private int[] icons;

    private CharSequence[] titles;

    private LayoutInflater inflater;

    /**
     * 构造函数.
     *
     * @param icons  要展示的图标.
     * @param titles 要展示的文字.
     */
    public PopupMenuAdapter(Context context, int[] icons, CharSequence[] titles) {
        this.icons = icons;
        this.titles = titles;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count follows titles only; icons is indexed by the same position.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PopupMenuViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popup_menu_item, null);

            holder = new PopupMenuViewHolder();

            holder.rowWrapper = (LinearLayout) convertView.findViewById(R.id.rowWrapper);
            holder.icon = (ImageView) convertView.findViewById(R.id.popup_icon);
            holder.label = (TextView) convertView.findViewById(R.id.popup_item);

            holder.gapTop = convertView.findViewById(R.id.gapTop);
            holder.gapBottom = convertView.findViewById(R.id.gapBottom);

            convertView.setTag(holder);
        } else {
            holder = (PopupMenuViewHolder) convertView.getTag();
        }

        // The top gap is hidden on the first row and the bottom gap on the last, so spacing shows
        // only between rows. Both are set on every call because a recycled row may have held
        // another position.
        if (position == 0) {
            holder.gapTop.setVisibility(View.GONE);
        } else {
            holder.gapTop.setVisibility(View.VISIBLE);
        }
        if (position == getCount() - 1) {
            holder.gapBottom.setVisibility(View.GONE);
        } else {
            holder.gapBottom.setVisibility(View.VISIBLE);
        }

        // icons is fixed for the adapter's life, so every row takes the same branch. Without
        // icons, the icon is hidden and the row content is centred horizontally and vertically.
        if (icons != null) {
            holder.icon.setImageResource(icons[position]);
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.rowWrapper.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
        holder.label.setText(titles[position]);

        return convertView;
    }

    private class PopupMenuViewHolder {

        public LinearLayout rowWrapper;

        public ImageView icon;
        public TextView label;

        public View gapTop;
        public View gapBottom;

    }

}
