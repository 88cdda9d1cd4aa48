/*
 * Static helpers that read app-wide state from MyApplication: the version name, where the APK
 * goes, login state, screen width and the phone number. Login state is a non-null user in the data
 * cache, and both CallState and canProceed rely on it. canProceed blocks actions when no one is
 * logged in and offers a login dialog instead.
 */
package com.fr.gather_1.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.activity.BaseActivityContract;
import com.fr.gather_1.comm.widget.ConfirmDialog;
import com.fr.gather_1.comm.widget.CustomDialog;
import com.fr.gather_1.main.activity.LoginActivity;

import java.io.File;

/**
 * 应用、设备及登录状态相关的工具
 */
public class ScreenUtils {

    /**
     * @return 本应用的版本名
     */
    public static String getVersionName() {
        MyApplication app = MyApplication.getInstance();
        try {
            // An empty string is returned when the package lookup fails.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("getVersionName", e);
            return "";
        }
    }

    /**
     * @return 下载的新版本安装包的保存位置
     */
    public static File getApkFile() {
        // The "apk" folder under the storage root is created on each call, so the path can be
        // written right away.
        return FileUtils.getFile("apk", "gather_1.apk");
    }

    /**
     * @return 是否有用户登录
     */
    public static boolean isLoggedIn() {
        return MyApplication.getInstance().getDataCache().getUserInfo() != null;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return 本机号码，无法读取时为空字符串
     */
    public static String getPhoneNumber() {
        String number = null;
        try {
            // Reading the number without phone permission throws SecurityException, and
            // getLine1Number may also return null; both end as "".
            TelephonyManager tm = (TelephonyManager) MyApplication.getInstance()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                number = tm.getLine1Number();
            }
        } catch (SecurityException e) {
            Logger.error("getPhoneNumber", e);
        }
        return number == null ? "" : number;
    }

    /**
     * 登录前调用：之前的会话仍有用户时，其OSS客户端需要重置
     */
    public static boolean needsOssReset() {
        // Gives the same result as isLoggedIn; true means a user from the previous session is
        // still cached.
        return isLoggedIn();
    }

    /**
     * 新建、下载、上传前的检查：未登录时提示登录并返回false
     */
    public static boolean canProceed(final Activity activity) {
        if (isLoggedIn()) {
            return true;
        }
        // The method returns false right away; login starts only if the user taps the positive
        // button, so callers must stop their action on false.
        ConfirmDialog dialog = new ConfirmDialog(activity, R.string.comm_confirm_login);
        dialog.setPositiveText(R.string.comm_btn_login);
        // The activity passed in must implement BaseActivityContract, because it is cast when the
        // button is tapped.
        dialog.setPositiveAction(new CustomDialog.PositiveAction() {
            @Override
            public void perform(View w) {
                ((BaseActivityContract) activity).startActivityWithAnim(new Intent(activity, LoginActivity.class));
            }
        });
        dialog.show();
        return false;
    }
}
