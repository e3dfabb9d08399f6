/*
 * Turns a raw error message into user-facing Chinese text. A null or empty message gives an empty
 * string. Otherwise, having no network takes priority over any text match, then connection
 * failures, then messages containing lowercase "timeout"; anything else is returned unchanged.
 */
package com.calneria.nordarix.net;

import android.text.TextUtils;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.util.NetworkUtils;

public class ExceptionMessageUtils {

    public static String errorMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (!NetworkUtils.isNetworkAvailable(SPUtils.getApp())) {
                return "当前网络不可用";
            } else if (msg.contains("failed to connect to") || msg.contains("Failed to connect to")) {
                return "呀，服务器开小差了";
            } else if (msg.contains("timeout")) {
                return "连接超时，请稍后重试";
            } else {
                return msg;
            }
        } else {
            return "";
        }
    }
}
