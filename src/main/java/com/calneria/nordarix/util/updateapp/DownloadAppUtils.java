/*
 * Queues an apk download in the system DownloadManager, saved in the app's external Downloads
 * folder. It then registers a receiver that opens the installer once that download ends
 * successfully. The receiver is registered on the application context, so it is not tied to the
 * lifetime of the calling activity.
 */
package com.calneria.nordarix.util.updateapp;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alvimex.book.utils.common.PackageUtils;

import java.io.File;

/**
 * Downloads an apk with the system DownloadManager (progress in the notification bar) and opens
 * the installer when it is done.
 */
public class DownloadAppUtils {

    public static void downloadForAutoInstall(Activity activity, String url, String fileName, String title) {
        if (activity == null || TextUtils.isEmpty(url)) return;
        // With no name given, the last path segment of the url is used, so …/files/app.apk gives
        // app.apk.
        if (TextUtils.isEmpty(fileName)) fileName = Uri.parse(url).getLastPathSegment();
        Context app = activity.getApplicationContext();
        final File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        // An older file with the same name is removed first, so the installer opened later reads
        // this download at that path.
        if (apk.exists()) apk.delete();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(TextUtils.isEmpty(title) ? fileName : title)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(apk));
        final long id = manager.enqueue(request);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This broadcast fires for every completed download on the device. Only the id
                // returned by enqueue is handled; other ids return early and leave the receiver
                // registered.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return;
                // The receiver is unregistered before the status check, so it acts once whether
                // the download succeeded or failed.
                context.unregisterReceiver(this);
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
                boolean ok = false;
                if (c != null) {
                    // Completion is also broadcast for failed downloads, so the status column
                    // decides. A missing row leaves ok false, and the installer is not opened.
                    if (c.moveToFirst()) ok = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                    c.close();
                }
                if (ok) PackageUtils.installApk(apk);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // On API 33 and up the export flag must be given explicitly. RECEIVER_EXPORTED lets the
        // broadcast from the download provider's process reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }
}
