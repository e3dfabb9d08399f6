/*
 * Copies text to the system clipboard as an unlabelled plain-text clip, returning false only when
 * the clipboard service cannot be obtained.
 */
package com.calneria.nordarix.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.calneria.baselibrary.utils.SPUtils;

public class ClipboardUtils {

    public static boolean copyText(String text) {
        ClipboardManager cm = (ClipboardManager) SPUtils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        }
        return false;
    }
}
