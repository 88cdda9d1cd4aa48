/*
 * Keeps a caller-set caption as the title of a date picker dialog. After each date change the
 * caption is applied again, because the parent's handling of that change can replace the title.
 */
package com.fr.gather_1.comm.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.DatePicker;

/**
 * 增加了标题的日期选择对话框
 */
public class TitledDatePickerDialog extends DatePickerDialog {
    private CharSequence caption;

    public TitledDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
                                  int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the dialog opens, and lets a touch outside the
        // dialog cancel it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setCanceledOnTouchOutside(true);
    }

    public void setCaption(CharSequence caption) {
        this.caption = caption;
        setTitle(caption);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        // Runs after the parent's handling so the caption wins. If setCaption was never called,
        // caption is null and the title is cleared.
        setTitle(caption);
    }
}
