/*
 * Combines an edit field with an arrow button that toggles a popup list of strings. The
 * constructor reads the hint, arrow drawable, arrow width and list background from XML attributes
 * and inflates the child layout. onFinishInflate then binds the edit field and arrow, applies
 * those values and builds the ListView that the popup will host. setAdapter feeds that list and
 * hides the arrow when it is empty. The first arrow click creates the PopupWindow with the size
 * and offsets set so far. Picking a row copies it into the edit field, calls the select listener
 * before and after that change, and closes the popup.
 */
package com.fr.gather_1.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fr.gather_1.R;
import com.fr.gather_1.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉输入框.
 */
public class DropEditText extends FrameLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    // 输入框
    private EditText editText;

    // 下拉箭头
    private ImageView arrowImage;

    // 下拉列表，用于填充数据
    private ListView listView;

    // 点击下拉箭头显示的窗口
    private PopupWindow popupWindow;

    // 下拉列表选择接口
    public interface OnItemSelectListener {

        // 选中项发生变化时执行
        void onItemSelected(String item);

        // 选中后完成选择时执行
        void onItemChosen(String item);
    }

    private Context context;

    /**
     * 0 means not set; the first arrow click then derives the width from this view's measured
     * width plus popupWidthDelta.
     */
    private int popupWidth = 0;

    private int popupHeight = LayoutParams.WRAP_CONTENT;

    private int popupWidthDelta = 0;

    private int popupXOffset = 0;

    /**
     * Pixels below this view at which the popup opens.
     */
    private int popupYOffset = 8;

    private String hint;

    private int arrowResId;

    private int arrowWidth;

    private Drawable listBackground;

    // 选择事件监听
    private OnItemSelectListener itemSelectListener;

    /**
     * Only constructors taking an AttributeSet exist, so the view is built from XML.
     */
    public DropEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.DropEditText, defStyle, 0);
        if (typedArray != null) {
            hint = typedArray.getString(R.styleable.DropEditText_hint);
            arrowResId = typedArray.getResourceId(R.styleable.DropEditText_drawableRight,
                    R.drawable.drop_edit_text_arrow);
            // Defaults to 48 dp converted to pixels when the attribute is absent.
            arrowWidth = typedArray.getDimensionPixelOffset(
                    R.styleable.DropEditText_drawableRightWidth,
                    DensityUtil.dip2px(context, 48.0F));
            listBackground = typedArray
                    .getDrawable(R.styleable.DropEditText_listViewBackground);
            typedArray.recycle();
        }

        // Inflates the edit field and arrow into this frame; their fields are looked up in
        // onFinishInflate, not here.
        LayoutInflater.from(context).inflate(R.layout.drop_edit_text, this);
    }

    /**
     * 设置下拉列表项点击事件监听.
     * 
     * @param listener Listener
     */
    public void setOnItemClickListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    public DropEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        editText = (EditText) findViewById(R.id.dropEdit);
        arrowImage = (ImageView) findViewById(R.id.dropImage);

        // Keeps any hint from the inflated layout when no hint attribute was given.
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }

        // Set before the first layout pass, so the new width is used without a separate layout
        // request.
        arrowImage.getLayoutParams().width = arrowWidth;
        arrowImage.setImageResource(arrowResId);

        arrowImage.setOnClickListener(this);

        // 初始化下拉列表
        listView = (ListView) LayoutInflater.from(context).inflate(
                R.layout.drop_edit_text_list_view, null);

        if (listBackground != null) {
            listView.setBackgroundDrawable(listBackground);
        } else {
            listView.setBackgroundResource(R.drawable.drop_edit_text_list_bg);
        }

        // Row clicks come back to onItemClick. The list has no parent here and is never added to
        // this layout; the popup gives it its size.
        listView.setOnItemClickListener(DropEditText.this);
    }

    /**
     * 提供适配器为下拉提供数据源.
     * 
     * @param adapter 适配器
     */
    public void setAdapter(DropListAdapter adapter) {
        // Must be called after inflation, since listView is created in onFinishInflate.
        listView.setAdapter(adapter);

        // Checked only here, so later changes to the adapter's data do not update the arrow's
        // visibility.
        if (adapter.getCount() == 0) {
            arrowImage.setVisibility(View.GONE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置编辑框文本.
     * 
     * @param text 文本
     */
    public void setText(CharSequence text) {
        editText.setText(text);
    }

    /**
     * 获取编辑框文本.
     * 
     * @return Editable
     */
    public Editable getText() {
        return editText.getText();
    }

    @Override
    public void onClick(View view) {
        // 创建下拉列表内容并显示
        if (view == arrowImage) {
            // The popup is built once and reused, so the size setters only affect it if called
            // before the first click.
            if (popupWindow == null) {
                // For example, a measured width of 300 and a delta of 20 give a 320 px popup, and
                // that result is kept in popupWidth.
                if (popupWidth == 0) {
                    // 如果没有设置下拉列表的宽度，将同步输入框的宽度
                    popupWidth = getMeasuredWidth() + popupWidthDelta;
                }

                popupWindow = new PopupWindow(listView, popupWidth, popupHeight);

                // 使其聚集
                popupWindow.setFocusable(true);

                // 设置透明背景
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // The arrow toggles: a click while the list is showing closes it.
            if (!popupWindow.isShowing()) {
                // 显示下拉列表
                popupWindow.showAsDropDown(this, popupXOffset, popupYOffset);
            } else {
                // 隐藏下拉列表
                popupWindow.dismiss();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The adapter must return String items; DropListAdapter does.
        String item = (String) listView.getAdapter().getItem(position);

        // onItemSelected runs before the edit text changes and onItemChosen runs after it, once
        // the cursor is at the end, for example offset 3 for abc.
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(item);
        }
        editText.setText(item);
        editText.setSelection(item.length());
        if (itemSelectListener != null) {
            itemSelectListener.onItemChosen(item);
        }

        // popupWindow is non-null here because rows can only be clicked while the popup shows the
        // list.
        popupWindow.dismiss();
    }

    /**
     * 设置下拉列表宽度.
     * 
     * @param popupWidth 宽度
     */
    public void setPopupWidth(int popupWidth) {
        // Overrides the derived width, but only if set before the first arrow click.
        this.popupWidth = popupWidth;
    }

    /**
     * 设置下拉列表高度.
     * 
     * @param popupHeight 高度
     */
    public void setPopupHeight(int popupHeight) {
        this.popupHeight = popupHeight;
    }

    /**
     * 设置横向偏移量.
     * 
     * @param popupXOffset 横向偏移量
     */
    public void setPopupXOffset(int popupXOffset) {
        this.popupXOffset = popupXOffset;
    }

    /**
     * 设置纵向偏移量.
     * 
     * @param popupYOffset 纵向偏移量
     */
    public void setPopupYOffset(int popupYOffset) {
        this.popupYOffset = popupYOffset;
    }

    /**
     * 在输入框宽度的基础上添加的宽度.
     * 
     * @param popupWidthDelta 宽度
     */
    public void setPopupWidthDelta(int popupWidthDelta) {
        this.popupWidthDelta = popupWidthDelta;
    }

    /**
     * 下拉列表适配器.
     */
    public static class DropListAdapter extends BaseAdapter {

        private Context context;

        private List<String> items;

        public DropListAdapter(Context context, List<String> items) {
            this.context = context;
            // A null list becomes an empty one; a given list is kept by reference, not copied.
            this.items = items == null ? new ArrayList<String>() : items;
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
            // Rows have no stable ids, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            ItemViewHolder holder;

            // Recycled rows carry their holder as a tag, so the text view is looked up only when a
            // row is first inflated.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.drop_edit_text_list_item, null);

                holder = new ItemViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.itemText);

                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }

            holder.titleView.setText(items.get(position));

            return view;
        }

        private class ItemViewHolder {

            private TextView titleView;
        }
    }
}
