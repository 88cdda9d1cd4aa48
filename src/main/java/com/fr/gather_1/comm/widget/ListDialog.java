/*
 * Wraps an AlertDialog that lists item titles and, when one is tapped, remembers that item's value
 * and closes itself. The dialog is created and shown in the constructor, then widened to 90% of
 * the screen width. A dismiss listener can read getSelectedValue, which stays null if the list is
 * closed by an outside touch or the back key before any pick.
 */
package com.fr.gather_1.comm.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.fr.gather_1.R;
import com.fr.gather_1.main.adapter.ListDialogAdapter;
import com.fr.gather_1.util.Logger;
import com.fr.gather_1.util.ScreenUtils;

import java.util.List;

/**
 * 包装了下AlertDialog
 */
public class ListDialog {
    private AlertDialog dialog;
    private List<ListItem> items;
    private String selectedValue;

    public ListDialog(Context context, List<ListItem> items) {
        this.items = items;
        AlertDialog.Builder b = new AlertDialog.Builder(context,R.style.Dialog_List);

        // Titles are copied in list order, so the position passed to the click handler indexes the
        // same entry in items.
        String[] itemTxts = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            itemTxts[i] = items.get(i).getTitle();
        }

        b.setAdapter(new ListDialogAdapter(context, itemTxts), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The value is stored before the dismiss so an OnDismissListener already sees it.
                // It is never cleared, so a later showing keeps the previous pick until another
                // item is tapped.
                selectedValue = ListDialog.this.items.get(which).getValue();
                dismissSafely();
            }
        });

        dialog = b.create();
        dialog.getListView().setDivider(new ColorDrawable(context.getResources().getColor(R.color.divider_line)));
        dialog.getListView().setDividerHeight(1);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // 90% of the screen width, e.g. 1080 px gives 972 px.
        int width = (int) (ScreenUtils.getScreenWidth(context) * 0.9);

        // show之后再设置窗口宽度
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 显示Dialog
     */
    public void show() {
        dialog.show();
    }

    /**
     * 安全地关闭Dialog
     */
    public void dismissSafely() {
        // Skips a null or hidden dialog and logs, rather than throws, any exception from dismiss.
        try{
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch ( Exception e ) {
            Logger.error("Dialog.dismiss()", e);
        }
    }

    /**
     * 设置Dialog的OnDismissListener
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        // Replaces any listener set before; the dialog keeps only one.
        dialog.setOnDismissListener(listener);
    }

    /**
     * 获取选中项的值
     */
    public String getSelectedValue() {
        return selectedValue;
    }

    /**
     * Pairs the text shown in the list with the value returned by getSelectedValue; the
     * no-argument constructor leaves both null.
     */
    public static class ListItem {
        private String title;
        private String value;

        public ListItem() {}

        public ListItem(String title, String value) {
            this.title = title;
            this.value = value;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }
}
