// Stand-in for com.tencent.tauth.Tencent of the Tencent QQ open SDK (not served by any registry);
// only the privacy-consent flag the app sets before a QQ share.
package com.tencent.tauth;

public class Tencent {
    private static volatile boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
