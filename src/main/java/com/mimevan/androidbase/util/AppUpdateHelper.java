/*
 * Shows a new-version dialog and starts a download service. showUpdateDialog only toasts when
 * isLatest is set; otherwise it builds an AlertView with one update button, adding a cancel button
 * and a cancelable state only when the update is not forced. Pressing the update button, position
 * 0, starts DownloadService with the url unless App.ISLOADING says a download is running; any
 * other click just dismisses the dialog.
 */
package com.mimevan.androidbase.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.mimevan.androidbase.base.application.App;
import com.mimevan.androidbase.base.network.DownloadService;

/**
 * 版本更新显示
 */
public class AppUpdateHelper implements OnItemClickListener {

    private Activity activity; // 上下文
    private String versionName; // 版本名称
    private String updateMessage; // 更新信息
    private String downloadUrl; // 下载地址
    private boolean isForced; // 是否强制更新
    private boolean isLatest;// 是否是最新版

    /**
     * Created in showUpdateDialog; onItemClick relies on it already being set.
     */
    AlertView alertView; // 对话框


    public AppUpdateHelper(Activity activity, boolean isLatest, String versionName,
                           String updateMessage, String downloadUrl, boolean isForced) {
        this.activity = activity;
        this.versionName = versionName;
        this.updateMessage = updateMessage;
        this.downloadUrl = downloadUrl;
        this.isForced = isForced;
        this.isLatest = isLatest;
    }

    /**
     * 开始下载服务
     */
    protected void startDownload() {
        if (!App.ISLOADING) {
            // App.ISLOADING keeps a second download from starting; the service gets the address
            // under the extra key url.
            Intent downloader = new Intent(activity.getApplicationContext(), DownloadService.class);
            downloader.putExtra("url", downloadUrl);
            activity.startService(downloader);
        } else
            Toast.makeText(activity, "正在下载中!", Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示下载版本对话框
     **/
    public void showUpdateDialog() {
        if (isLatest) {
            Toast.makeText(activity, "已是最新版本!", Toast.LENGTH_SHORT).show();
            return;
        }

        // A forced update passes no cancel text, so the only choice offered is to update.
        if (isForced) {
            alertView = new AlertView(
                    "发现新版本V" + versionName,
                    updateMessage,
                    null,
                    new String[]{"现在更新"},
                    null,
                    activity,
                    AlertView.Style.Alert,
                    this
            );
        } else {
            alertView = new AlertView(
                    "发现新版本V" + versionName,
                    updateMessage,
                    "取消",
                    new String[]{"现在更新"},
                    null,
                    activity,
                    AlertView.Style.Alert,
                    this
            );
            alertView.setCancelable(true);
        }

        // 检测当前activity是否在运行
        if (activity.isFinishing())
            return;

        // 显示出来
        alertView.show();
    }

    @Override
    public void onItemClick(Object o, int position) {
        // Position 0 is the single update button; any other position only closes the dialog.
        if (position == 0) {
            startDownload();
            alertView.dismiss();
        } else {
            alertView.dismiss();
        }
    }
}
