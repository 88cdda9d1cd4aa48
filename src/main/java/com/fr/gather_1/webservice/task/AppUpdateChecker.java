/*
 * Checks the server for a newer app or menu configuration and runs the update flow for one
 * Activity. requestVersion must run first: it stores the reply and, on success, points the shared
 * WebServiceClient at the namespace and WSDL address it returns. isNewerVersion, isConfigOutdated
 * and both dialogs then read that stored reply. Accepting the update hands the URL to the system
 * DownloadManager, a receiver waits for that download id, and a successful download opens the
 * installer on the fixed APK file, while a failure shows a dialog that only exits the app.
 */
package com.fr.gather_1.webservice.task;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.activity.BaseActivityContract;
import com.fr.gather_1.comm.widget.ConfirmDialog;
import com.fr.gather_1.comm.widget.CustomDialog;
import com.fr.gather_1.main.activity.LoginActivity;
import com.fr.gather_1.util.CallState;
import com.fr.gather_1.util.PropertiesLoader;
import com.fr.gather_1.util.ScreenUtils;
import com.fr.gather_1.webservice.client.WebServiceClient;
import com.fr.gather_1.webservice.dto.AppVersionDto;
import com.fr.gather_1.webservice.inputBean.AppVersionInputBean;
import com.fr.gather_1.webservice.outPutBean.AppVersionOutputBean;
import com.fr.gather_1.webservice.service.AppVersionService;

import java.io.File;

/**
 * 
 * APP版本更新的check
 * 
 */
public class AppUpdateChecker
{
    /** activity */
    private Activity activity;

    /**
     * Holds the reply from the last requestVersion call and is null before it. The other public
     * methods read it directly, so they need a non-null reply.
     */
    private AppVersionOutputBean versionBean;


