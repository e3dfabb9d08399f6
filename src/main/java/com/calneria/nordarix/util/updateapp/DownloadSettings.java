/*
 * Builder for an update offer. with(activity) creates it, each setter stores one field and returns
 * the same instance, and start() reads them all, so the setters must come first. The update button
 * queues the apk through DownloadAppUtils.
 */
package com.calneria.nordarix.util.updateapp;

import android.app.Activity;
import android.text.TextUtils;

import com.alvimex.book.utils.common.ToastUtils;
import com.calneria.baselibrary.utils.AppUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.widget.dialog.ForceUpgradeAppDialog;

/**
 * The offer of a new app version: start() shows the upgrade dialog when it is newer than the
 * installed one. A forced upgrade cannot be dismissed.
 */
public class DownloadSettings {

    private final Activity activity;
    private int versionCode;
    private String versionName;
    private String content;
    private String downloadUrl;
    private boolean forceUpdate;

    private DownloadSettings(Activity activity) {
        this.activity = activity;
    }

    public static DownloadSettings with(Activity activity) {
        return new DownloadSettings(activity);
    }

    public DownloadSettings setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public DownloadSettings setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public DownloadSettings setContent(String content) {
        this.content = content;
        return this;
    }

    public DownloadSettings setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public DownloadSettings setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    /** Returns whether the upgrade dialog was shown. */
    public boolean start() {
        // Returns false when the activity is gone or finishing, the url is empty, or versionCode
        // is not above the installed one. With an installed code of 12, an offer of 12 returns
        // false and an offer of 13 shows the dialog.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(downloadUrl)
                || versionCode <= AppUtils.getAppVersionCode()) {
            return false;
        }
        final String title = activity.getString(R.string.app_name) + " " + versionName;
        new ForceUpgradeAppDialog.Builder(activity)
                .setVersionName(versionName)
                .setMessage(content)
                .setForce(forceUpdate)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    new ToastUtils().toast("正在下载，点击通知栏查看下载进度").show();
                    // The file name is the package name, an underscore, the version code and .apk,
                    // so version 13 ends in _13.apk. The notification title is the app name plus
                    // the version name.
                    DownloadAppUtils.downloadForAutoInstall(activity, downloadUrl,
                            activity.getPackageName() + "_" + versionCode + ".apk", title);
                    // When forced, the dialog stays up after the tap, and each further tap queues
                    // the same file again.
                    if (!forceUpdate) dialog.dismiss();
                })
                .setNegativeButton("以后再说", (dialog, which) -> dialog.dismiss())
                .create()
                .show();
        return true;
    }
}
