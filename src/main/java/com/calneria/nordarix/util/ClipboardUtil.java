/*
 * Copies plain text with no label to the system clipboard through the application context,
 * returning false only when the clipboard service is unavailable.
 */
package com.calneria.nordarix.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.calneria.baselibrary.utils.SPUtils;

public class ClipboardUtil {

    public static boolean copyTextToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) SPUtils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData clip = ClipData.newPlainText(null, text);
            cm.setPrimaryClip(clip);
            return true;
        }
        return false;
    }
}
