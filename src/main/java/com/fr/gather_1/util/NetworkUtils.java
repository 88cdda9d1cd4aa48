/*
 * Connectivity helpers. getNetworkType classifies the active connection as -1 (none), 0 (connected
 * but not Wi-Fi when Wi-Fi is demanded) or 1 (acceptable). checkNetworkAndNotify turns that code
 * into NetworkCallback calls, asking for confirmation first on a non-Wi-Fi link. getMacAddress
 * reads the wlan0 hardware address on its own.
 */
package com.fr.gather_1.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.activity.BaseActivityContract;
import com.fr.gather_1.comm.widget.ConfirmDialog;
import com.fr.gather_1.comm.widget.CustomDialog;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetworkUtils {

    /**
     * Outcome of a network check: onAllowed when the caller may proceed, onRejected when no
     * connection is available.
     */
    public interface NetworkCallback {
        void onAllowed();
        void onRejected();
    }

    /**
     * Example: on mobile data, checkWifi true yields 0 and false yields 1, while Wi-Fi yields 1
     * either way. With toastError set, both -1 paths show the unconnected toast, which needs the
     * activity to implement BaseActivityContract.
     */
    public static int getNetworkType(Activity activity, boolean checkWifi, boolean toastError) {
        ConnectivityManager connManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager == null) {
            if (toastError) {
                ((BaseActivityContract) activity).showToastRes(R.string.comm_msg_network_unconnected, Toast.LENGTH_SHORT);
            }
            return -1;
        } else {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI && checkWifi) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                if (toastError) {
                    ((BaseActivityContract) activity).showToastRes(R.string.comm_msg_network_unconnected, Toast.LENGTH_SHORT);
                }
                return -1;
            }
        }
    }

    /**
     * Same as checkNetworkAndNotify, with the unconnected toast always shown.
     */
    public static void checkNetwork(Activity activity, boolean checkWifi, final NetworkCallback callback) {
        checkNetworkAndNotify(activity, checkWifi, callback, true);
    }

    public static void checkNetworkAndNotify(Activity activity, boolean checkWifi, final NetworkCallback callback, boolean toastError) {
        final int networkType = getNetworkType(activity, checkWifi, toastError);

        // Code 1 proceeds at once and -1 rejects. For 0 the user is asked first, and onAllowed
        // runs only from the dialog's positive action. No callback is attached here to the
        // dialog's other choice.
        if (networkType == 1) {
            callback.onAllowed();
        } else if (networkType == 0) {  // not wifi
            ConfirmDialog dialog = new ConfirmDialog(activity, R.string.comm_msg_alert_not_wifi);
            dialog.setPositiveAction(new CustomDialog.PositiveAction() {
                @Override
                public void perform(View v) {
                    callback.onAllowed();
                }
            });
            dialog.show();
        } else {
            callback.onRejected();
        }
    }

    /**
     * Scans the interfaces for one named wlan0 (any letter case) and formats its hardware address
     * as colon-separated uppercase hex pairs, e.g. bytes 0A 1B become "0A:1B". Returns "" when no
     * such interface exists, when it has no hardware address, or when enumeration throws; the last
     * case is logged.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder builder = new StringBuilder();
                    for (byte b : macBytes) {
                        builder.append(String.format("%02X:", b));
                    }
                    // Every byte appends a trailing colon, so the last one is cut. The length
                    // check covers an empty address array.
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    return builder.toString();
                }
            }
        } catch (Exception e) {
            Logger.error("NetworkUtils.getMacAddress()", e);
        }
        return "";
    }
}
