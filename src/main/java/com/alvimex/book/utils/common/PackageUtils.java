/*
 * Reads the app's channel meta-data, version code and version name through PackageManager, using
 * the app context from TextbookSdk, and launches the system installer for an APK file. Version
 * lookups fall back to -1 or an empty string when the package name is blank or not installed.
 * installApk checks that the file exists, builds a view intent with the APK MIME type, and starts
 * it from the application context.
 */
package com.alvimex.book.utils.common;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.alvimex.book.utils.TextbookSdk;

import java.io.File;

/**
 * 包工具类
 *
 */
public class PackageUtils {

    /**
     * 获取当前友盟的渠道名
     *
     * @return String umeng
     */
    public static String getUmengChannel() {
        try {
            PackageManager manager = TextbookSdk.getAppContext().getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(TextbookSdk.getAppContext().getPackageName(),
                    PackageManager.GET_META_DATA);

            // Returns null when the application declares no meta-data, and "other" if its own
            // package cannot be found.
            return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "other";
        }
    }

    public static int getCurrentVersionCode() {
        return getVersionCode(TextbookSdk.getAppContext().getPackageName());
    }

    public static int getVersionCode(final String packageName) {
        // Blank names return -1 without calling PackageManager.
        if (isBlank(packageName)) {
            return -1;
        }
        try {
            PackageInfo pi = TextbookSdk.getAppContext()
                    .getPackageManager()
                    .getPackageInfo(packageName, 0);
            return pi == null ? -1 : pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String getCurrentVersionName() {
        return getVersionName(TextbookSdk.getAppContext().getPackageName());
    }

    /**
     * Failure here gives an empty string, while a null PackageInfo gives null.
     */
    public static String getVersionName(final String packageName) {
        if (isBlank(packageName)) {
            return "";
        }
        try {
            PackageInfo pi = TextbookSdk.getAppContext()
                    .getPackageManager()
                    .getPackageInfo(packageName, 0);
            return pi == null ? null : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True for null, empty or whitespace-only strings, judged by Character.isWhitespace.
     */
    private static boolean isBlank(final String s) {
        if (s == null) {
            return true;
        }
        int length = s.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isFileExists(final File file) {
        return file != null && file.exists();
    }

    private static File toFile(final String filePath) {
        return isBlank(filePath) ? null : new File(filePath);
    }

    private static Intent createInstallIntent(final File file) {
        return buildInstallIntent(file, false);
    }

    private static Intent buildInstallIntent(final File file, final boolean isNewTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        // Below API 24 a file URI is used. From 24 on, passing file URIs to other apps throws, so
        // FileProvider supplies a content URI. Its authority, the package name plus
        // ".fileprovider", must match a provider declared in the manifest, or getUriForFile
        // throws.
        if (Build.VERSION.SDK_INT < 24) {
            data = Uri.fromFile(file);
        } else {
            String authority = TextbookSdk.getAppContext().getPackageName() + ".fileprovider";
            data = FileProvider.getUriForFile(TextbookSdk.getAppContext(), authority, file);
            // setFlags replaces all flags; the new-task flag is added later with addFlags, so this
            // read grant is kept.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        TextbookSdk.getAppContext().grantUriPermission(TextbookSdk.getAppContext().getPackageName(), data,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, which
        // is why installApk passes true.
        return isNewTask ? intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : intent;
    }


    public static void installApk(final File file) {
        // A null or missing file returns without any effect.
        if (!isFileExists(file)) {
            return;
        }
        TextbookSdk.getAppContext().startActivity(buildInstallIntent(file, true));
    }

    public static void installApk(final String filePath) {
        // A blank path becomes null and is then ignored.
        installApk(toFile(filePath));
    }


}
