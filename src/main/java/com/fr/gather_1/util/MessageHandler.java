/*
 * Shows a server response's remark according to its messageType and tells the caller whether
 * anything was displayed.
 */
package com.fr.gather_1.util;

import android.app.Activity;
import android.widget.Toast;

import com.fr.gather_1.comm.activity.BaseActivityContract;
import com.fr.gather_1.comm.widget.ConfirmDialog;
import com.fr.gather_1.webservice.outPutBean.AppWebServiceOutBean;

public class MessageHandler {

    /**
     * Type "1" shows a long toast, and "2" a dialog with only the positive button. Type "3" shows
     * nothing and returns false. Any other type, including "0" and a null type mapped to "", shows
     * a short toast. The toast branches cast activity to BaseActivityContract, so the activity
     * must implement it.
     */
    public static boolean handleServerMessage(final Activity activity, final AppWebServiceOutBean entity) {
        String messageType = entity.getMessageType();
        if (messageType == null) {
            messageType = "";
        }
        String message = entity.getRemark();
        if (message == null) {
            message = "";
        }
        switch (messageType) {
            case "1":
                ((BaseActivityContract) activity).showToast(message, Toast.LENGTH_LONG);
                break;

            case "2":
                final ConfirmDialog dialog = new ConfirmDialog(activity, message);
                dialog.hideNegativeButton();
                dialog.show();
                break;

            case "3":
                return false;

            case "0":   // fall through
            default:
                ((BaseActivityContract) activity).showToast(message, Toast.LENGTH_SHORT);
                break;
        }
        return true;
    }
}
