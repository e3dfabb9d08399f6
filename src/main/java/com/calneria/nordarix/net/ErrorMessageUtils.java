/*
 * Maps a raw error text to a message for the user. Null or empty input gives an empty string;
 * otherwise an offline device wins over any text, connect failures and timeouts get fixed
 * messages, and anything else is returned unchanged.
 */
package com.calneria.nordarix.net;

import android.text.TextUtils;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.util.NetworkUtils;

public class ErrorMessageUtils {

    public static String getErrorMessage(String err) {
        if(!TextUtils.isEmpty(err)) {
            // Connectivity is checked first, so a timeout text while offline still yields the
            // network message.
            if(!NetworkUtils.isNetworkConnected(SPUtils.getApp())) {
                return "当前网络不可用";
            }
            if(err.contains("failed to connect to") || err.contains("Failed to connect to")) {
                return "呀，服务器开小差了";
            }
            if(err.contains("timeout")) {
                return "连接超时，请稍后重试";
            }
        } else {
            return "";
        }
        return err;
    }
}