    public AppUpdateChecker(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Returns the reply exactly as received, even when it is null or unsuccessful. Only a
     * successful reply that has version info changes the client settings.
     */
    public AppVersionOutputBean requestVersion()
    {
        AppVersionInputBean input = new AppVersionInputBean();
        input.setAppKey(PropertiesLoader.getAppKey());
        AppVersionService versionService = new AppVersionService();
        versionBean = versionService.getAppVersion(input);
        if (versionBean != null && versionBean.isResult())
        {
            AppVersionDto versionInfo = versionBean.getVersionInfo();
            if (versionInfo != null)
            {
                // Repoints the process-wide client, so every later service call uses the namespace
                // and WSDL address from this reply.
                WebServiceClient client = WebServiceClient.getInstance();
                client.setNamespace(versionInfo.getAppNamespace());
                client.setUrl(versionInfo.getAppWsdl());
            }
        }
        return versionBean;
    }

    /**
     * Compares the installed version name with the server's part by part as integers, so 1.10
     * counts as newer than 1.9, where a plain string comparison would say the opposite.
     */
    public boolean isNewerVersion()
    {
        AppVersionDto versionInfo = versionBean.getVersionInfo();
        if (versionInfo == null || TextUtils.isEmpty(versionInfo.getAppVersionNo()))
        {
            return false;
        }

        String oldVersion = ScreenUtils.getVersionName();
        String newVersion = versionInfo.getAppVersionNo();
        String[] oldParts = oldVersion.split("\\.");
        String[] newParts = newVersion.split("\\.");
        // A missing trailing number counts as 0, so "1.0.0.1" is newer than "1.0.0".
        int length = Math.max(oldParts.length, newParts.length);

        for (int i = 0; i < length; i++)
        {
            // For example, installed 1.2.10 against server 1.3 gives 1=1, then 2<3, so the result
            // is true at the second part. A part that is not a plain integer, such as 2-beta,
            // throws NumberFormatException.
            int oldValue = i < oldParts.length ? Integer.valueOf(oldParts[i]) : 0;
            int newValue = i < newParts.length ? Integer.valueOf(newParts[i]) : 0;
            if (oldValue > newValue)
            {
                return false;
            }
            else if (oldValue < newValue)
            {
                return true;
            }
        }

        // When all parts are equal, as with 1.0 and 1.0.0, the server version is not newer.
        return false;
    }

    /**
     * The dialog cannot be dismissed, so the user must either start the download or exit the app.
     */
    public void showUpdateDialog()
    {
        ConfirmDialog dialog = new ConfirmDialog(activity, R.string.comm_confirm_update_app);
        dialog.setPositiveText(R.string.comm_btn_update_now);
        dialog.setPositiveAction(new CustomDialog.PositiveAction()
        {
            @Override
            public void perform(View view)
            {
                // The path is read when the button is pressed; if it is empty, nothing is
                // downloaded.
                String appDownloadPath = versionBean.getVersionInfo().getAppDownloadPath();
                if (!TextUtils.isEmpty(appDownloadPath))
                {
                    downloadApk(appDownloadPath);
                }
            }
        });
        dialog.setNegativeText(R.string.comm_btn_exit_app);
        dialog.setNegativeAction(new CustomDialog.NegativeAction()
        {
            @Override
            public void perform(View view)
            {
                MyApplication.getInstance().exitApp();
            }
        });
        dialog.setDismissible(false);
        dialog.show();
    }

    /**
     * True only when the server sends a non-empty config version that differs from the one saved
     * in user prefs. TextUtils.equals treats null and a value as different, so a device with no
     * saved version counts as outdated.
     */
    public boolean isConfigOutdated()
    {
        AppVersionDto versionInfo = versionBean.getVersionInfo();
        return (versionInfo != null && !TextUtils.isEmpty(versionInfo.getConfigVersionNo()) && !TextUtils.equals(
            MyApplication.getInstance().getUserPrefs().getConfigVersion(), versionInfo.getConfigVersionNo()));
    }

    public void showConfigDialog()
    {
        ConfirmDialog dialog = new ConfirmDialog(activity, R.string.comm_confirm_update_config);
        // The login button opens LoginActivity with the fromUpdateConfig extra set. The later
        // button gets no action here.
        dialog.setPositiveText(R.string.comm_btn_login_now);
        dialog.setPositiveAction(new CustomDialog.PositiveAction()
        {
            @Override
            public void perform(View view)
            {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("fromUpdateConfig", true);
                ((BaseActivityContract)activity).startActivityWithAnim(intent);
            }
        });
        dialog.setNegativeText(R.string.comm_btn_say_later);
        dialog.setDismissible(false);
        dialog.show();
    }

    /**
     * 程序的下载（系统DownloadManager下载），并安装
     * @param url
     */
    @TargetApi(9)
    private void downloadApk(String url)
    {
        long downloadId;
        try
        {
            DownloadManager downloadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            File target = ScreenUtils.getApkFile();
            // Removes any earlier APK at the fixed path, which installApk later checks and opens,
            // so an old file is not taken for this download.
            target.delete();
            request.setDestinationUri(Uri.fromFile(target));

            // The id returned by enqueue is stored in user prefs and matched against the id
            // carried by the completion broadcast.
            downloadId = downloadManager.enqueue(request);
            MyApplication.getInstance().getUserPrefs().saveDownloadId(downloadId);
            registerDownloadReceiver(downloadId);
        }
        catch (Exception e)
        {
            // Any failure here, such as a non-HTTP URL that DownloadManager.Request rejects, leads
            // to a dialog whose only button exits the app.
            showErrorDialog(R.string.comm_msg_download_latest_version_err);
        }
    }

    /**
     * Shows a progress indicator that stays up until the first completion broadcast arrives.
     */
    private void registerDownloadReceiver(final long downloadId)
    {
        ((BaseActivityContract)activity).showProgress(activity.getString(R.string.comm_msg_downloading_latest_version));

        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            @TargetApi(9)
            public void onReceive(Context context, Intent intent)
            {
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
                {
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    // Broadcasts for other downloads do not install anything, and the receiver
                    // stays registered after them.
                    if (downloadId == id)
                    {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        DownloadManager downloadManager =
                            (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                        Cursor cursor = downloadManager.query(query);
                        if (null != cursor)
                        {
                            if (cursor.moveToFirst())
                            {
                                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                // Only a successful status installs. A failed download just
                                // unregisters the receiver and hides the progress, with no
                                // message.
                                if (status == DownloadManager.STATUS_SUCCESSFUL)
                                {
                                    installApk();
                                }
                            }
                            cursor.close();
                        }
                        // This download is done, so the receiver is not needed any more.
                        activity.unregisterReceiver(this);
                    }
                }
                // Runs on every completion broadcast received, including ones for other download
                // ids, so the progress can be hidden before this download finishes.
                if (activity != null)
                {
                    ((BaseActivityContract)activity).dismissProgress();
                }

            }
        };
        // 下载完成通知由系统发出，需注册为普通广播接收
        activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Opens the system package installer on the downloaded APK in a new task, and returns true
     * once it has been launched.
     */
    private boolean installApk()
    {
        try
        {
            File target = ScreenUtils.getApkFile();
            if (target.exists())
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(target);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The shared CallState flag is raised just before the installer activity starts.
                CallState.installStarted = true;
                ((BaseActivityContract)activity).startActivityWithAnim(intent);
                return true;
            }
        }
        catch (Exception e)
        {
            showErrorDialog(R.string.comm_msg_update_version_err);
        }
        return false;
    }

    /**
     * Shows an error dialog with a single button that exits the app; download and install failures
     * both use it.
     */
    private void showErrorDialog(int messageResId)
    {
        ConfirmDialog dialog = new ConfirmDialog(activity, messageResId);
        dialog.hideNegativeButton();
        dialog.setPositiveAction(new CustomDialog.PositiveAction()
        {
            @Override
            public void perform(View view)
            {
                MyApplication.getInstance().exitApp();
            }
        });
        dialog.show();
    }
}
