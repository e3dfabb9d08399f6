/*
 * Reports whether the device has a connected network, and whether that network is mobile data,
 * from the active NetworkInfo of ConnectivityManager. isNetworkConnected, isConnected, isAvailable
 * and getNetworkState all return isNetworkAvailable, and isMobileNetwork returns
 * isMobileConnected.
 */
package com.calneria.nordarix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Uses the application context, so the service lookup is not tied to the caller's activity. A
     * missing manager or no active network gives null, which both checks read as not connected.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean getNetworkState(Context context) {
        return isNetworkAvailable(context);
    }

    /** True when the connection in use is mobile data, so large downloads ask first. */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Wi-Fi and every other connection type give false, even when connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isMobileNetwork(Context context) {
        return isMobileConnected(context);
    }
}
