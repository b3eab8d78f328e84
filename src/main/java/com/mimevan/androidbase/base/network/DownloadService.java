/*
 * Downloads the file named by the intent's "url" extra into the app cache directory and shows
 * whole-percent progress in a low-importance notification. It then opens the system package
 * installer on the file. IntentService runs onHandleIntent on a worker thread, so the blocking
 * connection and read loop run off the main thread. App.ISLOADING stays true from the start of the
 * download until it ends or fails. Notification id 0 is used both to post progress and to clear
 * it.
 */
package com.mimevan.androidbase.base.network;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.mimevan.androidbase.R;
import com.mimevan.androidbase.base.application.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String appName = getString(getApplicationInfo().labelRes);
        if (Build.VERSION.SDK_INT >= 26) {
            // Notification channels exist only on API 26 and later. On older releases
            // NotificationCompat ignores the channel id given to the builder.
            notificationManager.createNotificationChannel(new NotificationChannel("download", appName, NotificationManager.IMPORTANCE_LOW));
        }
        notificationBuilder = new NotificationCompat.Builder(this, "download");
        int icon = getApplicationInfo().icon;
        notificationBuilder.setContentTitle(appName);
        notificationBuilder.setSmallIcon(icon);

        // Set before any network work and cleared in finally, so it returns to false after both
        // success and error.
        App.ISLOADING = true;
        String url = intent.getStringExtra("url");
        HttpURLConnection connect = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            connect = (HttpURLConnection) new URL(url).openConnection();
            connect.setRequestMethod("GET");
            connect.setDoOutput(false);
            connect.setConnectTimeout(10 * 1000);
            connect.setReadTimeout(10 * 1000);
            connect.setRequestProperty("Connection", "Keep-Alive");
            connect.setRequestProperty("Charset", "UTF-8");
            // Asking for identity encoding keeps Content-Length equal to the bytes actually read,
            // which the percentage below depends on.
            connect.setRequestProperty("Accept-Encoding", "identity");
            connect.connect();
            // This is -1 when the server sends no length, and progress then stays at 0.
            long length = connect.getContentLength();
            long readLength = 0;
            inputStream = connect.getInputStream();

            File cacheDirectory = StorageUtils.getCacheDirectory(this);
            // The file name is the URL text after the last slash. For example,
            // ".../app-release.apk" gives "app-release.apk".
            String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
            File file = new File(cacheDirectory, filename);
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[10240];
            int len = 0;
            int lastProgress = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                readLength += len;
                // For example, a length of 2,000,000 with 1,000,000 bytes read gives 50. The
                // product is computed in long, so large files do not overflow int.
                int curPros = length > 0 ? (int) ((readLength * 100) / length) : 0;
                fileOutputStream.write(buffer, 0, len);
                // The notification is updated only when the whole percent changes, so there are at
                // most about 100 updates instead of one per 10 KB chunk.
                if (curPros != lastProgress) {
                    showProgress(curPros);
                }
                lastProgress = curPros;
            }

            // The installer is launched before the progress notification is removed.
            installApk(file);

            notificationManager.cancel(0);
        } catch (Exception e) {
            Log.e("DownloadService", "download apk file error");
            // Any failure, whether a bad URL, a connect error or an I/O error mid-stream, is only
            // logged, and the progress notification is removed. A partly written file stays in the
            // cache directory.
            notificationManager.cancel(0);
        } finally {
            App.ISLOADING = false;
            // Both streams are closed here whatever the outcome, and errors from close are
            // ignored.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void showProgress(int curPros) {
        notificationBuilder.setContentText(getString(R.string.android_auto_update_download_progress, curPros));
        notificationBuilder.setProgress(100, curPros, false);
        // Wraps an empty Intent. FLAG_IMMUTABLE is required for PendingIntents on recent Android
        // releases.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(contentIntent);
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void installApk(File file) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        try {
            String target = file.toString();
            // Runs "chmod 644" on the file as a separate process. The process is not waited on,
            // and a failure to start it is ignored.
            String command1 = "chmod";
            String command2 = "644";
            String command3 = target;
            String command[] = {command1, command2, command3};
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.start();
        } catch (IOException ioException) {
        }
        // The installer gets a content URI from the FileProvider registered under this authority
        // instead of a file path. The read-permission flag below lets it open that URI.
        Uri uri = FileProvider.getUriForFile(this, "com.mimevan.print.fileprovider", file);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }
}
