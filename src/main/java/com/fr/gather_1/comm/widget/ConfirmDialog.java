/*
 * Builds a confirm dialog body from confirm_dialog_content and adds it to the CustomDialog base;
 * the three public constructors resolve resource ids or take a string, and all of them funnel into
 * the private one.
 */
package com.fr.gather_1.comm.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fr.gather_1.R;

/**
 * 确认对话框（确定/取消），显示一条信息及可选的说明
 */
public class ConfirmDialog extends CustomDialog {

    public ConfirmDialog(Context context, int msgResId) {
        this(context, context.getString(msgResId), null);
    }

    public ConfirmDialog(Context context, String msg) {
        this(context, msg, null);
    }

    public ConfirmDialog(Context context, int msgResId, int subMsgResId) {
        this(context, context.getString(msgResId), context.getString(subMsgResId));
    }

    private ConfirmDialog(Context context, String msg, String subMsg) {
        super(context);
        View content = LayoutInflater.from(context).inflate(R.layout.confirm_dialog_content, null);
        ((TextView) content.findViewById(R.id.mainText)).setText(msg);
        TextView subText = (TextView) content.findViewById(R.id.subText);
        // A null sub-message hides subText with GONE so it takes no layout space; otherwise its
        // text is set.
        if (subMsg == null) {
            subText.setVisibility(View.GONE);
        } else {
            subText.setText(subMsg);
        }
        addContent(content);
    }
}
