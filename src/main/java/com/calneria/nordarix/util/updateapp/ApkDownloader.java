/*
 * Starts an apk download through DownloadAppUtils, with fileName used both as the saved file name
 * and as the notification title.
 */
package com.calneria.nordarix.util.updateapp;

import android.app.Activity;

public class ApkDownloader {

    public static void downloadApk(Activity activity, String url, String packageName, String fileName) {
        DownloadAppUtils.downloadForAutoInstall(activity, url, fileName, fileName);
    }
}
