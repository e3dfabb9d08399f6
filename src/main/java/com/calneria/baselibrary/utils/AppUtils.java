/*
 * Gives the channel, version name and version code under the baselibrary names by forwarding to
 * PackageUtils' own static getters.
 */
package com.calneria.baselibrary.utils;

import com.alvimex.book.utils.common.PackageUtils;

public class AppUtils extends PackageUtils {

    public static String getAppChannel() {
        return getUmengChannel();
    }

    public static String getAppVersionName() {
        return getCurrentVersionName();
    }

    public static int getAppVersionCode() {
        return getCurrentVersionCode();
    }
}
